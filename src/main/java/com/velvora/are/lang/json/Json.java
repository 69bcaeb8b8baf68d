package com.velvora.are.lang.json;

import com.velvora.are.ARECoreException;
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

import org.slf4j.LoggerFactory;

/**
 * Element keys are normalised through key(), so lookups, puts and removes all obey
 * isKeyCaseSensitive.
 */
public interface Json extends ElementSet<JsonElement>,Cloneable {

	public final static int OBJECT =0, ARRAY=1;
	
	public int getType();
	
	public boolean isKeyCaseSensitive();
	
	@Override
	public default String key(JsonElement element) {
		// Case-insensitive keys are stored upper-cased, so "Name" and "NAME" address the same
		// element.
		return isKeyCaseSensitive() ? element.getName() : element.getName().toUpperCase();
	}
	
	@Override
	public default String key(String key) {
		return isKeyCaseSensitive() ? key : key.toUpperCase();
	}
	
	@Override
	public default JsonElement element(String key,Object value) {
		return JsonElement.valueOf(key, value);
	}
	
	//get values
	/**
	 * Gets the json element through a path.
	 *
	 * @param path the path
	 * @return the json element
	 */
	public default JsonElement getElement(Path path){
		// A null or empty path yields null.
		if(path==null||path.size()<1)
			return null;
		return path.extactElement(this);
	}
	
	public default Object getValue(String name) {
		return get(name);
	}

	public default String getString(String name){
		JsonElement e = getElement(name);
		return e == null ? null : e.getString();
	}
	
	public default int getInt(String name){
		JsonElement e = getElement(name);
		// A missing element yields 0 (or false or null), so absence cannot be told apart from a
		// stored zero.
		return e == null ? 0:e.getInt();
	}
	
	public default long getLong(String name){
		JsonElement e = getElement(name);
		return e == null ? 0:e.getLong();
	}
	
	public default double getDouble(String name){
		JsonElement e = getElement(name);
		return e == null ? 0:e.getDouble();
	}
	
	public default boolean getBoolean(String name){
		JsonElement e = getElement(name);
		return e == null ? false : e.getBoolean();
	}
	
	public default Date getDate(String name){
		JsonElement e = getElement(name);
		return e == null ? null : e.getDate();
	}

	
	public default Json getJson(String name){
		JsonElement e = getElement(name);
		return e == null ? null : e.getJson();
	}
	
	public default Object getValue(int index) {
		JsonElement e = getElement(index);
		// An element holding JSON null yields null here.
		return (e==null||e.isNull()) ? null :e.getValue();
	}
	
	public default String getString(int index){
		JsonElement e = getElement(index);
		return e == null ? null : e.getString();
	}
	
	public default int getInt(int index){
		JsonElement e = getElement(index);
		return e == null ? 0:e.getInt();
	}
	
	public default long getLong(int index){
		JsonElement e = getElement(index);
		return e == null ? 0:e.getLong();
	}
	
	public default double getDouble(int index){
		JsonElement e = getElement(index);
		return e == null ? 0:e.getDouble();
	}
	
	public default boolean getBoolean(int index){
		JsonElement e = getElement(index);
		return e == null ? false :e.getBoolean();
	}
	
	public default Date getDate(int index){
		JsonElement e = getElement(index);
		return e == null ? null :e.getDate();
	}
	
	public default Json getJson(int index){
		JsonElement e = getElement(index);
		return e == null ? null :e.getJson();
	}
	
	//put
	public Json putElement(JsonElement element);
	
	public Json putElement(String name,Object element);
	
	public default Json putElement(String name,String value){
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	
	public default Json putElement(String name,double value){
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	
	public default Json putElement(String name,int value){
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	
	public default Json putElement(String name,long value){
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	
	public default Json putElement(String name,boolean value){
		putElement(JsonElement.valueOf(name, value));
		return this;
	}
	
	public default Json putNullElement(String name){
		putElement(JsonElement.createNull(name));
		return this;
	}

	public default Json putElement(String value){
		putElement(JsonElement.valueOf(value));
		return this;
	}
	
	public default Json putElement(double value){
		putElement(JsonElement.valueOf(value));
		return this;
	}
	
	public default Json putElement(int value){
		putElement(JsonElement.valueOf(value));
		return this;
	}
	
	public default Json putElement(long value){
		putElement(JsonElement.valueOf(value));
		return this;
	}
	
	public default Json putElement(boolean value){
		putElement(JsonElement.valueOf(value));
		return this;
	}
	
	
	public default Json putElement(DataElement de) {
		putElement(JsonElement.valueOf(de));
		return this;
	}
	
	public default Json putElement(Json obj){
		putElement(JsonElement.valueOf(obj));
		return this;
	}
	
	public default Json putElement(String name,Json obj){
		putElement(JsonElement.valueOf(name, obj));
		return this;
	}
	
	public default Json putElement(Object obj){
		putElement(JsonElement.valueOf(obj));
		return this;
	}
	

	
	/**
	 *  Copy all elements from {@code other} to current json object.
	 * @param other the {@code other} json object to copy element from
	 * @return current json object
	 */
	public default Json merge(Json other){
		// Copies every element, starting from index 0.
		return ObjectX.empty(other) ? this : merge(other, 0);
	}
	
	/**
	 * Copy specified elements from {@code other} json object to current json object.
	 * 
	 * @param other the {@code other} json object to copy element from
	 * @param elementName the elements name to copy
	 * @return current json object for chaining
	 */
	public default Json merge(Json other,String ... elementName){
		if(ObjectX.empty(other)||ObjectX.empty(elementName)) return this;
		// Sorts the caller's array in place, which binarySearch requires. Names are matched
		// exactly as given, not through key(), so case matters even in a case-insensitive object.
		Arrays.sort(elementName);
		return merge(other,e->Arrays.binarySearch(elementName, e.getName())>=0);
	}
	
	/**
	 * Copy specified elements from {@code other}. The elements range from {@code fromIndex} to {@code toIndex}.
	 * 
	 * @param other the {@code other} json object to copy element from
	 * @param fromIndex the first index inclusive to copy
	 * @param toIndex  the first index exclusive to copy
	 * @return current json object
	 */
	public default Json merge(Json other,int fromIndex,int toIndex ){
		// Indexes are clamped to the other object's bounds. For example, with size 3, merge(other,
		// -1, 10) copies elements 0 to 2. A fromIndex past the last element leaves this object
		// unchanged.
		if(ObjectX.empty(other)||fromIndex>toIndex||fromIndex>other.size()-1)
			return this;
		JsonElement e;
		for(int i=Math.max(0, fromIndex);i<Math.min(other.size(), toIndex);i++){
			e = other.getElement(i);
			// An element whose key already exists replaces the current one under that key.
			putElement(e);
		}
		return this;
	}
	
	/**
	 * Merge the elements form {@code fromIndex} inclusive to element size to current json object. {@code fromIndex >=0 && fromIndex <} element size.
	 * 
	 * @param other the other json object to copy element from
	 * @param fromIndex the first index inclusive to copy
	 * @return current json object
	 * @see #merge(Json, int, int)
	 */
	public default Json merge(Json other,int fromIndex){
		// Integer.MAX_VALUE as toIndex means "up to the last element".
		if(!ObjectX.empty(other)&&fromIndex<=other.size()-1)
			return merge(other,fromIndex,Integer.MAX_VALUE);
		else
			return this;
	}
	
	/**
	 * Merge the elements filtered by {@code filter} form {@code other} json object current json object
	 * 
	 * @param other the other Json object  
	 * @param filter the filter selecting the elements to copy
	 * @return current json object
	 */
	public default Json merge(Json other,Predicate<JsonElement> filter){
		if(ObjectX.empty(other)||filter==null)
			return this;
		for(Iterator<JsonElement> it = other.iterator();it.hasNext();){
			JsonElement e = it.next();
			if(filter.test(e))
				putElement(e);
		}
		return this;
	}
	
	public default Json subobject(Predicate<JsonElement> filter){
		Json jo = null;
		// The result matches this object's type but is created with default settings, not with
		// this object's key case sensitivity.
		if(getType()==OBJECT)
			jo=createObject();
		else
			jo=createArray();
		
		// A null filter yields an empty result of the same type.
		if(filter==null){
			return jo;
		}
		
		for(Iterator<JsonElement> it = iterator();it.hasNext();){
			JsonElement e = it.next();
			if(filter.test(e))
				jo.putElement(e);
		}
		return jo;
	}
	
	public default Json subobject(int fromIndex,int toIndex){
		Json jo = null;
		if(getType()==OBJECT)
			jo=createObject();
		else
			jo=createArray();
		// The bounds are clamped the same way as in merge, so out-of-range indexes give a shorter
		// or empty result.
		for(int i=Math.max(0, fromIndex);i<Math.min(size(), toIndex);i++){
			jo.putElement(getElement(i));
		}
		return jo;
	}
	
	public default Json subobject(int fromIndex){
		return subobject(fromIndex,Integer.MAX_VALUE);
	}
	
	/**
	 * return a object constain specified elements.
	 * @param elementNames elements name
	 * @return json object with specified name elements
	 */
	public default Json subobject(String ... elementNames){
		if(ObjectX.empty(elementNames)){
			return getType()==ARRAY?
					createArray():createObject();
		}
		else{
			// Sorts the caller's array in place for binarySearch, and names must match exactly as
			// stored.
			Arrays.sort(elementNames);
			return subobject(e->Arrays.binarySearch(elementNames, e.getName())>=0);
		}
	}

	public default List<JsonElement> getElementTable(){
		return elementList();
	}
	
	public default <T> List<T> valueList(){
		ArrayList<T> list = new ArrayList<>();
		for(Object o : values()){
			// The cast is unchecked, so a value of the wrong type fails only where the caller uses
			// it.
			list.add((T)o);
		}
		return list;
	}
	
	public default <T> T[] valueArray(T[] array){
		Collection<T> items = (Collection<T>) values();
		// A larger array is allocated only when the given one is too short. Every unused slot is
		// then set to null; for example, length 5 with 3 values clears slots 3 and 4.
		T[] result = array.length < items.size() ?
	            (T[]) Array.newInstance(array.getClass().getComponentType(), items.size()) :
	            array;
        int i = 0;
        for(Object o : items){
    		result[i++] = (T)o;
    	}
        if(i<result.length)
	        Arrays.fill(result, i, result.length, null);
        return result;
	}

	//interface implement	
	public Json clone();
	

	/**
	 * Decode the json object from char sequence. Optional.empty when the chars can not be decoded.
	 *
	 * @param chars the char sequence
	 * @return the json object
	 */
	public static Optional<Json> decode(CharSequence chars) {
		Json o = null;
		try {
			// Decoding failures are logged at debug level and turned into Optional.empty.
			o = JsonDecoder.decode(chars);
		} catch (ARECoreException e) {
			LoggerFactory.getLogger(Json.class).debug("Decode json error!", e);
		}
		return Optional.ofNullable(o);
	}

	public static Optional<Json> decode(CharSequence chars, boolean keyCaseSensitive) {
		Json o = null;
		try {
			o = JsonDecoder.decode(chars, keyCaseSensitive);
		} catch (ARECoreException e) {
			LoggerFactory.getLogger(Json.class).debug("Decode json error", e);
		}
		return Optional.ofNullable(o);
	}
	
	public static String encode(Object object) {
		return JsonEncoder.encode(object);
	}
	
	/**
	 * @return the JsonArray object.
	 * @see JsonArray
	 */
	public static JsonArray createArray() {
		return new JsonArray();
	}

	/**
	 * Instantiates a new JsonArray.
	 *
	 * @param keyCaseSensitive the key case sensitive
	 * @return the JsonArray object.
	 * @see JsonArray
	 */
	public static JsonArray createArray(boolean keyCaseSensitive) {
		// Arrays made this way allow duplicate keys.
		return new JsonArray(keyCaseSensitive, true);
	}
	
	/**
	 * Instantiates a new JsonArray.
	 *
	 * @param keyCaseSensitive the key case sensitive
	 * @param keyDupicable whether keys may be duplicated
	 * @return the JsonArray object.
	 * @see JsonArray
	 */
	public static JsonArray createArray(boolean keyCaseSensitive, boolean keyDupicable) {
		return new JsonArray(keyCaseSensitive, keyDupicable);
	}

	/**
	 * Instantiates a new JsonArray.
	 *
	 * @param collection the values to put into the array
	 * @return the JsonArray object.
	 * @see JsonArray
	 */
	public static JsonArray createArray(Collection<?> collection) {
		// collection must not be null.
		return new JsonArray().putElements(collection.toArray());
	}
	
	/**
	 * Instantiates a new JsonArray.
	 *
	 * @param keyCaseSensitive the key case sensitive
	 * @param collection the values to put into the array
	 * @return the JsonArray object.
	 * @see JsonArray
	 */
	public static JsonArray createArray(boolean keyCaseSensitive, Collection<?> collection) {
		return new JsonArray(keyCaseSensitive, true).putElements(collection.toArray());
	}

	/**
	 * Instantiates a new JsonArray.
	 *
	 * @param keyCaseSensitive the key case sensitive
	 * @param keyDupicable whether keys may be duplicated
	 * @param collection the values to put into the array
	 * @return the JsonArray object.
	 * @see JsonArray
	 */
	public static JsonArray createArray(boolean keyCaseSensitive, boolean keyDupicable, Collection<?> collection) {
		return new JsonArray(keyCaseSensitive, keyDupicable).putElements(collection.toArray());
	}

	/**
	 * Instantiates a new json object.
	 *
	 * @return the Json object.
	 * @see JsonObject
	 */
	public static JsonObject createObject() {
		return new JsonObject();
	}

	/**
	 * Instantiates a new json object.
	 *
	 * @param keyCaseSensitive the key case sensitive
	 * @return the Json object.
	 */
	public static JsonObject createObject(boolean keyCaseSensitive) {
		return new JsonObject(keyCaseSensitive);
	}
	
	/**
	 * Create Json object from java object.
	 * @param object the origin java object
	 * @return a json object with the properties of the origin java object.
	 */
	public static Json createObject(Object object) { 
		// Properties are taken from the object through JsonConverter.
		Json o = new JsonConverter().toJson(object);
		return o;
	}
}
