package com.velvora.are.util.json;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.util.ElementList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * JSON对象<br>
 * 一个JSON对象，提供对指定名称属性的读取，如果存在相同名称的属性时仅返回第一个属性的数据。
 * 通过 type 指定JSON对象的JSON字符串形式，如果该属性未指定则表示为JSON对象。
 * 
 */
public class JSONObject extends ElementList<JSONElement> {
	private static final long serialVersionUID = 1L;
	
	public static final int OBJECT = 0;
	public static final int ARRAY = 1;
	private int type;
	
	protected JSONObject(){
		super(1);
		type=OBJECT;
	}
	
	protected JSONObject(int type){
		// ARRAY passes 0 to the base constructor and any other type passes 1, the same value the
		// no-argument constructor uses for objects.
		super(type==ARRAY?OBJECT:ARRAY);
		// Any type value other than ARRAY is stored as OBJECT, so the type is always exactly one
		// of the two constants.
		this.type = (type==ARRAY?ARRAY:OBJECT);
	}
	
	public int getType(){
		return type;
	}

	/**
	 * 获取指定名称属性数据
	 * @param name
	 * @return 属性数据
	 */
	public Object getValue(String name, boolean ignorecase){
		JSONElement e = super.getElementByName(name, ignorecase);
		return e==null || e.isNull()?null:e.getValue();
	}
	
	/**
	 * 获取指定名称属性数据
	 * @param name
	 * @return 属性数据
	 */
	public Object getValue(String name){
		return getValue(name, true);
	}
	
	/**
	 * 获取指定名称属性字符串形式
	 * @param name
	 * @return 属性数据String化值
	 */
	public String getString(String name){
		JSONElement e = super.getElementByName(name, true);
		return e==null?null:e.getString();
	}
	
	/**
	 * 获取指定名称属性int数据
	 * @param name
	 * @return int数据
	 */
	public int getInt(String name){
		JSONElement e = super.getElementByName(name, true);
		return e==null?0:e.getInt();
	}
	
	/**
	 * 获取指定名称属性long数据
	 * @param name
	 * @return long数据
	 */
	public long getLong(String name){
		JSONElement e = super.getElementByName(name, true);
		return e==null?0:e.getLong();
	}
	
	/**
	 * 获取指定名称属性double数据
	 * @param name
	 * @return double数据
	 */
	public double getDouble(String name){
		JSONElement e = super.getElementByName(name, true);
		return e==null?0:e.getDouble();
	}
	
	/**
	 * 获取指定名称属性boolean数据
	 * @param name
	 * @return boolean数据
	 */
	public boolean getBoolean(String name){
		JSONElement e = super.getElementByName(name, true);
		return e==null?false:e.getBoolean();
	}
	
	/**
	 * 获取指定名称属性Date数据
	 * @param name
	 * @return Date数据
	 */
	public Date getDate(String name){
		JSONElement e = super.getElementByName(name, true);
		return e==null?null:e.getDate();
	}
	
	/**
	 * 获取指定名称属性JSONObject数据
	 * @param name
	 * @return JSONObject数据
	 */
	public JSONObject getJsonObject(String name){
		JSONElement e = super.getElementByName(name, true);
		return e==null?null:e.getJsonObject();
	}
	
	/**
	 * 取指定序号JSON属性数据
	 * @param idx
	 * @return 属性数据
	 */
	public Object getValue(int idx){
		JSONElement e = super.get(idx);
		return e==null || e.isNull()?null:e.getValue();
	}
	
	/**
	 * 获取指定序号属性String数据
	 * @param idx
	 * @return String数据
	 */
	public String getString(int idx){
		JSONElement e = super.get(idx);
		return e==null?null:e.getString();
	}
	
	/**
	 * 获取指定序号属性int数据
	 * @param idx
	 * @return int数据
	 */
	public int getInt(int idx){
		JSONElement e = super.get(idx);
		return e==null?0:e.getInt();
	}
	
	/**
	 * 获取指定序号属性long数据
	 * @param idx
	 * @return long数据
	 */
	public long getLong(int idx){
		JSONElement e = super.get(idx);
		return e==null?0:e.getLong();
	}
	
	/**
	 * 获取指定序号属性double数据
	 * @param idx
	 * @return double数据
	 */
	public double getDouble(int idx){
		JSONElement e = super.get(idx);
		return e==null?0:e.getDouble();
	}
	
	/**
	 * 获取指定序号属性boolean数据
	 * @param idx
	 * @return boolean数据
	 */
	public boolean getBoolean(int idx){
		JSONElement e = super.get(idx);
		return e==null?false:e.getBoolean();
	}
	
	/**
	 * 获取指定序号属性Date数据
	 * @param idx
	 * @return Date数据
	 */
	public Date getDate(int idx){
		JSONElement e = super.get(idx);
		return e==null?null:e.getDate();
	}

	/**
	 * 获取指定序号属性JSONObject数据
	 * @param idx
	 * @return JSONObject数据
	 */
	public JSONObject getJsonObject(int idx){
		JSONElement e = super.get(idx);
		return e==null?null:e.getJsonObject();
	}
	
	/**
	 * 追加元素
	 * @param e 要追加的属性
	 * @return 本对象
	 */
	public JSONObject appendElement(JSONElement e){
		add(e);
		return this;
	}
	
	/**
	 * 追加元素
	 * @param e 要追加的元素
	 * @return 本对象
	 */
	public JSONObject appendElement(Element e){
		return appendElement(JSONElement.valueOf(e));
	}
	
	/**
	 * 按指定名称追加String属性
	 * @param name 属性名称
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(String name, String value){
		return appendElement(JSONElement.valueOf(name, value));
	}
	
	/**
	 * 按指定名称追加double属性
	 * @param name 属性名称
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(String name, double value){
		return appendElement(JSONElement.valueOf(name, value));
	}
	
	/**
	 * 按指定名称追加 int 属性
	 * @param name 属性名称
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(String name, int value){
		return appendElement(JSONElement.valueOf(name, value));		
	}
	
	/**
	 * 按指定名称追加 long 属性
	 * @param name 属性名称
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(String name, long value){
		return appendElement(JSONElement.valueOf(name, value));		
	}

	/**
	 * 按指定名称追加 boolean 属性
	 * @param name 属性名称
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(String name, boolean value){
		return appendElement(JSONElement.valueOf(name, value));		
	}

	/**
	 * 按指定名称追加空属性
	 * @param name 属性名称
	 * @return 本对象
	 */
	public JSONObject appendNullElement(String name){
		return appendElement(JSONElement.nullElement(name));
	}
	
	/**
	 * 追加String属性
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(String value){
		return appendElement(JSONElement.valueOf(value));
	}
	
	/**
	 * 追加double属性
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(double value){
		return appendElement(JSONElement.valueOf(value));
	}
	
	/**
	 * 追加 int 属性
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(int value){
		return appendElement(JSONElement.valueOf(value));		
	}
	
	/**
	 * 追加 long 属性
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(long value){
		return appendElement(JSONElement.valueOf(value));		
	}

	/**
	 * 追加boolean属性
	 * @param value 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(boolean value){
		return appendElement(JSONElement.valueOf(value));		
	}
	
	/**
	 * 追加数据域属性
	 * @param de 数据域属性
	 * @return 本对象
	 */
	public JSONObject appendElement(DataElement de){
		return appendElement(JSONElement.valueOf(de));
	}
	
	/**
	 * 追加JSONObject属性
	 * @param obj 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(JSONObject obj){
		return appendElement(JSONElement.valueOf(obj));		
	}
	
	/**
	 * 按指定名称追加JSONObject属性
	 * @param name 属性名称
	 * @param obj 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(String name, JSONObject obj){
		return appendElement(JSONElement.valueOf(name, obj));		
	}
	
	/**
	 * 追加数据对象属性
	 * @param obj 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(Object obj){
		return appendElement(JSONElement.valueOf(obj));
	}
	
	/**
	 * 按指定名称追加数据对象属性
	 * @param name 属性名称
	 * @param obj 属性值
	 * @return 本对象
	 */
	public JSONObject appendElement(String name, Object obj){
		return appendElement(JSONElement.valueOf(name, obj));		
	}
	
	//----------------------------------------------------------------------------------------------
	//集合操作
	//
	
	/**
	 * 从另一个JSONObject合并元素属性
	 * @param other 被合并对象
	 * @return 本对象
	 */
	public JSONObject merge(JSONObject other){
		// OBJECT is the int 0, so this calls merge(other, int fromIndex) with index 0 and appends
		// every property of other.
		return ObjectX.empty(other)?this:merge(other, OBJECT);
	}
	
	/**
	 * 从另一个JSONObject合并元素属性，并指定属性名
	 * @param other 被合并对象
	 * @param elementName 要合并的属性名列表
	 * @return 本对象
	 */
	public JSONObject merge(JSONObject other, String... elementName){
		if(ObjectX.empty(other) || ObjectX.empty(elementName))
			return this;
		return merge(other, new NameListFilter(elementName));
	}
	
	/**
	 * 从另一个JSONObject合并元素属性，并指定合并属性的起止序号
	 * @param other 被合并对象
	 * @param fromIndex 要被合并的第一个属性序号
	 * @param toIndex 终止序号（不包含）
	 * @return 本对象
	 */
	public JSONObject merge(JSONObject other, int fromIndex, int toIndex){
		// A fromIndex past the last index of other, or a reversed range, appends nothing.
		if(ObjectX.empty(other) || fromIndex>toIndex || fromIndex>other.size()-1)
			return this;
		List<JSONElement> el = other.getElementTable();
		// Both bounds are clamped. For example, with other of size 5, merge(other, -2, 3) appends
		// indexes 0 to 2, and merge(other, 3, 99) appends 3 and 4.
		for(int i=Math.max(0, fromIndex); i<Math.min(el.size(), toIndex); i++)
			add(el.get(i));
		return this;
	}

	/**
	 * 从另一个JSONObject合并元素属性，并指定起始序号
	 * @param other 被合并对象
	 * @param fromIndex 要被合并的第一个属性序号
	 * @return 本对象
	 */
	public JSONObject merge(JSONObject other, int fromIndex){
		if(ObjectX.empty(other) || fromIndex>other.size()-1)
			return this;
		// Integer.MAX_VALUE serves as an open upper bound, because the loop caps it at other's
		// size.
		return merge(other, fromIndex, Integer.MAX_VALUE);
	}

	/**
	 * 从另一个JSONObject合并元素属性，并指定属性过滤器
	 * @param other 被合并对象
	 * @param filter 属性过滤器
	 * @return 本对象
	 */
	public JSONObject merge(JSONObject other, ElementFilter filter){
		if(ObjectX.empty(other)){
			return this;
		}

		List<JSONElement> el=other.getElementTable();
		for(JSONElement e:el){
			// A null filter accepts every property. This method removes nothing, so a same-named
			// property already present stays ahead of the appended one.
			if(filter!=null && !filter.accept(e)){
				continue;
			}
			add(e);
		}
		return this;
	}
	
	/**
	 * 从本JSONObject中取出符合指定属性过滤器的属性列表生成一个新的JSONObject
	 * @param filter 属性过滤器
	 * @return 新的JSONObject
	 */
	public JSONObject subobject(ElementFilter filter){
		// The result keeps this object's type, OBJECT or ARRAY.
		JSONObject jo = new JSONObject(type);
		List<JSONElement> l = getElementTable();
		for(int i=0;i<l.size();i++){
			JSONElement e = l.get(i);
			if(filter.accept(e))
				jo.add(e);
		}
		return jo;
	}
	
	/**
	 * 从本JSONObject中取出指定序号范围的属性列表生成一个新的JSONObject 
	 * @param fromIndex 起始序号
	 * @param toIndex 终止序号（不包含）
	 */
	public JSONObject subobject(int fromIndex, int toIndex){
		JSONObject jo = new JSONObject(type);
		// The range is clamped as in merge. For example, with size 4, subobject(-1, 10) yields all
		// four properties.
		for(int i=Math.max(0, fromIndex); i<Math.min(size(), toIndex); i++)
			jo.add(get(i));
		return jo;
	}

	/**
	 * 从本JSONObject中取出从指定序号开始的属性列表生成一个新的JSONObject 
	 * @param fromIndex 起始序号
	 */
	public JSONObject subobject(int fromIndex){
		return subobject(fromIndex, Integer.MAX_VALUE);
	}
	
	/**
	 * 从本JSONObject中取出指定属性名的属性列表生成一个新的JSONObject 
	 * @param elementNames 属性名列表
	 */
	public JSONObject subobject(String... elementNames){
		return subobject(new NameListFilter(elementNames));
	}

	/**
	 * 转换为Object数组
	 * @return Object[]
	 */
	@SuppressWarnings("unchecked")
	public <T>T[] toArray(){
		// The runtime array type is Object[], so assigning the result to a narrower array type
		// such as String[] throws ClassCastException.
		T[] a = (T[]) new Object[size()];
		List<JSONElement> t = getElementTable();
		for(int i=0;i<a.length;i++){
			a[i] = (T) t.get(i).getValue();
		}
		return a;
	}

	/**
	 * 转换为数组
	 * @param array
	 * @return T[]对象
	 */
	@SuppressWarnings("unchecked")
	public <T>T[] toArray(T[] array){
		if(array==null)
			return toArray();
		// If array is longer than size(), every slot from size() to the end is set to null. For
		// example, with size 3 and length 5, slots 3 and 4 become null. If the length is equal or
		// shorter, a new array of exactly size() with the same component type is filled instead,
		// and the caller's array is left untouched.
		if(array.length > size())
			Arrays.fill(array, size(), array.length, null);
		else
			array = Arrays.copyOf(array, size());
		List<JSONElement> t = getElementTable();
		for(int i=0;i<size();i++){
			array[i] = (T) t.get(i).getValue();
		}
		return array;
	}
	
	/**
	 * 转换为ArrayList
	 * @return ArrayList对象
	 */
	@SuppressWarnings("unchecked")
	public <T>List<T> toList(){
		List<T> a = new ArrayList<T>(size());
		List<JSONElement> t = getElementTable();
		for(JSONElement e:t){
			a.add((T) e.getValue());
		}
		return a;
	}
	
	/**
	 * 转换为集合对象Map或Collection<br>
	 * 当类型为OBJECT时转换为Map，每一对属性为一对名值，其中属性类型为对象时递归转换JSONObject<br>
	 * 当类型为ARRAY时转换为Collection，其中属性类型为对象时递归转换JSONObject<br>
	 * @return Map或Collection对象
	 */
	public Object toCollection(){
		if(getType()==OBJECT){
			// LinkedHashMap keeps property order. When two properties share a name, the later put
			// overwrites the earlier value.
			HashMap<String, Object> m = new LinkedHashMap<String, Object>();
			for (JSONElement e : getElementTable()) {
				int t = e.getType();
				// Type 3 and null elements map to null. Types 4 and 5 hold JSONObject values,
				// which are converted recursively, so the depth of the result follows the nesting.
				if (t == 3 || e.isNull())
					m.put(e.getName(), null);
				else if (t == 4 || t == 5)
					m.put(e.getName(), ((JSONObject) e.getValue()).toCollection());
				else
					m.put(e.getName(), e.getValue());
			}
			return m;
		}
		else{
			ArrayList<Object> a = new ArrayList<Object>();
			for(JSONElement e:getElementTable()){
				int t = e.getType();
				// Array elements keep their positions, because null entries are added rather than
				// skipped.
				if(t == 3 || e.isNull())
					a.add(null);
				else if(t == 4 || t == 5)
					a.add(((JSONObject) e.getValue()).toCollection());
				else
					a.add(e.getValue());
			}
			return a;
		}
	}
	
	/**
	 * 创建一个JSONObject的数组对象
	 * @return 创建的数组对象
	 */
	public static JSONObject createArray(){
		return new JSONObject(ARRAY);
	}
	
	/**
	 * 从集合对象创建出一个JSON数组对象
	 * @param collection 集合对象
	 * @return JSONObject对象
	 */
	public static JSONObject createArray(Collection<?> collection){
		JSONObject a = new JSONObject(ARRAY);
		if(collection!=null){
			for(Object o:collection)
				a.appendElement(o);
		}
		return a;
	}

	/**
	 * 创建JSON对象
	 * @return JSON对象
	 */
	public static JSONObject createObject(){
		return new JSONObject(OBJECT);
	}
	
	/**
	 * 通过一个Java对象创建JSON对象
	 * @param object
	 * @return JSONObject
	 */
	public static JSONObject createObject(Object object){
		JSONObject o = new JSONObject(OBJECT);
		if(o != null){
			try{
				// The object is converted by encoding it to JSON text and decoding that text. On
				// JSONException, only a debug log is written and the empty OBJECT created above is
				// returned.
				o = JSONDecoder.decode(JSONEncoder.encode(object));
			}
			catch(JSONException e){
				ARE.getLog(JSONObject.class).debug("decode error!",e);
			}
		}
		return o;
	}
	
	/**
	 * 从单个BizObject创建一个JSONObject
	 * @param bo 创建来源的BizObject
	 * @return 创建的JSONObject
	 */
	public static JSONObject createArray(BizObject bo){
		// A null bo returns null, while the list-based createArray returns an empty array for null
		// or empty input.
		return (bo==null?null:BizObject2JsonObject(bo,ARRAY, null));
	}
	
	/**
	 * 从单个BizObject创建一个JSONObject
	 * @param bo 创建来源的BizObject
	 * @return 创建的JSONObject
	 */
	public static JSONObject createObject(BizObject bo){
		return (bo==null?null:BizObject2JsonObject(bo,OBJECT, null));
	}
	
	/**
	 * 从单个BizObject创建一个JSONObject，指定BizObject中的属性过滤器
	 * @param bo 创建来源的BizObject
	 * @param attributeFilter 属性过滤器
	 * @return 创建的JSONObject
	 */
	public static JSONObject createArray(BizObject bo, ElementFilter attributeFilter){
		return (bo==null?null:BizObject2JsonObject(bo,ARRAY, attributeFilter));
	}
	
	/**
	 * 从单个BizObject创建一个JSONObject，指定BizObject中的属性过滤器
	 * @param bo 创建来源的BizObject
	 * @param attributeFilter 属性过滤器
	 * @return 创建的JSONObject
	 */
	public static JSONObject createObject(BizObject bo, ElementFilter attributeFilter){
		return (bo==null?null:BizObject2JsonObject(bo,OBJECT, attributeFilter));
	}
	
	/**
	 * 从BizObject的列表创建一个JSON数组对象
	 * @param bizObjectList BizObject的列表
	 * @param attributeFilter BizObject中的属性过滤器
	 * @return 创建的JSON数组对象
	 */
	public static JSONObject createArray(List<BizObject> bizObjectList, ElementFilter attributeFilter){
		JSONObject ja = new JSONObject(ARRAY);
		// Null and empty lists both yield an empty ARRAY rather than null.
		if(bizObjectList==null || bizObjectList.size()<1){
			return ja;
		}

		for(int i=0; i<bizObjectList.size(); i++)
			ja.appendElement(BizObject2JsonObject(bizObjectList.get(i), OBJECT, attributeFilter));
		return ja;
	}
	
	/**
	 * 从BizObject的列表创建一个JSON对象，列表中每一个BizObject对应一个名值对属性
	 * @param bizObjectList
	 * @param keyAttribute
	 * @param attributeFilter 属性过滤器
	 * @return 创建的JSON对象
	 */
	public static JSONObject createObject(List<BizObject> bizObjectList, String keyAttribute, ElementFilter attributeFilter){
		JSONObject ja = new JSONObject(OBJECT);
		if(bizObjectList==null || bizObjectList.size()<1){
			return ja;
		}

		for(int i=0; i<bizObjectList.size(); i++){
			BizObject o = bizObjectList.get(i);
			try{
				// The string value of keyAttribute becomes the property name. Equal keys are all
				// appended, not merged.
				ja.appendElement(o.getAttribute(keyAttribute).getString(), BizObject2JsonObject(o, OBJECT, attributeFilter));
			}
			catch(JBOException e){
				// When reading the key attribute fails, that BizObject is only logged and skipped,
				// and the loop continues with the rest.
				ARE.getLog(JSONObject.class).error(e);
			}
		}
		return ja;
	}
	
	private static JSONObject BizObject2JsonObject(BizObject bo, int type, ElementFilter attributeFilter){
		JSONObject jo = new JSONObject(type);
		DataElement[] attributes = bo.getAttributes();
		for (int i=0; i<attributes.length; i++) {
			// A null filter keeps every attribute. Attributes are added in the order returned by
			// getAttributes.
			if (attributeFilter == null || attributeFilter.accept(attributes[i]))
				jo.add(JSONElement.valueOf(attributes[i]));
		}
		return jo;
	}

	
}
