/*
 * Converts between application objects and the Json tree in both directions. Outbound, toJson
 * picks a branch by runtime type, and asElmentValue turns each nested value into a scalar, a
 * formatted date, an enum code or a further Json by calling back into toJson, so object graphs are
 * walked recursively. Inbound, toObject dispatches on the reflective Type: parameterized
 * collections and maps, generic arrays, plain arrays, then classes filled through their
 * one-argument setters, with numeric values passed through numberAs to fit the target. The only
 * setting read during conversion is ignoreNullProperty, which decides whether null entries are
 * skipped when filling arrays, collections and maps. The static helpers each use a fresh converter
 * with default settings.
 */
package com.velvora.are.lang.json;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.dpx.recordset.Record;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DateX;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.util.DateRange;
import com.velvora.are.util.ElementList;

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

/**
 * Json和对象之间的转换工具类。
 * 
 * @see Json
 * @see JsonElement
 */
public class JsonConverter{

	private String dateFormat = null;
	
	private String numberFormat = null;
	
	/**
	 * Defaults to true. It is read only while building arrays, collections and maps from Json,
	 * where true drops null entries instead of converting them.
	 */
	private boolean ignoreNullProperty = true;
	
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * The setters return this so calls chain, e.g. new
	 * JsonConverter().setIgnoreNullProperty(false).toObject(type, json).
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
	 * 用于传输的对象转换为Json串。
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Json toJson(Object object){
		// Checks run top to bottom and the first match wins, so an object passing more than one
		// test takes the earliest branch. A Json input is returned as its clone().
		if(object == null) return null;
		if(object instanceof Json)return ((Json)object).clone();
		if(object instanceof DateRange)return toJson((DateRange)object);
		if(object instanceof DataElement)return toJson((DataElement)object);
		if(object instanceof JsonElement)return toJson((JsonElement)object);
		if(object instanceof Element)return toJson((Element)object);
		if(object instanceof BizObjectClass)return toJson((BizObjectClass)object);
		// Arrays of any component type are tested before Iterator and Collection. Iterators and
		// collections both become a JsonArray by draining an iterator.
		if(object.getClass().isArray())return convertArray(object);
		if(object instanceof Iterator<?>)return convertArray((Iterator<?>)object);
		if(object instanceof Collection<?>)return convertArray(((Collection<?>)object).iterator());
		if(object instanceof BizObject)return toJson((BizObject)object);
		if(object instanceof Record)return toJson((Record)object);
		if(object instanceof ElementList)return toJson((ElementList)object);
		if(object instanceof Map<?, ?>)return toJson((Map<?, ?>)object);
		// Any object matching none of the tests above is treated as a bean and read through its
		// getters.
		return convertBean(object);
	}

	@SuppressWarnings("unchecked")
	private JsonArray convertArray(Object object) {
		JsonArray json = new JsonArray();
		// An empty array returns an empty JsonArray before the primitive checks. Primitive arrays
		// are added in bulk, and only object arrays reach the loop, where each entry goes through
		// asElmentValue.
		if(Array.getLength(object) < 1)return json;
		if(object instanceof byte[])return json.putElements((byte[])object);
		if(object instanceof short[])return json.putElements((short[])object);
		if(object instanceof int[])return json.putElements((int[])object);
		if(object instanceof long[])return json.putElements((long[])object);
		if(object instanceof float[])return json.putElements((float[])object);
		if(object instanceof double[])return json.putElements((double[])object);
		if(object instanceof char[])return json.putElements((char[])object);
		if(object instanceof boolean[])return json.putElements((boolean[])object);
		for(int i = 0;i < Array.getLength(object);i++){
			json.putElement(asElmentValue(Array.get(object, i)));
		}
		return json;
	}
	
	/**
	 * Consumes the iterator, so an Iterator passed in by a caller is left exhausted. Collections
	 * arrive here through a fresh iterator.
	 */
	private JsonArray convertArray(Iterator<?> iterator){
		JsonArray json = new JsonArray();
		while(iterator.hasNext()){
			json.putElement(asElmentValue(iterator.next()));
		}
		return json;
	}

	private JsonObject convertBean(Object object){
		Method[] getters = ObjectX.getGetters(object.getClass());
		JsonObject json = new JsonObject();
		for(int i=0;i<getters.length;i++){
			Method getter = getters[i];
			String methodName = getter.getName();
			Object value = null;
			try {
				// A getter that throws is logged, and its property is still written, with a null
				// value.
				value = getter.invoke(object, (Object[])null);
			} catch (Exception e) {
				ARE.getLog(this.getClass()).error("Invoke " + getter.getName() + "  error! ",e);
			}
			// The property name is the method name without its first three letters when it starts
			// with get, otherwise without two. The first remaining letter is lowercased, so
			// getUserName gives userName and isActive gives active.
			StringBuffer propertyName = new StringBuffer(methodName.startsWith("get") ? methodName.substring(3) : methodName.substring(2));
			propertyName.setCharAt(0, Character.toLowerCase(propertyName.charAt(0)));
			json.putElement(propertyName.toString(), asElmentValue(value));
		}
		return json;
	}

	private Object asElmentValue(Object value){
		// Null and primitives, as ObjectX.isPrimitive judges them, pass through unchanged. Strings
		// and StringBuffers become String.
		if(value == null || ObjectX.isPrimitive(value.getClass()))return value;
		if(value instanceof String || value instanceof StringBuffer)return value.toString();
		if(value instanceof Date){
			Date date = (Date)value;
			// Dates with a time part, per DateX.isDatetime, use the date-time pattern and others
			// the date-only pattern, so the output shape depends on the value and not on the
			// dateFormat field.
			return DateX.format(date,DateX.isDatetime(date) ? "yyyy-MM-dd HH:mm:ss" : "yyyy/MM/dd");
		}
		// An enum is written as its getCode() result. code() is tried only when getCode() is
		// absent or throws, not when it returns null. If neither yields a value, name() is used,
		// e.g. an enum with no such methods becomes its constant name.
		if(value instanceof Enum){
			Object code = null;
			try {
				code = value.getClass().getMethod("getCode").invoke(value);
			} catch (Exception e) {
				try {
					code = value.getClass().getMethod("code").invoke(value);
				}catch (Exception e1){
				}
			}
			return code==null ? ((Enum<?>) value).name() : code;
		}
		// Other Element values collapse to their bare value. Anything else recurses into toJson,
		// which is how nested beans, maps and lists become nested Json.
		if(value instanceof Element)return ((Element)value).getValue();
		return toJson(value);
	}
	
	/**
	 * Writes the element's full metadata plus its value. The Element overload below writes only
	 * id, name, label and value.
	 */
	private JsonObject toJson(DataElement e){
		return (JsonObject) new JsonObject()
				.putElement("id",e.getId())
				.putElement("name",e.getName())
				.putElement("type",e.getType())
				.putElement("label",e.getLabel())
				.putElement("length",e.getLength())
				.putElement("scale",e.getScale())
				.putElement("value",e.getValue());
	}
	
	private JsonObject toJson(Element e){
		return (JsonObject) new JsonObject()
				.putElement("id",e.getId())
				.putElement("name",e.getName())
				.putElement("label",e.getLabel())
				.putElement("value",e.getValue());
	}
	
	/**
	 * Both dates are taken as strings from DateRange itself, not formatted through asElmentValue.
	 */
	private JsonObject toJson(DateRange dr){
		return (JsonObject) new JsonObject()
				.putElement("startDate",dr.getStartDateString())
				.putElement("endDate",dr.getEndDateString());
	}
	
	/**
	 * Keys are rendered with String.valueOf, so a null key becomes the text null. Null values are
	 * kept as explicit null entries rather than dropped. Strings, dates and primitives go in as
	 * they are, so a Date here is not formatted the way asElmentValue formats it.
	 */
	private JsonObject toJson(Map<?,?> map){
		JsonObject json = new JsonObject();
		for(Map.Entry<?, ?> e : map.entrySet()){
			Object object = e.getValue();
			if(object == null){
				json.putNullElement(String.valueOf(e.getKey()));
			}else if(object instanceof String || object instanceof Date ||ObjectX.isPrimitive(object.getClass())){
				json.putElement(String.valueOf(e.getKey()), object);
			}else if(object instanceof Enum){
				Object v = null;
				try {
					v = object.getClass().getMethod("getCode").invoke(object);
				} catch (Exception ex) {
					try{
						v = object.getClass().getMethod("code").invoke(object);
					}catch(Exception e1){}
				}
				if(v == null) v = ((Enum<?>)object).name();
				json.putElement(String.valueOf(e.getKey()), v);
			}else{
				// Everything else recurses through toJson(Object), so a nested list becomes a
				// JsonArray under its key.
				json.putElement(String.valueOf(e.getKey()), toJson(e.getValue()));
			}
		}
		return json;
	}
	
	/**
	 * Describes the class rather than an instance: its absolute name, its label, and each
	 * attribute's name and label, with no values.
	 */
	private JsonObject toJson(BizObjectClass jboClass){
		DataElement[] fields = jboClass.getAttributes();
		JsonObject json = new JsonObject();
		json.putElement("className",jboClass.getAbsoluteName()).putElement("classLabel", jboClass.getLabel());
		Json attrs = new JsonArray();
		for(int i=0;i<fields.length;i++){
			attrs.putElement(new JsonObject().putElement("name", fields[i].getName()).putElement("label",fields[i].getLabel()));
		}
		return (JsonObject)json.putElement("attributes", attrs);
	}
	
	/**
	 * Each attribute element is added whole, so naming and value handling follow
	 * JsonObject.putElement for a DataElement.
	 */
	private JsonObject toJson(BizObject jbo){
		DataElement[] fields = jbo.getAttributes();
		JsonObject json = new JsonObject();
		for(DataElement de : fields){
			json.putElement(de);
		}
		return json;
	}
	
	/**
	 * Delegates to whichever overload accepts the element table's type, giving an object of
	 * name-to-value pairs.
	 */
	private <E extends Element> JsonObject toJson(ElementList<E> el){
		return toJson(el.getElementTable());
	}
	
	/**
	 * Only each element's name and value are kept. Labels and ids are dropped.
	 */
	private JsonObject toJson(Element[] el){
		JsonObject json = new JsonObject();
		for(Element de:el){
			json.putElement(de.getName(), de.getValue());
		}
		return json;
	}
	
	private <E extends Element> JsonObject toJson(Collection<E> el){
		JsonObject json = new JsonObject();
		for(Element de:el){
			json.putElement(de.getName(), de.getValue());
		}
		return json;
	}
	
	/**
	 * Delegates to whichever overload accepts the record's field set's type, giving an object of
	 * name-to-value pairs.
	 */
	private JsonObject toJson(Record rec){
		return toJson(rec.getFields());
	}
	
	/**
	 * Json串转换为对象。
	 * 
	 * @param objectType 类型。
	 * @param jsonObject Json串。
	 * 
	 * @return 转换后的对象。
	 * 
	 * @throws AREException 转换错误。
	 */
	@SuppressWarnings("unchecked")
	public <T> T toObject(Type objectType,Json jsonObject) throws AREException{
		// A null type or a null tree yields null rather than an exception.
		if(jsonObject == null || objectType == null) return null;
		
		// ParameterizedType is tested first, so List<Foo> goes to convertGenericObject,
		// List<Foo>[] to convertGenericArray, Foo[] or int[] to convertArray, and any other Class
		// to convertObject.
		if(isParameterizedType(objectType)){
			ParameterizedType pt = (ParameterizedType)objectType;
			return (T)convertGenericObject(pt,jsonObject);
		}else if(isGenericArrayType(objectType)){
			GenericArrayType gat = (GenericArrayType)objectType;
			// The component of a generic array must itself be a ParameterizedType for this cast to
			// succeed.
			return (T)convertGenericArray((ParameterizedType)gat.getGenericComponentType(),jsonObject);
		}else if(isArray(objectType)){
			return (T)convertArray(((Class<?>)objectType).getComponentType(),jsonObject);
		}else {
			return convertObject((Class<?>)objectType,jsonObject);
		}
	}
	
	/**
	 * Json串转换为对象。
	 * 
	 * @param rawType ParmeterizedType的原始类型。
	 * @param argTypes ParmeterizedType的实际参数类型。
	 * @param json Json串。
	 * 
	 * @return 转换后的对象。
	 * 
	 * @throws AREException 转换错误。
	 */
	@SuppressWarnings("unchecked")
	public <T> T toObject(Type rawType,Type[] argTypes,Json json) throws AREException{
		// Wraps the raw type and its arguments into a ParameterizedType, so callers can describe,
		// e.g., Map<String,Foo> without a type token.
		return toObject(parameterizedType(rawType,argTypes),json);
	}
	
	/**
	 * Json串转换为对象。
	 * 
	 * @param objectType 类型。
	 * @param jsonSequnece Json串。
	 * 
	 * @return 转换后的对象。
	 * 
	 * @throws AREException 转换错误。
	 */
	@SuppressWarnings("unchecked")
	public <T> T toObject(Type objectType,CharSequence jsonSequnece) throws AREException{
		// Decodes the text with JsonDecoder first, then converts the resulting tree.
		return toObject(objectType, JsonDecoder.decode(jsonSequnece));
	}
	
	/**
	 * Json串转换为对象。
	 * 
	 * @param rawType ParmeterizedType的原始类型。
	 * @param argTypes ParmeterizedType的实际参数类型。
	 * @param jsonSequnece Json串。
	 * 
	 * @return 转换后的对象。
	 * 
	 * @throws AREException 转换错误。
	 */
	@SuppressWarnings("unchecked")
	public <T> T toObject(Type rawType,Type[] argTypes,CharSequence jsonSequnece) throws AREException{
		return toObject(parameterizedType(rawType,argTypes),JsonDecoder.decode(jsonSequnece));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private <O> O convertObject(Class<?> type,Json json) throws AREException{
		// A target that is a Json type gets a fresh instance filled with the source elements.
		if(Json.class.isAssignableFrom(type)){
			Json jsonResult = (Json) ObjectX.createObject(type);
			jsonResult.putElements(json.elementList());
			return (O) jsonResult;
		}
		if(Collection.class.isAssignableFrom(type)){
			// Interfaces and abstract types get an ArrayList or a HashMap, and concrete ones are
			// created by ObjectX.createObject. Values are copied raw, with no per-element
			// conversion, because no element type is known here.
			Collection collection = (type.isInterface() || Modifier.isAbstract(type.getModifiers())) ? new ArrayList<Object>() : (Collection)ObjectX.createObject(type);
			collection.addAll(json.valueList());
			return (O) collection;
		}
		if(Map.class.isAssignableFrom(type)){
			Map map = (type.isInterface() || Modifier.isAbstract(type.getModifiers())) ? new HashMap<>() : (Map)ObjectX.createObject(type);
			for(Element e : json.elementList())
				map.put(e.getName(), e.getValue());
			return (O) map;
		}
		// For any other class, each public one-argument method whose name starts with set and is
		// longer than three letters is matched to a Json property, e.g. setUserName reads
		// userName. Properties that are absent or null are skipped, leaving the object's default.
		O result = (O) ObjectX.createObject(type);
		Method[] methods = type.getMethods();
		for(Method m:methods){
			Type[] paramTypes = null;
			String methodName = m.getName();
			
			try{
				if(methodName.startsWith("set") && methodName.length()>3 
						&& ((paramTypes = m.getParameterTypes()).length == 1)){
					String prop = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
					JsonElement e = json.getElement(prop);
					if(e == null || e.isNull())continue;
					Object v = null;
					// When the parameter is primitive, the right side is not evaluated, so v stays
					// null and the raw value goes through numberAs; e.g. setAge(int) with a Long
					// 30 receives Integer 30. Otherwise v holds the element value and is used as
					// it is when the parameter type accepts it.
					if(ObjectX.isPrimitive(paramTypes[0]) 
							|| ((Class<?>)paramTypes[0]).isAssignableFrom((v=e.getValue()).getClass())){
						setProperty(result,m,v == null ? numberAs(paramTypes[0],e.getValue()) : v);
					}else{
						// These branches run only when the value's type does not fit the
						// parameter. Date and String targets read through the element's
						// converters, and enums are read by constant name.
						if(((Class<?>)paramTypes[0]).isAssignableFrom(Date.class)){
							setProperty(result, m, e.getDate());
						}else if(((Class<?>)paramTypes[0]).isAssignableFrom(String.class)){
							setProperty(result, m, e.getString());
						}else if(((Class<?>)paramTypes[0]).isEnum()){
							// Enum.valueOf needs the exact constant name. An unknown name throws,
							// and the error is reported through the outer catch.
							setProperty(result, m, Enum.valueOf((Class)paramTypes[0], e.getString()));
						}else{
							// For collection or map parameters, the generic type of the field
							// named after the property is used, so a List<Foo> field yields Foo
							// objects instead of raw values. getDeclaredField sees only fields
							// declared on this exact class. When the lookup fails or the field's
							// raw type does not fit the setter, control falls through to the plain
							// conversion below.
							if(Collection.class.isAssignableFrom((Class<?>)paramTypes[0]) || Map.class.isAssignableFrom((Class<?>)paramTypes[0])){
								try{
									// 使用字段的泛型类型进行转换
									Type ptf = type.getDeclaredField(prop).getGenericType();
									Class rawPtf = null;
									if(isParameterizedType(ptf) && isClass(rawPtf = (Class) ((ParameterizedType)ptf).getRawType()) && rawPtf.isAssignableFrom((Class<?>)paramTypes[0])){
										setProperty(result, m, toObject(ptf, e.getJson()));
										// Skips the untyped conversion once the typed value has
										// been set.
										continue;
									}
								}catch(Exception e1){
									//ignore
								}
							}
							// Recurses with the setter's raw parameter class, so nested beans are
							// built the same way.
							setProperty(result, m, toObject(paramTypes[0],e.getJson()));
						}
					}
				}
			}catch(Exception e){
				// A failure on any one setter goes to AREException.error with code 24, together
				// with the method.
				AREException.error(24,m,e);
			}
		}
		return result;
	}
	
	/**
	 * Invocation errors, including exceptions thrown inside the setter itself, go to
	 * AREException.error with code 24.
	 */
	private void setProperty(Object target,Method setter,Object param) throws AREException{
		try {
			setter.invoke(target, param);
		} catch (Exception ex) {
			AREException.error(24,setter,ex);
		}
	}
	
	/**
	 * A number as the primitive or wrapper type given, when that type holds it (float and double
	 * to the nearest value); any other value, or a number out of the type's range, as it is.
	 */
	private static Object numberAs(Type type,Object v){
		if(!(v instanceof Number) || !(type instanceof Class))return v;
		Class<?> t = ObjectX.getUnboxType((Class<?>)type);
		Number n = (Number)v;
		long l = n.longValue();
		// Float and double targets accept any number, rounded to the nearest representable value.
		if(t == float.class)return n.floatValue();
		if(t == double.class)return n.doubleValue();
		// Values with a fraction, or beyond what a long holds exactly, stop here; e.g. 2.5 gives l
		// = 2, which differs from 2.5, so 2.5 is returned unchanged.
		if(l != n.doubleValue())return v;
		if(t == long.class)return l;
		// Narrowing keeps only values that survive the round trip; e.g. 3000000000 cast to int is
		// -1294967296, which differs, so the original Long is returned.
		if(t == int.class && l == (int)l)return (int)l;
		if(t == short.class && l == (short)l)return (short)l;
		if(t == byte.class && l == (byte)l)return (byte)l;
		return v;
	}
	
	private Object convertArray(Class<?> compType,Json json) throws AREException{
		// The array always has json.size() slots. Entries skipped as null leave their slot at its
		// default. A number goes in as the component type where that type holds it.
		Object array = Array.newInstance(compType, json.size());
		// Nested arrays recurse row by row, with each row read as a Json through getJson(i).
		if(compType.isArray()){
			for(int i = 0;i < json.size();i++){
				Array.set(array, i, convertArray(compType.getComponentType(),json.getJson(i)));
			}
		}else if(ObjectX.isPrimitive(compType) || compType.isAssignableFrom(Json.class)){
			for(int i = 0;i < json.size();i++){
				JsonElement e = json.getElement(i);	
				if(e.isNull() && isIgnoreNullProperty())continue;
				Array.set(array, i, numberAs(compType,e.getValue()));
			}
		}else if(compType.isAssignableFrom(Date.class)){
			for(int i = 0;i < json.size();i++){
				JsonElement e = json.getElement(i);	
				if(e.isNull() && isIgnoreNullProperty())continue;
				Array.set(array, i, e.getDate());
			}
		}else if(compType.isAssignableFrom(String.class)){
			for(int i = 0;i < json.size();i++){
				JsonElement e = json.getElement(i);	
				if(e.isNull() && isIgnoreNullProperty())continue;
				Array.set(array, i, e.getString());
			}
		}else {
			// Any other component type recurses through toObject, so bean arrays are filled by
			// convertObject.
			for(int i = 0;i < json.size();i++){
				JsonElement e = json.getElement(i);	
				if(e.isNull() && isIgnoreNullProperty())continue;
				Array.set(array, i, toObject(compType, e.getJson()));
			}
		}
		return array;
	}
	
	@SuppressWarnings("unchecked")
	private <C> C[] convertGenericArray(ParameterizedType compType,Json json) throws AREException{
		C[] array = null;
		try{
			if(isParameterizedType(compType)){
				// Builds an array of the raw class, e.g. List[] for List<Foo>[], and converts each
				// entry with the full parameterized type, so the elements come out typed.
				array = (C[]) Array.newInstance((Class<?>)compType.getRawType(), json.size());
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					array[i] = (C) toObject(compType, e.getJson());
				}
			}
		}catch(Exception e){
			// Any failure while building the array goes to AREException.error with code 24.
			AREException.error(24,e);
		}
		return array;
	}
	
	@SuppressWarnings("rawtypes")
	private Object convertGenericObject(ParameterizedType type,Json json) throws AREException{
		Type rawType = type.getRawType();
		Type[] argTypes = type.getActualTypeArguments();
		// Only Collection and Map raw types are handled, and any other parameterized type yields
		// null. For maps only the value argument is used, because the keys are always the element
		// names.
		if(Collection.class.isAssignableFrom((Class<?>)rawType)){
			return (Collection)convertGenericCollection((Class<?>)rawType,argTypes[0],json);
		}else if(Map.class.isAssignableFrom((Class<?>)rawType)){
			return (Map)convertGenericMap((Class<?>)rawType,argTypes[1],json);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private <C> Collection<C> convertGenericCollection(Class<?> collectionType,Type compType,Json json) throws AREException{
		Collection<C> collection = null;
		try{
			// Interfaces and abstract classes get an ArrayList, and concrete classes are created
			// through ObjectX.createObject.
			collection = (collectionType.isInterface() || Modifier.isAbstract(collectionType.getModifiers())) ? new ArrayList<>() : (Collection<C>)ObjectX.createObject(collectionType);
			// The branches mirror convertArray, but each class test first checks isClass, since
			// compType may be a ParameterizedType. Such types fall to the last branch and recurse
			// through toObject, e.g. the inner List<Foo> of List<List<Foo>>.
			if(ObjectX.isPrimitive(compType) || (isClass(compType) && ((Class<?>)compType).isAssignableFrom(Json.class))){
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					collection.add((C) numberAs(compType,e.getValue()));
				}
			}else if(isClass(compType) && ((Class<?>)compType).isAssignableFrom(Date.class)){
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					collection.add((C) e.getDate());
				}
			}else if(isClass(compType) && ((Class<?>)compType).isAssignableFrom(String.class)){
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					collection.add((C) e.getString());
				}
			}else {
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					collection.add((C) toObject(compType, e.getJson()));
				}
			}
		}catch(Exception e){
			AREException.error(24,e);
		}
		return collection;
	}
	
	@SuppressWarnings("unchecked")
	private <V> Map<String,V> convertGenericMap(Class<?> mapType,Type valueType,Json json) throws AREException{
		Map<String,V> map = null;
		try{
			// Interfaces and abstract classes get a HashMap, and concrete classes are created
			// through ObjectX.createObject.
			map = (mapType.isInterface() || Modifier.isAbstract(mapType.getModifiers())) ? new HashMap<>() : (Map<String,V>)ObjectX.createObject(mapType);
			if(ObjectX.isPrimitive(valueType) || (isClass(valueType) && ((Class<?>)valueType).isAssignableFrom(Json.class))){
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					// Element names become keys, and each value is converted according to the
					// value type.
					map.put(e.getName(),(V) numberAs(valueType,e.getValue()));
				}
			}else if(isClass(valueType) && ((Class<?>)valueType).isAssignableFrom(Date.class)){
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					map.put(e.getName(),(V) e.getDate());
				}
			}else if(isClass(valueType) && ((Class<?>)valueType).isAssignableFrom(String.class)){
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					map.put(e.getName(),(V) e.getString());
				}
			}else {
				for(int i = 0;i < json.size();i++){
					JsonElement e = json.getElement(i);	
					if(e.isNull() && isIgnoreNullProperty())continue;
					map.put(e.getName(),(V) toObject(valueType, e.getJson()));
				}
			}
		}catch(Exception e){
			AREException.error(24,e);
		}
		return map;
	}
	
	private static boolean isClass(Type type){
		// True only for a plain Class, not for a ParameterizedType, a GenericArrayType or any
		// other Type implementation.
		return type.getClass() == Class.class;
	}
	
	private static boolean isArray(Type type){
		return isClass(type) && ((Class<?>)type).getName().charAt(0) == '[';
	}
	
	private static boolean isParameterizedType(Type type){
		return ParameterizedType.class.isAssignableFrom(type.getClass());
	}
	
	private static boolean isGenericArrayType(Type type){
		return GenericArrayType.class.isAssignableFrom(type.getClass());
	}
	
	private static ParameterizedType parameterizedType(final Type rawClass,final Type[] argType){
		// A minimal ParameterizedType with no owner type, enough for the isParameterizedType test
		// and for the getRawType and getActualTypeArguments calls made above.
		return new ParameterizedType(){
			public Type[] getActualTypeArguments() {
				return argType;
			}
			public Type getRawType() {
				return rawClass;
			}
			public Type getOwnerType() {
				return null;
			}
		};
	}
	
	/**
	 * 对象转换为Json串。
	 * 
	 * @param object 对象。
	 * 
	 * @return 转换后的Json串。
	 */
	public static Json convertToJson(Object object){
		// Each static helper builds a new converter with default settings, so null entries are
		// skipped and no settings carry over between calls.
		return new JsonConverter().toJson(object);
	}
	
	/**
	 * Json串转换为对象。
	 * 
	 * @param objectType 类型。
	 * @param json Json串。
	 * 
	 * @return 转换后的对象。
	 * 
	 * @throws AREException 转换错误。
	 */
	public static <T> T convertToObject(Type objectType,Json json) throws AREException{
		return new JsonConverter().toObject(objectType, json);
	}
	
	/**
	 * Json串转换为对象。
	 * 
	 * @param objectType 类型。
	 * @param jsonSequnece Json串。
	 * 
	 * @return 转换后的对象。
	 * 
	 * @throws AREException 转换错误。
	 */
	public static <T> T convertToObject(Type objectType,CharSequence jsonSequnece) throws AREException{
		return new JsonConverter().toObject(objectType, JsonDecoder.decode(jsonSequnece));
	}
	
	/**
	 * Json串转换为对象。
	 * 
	 * @param rawType ParmeterizedType的原始类型。
	 * @param argTypes ParmeterizedType的实际参数类型。
	 * @param json Json串。
	 * 
	 * @return 转换后的对象。
	 * 
	 * @throws AREException 转换错误。
	 */
	public static <T> T convertToObject(Type rawType,Type[] argTypes,Json json) throws AREException{
		return new JsonConverter().toObject(parameterizedType(rawType,argTypes),json);
	}
	
	/**
	 * Json串转换为对象。
	 * 
	 * @param rawType ParmeterizedType的原始类型。
	 * @param argTypes ParmeterizedType的实际参数类型。
	 * @param jsonSequnece Json串。
	 * 
	 * @return 转换后的对象。
	 * 
	 * @throws AREException 转换错误。
	 */
	public static <T> T convertToObject(Type rawType,Type[] argTypes,CharSequence jsonSequnece) throws AREException{
		return new JsonConverter().toObject(parameterizedType(rawType,argTypes),JsonDecoder.decode(jsonSequnece));
	}
}
