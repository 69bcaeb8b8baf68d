/*
 * Turns SQL with :name parameters into a PreparedStatement with ? markers and binds stored values
 * by name each time it runs. The constructor parses the SQL once, recording the name behind each
 * marker in order. setParameter only stores values; getResultSet, executeUpdate and getRecordList
 * bind every marker just before executing. close releases the statement.
 */
package com.velvora.are.sql;

import com.velvora.are.ARE;
import com.velvora.are.io.record.RecordTool;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.element.ListDataElementSet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Query的实现：把SQL中的 :name 换成JDBC的 ? 并预编译，执行时按名称绑定参数。
 * 引号内的冒号和 :: 不算参数；同一名称可出现多次。
 */
public class DefaultQuery implements Query {
	private final PreparedStatement statement;
	/** 第i个 ? 对应的参数名 */
	private final List<String> names = new ArrayList<String>();
	/**
	 * Holds the latest value per name: setting a name twice keeps the last value, and values stay
	 * for later executions.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	public DefaultQuery(java.sql.Connection conn, String sql) throws SQLException {
		statement = conn.prepareStatement(parse(sql));
	}

	private String parse(String sql) {
		StringBuilder sb = new StringBuilder(sql.length());
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// Inside a quote, characters are copied until the same quote character closes it, so
			// ':x' inside a literal stays text.
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				// A colon starts a parameter only when an identifier-start character follows and
				// another colon does not precede it, so a::date keeps both colons. For example
				// "where a=:id and b=:id" becomes "where a=? and b=?" with names [id, id].
				int e = i + 1;
				while (e < sql.length() && Character.isJavaIdentifierPart(sql.charAt(e)))
					e++;
				names.add(sql.substring(i + 1, e));
				sb.append('?');
				// continue skips the append below, and the loop's i++ then moves to the first
				// character after the name.
				i = e - 1;
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public Query setParameter(String name, String value) {
		values.put(name, value);
		return this;
	}

	@Override
	public Query setParameter(DataElement param) {
		values.put(param.getName(), SQLConstants.toSQLValue(param));
		return this;
	}

	private void bind() throws SQLException {
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(names.get(i));
			// A name that was never set binds as SQL NULL instead of failing.
			if (v == null)
				statement.setNull(i + 1, Types.NULL);
			else
				statement.setObject(i + 1, v);
		}
	}

	@Override
	public List<DataElementSet> getRecordList() throws SQLException {
		List<DataElementSet> list = new ArrayList<DataElementSet>();
		// Only the result set is closed here; the statement stays open for reuse until close.
		try (ResultSet rs = getResultSet()) {
			List<DataElement> columns = RecordTool.metaDataToRecord(rs.getMetaData());
			while (rs.next()) {
				ListDataElementSet rec = new ListDataElementSet(columns.size());
				for (int i = 0; i < columns.size(); i++) {
					// Each row is filled with clones of the column elements read once from the
					// result metadata, using JDBC's 1-based index i + 1.
					DataElement e = columns.get(i).clone();
					e.setValue(rs.getObject(i + 1));
					rec.putElement(e);
				}
				list.add(rec);
			}
		}
		return list;
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		bind();
		return statement.executeQuery();
	}

	@Override
	public int executeUpdate() throws SQLException {
		bind();
		return statement.executeUpdate();
	}

	@Override
	public void close() {
		try {
			statement.close();
		} catch (SQLException e) {
			// A failure while closing is logged at debug level and not rethrown.
			ARE.getLog(getClass()).debug("Close query error!", e);
		}
	}
}
