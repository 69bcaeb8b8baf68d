/*
 * Reads a query's rows one at a time over a connection taken from ARE by database name. The
 * statement is prepared at construction but runs only on the first getMetaData or next, and the
 * typed getters read the current row of that one cached result set. close releases the result set,
 * the statement and the connection together.
 */
package com.velvora.are.sql;

import com.velvora.are.ARE;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 按行读取一个查询的结果：构造时取连接并预编译，第一次调用getMetaData或next时执行，
 * 因此setFetchSize和setMaxRows须在此之前调用。列号从1开始。
 */
public class TabularReader {
	private Connection conn = null;
	private PreparedStatement statement = null;
	private ResultSet rs = null;

	/**
	 * @param dataSource "数据库名称:SQL"，见{@link DataSourceURI#DataSourceURI(String)}
	 */
	public TabularReader(String dataSource) throws SQLException {
		this(new DataSourceURI(dataSource));
	}

	public TabularReader(DataSourceURI uri) throws SQLException {
		conn = ARE.getDBConnection(uri.getDatabase());
		try {
			// If prepare fails, the connection has already been taken, so close releases it before
			// the exception is rethrown.
			statement = conn.prepareStatement(uri.getSql());
		} catch (SQLException e) {
			close();
			throw e;
		}
	}

	private ResultSet resultSet() throws SQLException {
		// Only the first call executes the query; later calls reuse rs, so fetch size and max rows
		// set after this have no effect on it.
		if (rs == null)
			rs = statement.executeQuery();
		return rs;
	}

	public void setFetchSize(int rows) throws SQLException {
		statement.setFetchSize(rows);
	}

	public void setMaxRows(int max) throws SQLException {
		statement.setMaxRows(max);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return resultSet().getMetaData();
	}

	public boolean next() throws SQLException {
		return resultSet().next();
	}

	/**
	 * Reads rs directly, so next must have been called first; before that rs is null.
	 */
	public String getString(int column) throws SQLException {
		return rs.getString(column);
	}

	public int getInt(int column) throws SQLException {
		return rs.getInt(column);
	}

	public long getLong(int column) throws SQLException {
		return rs.getLong(column);
	}

	public double getDouble(int column) throws SQLException {
		return rs.getDouble(column);
	}

	public boolean getBoolean(int column) throws SQLException {
		return rs.getBoolean(column);
	}

	public Timestamp getTimestamp(int column) throws SQLException {
		return rs.getTimestamp(column);
	}

	/**
	 * Refers to the last getter called; for SQL NULL, getInt, getLong and getDouble return 0 and
	 * getBoolean returns false.
	 */
	public boolean wasNull() throws SQLException {
		return rs.wasNull();
	}

	/**
	 * 关闭结果集、语句和连接，失败只记录日志
	 */
	public void close() {
		// try-with-resources skips null resources, so this works after a failed constructor or a
		// second close.
		try (java.sql.Connection c = conn; PreparedStatement s = statement; ResultSet r = rs) {
			// try-with-resources closes them in reverse order
		} catch (SQLException e) {
			ARE.getLog(getClass()).debug("Close TabularReader error!", e);
		}
		// Clearing the fields makes a later close a no-op.
		rs = null;
		statement = null;
		conn = null;
	}
}
