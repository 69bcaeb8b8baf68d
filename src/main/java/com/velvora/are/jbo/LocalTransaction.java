/*
 * Runs the work of several managers on one database connection with auto-commit off. The first
 * member to join or ask for a connection fixes the database. The connection opens on the first
 * getConnection and stays open until commit or rollback. Both end the same way: they close the
 * connection and tell every member to leave, which resets the transaction so it can be used again.
 */
package com.velvora.are.jbo;

import com.velvora.are.ARE;
import com.velvora.are.sql.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地事务：一个数据库上的一个连接（关闭自动提交），加入的对象共用它，直至提交或回滚
 */
public class LocalTransaction implements JBOTransaction {
	private String database = null;
	private Connection connection = null;
	private final List<ShareTransaction> members = new ArrayList<ShareTransaction>();

	public Connection getConnection(ShareTransaction shareObject) throws JBOException {
		checkDatabase(shareObject);
		if (connection == null) {
			try {
				connection = ARE.getDBConnection(database);
				// With auto-commit off, every statement belongs to one unit until commit or
				// rollback. Errors while opening become 1315 with the database name.
				connection.setAutoCommit(false);
			} catch (Exception e) {
				throw new JBOException(1315, e, database);
			}
		}
		return connection;
	}

	public void join(ShareTransaction shareObject) throws JBOException {
		checkDatabase(shareObject);
		// Joining twice does nothing, so each member is released only once at the end.
		if (members.contains(shareObject))
			return;
		// The member is told first. If it refuses, for example because it is in another
		// transaction, it is not recorded.
		shareObject.shareTransaction(this);
		members.add(shareObject);
	}

	public void commit() throws JBOException {
		try {
			if (connection != null)
				connection.commit();
		} catch (Exception e) {
			throw new JBOException(1312, e);
		} finally {
			// Runs even when commit fails, so the connection is closed and the members are
			// released either way.
			end();
		}
	}

	public void rollback() throws JBOException {
		try {
			if (connection != null)
				connection.rollback();
		} catch (Exception e) {
			throw new JBOException(1313, e);
		} finally {
			end();
		}
	}

	/**
	 * The first object sets the database; every later one must use the same.
	 */
	private void checkDatabase(ShareTransaction shareObject) throws JBOException {
		// Comparing through String.valueOf lets two null names match; for example, null and null
		// pass, while null and "db1" fail with 1317.
		if (members.isEmpty() && connection == null)
			database = shareObject.getDatabase();
		else if (!String.valueOf(database).equals(String.valueOf(shareObject.getDatabase())))
			throw new JBOException(1317, database, shareObject.getDatabase());
	}

	/**
	 * Closes the connection and releases the members, so that the transaction can be used again.
	 */
	private void end() throws JBOException {
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
			ARE.getLog(getClass()).debug("Close transaction connection error!", e);
		}
		// Cleared even if closing failed, so the next getConnection opens a fresh connection.
		connection = null;
		for (ShareTransaction m : members)
			m.shareTransaction(null);
		members.clear();
	}
}
