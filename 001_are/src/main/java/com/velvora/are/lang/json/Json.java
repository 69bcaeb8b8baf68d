/*
 * Defines a JSON container, either an object or an array as reported by getType, built on an
 * ElementSet of JsonElement. Keys are folded to upper case unless the container is case sensitive.
 * Typed getters read an element by name or index and return a default when it is absent. The put
 * overloads wrap each value with JsonElement.valueOf and return this so that calls can be chained.
 * merge copies elements from another container, and subobject builds a new one, either by name
 * list, index range or predicate. Static methods decode text into an Optional, and build JsonArray
 * or JsonObject instances from collections or from BizObject attributes.
 */
package com.velvora.are.lang.json;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.ElementSet;
import com.velvora.are.lang.ObjectX;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public interface Json extends ElementSet<JsonElement>, Cloneable {
	int OBJECT = 0;
	int ARRAY = 1;
	int getType();
	boolean isKeyCaseSensitive();
	@Override
	default String key(JsonElement element) {
		// Both key overloads must fold case the same way, so that "Name" and "NAME" resolve to one
		// key when the container is case insensitive.
		return isKeyCaseSensitive() ? element.getName() : element.getName().toUpperCase();
	}

	@Override
	default String key(String key) {
		return isKeyCaseSensitive() ? key : key.toUpperCase();
	}
	@Override
	default JsonElement element(String key, Object value) {
		return JsonElement.valueOf(key, value);
	}

	default JsonElement getElement(final Path path) {
		// A null or empty path yields null instead of being handed to the path for extraction.
		if (path == null || path.size() < 1 ) return null;
		return path.extactElement(this);
	}
	default Object getValue(String name) {
		return get(name);
	}
	default String getString(String name) {
		JsonElement e = getElement(name);
		return e ==null ? null : e.getString();
	}
	default int getInt(String name) {
		// A missing element gives 0, which cannot be told apart from a stored 0. The long, double
		// and boolean getters follow the same rule.
		JsonElement e = getElement(name);
		return e ==null ? 0 : e.getInt();
	}
	default long getLong(String name) {
		JsonElement e = getElement(name);
		return e ==null ? 0 : e.getLong();
	}
	default double getDouble(String name) {
		JsonElement e = getElement(name);
		return e ==null ? 0 : e.getDouble();
	}
	default boolean getBoolean(String name) {
		JsonElement e = getElement(name);
		return e ==null ? false : e.getBoolean();
	}
	default Date getDate(String name) {
		JsonElement e = getElement(name);
		return e ==null ? null : e.getDate();
	}
	default Json getJson(String name) {
		JsonElement e = getElement(name);
		return e ==null ? null : e.getJson();
	}
	default Object getValue(int index) {
		JsonElement e = getElement(index);
		// Unlike getValue(String), this maps an element holding JSON null to a plain null.
		return e ==null || e.isNull() ? null : e.getValue();
	}
	default String getString(int index) {
		JsonElement e = getElement(index);
		return e == null ? null : e.getString();
	}
	default int getInt(int index) {
		JsonElement e = getElement(index);
		return e == null ? 0 : e.getInt();
	}
	default long getLong(int index) {
		JsonElement e = getElement(index);
		return e == null ? 0 : e.getLong();
	}
	default double getDouble(int index) {
		JsonElement e = getElement(index);
		return e == null ? 0 : e.getDouble();
	}
	default boolean getBoolean(int index) {
		JsonElement e = getElement(index);
		return e == null ? false : e.getBoolean();
	}
	default Date getDate(int index) {
		JsonElement e = getElement(index);
		return e == null ? null : e.getDate();
	}
	default Json getJson(int index) {
		JsonElement e = getElement(index);
		return e == null ? null : e.getJson();
	}
	@Override
	Json putElement(JsonElement element);
	@Override
	Json putElement(String name, Object value);
	/**
	 * Each named overload wraps the primitive or string through JsonElement.valueOf and hands it
	 * to the abstract putElement(JsonElement).
	 */
	default Json putElement(String name, String value) {
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	default Json putElement(String name, double value) {
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	default Json putElement(String name, int value) {
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	default Json putElement(String name, long value) {
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	default Json putElement(String name, boolean value) {
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	default Json putNullElement(String name) {
		putElement(JsonElement.createNull(name));
		return this;
	}

	/**
	 * These overloads build the element from the value alone, with no name argument.
	 */
	default Json putElement(String value) {
		putElement(JsonElement.valueOf(value));
		return this;
	}
	default Json putElement(double value) {
		putElement(JsonElement.valueOf(value));
		return this;
	}
	default Json putElement(int value) {
		putElement(JsonElement.valueOf(value));
		return this;
	}
	default Json putElement(long value) {
		putElement(JsonElement.valueOf(value));
		return this;
	}
	default Json putElement(boolean value) {
		putElement(JsonElement.valueOf(value));
		return this;
	}
	default Json putElement(DataElement de) {
		putElement(JsonElement.valueOf(de));
		return this;
	}

	default Json putElement(Json obj) {
		putElement(JsonElement.valueOf(obj));
		return this;
	}

	default Json putElement(String name, Json obj) {
		putElement(JsonElement.valueOf(name, obj));
		return this;
	}
	
	default Json putElement(Object obj) {
		putElement(JsonElement.valueOf(obj));
		return this;
	}
	
	default Json merge(Json other) {
		// OBJECT is 0, so this call resolves to merge(Json, int) with fromIndex 0, which copies
		// every element of other.
		return ObjectX.empty(other) ? this : merge(other, OBJECT);
	}
	default Json merge(Json other, String ...elementName) {
		if (ObjectX.empty(other) || ObjectX.empty(elementName)) return this;
		// binarySearch needs a sorted array, so the caller's array is sorted in place and its
		// order changes.
		Arrays.sort(elementName);
		return merge(other, e -> Arrays.binarySearch(elementName, e.getName()) >= 0);
	}
	default Json merge(Json other, int fromIndex, int toIndex) {
		// The range is half-open and clamped: a negative fromIndex starts at 0 and toIndex stops
		// at other.size(). With other of size 5, merge(other, 3, 10) copies indices 3 and 4. Equal
		// bounds pass the guard but copy nothing.
		if (ObjectX.empty(other) || fromIndex > toIndex || fromIndex > other.size() - 1) return this;
		for (int i = Math.max(OBJECT, fromIndex); i < Math.min(other.size(), toIndex); i++) {
			this.putElement(other.getElement(i));
		}
		return this;
	}
	default Json merge(Json other, int fromIndex) {
		if (ObjectX.empty(other) || fromIndex > other.size() - 1) return this;
		// Integer.MAX_VALUE acts as an open end, since the loop clamps it to other.size().
		return merge(other, fromIndex, Integer.MAX_VALUE);
	}
	default Json merge(Json other, Predicate<JsonElement> filter) {
		if (ObjectX.empty(other)  || filter == null) return this;
		Iterator<JsonElement> it = other.iterator();
		JsonElement e;
		while(it.hasNext()) {
			e = it.next();
			// Matching elements go through putElement, so duplicate names are handled by the
			// implementing class.
			if (filter.test(e)) this.putElement(e);
		}
		return this;
	}
	default Json subobject(Predicate<JsonElement> filter) {
		Json jo = null;
		// The result has the same container type as this. A null filter returns that container
		// empty.
		if (this.getType() == OBJECT) {
			jo = Json.createObject();
		} else {
			jo = Json.createArray();
		}
		if (filter == null) return jo;
		JsonElement e;
		Iterator<JsonElement> it = this.iterator();
		while(it.hasNext()) {
			e = (JsonElement) it.next();
			if (filter.test(e)) jo.putElement(e);
		}
		return jo;
	}
	default Json subobject(int fromIndex, int toIndex) {
		Json jo = null;
		if (this.getType() == OBJECT) {
			jo = Json.createObject();
		} else {
			jo = Json.createArray();
		}
		// Same clamping as merge: on a container of size 4, subobject(1, 3) copies indices 1 and
		// 2.
		for (int i = Math.max(OBJECT, fromIndex); i < Math.min(size(), toIndex); i++) {
			jo.putElement(this.getElement(i));
		}
		return jo;
	}
	default Json subobject(int fromIndex) {
		return subobject(fromIndex, Integer.MAX_VALUE);
	}
	default Json subobject(String ...elementNames) {
		if (ObjectX.empty(elementNames))  return this.getType() == ARRAY ? Json.createArray() : Json.createObject();
		// The caller's array is sorted in place, as binarySearch requires.
		Arrays.sort(elementNames);
		return subobject(e -> Arrays.binarySearch(elementNames, e.getName()) >= 0);
	}
	default List<JsonElement> getElementTable() {
		return elementList();
	}
	@SuppressWarnings("unchecked")
	default <T> List<T> valueList() {
		ArrayList<T> list = new ArrayList<>();
		for (Object o : values()) {
			list.add((T) o);
		}
		return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	default <T> T[] valueArray(T[] array) {
		Collection<T> collection = (Collection<T>) values();
		// A new array of the same component type is allocated only when the supplied one is too
		// short. With a supplied array of length 5 and 3 values, slots 3 and 4 are set to null.
		T[] result = array.length < collection.size() ? (T[]) Array.newInstance(array.getClass().getComponentType(), collection.size()) : array;
		int i = 0;
		for (Object o : collection) {
			result[i++] = (T) o;
		}
		if (i < result.length) Arrays.fill(result, i, result.length, null);
		return result;
	}
	Json clone();
	static Optional<Json> decode(CharSequence chars) {
		Json o = null;
		try {
			// A decode failure is logged at debug level and gives an empty Optional, as does a
			// null result.
			o = JsonDecoder.decode(chars);
		} catch (AREException e) {
			ARE.getLog(Json.class).debug(e);
		}
		return Optional.ofNullable(o);
	}
	static Optional<Json> decode(CharSequence chars, boolean keyCaseSensitive) {
		Json o = null;
		try {
			o = JsonDecoder.decode(chars, keyCaseSensitive);
		} catch (AREException e) {
			ARE.getLog(Json.class).debug(e);
		}
		return Optional.ofNullable(o);
	}

	static String encode(Object object) {
		return JsonEncoder.encode(object);
	}

	static JsonArray createArray() {
		return new JsonArray();
	}
	static JsonArray createArray(boolean keyCaseSensitive) {
		// The single-flag array factories allow duplicate keys by default.
		return new JsonArray(keyCaseSensitive, true);
	}
	static JsonArray createArray(boolean keyCaseSensitive, boolean keyDupicable) {
		return new JsonArray(keyCaseSensitive, keyDupicable);
	}
	static JsonArray createArray(Collection<?> collection) {
		// A null collection throws NullPointerException when toArray is called on it.
		return new JsonArray().putElements(collection.toArray());
	}
	static JsonArray createArray(boolean keyCaseSensitive, Collection<?> collection) {
		return new JsonArray(keyCaseSensitive, true).putElements(collection.toArray());
	}
	static JsonArray createArray(boolean keyCaseSensitive, boolean keyDupicable, Collection<?> collection) {
		return new JsonArray(keyCaseSensitive, keyDupicable).putElements(collection.toArray());
	}
	static JsonObject createObject() {
		return new JsonObject();
	}
	static JsonObject createObject(boolean keyCaseSensitive) {
		return new JsonObject(keyCaseSensitive);
	}
	static Json createObject(Object object) {
		Json o = new JsonConverter().toJson(object);
		return o;
	}
	
	
	static JsonArray createArray(BizObject bo) {
		return bo == null ? null : BizObject2JsonArray(bo, null);
	}
	
	static JsonObject createObject(BizObject bo) {
		return bo == null ? null : BizObject2JsonObject(bo, null);
	}

	static JsonArray createArray(BizObject bo, Predicate<DataElement> attributeFilter) {
		return bo == null ? null : BizObject2JsonArray(bo, attributeFilter);
	}

	static JsonObject createObject(BizObject bo, Predicate<DataElement> attributeFilter) {
		return bo == null ? null : BizObject2JsonObject(bo, attributeFilter);
	}
	
	static JsonArray createArray(List<BizObject> bizObjectList, Predicate<DataElement> attributeFilter) {
		// Builds a case-insensitive array that allows duplicate keys. Each BizObject becomes one
		// object element, and a null or empty list gives an empty array.
		JsonArray ja = new JsonArray(false, true);
		if (bizObjectList == null || bizObjectList.size() < 1) return ja;
		for (int i = 0; i < bizObjectList.size(); i++) {
			ja.putElement(BizObject2JsonObject(bizObjectList.get(i), attributeFilter));
		}
		return ja;
	}
	static JsonArray createArray(List<BizObject> bizObjectList) {
		return createArray(bizObjectList, null);
	}

	static JsonObject createObject(List<BizObject> bizObjectList, String keyAttribute, Predicate<DataElement> attributeFilter) {
		// Builds a case-sensitive object keyed by each BizObject's keyAttribute value. A
		// JBOException while reading that attribute is logged, and that BizObject is skipped.
		JsonObject ja = new JsonObject(true);
		if (bizObjectList == null || bizObjectList.size() < 1) return ja;
		for (int i = 0; i < bizObjectList.size(); i++) {
			BizObject o = bizObjectList.get(i);
			try {
				ja.putElement(o.getAttribute(keyAttribute).getString(), BizObject2JsonObject(o, attributeFilter));
			} catch (JBOException e) {
				ARE.getLog(Json.class).error(e);
			}
		}
		return ja;
	}
	static JsonObject createObject(List<BizObject> bizObjectList,	String keyAttribute) {
		return createObject(bizObjectList, keyAttribute, null);
	}
	
	static JsonObject BizObject2JsonObject(BizObject bo, Predicate<DataElement> attributeFilter) {
		// Attributes become elements of a case-insensitive object. A null filter keeps all of
		// them.
		JsonObject jo = new JsonObject(false);
		final DataElement[] attributes = bo.getAttributes();
		for (int i = 0; i < attributes.length; i++) {
			if (attributeFilter == null || attributeFilter.test(attributes[i])) {
				jo.putElement(JsonElement.valueOf(attributes[i]));
			}
		}
		return jo;
	}
	static JsonArray BizObject2JsonArray(BizObject bo, Predicate<DataElement> attributeFilter) {
		// Unlike createArray(List), this array is built with keyDupicable set to false.
		JsonArray jo = new JsonArray(false, false);
		final DataElement[] attributes = bo.getAttributes();
		for (int i = 0; i < attributes.length; i++) {
			if (attributeFilter == null || attributeFilter.test(attributes[i])) {
				jo.putElement(JsonElement.valueOf(attributes[i]));
			}
		}
		return jo;
	}
}
