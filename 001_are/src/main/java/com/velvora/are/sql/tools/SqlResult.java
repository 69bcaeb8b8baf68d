/*
 * Wraps the rows returned by a query, each row a DataElementSet, and offers shortcut reads of
 * single values. Every typed accessor reads from the first row only, and returns null, 0 or false
 * when there are no rows. The no-argument accessors go one step further and read column index 0 of
 * that row. forEach walks every row in order, passing its index and the row to a caller-supplied
 * handler.
 */
package com.velvora.are.sql.tools;

import com.velvora.are.ARE;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.json.Json;
import com.velvora.are.sql.ResultHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqlResult {
	private List<DataElementSet> records = null;

	SqlResult(List<DataElementSet> records) {
		// A null list becomes an empty one, so the accessors below can call records.isEmpty()
		// without checking for null first.
		this.records = (records == null ? new ArrayList<DataElementSet>() : records);
	}

	public List<DataElementSet> getResultList() {
		return records;
	}

	public DataElementSet getResult() {
		return getResult(0);
	}

	public DataElementSet getResult(int index) {
		// Out-of-range indexes give null rather than an exception. With 3 rows, index 3 or -1
		// returns null.
		return (index >= 0 && index < records.size()) ? records.get(index) : null;
	}

	public DataElement getElement(String col) {
		// The column lookup itself is left to the first row's DataElementSet; this method only
		// guards against there being no rows.
		return records.isEmpty() ? null : records.get(0).getElement(col);
	}

	public DataElement getElement(int col) {
		return records.isEmpty() ? null : records.get(0).getElement(col);
	}

	public String getString(int col) {
		return records.isEmpty() ? null : records.get(0).getString(col);
	}

	public int getInt(int col) {
		// With no rows the result is 0, so a caller cannot tell an empty result from a stored
		// zero.
		return records.isEmpty() ? 0 : records.get(0).getInt(col);
	}

	public long getLong(int col) {
		return records.isEmpty() ? 0L : records.get(0).getLong(col);
	}

	public double getDouble(int col) {
		return records.isEmpty() ? 0.0D : records.get(0).getDouble(col);
	}

	public boolean getBoolean(int col) {
		return records.isEmpty() ? false : records.get(0).getBoolean(col);
	}

	public Date getDate(int col) {
		return records.isEmpty() ? null : records.get(0).getDate(col);
	}

	public Json getJson(int col) {
		return records.isEmpty() ? null : records.get(0).getJson(col);
	}

	public String getString(String col) {
		return records.isEmpty() ? null : records.get(0).getString(col);
	}

	public int getInt(String col) {
		return records.isEmpty() ? 0 : records.get(0).getInt(col);
	}

	public long getLong(String col) {
		return records.isEmpty() ? 0L : records.get(0).getLong(col);
	}

	public double getDouble(String col) {
		return records.isEmpty() ? 0.0D : records.get(0).getDouble(col);
	}

	public boolean getBoolean(String col) {
		return records.isEmpty() ? false : records.get(0).getBoolean(col);
	}

	public Date getDate(String col) {
		return records.isEmpty() ? null : records.get(0).getDate(col);
	}

	public Json getJson(String col) {
		return records.isEmpty() ? null : records.get(0).getJson(col);
	}

	/**
	 * Reads column index 0 of the first row, which suits queries that return a single scalar such
	 * as a count.
	 */
	public DataElement getElement() {
		return getElement(0);
	}

	public String getString() {
		return getString(0);
	}

	public int getInt() {
		return getInt(0);
	}

	public long getLong() {
		return getLong(0);
	}

	public double getDouble() {
		return getDouble(0);
	}

	public boolean getBoolean() {
		return getBoolean(0);
	}

	public Date getDate() {
		return getDate(0);
	}

	public Json getJson() {
		return getJson(0);
	}

	/**
	 * Each handler exception is logged at debug level. With breakOnException true, iteration stops
	 * at the failing row: for rows 0 to 4 with a failure at 2, rows 3 and 4 are never handled.
	 * With false, iteration carries on with the next row.
	 */
	public void forEach(ResultHandler handler, boolean breakOnException) {
		for (int i = 0; i < records.size(); i++) {
			try {
				handler.handle(i, records.get(i));
			} catch (Exception ex) {
				ARE.getLog(getClass()).debug(ex);
				if (breakOnException) {
					return;
				}
			}
		}
	}

	public int size() {
		return records == null ? 0 : records.size();
	}
}
