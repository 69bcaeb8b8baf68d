/*
 * Wraps one JSON value together with a fixed type code picked from the Java class of the value: 0
 * string, 1 number, 2 boolean, 3 null, 4 object, 5 array. The typed getters convert the stored
 * value when it is read. Object and array values are JSONObject instances, and reading them as
 * text encodes them through JSONEncoder.
 */
package com.velvora.are.util.json;

import com.velvora.are.lang.Element;
import com.velvora.are.lang.SimpleElement;
import com.velvora.are.lang.StringX;

import java.math.BigDecimal;
import java.util.Date;

/**
 * JSON属性<br>
 * 类型：0 字符串，1 数字，2 布尔，3 null，4 对象，5 数组（4、5 的值为JSONObject）。
 * 数组中的元素没有名称。
 */
public class JSONElement extends SimpleElement {
	private static final long serialVersionUID = 1L;

	private final byte type;

	public JSONElement(String name, byte type) {
		super(name);
		this.type = type;
	}

	public JSONElement(byte type) {
		this(null, type);
	}

	/**
	 * 按值的Java类型建立属性：null、字符串（含Date等不属于其它类型的简单值）、数字、布尔、JSONObject；
	 * 其它对象（Map、Collection、数组、Java Bean）先转换为JSONObject。
	 * @param name 属性名称
	 * @param value 属性值
	 * @return JSON属性
	 */
	public static JSONElement valueOf(String name, Object value) {
		if (value == null)
			return nullElement(name);

		byte t;
		// The checks run in this order, so an Integer 5 gets type 1 and "abc" gets type 0. A Date
		// also gets type 0, but it keeps its Date value.
		if (value instanceof Number)
			t = 1;
		else if (value instanceof Boolean)
			t = 2;
		else if (value instanceof CharSequence || value instanceof Character || value instanceof Date)
			t = 0;
		else {
			// Anything else (a Map, a Collection, an array or a bean) is turned into a JSONObject
			// first. Its own getType then decides between array (5) and object (4).
			if (!(value instanceof JSONObject))
				value = JSONObject.createObject(value);
			t = (byte) (((JSONObject) value).getType() == JSONObject.ARRAY ? 5 : 4);
		}
		JSONElement e = new JSONElement(name, t);
		// Only CharSequence and Character values become String, so 'x' is stored as "x". A Date
		// stays a Date, which lets getDate return it without parsing.
		e.setValue(value instanceof CharSequence || value instanceof Character ? value.toString() : value);
		return e;
	}

	/**
	 * 建立无名属性（数组元素）
	 */
	public static JSONElement valueOf(Object value) {
		return valueOf(null, value);
	}

	/**
	 * 由其它元素建立同名同值的属性
	 */
	public static JSONElement valueOf(Element e) {
		// An existing JSONElement is returned itself, not rebuilt. A null element of another kind
		// becomes type 3 through the null branch of valueOf.
		return e instanceof JSONElement ? (JSONElement) e : valueOf(e.getName(), e.isNull() ? null : e.getValue());
	}

	/**
	 * 建立null属性
	 */
	public static JSONElement nullElement(String name) {
		return new JSONElement(name, (byte) 3);
	}

	public byte getType() {
		return type;
	}

	/**
	 * @return 字符串形式；对象和数组返回其Json字符串
	 */
	public String getString() {
		Object v = getValue();
		return v == null ? null : v instanceof JSONObject ? JSONEncoder.encode(v) : v.toString();
	}

	public int getInt() {
		return number().intValue();
	}

	public long getLong() {
		return number().longValue();
	}

	public double getDouble() {
		return number().doubleValue();
	}

	public boolean getBoolean() {
		// A value that is not a Boolean is read as text and parsed by StringX.parseBoolean.
		return getValue() instanceof Boolean ? (Boolean) getValue() : StringX.parseBoolean(getString());
	}

	public Date getDate() {
		return getValue() instanceof Date ? (Date) getValue() : StringX.parseDate(getString());
	}

	/**
	 * @return 对象或数组属性的值，其它类型返回null
	 */
	public JSONObject getJsonObject() {
		return getValue() instanceof JSONObject ? (JSONObject) getValue() : null;
	}

	/**
	 * null为0，字符串按数字文本解析（不是数字时抛出NumberFormatException）
	 */
	private Number number() {
		Object v = getValue();
		// A null value counts as 0. Text is trimmed and parsed as a BigDecimal, so " 12 " gives
		// 12, and "3.9" read by getInt gives 3 because intValue truncates.
		return v instanceof Number ? (Number) v : v == null ? 0 : new BigDecimal(v.toString().trim());
	}
}
