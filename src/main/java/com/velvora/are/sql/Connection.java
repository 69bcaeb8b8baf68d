package com.velvora.are.sql;

import java.sql.SQLException;

/**
 * ARE的数据库连接：在JDBC连接之上提供命名参数查询，并带有连接所属数据源的名称
 */
public interface Connection extends java.sql.Connection {

	/**
	 * 创建查询，SQL中的参数写作 :name
	 * 
	 * @param sql SQL语句
	 * @return Query
	 * @throws SQLException 语句无法预编译
	 */
	public Query createQuery(String sql) throws SQLException;

	/**
	 * @return 连接所属数据源的名称
	 */
	public String getName();
}
