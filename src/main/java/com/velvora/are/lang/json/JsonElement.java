/*
 * Holds one named or unnamed JSON value together with its BaseType. setValue converts each
 * incoming value to that type. If no type was given, the type is inferred from the first non-null
 * value. getType folds the base type into the six JSON kinds. The typed getters read the value
 * through DataElement.convert. getString and toString hand Json values to JsonEncoder.
 */
package com.velvora.are.lang.json;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DateX;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.SimpleElement;
import com.velvora.are.lang.TypedElement;

import java.util.Date;

/**
 * Json 元素：Json 对象的一个属性或 Json 数组的一项。getType() 给出 JSON 种类：
 * 0 字符串, 1 数字, 2 布尔, 3 null, 4 对象, 5 数组；getBaseType() 给出值的基础类型。
 */
public class JsonElement extends SimpleElement implements TypedElement, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the kinds getType returns. getType checks for a null value before it looks at the
	 * type, so a typed element that holds no value still reports NULL.
	 */
	public static final byte STRING = 0, NUMBER = 1, BOOLEAN = 2, NULL = 3, OBJECT = 4, ARRAY = 5;

	/** null until the first value decides it (see nullElement). */
	private BaseType type;

	public JsonElement(String name, BaseType type) {
		super(name);
		this.type = type;
	}

	public JsonElement(BaseType type) {
		this(null, type);
	}

	/** An element whose type is taken from the first value set into it. */
	public static JsonElement nullElement(String name) {
		// With a null type, the first non-null value passed to setValue fixes the type. For
		// example, a decoded 100 arrives as a Byte and types the element INT.
		return new JsonElement(name, null);
	}

	/** The JSON null. */
	public static JsonElement createNull(String name) {
		// The type stays null and setValue is never called, so the value is null and getType
		// reports NULL.
		return new JsonElement(name, null);
	}

	public static JsonElement createNull() {
		return createNull(null);
	}

	public static JsonElement valueOf(String name, Object value) {
		JsonElement e = nullElement(name);
		// An Element argument is unwrapped to its value, so only that value is kept and its name
		// is dropped.
		e.setValue(value instanceof Element ? ((Element) value).getValue() : value);
		return e;
	}

	public static JsonElement valueOf(Object value) {
		return valueOf(null, value);
	}

	/** A data element's name and value. */
	public static JsonElement valueOf(DataElement de) {
		return valueOf(de.getName(), de.getValue());
	}

	/** The base type a Java value takes in JSON. */
	private static BaseType typeOf(Object v) {
		// Byte and Short widen to INT. Any other Number, such as Float, falls through to DOUBLE.
		if (v instanceof Integer || v instanceof Short || v instanceof Byte) return BaseType.INT;
		if (v instanceof Long) return BaseType.LONG;
		if (v instanceof Number) return BaseType.DOUBLE;
		if (v instanceof Boolean) return BaseType.BOOLEAN;
		if (v instanceof Date) return DateX.isDatetime((Date) v) ? BaseType.DATETIME : BaseType.DATE;
		if (v instanceof Json) return ((Json) v).getType() == Json.ARRAY ? BaseType.ARRAY : BaseType.OBJECT;
		if (v instanceof CharSequence || v instanceof Character || v instanceof Enum) return BaseType.STRING;
		// Anything not matched above is typed OBJECT and then passes through DataElement.convert
		// in setValue.
		return BaseType.OBJECT;
	}

	@Override
	public void setValue(Object value) {
		if (value instanceof JsonElement) value = ((JsonElement) value).getValue();
		if (value instanceof Enum) value = ((Enum<?>) value).name();
		// The type is inferred only while it is still null. After that, every later value is
		// converted to the type already fixed.
		if (type == null && value != null) type = typeOf(value);
		// A null value, or an element still untyped after inference, stores null and leaves the
		// type unchanged.
		if (value == null || type == null) {
			this.value = null;
		} else if (value instanceof Json && (type == BaseType.OBJECT || type == BaseType.ARRAY)) {
			this.value = value;
			type = typeOf(value);
		} else {
			this.value = DataElement.convert(value, type);
			// A conversion that yields Json also derives the type again, so OBJECT and ARRAY
			// always follow the stored value.
			if (this.value instanceof Json) type = typeOf(this.value);
		}
	}

	/** The JSON kind of the value: 0 string, 1 number, 2 boolean, 3 null, 4 object, 5 array. */
	public byte getType() {
		if (value == null) return NULL;
		if (BaseType.isNumber(type)) return NUMBER;
		if (type == BaseType.BOOLEAN) return BOOLEAN;
		if (type == BaseType.OBJECT) return OBJECT;
		if (type == BaseType.ARRAY) return ARRAY;
		// Dates and any other non-numeric type report STRING, which matches JsonEncoder writing
		// dates as quoted text.
		return STRING;
	}

	@Override
	public BaseType getBaseType() {
		return type;
	}

	@Override
	public String getString() {
		if (value == null) return null;
		if (value instanceof String) return (String) value;
		if (value instanceof Date) {
			// DATETIME keeps the time of day and TIME keeps only the time. Every other type, DATE
			// included, uses the slash date pattern.
			return DateX.format((Date) value, type == BaseType.DATETIME ? "yyyy-MM-dd HH:mm:ss"
					: type == BaseType.TIME ? "HH:mm:ss" : "yyyy/MM/dd");
		}
		if (value instanceof Json) return JsonEncoder.encode(value);
		return value.toString();
	}

	@Override
	public int getInt() {
		Number n = (Number) DataElement.convert(value, BaseType.INT);
		// A conversion that yields null gives 0. getLong and getDouble do the same, and getBoolean
		// gives false.
		return n == null ? 0 : n.intValue();
	}

	@Override
	public long getLong() {
		Number n = (Number) DataElement.convert(value, BaseType.LONG);
		return n == null ? 0 : n.longValue();
	}

	@Override
	public double getDouble() {
		Number n = (Number) DataElement.convert(value, BaseType.DOUBLE);
		return n == null ? 0 : n.doubleValue();
	}

	@Override
	public boolean getBoolean() {
		Boolean b = (Boolean) DataElement.convert(value, BaseType.BOOLEAN);
		return b != null && b;
	}

	@Override
	public Date getDate() {
		return (Date) DataElement.convert(value, BaseType.DATE);
	}

	/** The object or array held; JSON text held as a string is decoded. */
	public Json getJson() {
		return (Json) DataElement.convert(value, BaseType.OBJECT);
	}

	@Override
	public JsonElement clone() {
		try {
			JsonElement e = (JsonElement) super.clone();
			// Json and Date values are replaced by their own clones, so changing them in the copy
			// leaves the original alone.
			if (value instanceof Json) e.value = ((Json) value).clone();
			else if (value instanceof Date) e.value = ((Date) value).clone();
			return e;
		} catch (CloneNotSupportedException e) {
			// Wrapping the exception keeps clone free of checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// The encoder writes only the value, never the name. For example, an element named a
		// holding "x" prints as "x" with its quotes.
		return JsonEncoder.encode(this);
	}
}
