package com.velvora.are.sql;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 带命名参数(:name)的SQL查询，由{@link Connection#createQuery(String)}创建
 */
public interface Query extends AutoCloseable {

	/**
	 * 设置名为name的参数值
	 * 
	 * @return 当前查询
	 */
	public Query setParameter(String name, String value);

	/**
	 * 以元素名为参数名设置参数值，Json值按其JSON文本绑定
	 * 
	 * @return 当前查询
	 */
	public Query setParameter(DataElement param);

	/**
	 * 执行查询，每行为一个按列名存取的DataElementSet
	 */
	public List<DataElementSet> getRecordList() throws SQLException;

	/**
	 * 执行查询，结果集随查询关闭
	 */
	public ResultSet getResultSet() throws SQLException;

	/**
	 * 执行更新
	 * 
	 * @return 更新的记录数
	 */
	public int executeUpdate() throws SQLException;

	/**
	 * 关闭查询，失败只记录日志
	 */
	public void close();
}
