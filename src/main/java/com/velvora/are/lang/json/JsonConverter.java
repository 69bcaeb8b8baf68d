/*
 * Converts between Java values and this library's Json trees in both directions. toJson picks a
 * form from the value's runtime type: beans are read through getters, and arrays, iterators,
 * collections and maps are walked member by member, with nested values going through asElmentValue
 * and back into toJson. toObject works from a reflected Type instead: beans are filled through
 * one-argument setters, and the type arguments of generic collections, maps and arrays decide how
 * each member is rebuilt. Numbers are narrowed to the target type by numberAs. The only instance
 * state is the three settings, and the static helpers build a fresh converter with default
 * settings on each call.
 */
package com.velvora.are.lang.json;

import com.velvora.are.ARECoreException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DateX;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.util.DateRange;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.LoggerFactory;

public class JsonConverter {
	/**
	 * When null, asElmentValue chooses a pattern for each date on its own.
	 */
	private String dateFormat = null; // 日期输出格式
	private String numberFormat = null; // 数值输出格式
	/**
	 * Applies to array, generic collection and generic map members; convertObject skips null
	 * elements whatever this says.
	 */
	private boolean ignoreNullProperty = true; // 转成Java对象时，忽略Json中的空元素

	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Each setter returns this so settings chain, e.g. new
	 * JsonConverter().setDateFormat(f).setIgnoreNullProperty(false).
	 */
	public JsonConverter setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
		return this;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public JsonConverter setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
		return this;
	}

	public boolean isIgnoreNullProperty() {
		return ignoreNullProperty;
	}

	public JsonConverter setIgnoreNullProperty(boolean ignoreNullProperty) {
		this.ignoreNullProperty = ignoreNullProperty;
		return this;
	}

	/**
	 * 对象转Json对象
	 * 
	 * @param object
	 * @return
	 */
	public Json toJson(Object object) {
		if (object == null)
			return null;

		// Converter is checked first, so a type that implements it controls its own form even if
		// it is also a Map, Collection or bean.
		if (object instanceof Converter)
			return ((Converter) object).convertToJson();

		// A Json input comes back as its clone() rather than as the same instance.
		if (object instanceof Json)
			return ((Json) object).clone();

		if (object instanceof DateRange)
			return toJson((DateRange) object);

		// DataElement is tested before Element, so an object matching both gets the seven-key form
		// instead of the four-key one.
		if (object instanceof DataElement)
			return toJson((DataElement) object);

		if (object instanceof JsonElement)
			return toJson((JsonElement) object);

		if (object instanceof Element)
			return toJson((Element) object);

		if (object.getClass().isArray())
			return convertArray(object, null);

		// Converting an iterator consumes it; afterwards it is left at its end.
		if (object instanceof Iterator<?>)
			return convertArray((Iterator<?>) object, null);

		if (object instanceof Collection<?>)
			return convertArray(((Collection<?>) object).iterator(), null);

		if (object instanceof Map<?, ?>)
			return toJson((Map<?, ?>) object, null);

		// Anything not matched above is treated as a bean and read through its getters.
		return convertBean(object, null);
	}

	/**
	 * 对象转Json对象，可控制Bean属性转换
	 * 
	 * @param object
	 * @param propFilter 检查属性名是否允许转换
	 * @return
	 */
	public Json toJson(Object object, Predicate<String> propFilter) {
		if (object == null)
			return null;

		if (propFilter == null)
			return toJson(object);

		if (object instanceof Converter)
			return ((Converter) object).convertToJson(propFilter);

		// The filter is applied to the element names of the finished object, keeping only names
		// that pass.
		if (object instanceof Json)
			return ((Json) object).subobject((e) -> propFilter.test(e.getName()));

		if (object instanceof DateRange)
			return toJson((DateRange) object).subobject((e) -> propFilter.test(e.getName()));

		if (object instanceof DataElement)
			return toJson((DataElement) object).subobject((e) -> propFilter.test(e.getName()));

		if (object instanceof JsonElement)
			return toJson((JsonElement) object).subobject((e) -> propFilter.test(e.getName()));

		if (object instanceof Element)
			return toJson((Element) object);

		if (object.getClass().isArray())
			return convertArray(object, propFilter);

		if (object instanceof Iterator<?>)
			return convertArray((Iterator<?>) object, propFilter);

		if (object instanceof Collection<?>)
			return convertArray(((Collection<?>) object).iterator(), propFilter);

		if (object instanceof Map<?, ?>)
			return toJson((Map<?, ?>) object, propFilter);

		// Unlike the branches above, array, iterator, collection and bean conversion hand the
		// filter down to nested values.
		return convertBean(object, propFilter);
	}

	/**
	 * 数组转Json数组
	 * 
	 * @param object
	 * @param propFilter 检查属性名是否允许转换
	 * @return
	 */
	private JsonArray convertArray(Object object, Predicate<String> propFilter) {
		JsonArray json = new JsonArray();
		// An empty array gives an empty JsonArray, before any type test.
		if (Array.getLength(object) < 1)
			return json;

		// Primitive arrays are passed in bulk to the matching putElements overload; object arrays
		// take the per-member loop below.
		if (object instanceof byte[])
			return json.putElements((byte[]) object);

		if (object instanceof short[])
			return json.putElements((short[]) object);

		if (object instanceof int[])
			return json.putElements((int[]) object);

		if (object instanceof long[])
			return json.putElements((long[]) object);

		if (object instanceof float[])
			return json.putElements((float[]) object);

		if (object instanceof double[])
			return json.putElements((double[]) object);

		if (object instanceof char[])
			return json.putElements((char[]) object);

		if (object instanceof boolean[])
			return json.putElements((boolean[]) object);

		for (int i = 0; i < Array.getLength(object); i++) {
			json.putElement(asElmentValue(Array.get(object, i), propFilter));
		}

		return json;
	}

	/**
	 * 迭代器转Json数组
	 * 
	 * @param itera
	 * @param propFilter 检查属性名是否允许转换
	 * @return
	 */
	private JsonArray convertArray(Iterator<?> itera, Predicate<String> propFilter) {
		JsonArray json = new JsonArray();
		while (itera.hasNext()) {
			json.putElement(asElmentValue(itera.next(), propFilter));
		}
		return json;
	}

	/**
	 * Java Bean对象转Json对象
	 * 
	 * @param object
	 * @param propFilter 检查属性名是否允许转换
	 * @return
	 */
	private JsonObject convertBean(Object object, Predicate<String> propFilter) {
		// Only methods from ObjectX.getGetters are read; fields are never accessed directly.
		Method[] getters = ObjectX.getGetters(object.getClass());

		Method m;
		int p;
		String fn;
		String pn;
		Object o;
		JsonObject json = new JsonObject();
		for (int i = 0; i < getters.length; i++) {
			m = getters[i];
			// Static getters belong to the class rather than the instance, so they are left out.
			if ((m.getModifiers() & Modifier.STATIC) > 0)
				continue;

			fn = m.getName();

			// Any name not starting with get is taken to have a two-letter prefix: getUserName
			// gives index 3 and property userName, isActive gives index 2 and active.
			p = fn.startsWith("get") ? 3 : 2;

			pn = Character.toLowerCase(fn.charAt(p)) + fn.substring(p + 1);

			// The filter sees the derived property name before the getter runs, so a rejected
			// getter is never invoked.
			if (propFilter == null || propFilter.test(pn)) {
				o = null;
				try {
					// A getter that throws is logged, and the property is still put, with null as
					// its value.
					o = m.invoke(object, (Object[]) null);
				} catch (Exception e) {
					LoggerFactory.getLogger(getClass()).error("Invoke " + m.getName() + "  error! ", e);
				}
				json.putElement(pn, asElmentValue(o, propFilter));
			}
		}
		return json;
	}

	/**
	 * 保持基础类值形式，非基础类型返回处理后的结构
	 * 
	 * @param value
	 * @param propFilter
	 * @return
	 */
	private Object asElmentValue(Object value, Predicate<String> propFilter) {
		// Values that ObjectX.isPrimitive accepts, and null, go back unchanged.
		if (value == null || ObjectX.isPrimitive(value.getClass()))
			return (value);

		if (value instanceof String || value instanceof StringBuffer)
			return (value.toString());

		if (value instanceof Date) {
			Date date = (Date) value;

			// A configured dateFormat is used when set. Otherwise a date gets a time part only
			// when DateX.isDatetime reports one, and is formatted date-only with slashes if not.
			return DateX.format(date, dateFormat != null ? dateFormat
					: DateX.isDatetime(date) ? "yyyy-MM-dd HH:mm:ss" : "yyyy/MM/dd");
		}

		// An enum is written as the result of getCode, else code, else its constant name; e.g. one
		// whose getCode returns "A1" becomes "A1", and one with neither method, or a null result,
		// becomes its name().
		if (value instanceof Enum<?>) {
			Object v = null;
			try {
				v = value.getClass().getMethod("getCode").invoke(value);
			} catch (Exception e) {
				try {
					v = value.getClass().getMethod("code").invoke(value);
				} catch (Exception ex) {
					// ignore it
				}
			}
			if (v == null)
				v = ((Enum<?>) value).name();
			return (v);
		}

		// A nested Element contributes only its value, unlike a top-level Element, which becomes
		// an id/name/label/value object.
		if (value instanceof Element)
			return ((Element) value).getValue();

		// The filter is passed down, so the same predicate tests property names at every depth.
		if (propFilter == null)
			return toJson(value);
		else
			return toJson(value, propFilter);
	}

	/**
	 * DataElement对象转Json对象
	 * 
	 * @param e
	 * @return
	 */
	private JsonObject toJson(DataElement e) {
		// Fixed keys id, name, type, label, length, scale and value, taken straight from the
		// element's getters.
		return (JsonObject) new JsonObject().putElement("id", e.getId()).putElement("name", e.getName())
				.putElement("type", e.getType()).putElement("label", e.getLabel()).putElement("length", e.getLength())
				.putElement("scale", e.getScale()).putElement("value", e.getValue());
	}

	/**
	 * Element对象转Json对象
	 * 
	 * @param e
	 * @return
	 */
	private JsonObject toJson(Element e) {
		// Fixed keys id, name, label and value.
		return (JsonObject) new JsonObject().putElement("id", e.getId()).putElement("name", e.getName())
				.putElement("label", e.getLabel()).putElement("value", e.getValue());
	}

	/**
	 * 将DateRange分解为.startDate,.endDate
	 * 
	 * @param dr
	 * @return
	 */
	private JsonObject toJson(DateRange dr) {
		// Uses the range's own string forms, so dateFormat does not apply here.
		return (JsonObject) new JsonObject().putElement("startDate", dr.getStartDateString()).putElement("endDate",
				dr.getEndDateString());
	}

	/**
	 * Map转Json对象
	 * 
	 * @param map
	 * @param keyFilter 可按key过滤数据
	 * @return
	 */
	private JsonObject toJson(Map<?, ?> map, Predicate<String> keyFilter) {
		Object object;
		Object v = null;
		String key;
		JsonObject json = new JsonObject();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			key = String.valueOf(e.getKey());
			// Keys are turned into strings first, so a key 1 is tested and stored as "1", and a
			// null key becomes "null".
			if (keyFilter != null && keyFilter.test(key) == false)
				continue;

			object = e.getValue();
			if (object == null) {
				json.putNullElement(String.valueOf(e.getKey()));
			} else if (object instanceof String || object instanceof Date || ObjectX.isPrimitive(object.getClass())) {
				json.putElement(String.valueOf(e.getKey()), object);
			} else if (object instanceof Enum<?>) {
				v = null;
				try {
					v = object.getClass().getMethod("getCode").invoke(object);
				} catch (Exception ex) {
					try {
						v = object.getClass().getMethod("code").invoke(object);
					} catch (Exception ex2) {
						// ignore it
					}
				}
				if (v == null)
					v = ((Enum<?>) object).name();
				json.putElement(String.valueOf(e.getKey()), v);
			} else {
				// Other values go through toJson(Object) without keyFilter, so the filter only
				// applies to top-level keys.
				json.putElement(String.valueOf(e.getKey()), toJson(e.getValue()));
			}

		}
		return (json);
	}

	/**
	 * 以反向映射将json对象转换为指定的对象
	 * 
	 * @param objectType Class类对象
	 * @param jsonObject
	 * @return
	 * @throws ARECoreException
	 */
	@SuppressWarnings("unchecked")
	public <T> T toObject(Type objectType, Json jsonObject) throws ARECoreException {
		// A null type or null Json gives null rather than an exception.
		if (jsonObject == null || objectType == null)
			return null;

		// Classes implementing JsonDeserializer build themselves; only InstantiationException is
		// turned into ARECoreException here.
		if (isClass(objectType) && JsonDeserializer.class.isAssignableFrom((Class<?>) objectType)) {
			try {
				return JsonDeserializer.deserialize(jsonObject, (Class<JsonDeserializer<T>>) objectType);
			} catch (InstantiationException e) {
				throw new ARECoreException(ARECoreException.OBJ_OBJECT_INITIALIZE_ERROR);
			}
		}

		if (isParameterizedType(objectType)) { // 如List<String>
			ParameterizedType pt = (ParameterizedType) objectType;
			return (T) convertGenericObject(pt, jsonObject);
		}

		if (isGenericArrayType(objectType)) { // 如T[],T为变量或泛型
			GenericArrayType gat = (GenericArrayType) objectType;
			// The component is cast to ParameterizedType, e.g. List<String> in List<String>[]; its
			// raw class types the result array.
			return (T) convertGenericArray((ParameterizedType) gat.getGenericComponentType(), jsonObject);
		}

		// Plain array classes such as String[] or int[][] go to the component-type converter.
		if (isArray(objectType))
			return (T) convertArray(((Class<?>) objectType).getComponentType(), jsonObject);

		// Everything else, including raw Json, Collection and Map classes, goes to convertObject.
		return convertObject((Class<?>) objectType, jsonObject);

	}

	/**
	 * 对象类型
	 * 
	 * @param rawType    如List
	 * @param argTypes   如{String}，则表示List<String>
	 * @param jsonObject
	 * @return
	 */
	public <T> T toObject(Type rawType, Type[] argTypes, Json jsonObject) throws ARECoreException {
		// Builds a ParameterizedType from the parts, e.g. (Map.class, {String.class, Date.class})
		// acts as Map<String, Date>.
		return toObject(parameterizedType(rawType, argTypes), jsonObject);
	}

	/**
	 * 根据json字符串将json对象转换为指定的对象
	 * 
	 * @param objectType   Class类对象
	 * @param jsonSequnece json字符串(格式规范的json json字符串)
	 * @return
	 */
	public <T> T toObject(Type objectType, CharSequence jsonSequnece) throws ARECoreException {
		// The text is parsed by JsonDecoder.decode before conversion.
		return toObject(objectType, JsonDecoder.decode(jsonSequnece));
	}

	/**
	 * 根据json字符串将json对象转换为指定的对象
	 * 
	 * @param rawType      如List
	 * @param argTypes     如{String}，则表示List<String>
	 * @param jsonSequnece json字符串(格式规范的json json字符串)
	 * @return
	 */
	public <T> T toObject(Type rawType, Type[] argTypes, CharSequence jsonSequnece) throws ARECoreException {
		return toObject(parameterizedType(rawType, argTypes), JsonDecoder.decode(jsonSequnece));
	}

	/**
	 * 将Json对象按指定Java类的属性为方向映射，转成Java对象
	 * 
	 * @param type
	 * @param json
	 * @return
	 */
	private <O> O convertObject(final Class<?> type, Json json) throws ARECoreException {
		// Json targets are created empty and given the source's element list, with no per-element
		// conversion.
		if (Json.class.isAssignableFrom(type)) {
			Json o = ObjectX.createObject(type);
			o.putElements(json.elementList());
			return (O) o;
		}

		// Raw Collection targets receive the unconverted values from valueList, in an ArrayList
		// when the type is an interface or abstract.
		if (Collection.class.isAssignableFrom(type)) {
			Collection o = (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
					? new ArrayList<>()
					: (Collection) ObjectX.createObject(type);
			o.addAll(json.valueList());
			return (O) o;
		}

		// Raw Map targets use element names as keys and unconverted values as values.
		if (Map.class.isAssignableFrom(type)) {
			Map o = (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
					? new HashMap<>()
					: (Map) ObjectX.createObject(type);
			for (Element e : json.elementList()) {
				o.put(e.getName(), e.getValue());
			}
			return (O) o;
		}

		// getMethods returns public methods only, inherited ones included, so setters from
		// superclasses are filled too.
		O o = ObjectX.createObject(type);
		Method m;
		Method[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Type[] pt = null;
			String fn = null;
			m = methods[i];
			try {
				// A setter here is a method named set plus at least one character, with exactly
				// one parameter; the return type is not checked.
				if ((fn = m.getName()).startsWith("set") == false || fn.length() <= 3
						|| (pt = m.getParameterTypes()).length != 1)
					continue;

				// setUserName reads the element userName; setURL reads uRL, since only the fourth
				// character is lowered.
				String prop = Character.toLowerCase(fn.charAt(3)) + fn.substring(4);

				JsonElement e = json.getElement(prop);
				// A missing or JSON-null element is skipped, so the property keeps whatever value
				// the new object was created with.
				if (e == null || e.isNull())
					continue;

				Object v = null;
				// A value already assignable to the parameter is passed as-is; for a primitive or
				// wrapper parameter a number goes as that type where it holds it. v stays null
				// when the primitive test short-circuits, hence the second getValue.
				if (ObjectX.isPrimitive(pt[0]) || ((Class<?>) pt[0]).isAssignableFrom((v = e.getValue()).getClass())) {
					setProperty(o, m, v == null ? numberAs(pt[0], e.getValue()) : v);
				} else if (((Class<?>) pt[0]).isAssignableFrom(Date.class)) {
					setProperty(o, m, e.getDate());
				} else if (((Class<?>) pt[0]).isAssignableFrom(String.class)) {
					setProperty(o, m, e.getString());
				} else if (((Class<?>) pt[0]).isEnum()) {
					// The enum constant is found by the element's string; a name with no match
					// makes valueOf throw, and that exception reaches the catch below.
					setProperty(o, m, Enum.valueOf((Class<Enum>) pt[0], e.getString()));
				} else if (Collection.class.isAssignableFrom((Class<?>) pt[0])
						|| Map.class.isAssignableFrom((Class<?>) pt[0])) {
					// The setter's parameter has lost its type arguments, so the same-named field
					// on type is read instead; getDeclaredField does not search superclasses, so a
					// field inherited from one takes the raw path below. E.g. field List<Date>
					// dates with setDates(List) gets Date members.
					try {
						Type ptf = type.getDeclaredField(prop).getGenericType();
						Class rawPtf;
						if (isParameterizedType(ptf) && isClass((rawPtf = (Class) ((ParameterizedType) ptf).getRawType()))
								&& rawPtf.isAssignableFrom((Class<?>) pt[0])) {
							setProperty(o, m, toObject(ptf, e.getJson()));
							continue;
						}
					} catch (Exception ee) {
						// ignore it
					}
					// Without usable type arguments the raw type is converted, e.g. a raw List
					// gets an ArrayList of unconverted values.
					setProperty(o, m, toObject(pt[0], e.getJson()));
				} else {
					// Any other parameter type, such as a nested bean, is rebuilt recursively from
					// the element's Json.
					setProperty(o, m, toObject(pt[0], e.getJson()));
				}

			} catch (Exception e) {
				ARECoreException.error(ARECoreException.OBJ_OBJECT_ACCESS_ERROR, m, e);
			}
		}

		return o;
	}

	/**
	 * 执行方法Method
	 * 
	 * @param target 目标对象
	 * @param setter 设置方法
	 * @param param  参数
	 * @throws ARECoreException
	 */
	private void setProperty(Object target, Method setter, Object param) throws ARECoreException {
		try {
			// An exception thrown by the setter arrives wrapped in InvocationTargetException and
			// is caught here with the rest.
			setter.invoke(target, new Object[] { param });
		} catch (Exception ex) {
			ARECoreException.error(ARECoreException.OBJ_OBJECT_ACCESS_ERROR, setter, ex);
		}
	}

	/**
	 * A number as the primitive or wrapper type given, when that type holds it (float and double
	 * to the nearest value); any other value, or a number out of the type's range, as it is.
	 */
	private static Object numberAs(Type type, Object v) {
		// Non-numbers, and Type objects that are not classes such as List<Integer>, pass through
		// untouched.
		if (!(v instanceof Number) || !(type instanceof Class))
			return v;
		// The result is compared with the primitive classes below, so a wrapper type only narrows
		// if getUnboxType maps it to its primitive.
		Class<?> t = ObjectX.getUnboxType((Class<?>) type);
		Number n = (Number) v;
		long l = n.longValue();
		// Float and double always convert and may round: 16777217 as float becomes 16777216.0.
		if (t == float.class)
			return n.floatValue();
		if (t == double.class)
			return n.doubleValue();
		// Integral targets need a whole number: 3.5 gives l = 3, and 3 != 3.5, so 3.5 comes back
		// unchanged.
		if (l != n.doubleValue())
			return v;
		if (t == long.class)
			return l;
		// Each narrowing keeps the value only if the cast round-trips: 300 as byte casts to 44,
		// which differs, so 300 is returned as given.
		if (t == int.class && l == (int) l)
			return (int) l;
		if (t == short.class && l == (short) l)
			return (short) l;
		if (t == byte.class && l == (byte) l)
			return (byte) l;
		return v;
	}

	/**
	 * 按指定类型参数签名,数组转成强类型数组
	 * 
	 * @param compType 数组成员类型
	 * @param json     成员数组
	 * @return
	 * @throws ARECoreException
	 */
	private Object convertArray(Class<?> compType, Json json) throws ARECoreException {
		// The array length always equals json.size(). A skipped null element leaves its slot at
		// its default. A number goes in as the component type where that type holds it.
		Object arr = Array.newInstance(compType, json.size());
		// Nested arrays recurse, and each member must itself be a Json array: for int[][],
		// [[1,2],[3]] gives rows of length 2 and 1.
		if (compType.isArray()) {
			for (int i = 0; i < json.size(); i++)
				Array.set(arr, i, convertArray(compType.getComponentType(), json.getJson(i)));
		} else if (ObjectX.isPrimitive(compType) || compType.isAssignableFrom(Json.class)) {
			// Object components also land in this branch, since Object is assignable from Json, so
			// their slots get the raw element values.
			JsonElement e;
			for (int i = 0; i < json.size(); i++) {
				// With ignoreNullProperty false a null is stored; for a primitive component,
				// Array.set rejects null with IllegalArgumentException.
				if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
					continue;

				Array.set(arr, i, numberAs(compType, e.getValue()));
			}
		} else if (compType.isAssignableFrom(Date.class)) {
			JsonElement e;
			for (int i = 0; i < json.size(); i++) {
				if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
					continue;

				Array.set(arr, i, e.getDate());
			}
		} else if (compType.isAssignableFrom(String.class)) {
			JsonElement e;
			for (int i = 0; i < json.size(); i++) {
				if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
					continue;

				Array.set(arr, i, e.getString());
			}
		} else {
			// Any other component type is rebuilt by toObject from the member's Json, so arrays of
			// beans or collections work.
			JsonElement e;
			for (int i = 0; i < json.size(); i++) {
				if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
					continue;

				Array.set(arr, i, toObject(compType, e.getJson()));
			}
		}

		return arr;
	}

	/**
	 * 
	 * @param compType
	 * @param json
	 * @return
	 * @throws ARECoreException
	 */
	@SuppressWarnings("unchecked")
	private <C> C[] convertGenericArray(final ParameterizedType compType, Json json) throws ARECoreException {
		C[] arr = null;
		try {
			if (isParameterizedType(compType)) {
				// The array is typed by the raw class, e.g. List[] of json.size() slots for
				// List<String>[].
				arr = (C[]) Array.newInstance(((Class<?>) compType.getRawType()), json.size());
				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;
					// Each member is converted with the full parameterized type, so inner lists
					// get String members.
					arr[i] = toObject(compType, e.getJson());
				}
			}
		} catch (Exception e) {
			ARECoreException.error(ARECoreException.OBJ_OBJECT_ACCESS_ERROR, e);
		}

		return arr;
	}

	/**
	 * 
	 * @param type 如List<String>
	 * @param json
	 * @return
	 * @throws ARECoreException
	 */
	@SuppressWarnings("rawtypes")
	private Object convertGenericObject(final ParameterizedType type, Json json) throws ARECoreException {
		Type rawType = type.getRawType(); // 如List<String>中的List
		Type[] argTypes = type.getActualTypeArguments(); // 如List<String>中的{String}

		// For List<Date>, argTypes[0] is Date and decides how members are converted.
		if (Collection.class.isAssignableFrom((Class<?>) rawType))
			return convertGenericCollection((Class) rawType, argTypes[0], json);

		// Keys always come from element names, so only the value type argument is used; e.g.
		// Map<String, Integer> uses Integer.
		if (Map.class.isAssignableFrom((Class<?>) rawType))
			return convertGenericMap((Class) rawType, argTypes[1], json);

		// Other parameterized types, such as Optional<String>, give null.
		return null;
	}

	/**
	 * 根据参数类型确定集合类型
	 * 
	 * @param collectionType
	 * @param compType
	 * @param json
	 * @return
	 * @throws ARECoreException
	 */
	@SuppressWarnings({ "rawtypes" })
	private <C> Collection<C> convertGenericCollection(final Class<?> collectionType, final Type compType, Json json)
			throws ARECoreException {
		Collection<C> coll = null;
		try {
			// An interface or abstract type such as List or Collection gets an ArrayList; a
			// concrete type is instantiated through ObjectX.createObject.
			coll = (collectionType.isInterface() || Modifier.isAbstract(collectionType.getModifiers()))
					? new ArrayList<>()
					: (Collection) ObjectX.createObject(collectionType);

			// Element types that ObjectX.isPrimitive accepts, or Object, keep raw values narrowed
			// by numberAs; e.g. a Long 5 in List<Integer> is added as Integer 5.
			if (ObjectX.isPrimitive(compType) || (isClass(compType) && ((Class<?>) compType).isAssignableFrom(Json.class))) {
				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;

					coll.add((C) numberAs(compType, e.getValue()));
				}
			} else if (isClass(compType) && ((Class<?>) compType).isAssignableFrom(Date.class)) {
				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;

					coll.add((C) e.getDate());
				}
			} else if (isClass(compType) && ((Class<?>) compType).isAssignableFrom(String.class)) {
				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;

					coll.add((C) e.getString());
				}
			} else {
				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;

					coll.add(toObject(compType, e.getJson()));
				}
			}
		} catch (Exception e) {
			ARECoreException.error(ARECoreException.OBJ_OBJECT_ACCESS_ERROR, e);
		}

		return coll;
	}

	/**
	 * 根据参数类型确定Map类型
	 * 
	 * @param mapType
	 * @param valueType
	 * @param json
	 * @return
	 * @throws ARECoreException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private <V> Map<String, V> convertGenericMap(final Class<?> mapType, final Type valueType, Json json)
			throws ARECoreException {
		Map<String, V> map = null;
		try {
			map = (mapType.isInterface() || Modifier.isAbstract(mapType.getModifiers()))
					? new HashMap<>()
					: (Map) ObjectX.createObject(mapType);

			// The same four-way choice as for collections, applied to the map's value type.
			if (ObjectX.isPrimitive(valueType) || (isClass(valueType) && ((Class<?>) valueType).isAssignableFrom(Json.class))) {

				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;

					// Element names become keys; if two elements share a name, the later one wins,
					// as Map.put replaces the earlier value.
					map.put(e.getName(), (V) numberAs(valueType, e.getValue()));
				}
			} else if (isClass(valueType) && ((Class<?>) valueType).isAssignableFrom(Date.class)) {
				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;

					map.put(e.getName(), (V) e.getDate());
				}
			} else if (isClass(valueType) && ((Class<?>) valueType).isAssignableFrom(String.class)) {
				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;

					map.put(e.getName(), (V) e.getString());
				}
			} else {
				JsonElement e;
				for (int i = 0; i < json.size(); i++) {
					if ((e = json.getElement(i)).isNull() && isIgnoreNullProperty())
						continue;

					map.put(e.getName(), toObject(valueType, e.getJson()));
				}

			}
		} catch (Exception e) {
			ARECoreException.error(ARECoreException.OBJ_OBJECT_ACCESS_ERROR, e);
		}

		return map;
	}

	private static boolean isClass(Type c) {
		// True only for plain Class objects; ParameterizedType and GenericArrayType
		// implementations are other classes.
		return c.getClass() == Class.class;
	}

	private static boolean isArray(Type c) {
		// Array class names start with '[', e.g. "[I" for int[] and "[Ljava.lang.String;" for
		// String[].
		return isClass(c) && ((Class<?>) c).getName().charAt(0) == '[';
	}

	private static boolean isParameterizedType(Type c) {
		// Tests the runtime class of the Type object, so it matches both JDK implementations and
		// the anonymous one from parameterizedType.
		return ParameterizedType.class.isAssignableFrom(c.getClass());
	}

	private static boolean isGenericArrayType(Type c) {
		return GenericArrayType.class.isAssignableFrom(c.getClass());
	}

	private static ParameterizedType parameterizedType(final Type rawClass, final Type[] argType) {
		// Built on demand for the rawType/argTypes overloads, e.g. (List.class, {Date.class})
		// stands for List<Date>, with no owner type.
		return new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() {
				return argType;
			}

			@Override
			public Type getRawType() {
				return rawClass;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}

	/**
	 * 转换Java 对象或数据为Json对象
	 * 
	 * @param object
	 * @return
	 */
	public static Json convertToJson(Object object) {
		// Each static helper builds a fresh converter, so dateFormat stays null and
		// ignoreNullProperty stays true.
		return new JsonConverter().toJson(object);
	}

	public static Json convertToJson(Object object, Predicate<String> propFilter) {
		return new JsonConverter().toJson(object, propFilter);
	}

	public static <T> T convertToObject(Type objectType, Json json) throws ARECoreException {
		return new JsonConverter().toObject(objectType, json);
	}

	public static <T> T convertToObject(Type objectType, CharSequence jsonSequnece) throws ARECoreException {
		return new JsonConverter().toObject(objectType, JsonDecoder.decode(jsonSequnece));
	}

	public static <T> T convertToObject(Type rawType, Type[] argTypes, Json json) throws ARECoreException {
		return new JsonConverter().toObject(parameterizedType(rawType, argTypes), json);
	}

	public static <T> T convertToObject(Type rawType, Type[] argTypes, CharSequence jsonSequnece)
			throws ARECoreException {
		return new JsonConverter().toObject(parameterizedType(rawType, argTypes), JsonDecoder.decode(jsonSequnece));
	}
}
