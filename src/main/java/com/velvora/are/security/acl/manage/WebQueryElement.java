/*
 * Holds one query condition: a name, a comparison Operator (default eq), and its values normalized
 * to a list of strings. setValue flattens Json, arrays, collections and maps into that list. The
 * typed getters read only the first value.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.SimpleElement;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WebQueryElement extends SimpleElement {
	private static final long serialVersionUID = 508605238496059678L;
	/**
	 * Each constant carries a readable explanation, returned by getExplain.
	 */
	public enum Operator {
		eq("equal"),
		ne("not equal"),
		lt("less than"),
		le("less than or equal to"),
		gt("greater than"),
		ge("greater than or equal to"),
		ba("between and"),
		nb("not between and"),
		ma("match"),
		nm("not match"),
		sw("starts with"),
		ew("ends with"),
		co("contains"),
		nu("null"),
		em("empty");

		private String explain;
		Operator(String explain){
			this.explain = explain;
		}

		public String getExplain() {
			return explain;
		}

	}
	private Operator operator = Operator.eq;
	/**
	 * null and an empty list both count as no value, as isNull shows.
	 */
	private List<String> values = null;

	public WebQueryElement(String name, Operator oper, Object value) {
		super(name);
		if (oper != null)
			this.operator = oper;
		setValue(value);
	}

	public WebQueryElement(String name, Operator oper) {
		super(name);
		if (oper != null)
			this.operator = oper;
	}

	public WebQueryElement(String name, String oper, Object value) {
		super(name);
		if (oper != null)
			this.operator = Operator.valueOf(oper.toLowerCase());
		setValue(value);
	}

	public WebQueryElement(String name, String oper) {
		super(name);
		if (oper != null)
			this.operator = Operator.valueOf(oper.toLowerCase());
	}

	public WebQueryElement(String name) {
		super(name);
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	@Override
	public List<String> getValue() {
		// Callers get a read-only view, so changes have to go through setValue or setNull.
		return values==null?null:Collections.unmodifiableList(values);
	}

	/**
	 * 设置值
	 */
	@Override
	public void setValue(Object value) {
		if (value == null) {
			values = null;
			setNull();
		} else if (value instanceof Json) {
			Json json = (Json) value;
			values = new ArrayList<>(json.size());
			int size = json.size();
			for (int i =0;i<size;i++) {
				values.add(json.getString(i));
			}
		} else if (ObjectX.isArray(value.getClass())) {
			int length = Array.getLength(value);
			values = new ArrayList<>(length);
			for (int i = 0; i < length; i++) {
				values.add(String.valueOf(Array.get(value, i)));
			}
		} else if (value instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>) value;
			values = new ArrayList<>(collection.size());
			for (Object item : collection) {
				values.add(String.valueOf(item));
			}
		} else if (value instanceof Map<?,?>) {
			Map<?,?> map = (Map<?,?>) value;
			values = new ArrayList<>(map.size());
			for (Object item : map.values()) {
				values.add(String.valueOf(item));
			}
		} else {
			// Any other object becomes a one-item list of its String.valueOf text.
			values = new ArrayList<>(1);
			values.add(String.valueOf(value));
		}
	}

	public void setNull() {
		values = null;
	}

	@Override
	public boolean isNull() {
		return values == null || values.isEmpty();
	}

	@Override
	public WebQueryElement clone() {
		WebQueryElement e = new WebQueryElement(getName());
		e.operator = operator;
		// The clone shares the same list object as this element rather than a copy.
		e.values = values;
		return e;
	}

	/**
	 * Get string (first item).
	 */
	public String getString() {
		return isNull()?null:values.get(0);
	}

	/**
	 * Get int value.
	 */
	public int getInt() {
		int r = 0;
		String v = null;
		if (!isNull() && (v = values.get(0)) != null) {
			try {
				// Commas are stripped and the text is parsed as a double before narrowing. For
				// example, "1,234.9" gives 1234, and text that is not a number gives 0.
				Number n = Double.valueOf(v.replaceAll(",", ""));
				r = n.intValue();
			} catch (NumberFormatException e1) {
				r = 0;
			}
		}
		return r;
	}

	/**
	 * Get long value.
	 */
	public long getLong() {
		long r = 0;
		String v = null;
		if (!isNull() && (v = values.get(0)) != null) {
			try {
				Number n = Double.valueOf(v.replaceAll(",", ""));
				r = n.longValue();
			} catch (NumberFormatException e1) {
				r = 0;
			}
		}
		return r;
	}

	/**
	 * Get double value.
	 */
	public double getDouble() {
		double r = 0;
		String v = null;
		if (!isNull() && (v = values.get(0)) != null) {
			try {
				Number n = Double.valueOf(v.replaceAll(",", ""));
				r = n.doubleValue();
			} catch (NumberFormatException e1) {
				r = 0;
			}
		}
		return r;
	}

	/**
	 * 获取布尔类型
	 */
	public boolean getBoolean() {
		boolean r = false;
		if (!isNull()) {
			// An element with no value yields false; otherwise the result is whatever
			// StringX.parseBoolean makes of the first item.
			r = StringX.parseBoolean(values.get(0));
		}
		return r;
	}

	/**
	 * Get date
	 */
	public Date getDate() {
		Date r = null;
		if (!isNull()) {
			r = StringX.parseDate(values.get(0));
		}
		return r;
	}
}
