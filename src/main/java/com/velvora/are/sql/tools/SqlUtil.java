/*
 * Runs SQL over a database connection and wraps the output. getResult binds parameters and
 * collects all rows into a SqlResult, and executeUpdate returns the affected row count. Each
 * operation has three entry points: a named database, a caller's Connection, or the default
 * database. The named and default ones open a connection, delegate to the Connection overload and
 * close it afterwards. DataElementSet overloads convert the set to an array and reuse the varargs
 * path.
 */
package com.velvora.are.sql.tools;

import com.velvora.are.ARE;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.Query;

import java.sql.SQLException;
import java.util.List;

/**
 * 获取数据库SQL和更新SQL
 * */
public class SqlUtil {
	
	// 获取数据库SQL结果
	public static SqlResult getResult(String database, String sql, DataElement... param) throws SQLException {
		try(Connection conn = ARE.getDBConnection(database)){
			return getResult(conn, sql, param);
		}
	}
	
	/**
	 * Parameters are bound in array order, so their order must match the placeholders in sql; the
	 * record list is read before try-with-resources closes the query.
	 */
	public static SqlResult getResult(Connection conn, String sql, DataElement... param) throws SQLException {
		try(Query query = conn.createQuery(sql)){
			if(!ObjectX.empty(param)){
				for(DataElement p : param) query.setParameter(p);
			}
			List<DataElementSet> rec = query.getRecordList();
			SqlResult r = new SqlResult(rec);
			return r;
		}
	}

	public static SqlResult getResult(String sql, DataElement... param) throws SQLException {
		try (Connection conn = ARE.getDBConnection()) {
			return getResult(conn, sql, param);
		}
	}
	
	public static SqlResult getResult(String database, String sql, DataElementSet param) throws SQLException {
		// An empty set is passed on as null, so the empty check in the Connection overload skips
		// binding.
		return getResult(database, sql, ObjectX.empty(param)?null:param.elementList().toArray(new DataElement[param.size()]));
	}
	
	public static SqlResult getResult(Connection conn, String sql, DataElementSet param) throws SQLException {
		return getResult(conn, sql, ObjectX.empty(param)?null:param.elementList().toArray(new DataElement[param.size()]));
	}

	public static SqlResult getResult(String sql, DataElementSet param) throws SQLException {
		try (Connection conn = ARE.getDBConnection()) {
			return getResult(conn, sql, param);
		}
	}

	// 获取更新SQL结果
	public static int executeUpdate(String database, String sql, DataElement... param) throws SQLException{
		try (Connection conn = ARE.getDBConnection(database)) {
			// Auto-commit is switched on only for connections opened here, so the update is
			// committed before the connection closes; the Connection overloads leave commit
			// handling to the caller.
			conn.setAutoCommit(true);
			return executeUpdate(conn, sql, param);
		}
	}
	
	public static int executeUpdate(Connection conn, String sql, DataElement... param) throws SQLException{
		try (Query query = conn.createQuery(sql)) {
			if(!ObjectX.empty(param)){
				for(DataElement p : param) query.setParameter(p);
			}
			return query.executeUpdate();
		}
	}
	
	public static int executeUpdate(String sql, DataElement... param) throws SQLException{
		try (Connection conn = ARE.getDBConnection()) {
			conn.setAutoCommit(true);
			return executeUpdate(conn, sql, param);
		}
	}
	
	public static int executeUpdate(String database, String sql, DataElementSet param) throws SQLException{
		return executeUpdate(database, sql, ObjectX.empty(param)?null:param.elementList().toArray(new DataElement[param.size()]));
	}
	
	public static int executeUpdate(Connection conn, String sql, DataElementSet param) throws SQLException{
		return executeUpdate(conn, sql, ObjectX.empty(param)?null:param.elementList().toArray(new DataElement[param.size()]));
	}
	
	public static int executeUpdate(String sql, DataElementSet param) throws SQLException{
		try (Connection conn = ARE.getDBConnection()) {
			conn.setAutoCommit(true);
			return executeUpdate(conn, sql, param);
		}
	}

}
