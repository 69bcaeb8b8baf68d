/*
 * Writes each record into a database table. start must run first: it turns the configured names
 * into record field numbers, builds the select, update and insert SQL once, and opens one
 * connection that serves all records. handleRecord then binds the current record's values into
 * those statements, and end closes the connection. Setters only take effect if called before
 * start, because the SQL is built there.
 */
package com.velvora.are.dpx.recordset;

import com.velvora.are.ARE;
import com.velvora.are.sql.SQLConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * 将记录按键字段更新或插入到数据库表
 * <p>
 * keyColumns and updateColumns are comma separated field names of the record. columnMapping, as
 * "field=column,...", names the table column of a field whose name differs from it. With
 * checkDBRecord the row is looked up by the key first: an existing row is updated when
 * updateDifferent is set, a missing row is inserted when insertUnexists is set. Without it the
 * row is updated, and inserted when the update finds no row and insertUnexists is set.
 * </p>
 */
public class UpdateDBHandler implements Handler {

	private String database = null;
	private String table = null;
	private String keyColumns = null;
	private String updateColumns = null;
	private String columnMapping = null;
	private boolean checkDBRecord = false;
	private boolean insertUnexists = false;
	private boolean updateDifferent = false;

	private Connection connection = null;
	/** record field numbers of the key, update and insert parameters */
	private int[] keyFields, updateFields, insertFields;
	private String selectSql, updateSql, insertSql;

	@Override
	public void start(RecordSet recordSet) throws RecordSetException {
		// Slot 0 of the template is the record number, which is why field searches start at 1.
		Field[] template = recordSet.getRecordTemplet().internalData();
		Map<String, String> mapping = new HashMap<String, String>();
		if (columnMapping != null && columnMapping.trim().length() > 0) {
			// Example: "custNo = CUST_NO, amt=AMOUNT" maps CUSTNO to CUST_NO and AMT to AMOUNT.
			// Keys are upper-cased so the lookup in columnList ignores case.
			for (String pair : columnMapping.trim().split("\\s*,\\s*")) {
				String[] nv = pair.split("\\s*=\\s*");
				mapping.put(nv[0].toUpperCase(), nv[1]);
			}
		}
		keyFields = findFields(template, keyColumns);
		updateFields = findFields(template, updateColumns);
		// Key fields come first, then update fields not already present: keys [1,2] and updates
		// [2,3] give [1,2,3].
		insertFields = IntStream.concat(IntStream.of(keyFields), IntStream.of(updateFields)).distinct().toArray();

		// Example: keys ID and DT give " where ID=? and DT=?".
		String where = " where " + columnList(template, mapping, keyFields, "=? and ", "=?");
		selectSql = "select 1 from " + table + where;
		// Placeholders appear as update columns first, then key columns, the order in which
		// handleRecord binds updateFields and keyFields.
		updateSql = "update " + table + " set " + columnList(template, mapping, updateFields, "=?,", "=?") + where;
		// One mark per insert field: three fields give "?,?,?".
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < insertFields.length; i++) marks.append(",?");
		insertSql = "insert into " + table + " (" + columnList(template, mapping, insertFields, ",", "") + ") values ("
				+ marks + ")";
		try {
			// Opened last, so an unknown field name fails before any connection is taken.
			connection = ARE.getDBConnection(database);
		} catch (Exception e) {
			throw new RecordSetException("Get connection of " + database + " error", e);
		}
	}

	@Override
	public void handleRecord(RecordSet recordSet, Record record) throws RecordSetException {
		try {
			boolean exists = false;
			if (checkDBRecord) {
				try (PreparedStatement ps = prepare(selectSql, record, keyFields); ResultSet rs = ps.executeQuery()) {
					exists = rs.next();
				}
			}
			int updated = 0;
			// Without checkDBRecord the update always runs; with it, the update runs only for an
			// existing row when updateDifferent is set.
			if (!checkDBRecord || (exists && updateDifferent)) {
				try (PreparedStatement ps = prepare(updateSql, record, updateFields, keyFields)) {
					updated = ps.executeUpdate();
				}
			}
			// Without checkDBRecord, an update that touched 0 rows triggers the insert; with it,
			// the select result decides.
			if (insertUnexists && (checkDBRecord ? !exists : updated == 0)) {
				try (PreparedStatement ps = prepare(insertSql, record, insertFields)) {
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new RecordSetException("Update table " + table + " error", e);
		}
	}

	@Override
	public void end(RecordSet recordSet) throws RecordSetException {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				throw new RecordSetException("Close connection error", e);
			} finally {
				// Cleared even when close fails, so a second end does nothing.
				connection = null;
			}
		}
	}

	/**
	 * Returns 1-based record field numbers, matched case-insensitively. 0 doubles as "not yet
	 * found", which works because slot 0 is never a column. Example: "id, name" against
	 * RECORD_NUMBER, ID, NAME gives [1,2].
	 */
	private static int[] findFields(Field[] template, String names) throws RecordSetException {
		String[] list = names.trim().split("\\s*,\\s*");
		int[] result = new int[list.length];
		for (int i = 0; i < list.length; i++) {
			for (int j = 1; j < template.length && result[i] == 0; j++) {
				if (template[j].getName().equalsIgnoreCase(list[i])) result[i] = j;
			}
			if (result[i] == 0) throw new RecordSetException("Field " + list[i] + " not found in record");
		}
		return result;
	}

	/**
	 * Puts separator between names and last after the final one: ID and NAME with "=?," and "=?"
	 * give "ID=?,NAME=?". A mapped field uses its table column name instead.
	 */
	private static String columnList(Field[] template, Map<String, String> mapping, int[] fields, String separator,
			String last) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			String name = template[fields[i]].getName();
			String column = mapping.get(name.toUpperCase());
			sb.append(column == null ? name : column).append(i < fields.length - 1 ? separator : last);
		}
		return sb.toString();
	}

	/**
	 * Parameter numbers run on across all field lists, so prepare(updateSql, r, updateFields,
	 * keyFields) binds the update values at 1..n and the keys after them. A null SQL value is
	 * bound with setNull, and the caller closes the returned statement.
	 */
	private PreparedStatement prepare(String sql, Record record, int[]... fieldLists) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		int p = 1;
		for (int[] fields : fieldLists) {
			for (int f : fields) {
				Object v = SQLConstants.toSQLValue(record.getField(f));
				if (v == null) {
					ps.setNull(p++, Types.NULL);
				} else {
					ps.setObject(p++, v);
				}
			}
		}
		return ps;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setKeyColumns(String keyColumns) {
		this.keyColumns = keyColumns;
	}

	public void setUpdateColumns(String updateColumns) {
		this.updateColumns = updateColumns;
	}

	public void setColumnMapping(String columnMapping) {
		this.columnMapping = columnMapping;
	}

	public void setCheckDBRecord(boolean checkDBRecord) {
		this.checkDBRecord = checkDBRecord;
	}

	public void setInsertUnexists(boolean insertUnexists) {
		this.insertUnexists = insertUnexists;
	}

	public void setUpdateDifferent(boolean updateDifferent) {
		this.updateDifferent = updateDifferent;
	}
}
