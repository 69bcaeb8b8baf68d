/*
 * Maps JDBC column type codes and type names to BaseType codes and back, and converts a data
 * element's value into something a JDBC statement can bind as a parameter.
 */
package com.velvora.are.sql;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * SQL类型与ARE基本类型(BaseType代码)的对应
 */
public class SQLConstants {

	/**
	 * JDBC类型(java.sql.Types)转为BaseType代码: 整数类为INT，BIGINT为LONG，其他数值为DOUBLE，
	 * 布尔为BOOLEAN，日期时间为DATE，其余为STRING
	 */
	public static byte SQLTypeToBaseType(int sqlType) {
		// Precision is not looked at, so NUMERIC or DECIMAL with scale 0 still gives DOUBLE, and
		// CHAR, BLOB or any code not listed gives STRING.
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return BaseType.INT.code();
		case Types.BIGINT:
			return BaseType.LONG.code();
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return BaseType.DOUBLE.code();
		case Types.BIT:
		case Types.BOOLEAN:
			return BaseType.BOOLEAN.code();
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return BaseType.DATE.code();
		default:
			return BaseType.STRING.code();
		}
	}

	/**
	 * 类型名称(如 int、number、date)转为BaseType代码，未知名称为STRING
	 */
	public static byte getBaseDataType(String typeName) {
		return BaseType.typeOf(typeName).code();
	}

	/**
	 * BaseType代码转为类型名称
	 */
	public static String getBaseDataTypeName(int baseType) {
		// The int is cast to byte before the lookup, so only its low eight bits take part.
		return BaseType.typeOf((byte) baseType).name();
	}

	/**
	 * 数据元素的值作为JDBC参数：Json为其JSON文本，java.util.Date为Timestamp，其余不变
	 */
	public static Object toSQLValue(DataElement e) {
		Object v = e.getValue();
		if (v instanceof Json)
			return e.getString();
		// java.sql.Date and Timestamp are JDBC types already and pass through unchanged; any other
		// Date becomes a Timestamp with the same millisecond time, so its time of day is kept.
		if (v instanceof Date && !(v instanceof java.sql.Date || v instanceof Timestamp))
			return new Timestamp(((Date) v).getTime());
		return v;
	}
}
