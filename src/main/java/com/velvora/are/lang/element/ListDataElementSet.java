package com.velvora.are.lang.element;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.DateX;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.json.Json;

import java.io.Serializable;
import java.util.Date;

/**
 * 使用List实现的DataElementSet
 */
public class ListDataElementSet extends ListElementSet<DataElement> implements DataElementSet,Cloneable,Serializable{

	/**
	 * Fixed so serialized instances stay readable across builds; changing it makes previously
	 * serialized streams fail to deserialize.
	 */
	private static final long serialVersionUID = 8364828697094683580L;

	/**key大小写敏感，默认为否*/
	private boolean keyCaseSensitive = false;
		
	/**
	 * 默认构造函数，key大小写不敏感
	 */
	public ListDataElementSet(){
		super();
	}
	
	/**
	 * 指定容量构造函数
	 * @param capacity
	 */
	public ListDataElementSet(int capacity){
		super(capacity);
	}
	
	/**
	 * key大小写敏感度判断构造函数
	 * @param sensitive - key大小写否敏感
	 */
	public ListDataElementSet(boolean sensitive) {
		// Uses the default capacity of the no-argument base constructor; only the case rule
		// differs.
		this.keyCaseSensitive = sensitive;
	}
	
	/**
	 * key大小写敏感度判断构造函数,指定容量
	 * @param sensitive - key大小写否敏感
	 * @param capacity - 指定的容量
	 */
	public ListDataElementSet(boolean sensitive , int capacity) {
		super(capacity);
		this.keyCaseSensitive = sensitive;
	}
	
	/**
	 * 添加一个int类型的数据
	 * @param name - 数据的名称
	 * @param value - 值
	 * @return DataElementSet
	 */
	public DataElementSet putElement(String name, int value) {
		// If the name is already present, putElement(DataElement) keeps the stored element and
		// copies only the value into it, so the stored element's name and type stay as they were.
		// The same holds for every typed overload below.
		DataElement e = new DataElement(name, BaseType.INT);
		e.setValue(value);
		putElement(e);
		return this;
	}
	
	/**
	 * 添加一个long类型的数据
	 * @param name - 数据的名称
	 * @param value - 值
	 * @return DataElementSet
	 */
	public DataElementSet putElement(String name, long value) {
		DataElement e = new DataElement(name, BaseType.LONG);
		e.setValue(value);
		putElement(e);
		return this;
	}
	
	/**
	 * 添加一个double类型的数据
	 * @param name - 数据的名称
	 * @param value - 值
	 * @return DataElementSet
	 */
	public DataElementSet putElement(String name, double value) {
		DataElement e = new DataElement(name, BaseType.DOUBLE);
		e.setValue(value);
		putElement(e);
		return this;
	}
	
	/**
	 * 添加一个boolean类型的数据
	 * @param name - 数据的名称
	 * @param value - 值
	 * @return DataElementSet
	 */
	public DataElementSet putElement(String name, boolean value) {
		DataElement e = new DataElement(name, BaseType.BOOLEAN);
		e.setValue(value);
		putElement(e);
		return this;
	}
	
	/**
	 * 添加一个String类型的数据
	 * @param name - 数据的名称
	 * @param value - 值
	 * @return DataElementSet
	 */
	public DataElementSet putElement(String name, String value) {
		DataElement e = new DataElement(name, BaseType.STRING);
		e.setValue(value);
		putElement(e);
		return this;
	}
	
	/**
	 * 添加一个Date类型的数据
	 * @param name - 数据的名称
	 * @param value - 值
	 * @return DataElementSet
	 */
	public DataElementSet putElement(String name, Date value) {
		DataElement e = new DataElement(name, BaseType.DATE);
		e.setValue(value);
		putElement(e);
		return this;
	}
	
	/**
	 * 添加一个Json类型的数据
	 * @param name - 数据的名称
	 * @param value - 值
	 * @return DataElementSet
	 */
	public DataElementSet putElement(String name, Json value) {
		DataElement e = new DataElement(name, BaseType.OBJECT);
		e.setValue(value);
		putElement(e);
		return this;
	}

	/**
	 * 根据下表检索数据，并返回int类型
	 * @param index - 数据所在的下表
	 * @return int类型
	 */
	public int getInt(int index) {
		// An index outside 0..size-1 or an unknown key gives 0 here, the same as a stored 0; use
		// getElement to tell the two apart. The long, double and boolean getters follow the same
		// rule with 0 or false.
		DataElement de = getElement(index);
		return de == null ? 0 : de.getInt();
	}

	/**
	 * 根据key检索值，并返回int类型
	 * @param key - 数据的key
	 * @return int类型
	 */
	public int getInt(String key) {
		DataElement de = getElement(key);
		return de == null ? 0 : de.getInt();
	}

	/**
	 * 根据下表检索数据，并返回long类型
	 * @param index - 数据所在的下表
	 * @return long类型
	 */
	public long getLong(int index) {
		DataElement de = getElement(index);
		return de == null ? 0 : de.getLong();
	}

	/**
	 * 根据key检索值，并返回long类型
	 * @param key - 数据的key
	 * @return long类型
	 */
	public long getLong(String key) {
		DataElement de = getElement(key);
		return de == null ? 0 : de.getLong();
	}

	/**
	 * 根据下表检索数据，并返回double类型
	 * @param index - 数据所在的下表
	 * @return double类型
	 */
	public double getDouble(int index) {
		DataElement de = getElement(index);
		return de == null ? 0 : de.getDouble();
	}

	/**
	 * 根据key检索值，并返回double类型
	 * @param key - 数据的key
	 * @return double类型
	 */
	public double getDouble(String key) {
		DataElement de = getElement(key);
		return de == null ? 0 : de.getDouble();
	}

	/**
	 * 根据下表检索数据，并返回boolean类型
	 * @param index - 数据所在的下表
	 * @return boolean类型
	 */
	public boolean getBoolean(int index) {
		DataElement de = getElement(index);
		return de == null ? false : de.getBoolean();
	}

	/**
	 * 根据key检索值，并返回boolean类型
	 * @param key - 数据的key
	 * @return boolean类型
	 */
	public boolean getBoolean(String key) {
		DataElement de = getElement(key);
		return de == null ? false : de.getBoolean();
	}

	/**
	 * 根据下表检索数据，并返回String类型
	 * @param index - 数据所在的下表
	 * @return String类型
	 */
	public String getString(int index) {
		// A missing element gives null, so null does not show whether the key exists.
		DataElement de = getElement(index);
		return de == null ? null : de.getString();
	}

	/**
	 * 根据key检索值，并返回String类型
	 * @param key - 数据的key
	 * @return String类型
	 */
	public String getString(String key) {
		DataElement de = getElement(key);
		return de == null ? null : de.getString();
	}

	/**
	 * 根据下表检索数据，并返回Date类型
	 * @param index - 数据所在的下表
	 * @return Date类型
	 */
	public Date getDate(int index) {
		DataElement de = getElement(index);
		return de == null ? null : de.getDate();
	}

	/**
	 * 根据key检索值，并返回Date类型
	 * @param key - 数据的key
	 * @return Date类型
	 */
	public Date getDate(String key) {
		DataElement de = getElement(key);
		return de == null ? null : de.getDate();
	}

	/**
	 * 根据下表检索数据，并返回Json类型
	 * @param index - 数据所在的下表
	 * @return Json类型
	 */
	public Json getJson(int index) {
		DataElement de = getElement(index);
		return de == null ? null : de.getJson();
	}

	/**
	 * 根据key检索值，并返回Json类型
	 * @param key - 数据的key
	 * @return Json类型
	 */
	public Json getJson(String key) {
		DataElement de = getElement(key);
		return de == null ? null : de.getJson();
	}

	@Override
	public String key(DataElement element) {
		// The key comes from the element name through key(String), so a null name throws
		// NullPointerException.
		return key(element.getName());
	}

	@Override
	public DataElement element(String key, Object value) {
		DataElement e  = null;
		// The first matching branch wins. Short, Float, BigDecimal and other types not listed fall
		// through to the last branch and are wrapped with Json.createObject.
		if(value == null) {
			e = new DataElement(key);
		} else if(value instanceof String) {
			e = new DataElement(key, BaseType.STRING);
			e.setValue((String)value);
		} else if(value instanceof Integer) {
			e = new DataElement(key, BaseType.INT);
			e.setValue((Integer)value);
		} else if(value instanceof Long) {
			e = new DataElement(key, BaseType.LONG);
			e.setValue((Long)value);
		} else if(value instanceof Double) {
			e = new DataElement(key, BaseType.DOUBLE);
			e.setValue((Double)value);
		} else if(value instanceof Boolean) {
			e = new DataElement(key, BaseType.BOOLEAN);
			e.setValue((Boolean)value);
		} else if(value instanceof Date) {
			e = new DataElement(key, BaseType.DATE);
			e.setValue((Date)value);
		} else if(value instanceof DateX) {
			// DateX is stored as the Date returned by getTime, with type DATE.
			e = new DataElement(key, BaseType.DATE);
			e.setValue(((DateX)value).getTime());
		} else if(value instanceof Json) {
			e = new DataElement(key, BaseType.OBJECT);
			e.setValue((Json)value);
		} else if(value instanceof Element) {
			// An Element argument is unwrapped to its value and converted again under the same
			// key.
			e = element(key, ((Element) value).getValue());
		} else {
			e = new DataElement(key, BaseType.OBJECT);
			e.setValue(Json.createObject(value));
		}
		return e;
	}

	@Override
	public String key(String name) {
		// With keyCaseSensitive false, "custId" and "CUSTID" both become "CUSTID" and refer to one
		// entry. toUpperCase uses the default locale, and a null name throws NullPointerException.
		return keyCaseSensitive ? name: name.toUpperCase();
	}

	@Override
	protected DataElement cloneElement(DataElement element) {
		// Each element is copied, so the clone and this set never share a DataElement.
		return element.clone();
	}

	public ListDataElementSet clone() {
		// The cast holds because the base clone starts from Object.clone, which keeps the runtime
		// class and copies keyCaseSensitive.
		return (ListDataElementSet)super.clone();
	}
}
