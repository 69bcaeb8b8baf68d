/*
 * Wraps a JDBC connection whose auto-commit is turned off on construction, so work on it stays
 * pending until the caller commits or rolls back.
 */
package com.velvora.are.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库事务：持有一个关闭了自动提交的连接，由使用者提交或回滚
 */
public class Transaction {

	private Connection connection;

	public Transaction(Connection connection) throws SQLException {
		this.connection = connection;
		connection.setAutoCommit(false);
	}

	/**
	 * @param isolation 事务隔离级别，取 Connection.TRANSACTION_* 的值
	 */
	public Transaction(int isolation, Connection connection) throws SQLException {
		this(connection);
		// Runs only after the delegated constructor has turned auto-commit off.
		connection.setTransactionIsolation(isolation);
	}

	public Connection getConnection() {
		return connection;
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}
}
