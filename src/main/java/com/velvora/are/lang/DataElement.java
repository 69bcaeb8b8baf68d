/*
 * Holds one named value, converted to its declared BaseType on every set and converted again to
 * the requested Java type on every typed get. Every setValue overload and valueOf creator ends in
 * setValue(Object), which unwraps another Element and calls convert; getters call convert or
 * toText with their target type. A failed conversion surfaces as IllegalArgumentException from the
 * setter or getter that asked for it. clone copies the properties and the mutable Json and Date
 * values so a copy can change on its own.
 */
package com.velvora.are.lang;

import com.velvora.are.constant.BaseType;
import com.velvora.are.constant.FormatType;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonEncoder;

import java.util.Date;
import java.util.HashMap;

/**
 * 数据元素：有名称、标签、长度、精度和基础类型（BaseType）的值。
 * 设置的值按声明的类型转换后保存，取值时再转换为所要的类型。
 */
public class DataElement extends SimpleElement implements TypedElement, Cloneable {

	private static final long serialVersionUID = 1L;

	private BaseType type = BaseType.STRING;
	/**
	 * length and scale are only stored; convert and toText ignore them.
	 */
	private int length;
	private int scale;
	/**
	 * Created on the first setProperty, so getProperty returns null until then.
	 */
	private HashMap<String, Object> properties;

	public DataElement() {
		super(null);
	}

	public DataElement(String name) {
		super(name);
	}

	public DataElement(String name, BaseType type) {
		super(name);
		// A null type falls back to STRING.
		this.type = type == null ? BaseType.STRING : type;
	}

	public DataElement(String name, byte typeCode) {
		this(name, BaseType.typeOf(typeCode));
	}

	// ---- static creators

	public static DataElement valueOf(String name, String value) {
		return of(name, BaseType.STRING, value);
	}

	public static DataElement valueOf(String name, int value) {
		return of(name, BaseType.INT, value);
	}

	public static DataElement valueOf(String name, long value) {
		return of(name, BaseType.LONG, value);
	}

	public static DataElement valueOf(String name, double value) {
		return of(name, BaseType.DOUBLE, value);
	}

	public static DataElement valueOf(String name, boolean value) {
		return of(name, BaseType.BOOLEAN, value);
	}

	public static DataElement valueOf(String name, Date value) {
		return of(name, BaseType.DATE, value);
	}

	public static DataElement valueOf(String name, Json value) {
		return of(name, BaseType.OBJECT, value);
	}

	private static DataElement of(String name, BaseType type, Object value) {
		DataElement e = new DataElement(name, type);
		e.setValue(value);
		return e;
	}

	// ---- type and format

	/** The BaseType code of the declared type. */
	public byte getType() {
		return type.code();
	}

	@Override
	public BaseType getBaseType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setProperty(String name, Object value) {
		if (properties == null) properties = new HashMap<String, Object>();
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties == null ? null : properties.get(name);
	}

	// ---- setters: the value is stored converted to the declared type

	@Override
	public void setValue(Object value) {
		// Another Element is unwrapped to its value; an INT element set to "42" stores Integer 42,
		// and set to "  " stores null.
		if (value instanceof Element) value = ((Element) value).getValue();
		this.value = convert(value, type);
	}

	public void setValue(String value) {
		setValue((Object) value);
	}

	public void setValue(int value) {
		setValue((Object) value);
	}

	public void setValue(long value) {
		setValue((Object) value);
	}

	public void setValue(double value) {
		setValue((Object) value);
	}

	public void setValue(boolean value) {
		setValue((Object) value);
	}

	public void setValue(Date value) {
		setValue((Object) value);
	}

	public void setValue(Json value) {
		setValue((Object) value);
	}

	// ---- getters

	@Override
	public String getString() {
		// The declared type picks the date pattern used for date values.
		return toText(value, type);
	}

	@Override
	public int getInt() {
		// Null gives 0; DOUBLE 3.7 gives 3 by truncation, and LONG 3000000000 wraps to
		// -1294967296.
		Number n = (Number) convert(value, BaseType.INT);
		return n == null ? 0 : n.intValue();
	}

	@Override
	public long getLong() {
		Number n = (Number) convert(value, BaseType.LONG);
		return n == null ? 0 : n.longValue();
	}

	@Override
	public double getDouble() {
		Number n = (Number) convert(value, BaseType.DOUBLE);
		return n == null ? 0 : n.doubleValue();
	}

	@Override
	public boolean getBoolean() {
		// Null gives false; a number is true when nonzero.
		Boolean b = (Boolean) convert(value, BaseType.BOOLEAN);
		return b != null && b;
	}

	@Override
	public Date getDate() {
		return (Date) convert(value, BaseType.DATE);
	}

	/** A Json value as it is; JSON text held as a string is decoded. */
	public Json getJson() {
		return (Json) convert(value, BaseType.OBJECT);
	}

	@Override
	public DataElement clone() {
		try {
			DataElement e = (DataElement) super.clone();
			// The map is copied, but the property values inside it are shared.
			if (properties != null) e.properties = new HashMap<String, Object>(properties);
			// String, Number and Boolean values are immutable and stay shared.
			if (value instanceof Json) e.value = ((Json) value).clone();
			else if (value instanceof Date) e.value = ((Date) value).clone();
			return e;
		} catch (CloneNotSupportedException e) {
			// DataElement is Cloneable, so super.clone does not throw here; the catch only meets
			// the checked exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getString();
	}

	// ---- conversion

	/**
	 * Converts a value to the Java form of a BaseType: String, Integer/Long/Double (Byte, Short and
	 * Float as Integer and Double), Boolean, Date or Json. Null and blank text for a non-string type
	 * give null; text that is no number, date or JSON for that type throws IllegalArgumentException.
	 */
	public static Object convert(Object v, BaseType t) {
		if (v == null) return null;
		// A STRING target accepts any value; with no type given, a date carrying a time of day is
		// written with the date-time pattern.
		if (t == BaseType.STRING) return toText(v, null);
		// Blank text becomes null before the type switch.
		if (v instanceof String && ((String) v).trim().isEmpty()) return null;
		switch (t) {
		case BYTE:
		case SHORT:
		case INT:
			return v instanceof Integer ? v : toNumber(v).intValue();
		case LONG:
			return v instanceof Long ? v : toNumber(v).longValue();
		case FLOAT:
		case DOUBLE:
			return v instanceof Double ? v : toNumber(v).doubleValue();
		case BOOLEAN:
			if (v instanceof Boolean) return v;
			// 0 and 0.0 give false, any other number true.
			if (v instanceof Number) return ((Number) v).doubleValue() != 0;
			return StringX.parseBoolean(v.toString().trim());
		case DATE:
		case TIME:
		case DATETIME:
			// castDate returns null for text it cannot read, which becomes an exception here.
			Date d = DateX.castDate(v);
			if (d == null) throw new IllegalArgumentException("Not a date: " + v);
			return d;
		default: // OBJECT, ARRAY
			if (v instanceof Json) return v;
			if (v instanceof CharSequence) {
				try {
					return JsonDecoder.decode((CharSequence) v, true);
				} catch (Exception e) {
					throw new IllegalArgumentException("Not a JSON text: " + v, e);
				}
			}
			// Values that are neither Json nor text go through Json.createObject.
			return Json.createObject(v);
		}
	}

	private static Number toNumber(Object v) {
		if (v instanceof Number) return (Number) v;
		if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
		if (v instanceof Date) return ((Date) v).getTime();
		String s = v.toString().trim();
		try {
			// "42" gives a Long, "4.2" and "1e3" give Doubles; a 20-digit integer overflows Long
			// and ends as IllegalArgumentException.
			return s.matches("[-+]?\\d+") ? (Number) Long.valueOf(s) : (Number) Double.valueOf(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a number: " + v, e);
		}
	}

	/** Text of a value: dates in the format of the type (yyyy/MM/dd by default), Json as JSON text. */
	private static String toText(Object v, BaseType t) {
		if (v == null) return null;
		if (v instanceof String) return (String) v;
		if (v instanceof Json) return JsonEncoder.encode(v);
		if (v instanceof Date) {
			FormatType f = t == BaseType.TIME ? FormatType.TimeShortFormat
					: t == BaseType.DATETIME || (t != BaseType.DATE && DateX.isDatetime((Date) v)) ? FormatType.DateTimeFormat
					: FormatType.DateFormat;
			return DateX.format((Date) v, f.format);
		}
		return v.toString();
	}
}
