/*
 * Builds table metadata either from a JDBC ResultSetMetaData or from a business object class. Each
 * column is captured as a fixed Column record. Columns are numbered from 1 to match JDBC.
 * getColumns and getPrimaryKey hand out copies of the arrays, and getProperty always returns null.
 */
package com.velvora.are.metadata;

import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.lang.DataElement;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 表元数据：由查询结果的ResultSetMetaData或业务对象类得到，没有扩展属性；列号从1开始
 */
public class DefaultTableMetaData implements TableMetaData {
	private String name = null;
	private String label = null;
	private ColumnMetaData[] columns = null;
	/**
	 * Starts empty, so metadata built from a ResultSetMetaData has no primary key.
	 */
	private ColumnMetaData[] primaryKey = new ColumnMetaData[0];

	/**
	 * 列名取列标签(别名)，表名取第一列所属的表，没有主键
	 */
	public DefaultTableMetaData(ResultSetMetaData meta) throws SQLException {
		columns = new ColumnMetaData[meta.getColumnCount()];
		for (int i = 1; i <= columns.length; i++) {
			// JDBC columns are numbered from 1, so JDBC column i is stored at array slot i - 1.
			columns[i - 1] = new Column(meta.getColumnLabel(i), meta.getColumnType(i), meta.getColumnDisplaySize(i), meta.getScale(i));
		}
		// A result with no columns leaves both the name and the label null.
		if (columns.length > 0)
			name = meta.getTableName(1);
		label = name;
	}

	/**
	 * 表名为类名，每个属性一列(类型按属性的基本类型)，主键为主键属性
	 */
	public DefaultTableMetaData(BizObjectClass boc) {
		name = boc.getClassName();
		label = boc.getLabel();
		DataElement[] attributes = boc.getAttributes();
		columns = new ColumnMetaData[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			DataElement a = attributes[i];
			columns[i] = new Column(a.getName(), sqlType(a), a.getLength(), a.getScale());
		}
		DataElement[] keys = boc.getKeyAttributes();
		primaryKey = new ColumnMetaData[keys.length];
		// primaryKey has one entry per key attribute, in the order getKeyAttributes returns them.
		for (int i = 0; i < keys.length; i++)
			primaryKey[i] = getColumn(keys[i].getName());
	}

	/**
	 * 属性的基本类型对应的JDBC类型，与SQLConstants.SQLTypeToBaseType相反
	 */
	private static int sqlType(DataElement attribute) {
		// Byte, short and int all map to INTEGER, and float and double both map to DOUBLE. Any
		// base type not listed, such as a string, maps to VARCHAR.
		switch (attribute.getBaseType()) {
		case BYTE:
		case SHORT:
		case INT:
			return Types.INTEGER;
		case LONG:
			return Types.BIGINT;
		case FLOAT:
		case DOUBLE:
			return Types.DOUBLE;
		case BOOLEAN:
			return Types.BOOLEAN;
		case DATE:
		case TIME:
		case DATETIME:
			return Types.TIMESTAMP;
		default:
			return Types.VARCHAR;
		}
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * 没有扩展属性，总是null
	 */
	public String getProperty(String name) {
		return null;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public ColumnMetaData[] getColumns() {
		// Returning a copy stops callers from replacing entries in this table's own array.
		return columns.clone();
	}

	public ColumnMetaData getColumn(int index) {
		// The index is 1-based, so getColumn(1) returns columns[0]. An index of 0, or one greater
		// than getColumnCount, throws ArrayIndexOutOfBoundsException.
		return columns[index - 1];
	}

	public ColumnMetaData[] getPrimaryKey() {
		return primaryKey.clone();
	}

	/**
	 * 一列，名称兼作标签，没有扩展属性
	 */
	static class Column implements ColumnMetaData {
		private final String name;
		private final int type;
		private final int displaySize;
		private final int scale;

		Column(String name, int type, int displaySize, int scale) {
			this.name = name;
			this.type = type;
			this.displaySize = displaySize;
			this.scale = scale;
		}

		public String getName() {
			return name;
		}

		public String getLabel() {
			return name;
		}

		public int getType() {
			return type;
		}

		public int getDisplaySize() {
			return displaySize;
		}

		public int getScale() {
			return scale;
		}

		public String[] getProperties() {
			// Each call returns a new empty array, and getProperty returns null for every name.
			return new String[0];
		}

		public String getProperty(String name) {
			return null;
		}
	}
}
