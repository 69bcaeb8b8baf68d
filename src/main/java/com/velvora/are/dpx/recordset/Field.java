/*
 * Record field named after a column, whose value type is the base type mapped from the column's
 * SQL type.
 */
package com.velvora.are.dpx.recordset;

import com.velvora.are.lang.DataElement;
import com.velvora.are.metadata.ColumnMetaData;
import com.velvora.are.sql.SQLConstants;

/**
 * 记录字段：以列名命名，按列的 SQL 类型对应的基本类型存取值
 */
public class Field extends DataElement {

	private static final long serialVersionUID = 1L;

	public Field(ColumnMetaData column) {
		super(column.getName(), SQLConstants.SQLTypeToBaseType(column.getType()));
		setLabel(column.getLabel());
	}

	/**
	 * Package-private for fields without column metadata, such as Record's RECORD_NUMBER field of
	 * type 1.
	 */
	Field(String name, byte type) {
		super(name, type);
	}
}
