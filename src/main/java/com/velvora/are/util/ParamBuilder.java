/*
 * Collects named parameter values into the inherited list-backed element set, through overloaded
 * constructors and add methods that all delegate to putElement and return this so calls can be
 * chained. The addNull method and the typed add methods store an element carrying only a name and
 * a BaseType, giving a typed slot with no value. The collected elements can then be read back as
 * an array, as the backing list itself, or copied into a Json object or array.
 */
package com.velvora.are.util;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.element.ListDataElementSet;
import com.velvora.are.lang.json.Json;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 用於構建參數的工具類
 */
public class ParamBuilder extends ListDataElementSet {
	private static final long	serialVersionUID	= 1L;
	
	public ParamBuilder(){
	}
	
	public ParamBuilder(boolean keyCaseSensitive){
		super(keyCaseSensitive);
	}
	
	public ParamBuilder(String name, String value){
		this();
		putElement(name, value);
	}

	public ParamBuilder(String name, int value){
		this();
		putElement(name, value);
	}

	public ParamBuilder(String name, long value){
		this();
		putElement(name, value);
	}

	public ParamBuilder(String name, double value){
		this();
		putElement(name, value);
	}

	public ParamBuilder(String name, boolean value){
		this();
		putElement(name, value);
	}

	public ParamBuilder(String name, Date value){
		this();
		putElement(name, value);
	}

	public ParamBuilder(String name, Object value){
		this();
		putElement(name, value);
	}
	
	public ParamBuilder(List<DataElement> params){
		this();
		putElements(params);
	}
	
	/**
	 * The varargs form wraps the array with Arrays.asList, so it goes through the List
	 * constructor.
	 */
	public ParamBuilder(DataElement... params){
		this(Arrays.asList(params));
	}

	public ParamBuilder add(String name, String value){
		putElement(name, value);
		return this;
	}

	public ParamBuilder add(String name, int value){
		putElement(name, value);
		return this;
	}

	public ParamBuilder add(String name, long value){
		putElement(name, value);
		return this;
	}

	public ParamBuilder add(String name, double value){
		putElement(name, value);
		return this;
	}

	public ParamBuilder add(String name, boolean value){
		putElement(name, value);
		return this;
	}

	public ParamBuilder add(String name, Date value){
		putElement(name, value);
		return this;
	}

	public ParamBuilder add(String name, Object value){
		putElement(name, value);
		return this;
	}
	
	/**
	 * A null element is skipped. A DataElement is stored as it is, while any other Element is
	 * rebuilt from its name and value.
	 */
	public ParamBuilder add(Element e){
		if(e==null){
			return this;
		}
		if(e instanceof DataElement){
			putElement((DataElement)e);
		}else{
			putElement(e.getName(), e.getValue());
		}
		return this;
	}
	
	/**
	 * A null or empty list leaves the builder unchanged. Each entry goes through add(Element), so
	 * null entries are skipped too.
	 */
	public ParamBuilder add(List<Element> params){
		if(params!=null && !params.isEmpty()){
			for(Element e: params){
				add(e);
			}
		}
		return this;
	}
	
	public ParamBuilder add(Element... params){
		if(params!=null && params.length>0){
			for(Element e:params){
				add(e);
			}
		}
		return this;
	}

	public ParamBuilder add(DataElement... de){
		if(de==null){
			return this;
		}
		return add(Arrays.asList(de));
	}

	/**
	 * The byte code is mapped through BaseType.typeOf, and the element is created with that type
	 * but no value.
	 */
	public ParamBuilder addNull(String name, byte type){
		putElement(new DataElement(name, BaseType.typeOf(type)));
		return this;
	}
	
	public ParamBuilder addSting(String name){
		putElement(new DataElement(name, BaseType.STRING));
		return this;
	}

	public ParamBuilder addInt(String name){
		putElement(new DataElement(name, BaseType.INT));
		return this;
	}

	public ParamBuilder addLong(String name){
		putElement(new DataElement(name, BaseType.LONG));
		return this;
	}

	public ParamBuilder addDouble(String name){
		putElement(new DataElement(name, BaseType.DOUBLE));
		return this;
	}

	public ParamBuilder addBoolean(String name){
		putElement(new DataElement(name, BaseType.BOOLEAN));
		return this;
	}

	public ParamBuilder addDate(String name){
		putElement(new DataElement(name, BaseType.DATE));
		return this;
	}
	
	/**
	 * The target array is sized to size(), so toArray fills it instead of allocating another.
	 */
	public DataElement[] asArray(){
		return backset.toArray(new DataElement[size()]);
	}
	
	/**
	 * Returns the backing list itself, so changes made through it change this builder.
	 */
	public List<DataElement> asList(){
		return backset;
	}
	
	/**
	 * Defaults to case-sensitive keys in the resulting Json object.
	 */
	public Json asJsonObject(){
		return asJsonObject(true);
	}
	
	public Json asJsonObject(boolean keyCaseSensitive){
		Json o = Json.createObject(keyCaseSensitive);
		for(DataElement e: backset){
			o.putElement(e);
		}
		return o;
	}
	
	/**
	 * Builds the Json array directly from the backing list.
	 */
	public Json asJsonArray(){
		return Json.createArray(backset);
	}
}
