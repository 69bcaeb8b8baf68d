/*
 * Collects named parameter values into an ordered list of DataElements inherited from
 * ListDataElementSet, through constructors and chainable add methods that return the same builder.
 * Plain values go through the parent's putElement; Element inputs are unpacked one at a time;
 * addNull and the addSting to addDate methods store an element with only a name and a type code.
 * The filled list can then be read back as an array or as the live list, or copied into a Json
 * object or array.
 */
package com.velvora.are.util;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.element.ListDataElementSet;
import com.velvora.are.lang.json.Json;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ParamBuilder extends ListDataElementSet {

	private static final long serialVersionUID = 1L;
	
	public ParamBuilder() {
		
	}
	
	/**
	 * Passes the key case-sensitivity choice on to the parent set; the other constructors use the
	 * parent's default.
	 */
	public ParamBuilder(boolean keyCaseSensitive) {
		super(keyCaseSensitive);
	}
	
	public ParamBuilder(String name, String value) {
		// Each single-value constructor calls this() first, so the parent's default setup runs
		// before the one element is put.
		this();
		putElement(name, value);
	}
	
	public ParamBuilder(String name, int value) {
		this();
		putElement(name, value);
	}
	
	public ParamBuilder(String name, long value) {
		this();
		putElement(name, value);
	}
	
	public ParamBuilder(String name, double value) {
		this();
		putElement(name, value);
	}
	
	public ParamBuilder(String name, boolean value) {
		this();
		putElement(name, value);
	}
	
	public ParamBuilder(String name, Date value) {
		this();
		putElement(name, value);
	}
	
	public ParamBuilder(String name, Object value) {
		this();
		putElement(name, value);
	}
	
	public ParamBuilder(List<DataElement> params) {
		this();
		putElements(params);
	}
	
	public ParamBuilder(DataElement... params) {
		// Arrays.asList throws NullPointerException on a null array, unlike add(DataElement...),
		// which returns early on null.
		this(Arrays.asList(params));
	}
	
	public ParamBuilder add(String name, String value) {
		putElement(name, value);
		return this;
	}
	
	public ParamBuilder add(String name, int value) {
		putElement(name, value);
		return this;
	}
	
	public ParamBuilder add(String name, long value) {
		putElement(name, value);
		return this;
	}
	
	public ParamBuilder add(String name, double value) {
		putElement(name, value);
		return this;
	}
	
	public ParamBuilder add(String name, boolean value) {
		putElement(name, value);
		return this;
	}
	
	public ParamBuilder add(String name, Date value) {
		putElement(name, value);
		return this;
	}
	
	public ParamBuilder add(String name, Object value) {
		putElement(name, value);
		return this;
	}
	
	/**
	 * Adds the element; elements that are not DataElements are added by name and value.
	 */
	public ParamBuilder add(Element e) {
		// Null elements are skipped, so a null inside a list or array given to the bulk add
		// methods is ignored.
		if (e == null) return this;
		// DataElements are put as they are; any other Element is rebuilt from its name and value.
		if (e instanceof DataElement) putElement((DataElement) e);
		else putElement(e.getName(), e.getValue());
		return this;
	}
	
	public ParamBuilder add(List<Element> p) {
		if (p == null || p.isEmpty()) return this;
		for (Element e : p) add(e);
		return this;
	}
	
	public ParamBuilder add(Element... params) {
		if (params == null || params.length <= 0) return this;
		for (Element p : params) add(p);
		return this;
	}
	
	public ParamBuilder add(DataElement... de) {
		if (de == null) return this;
		// The array is viewed as a list, so each entry passes through add(Element) and takes its
		// DataElement branch.
		return add(Arrays.asList(de));
	}
	
	/**
	 * Adds an element without a value, of the given type.
	 */
	public ParamBuilder addNull(String name, byte type) {
		putElement(new DataElement(name, type));
		return this;
	}
	
	public ParamBuilder addSting(String name) {
		putElement(new DataElement(name, (byte) 0));
		return this;
	}
	
	public ParamBuilder addInt(String name) {
		putElement(new DataElement(name, (byte) 1));
		return this;
	}
	
	public ParamBuilder addLong(String name) {
		putElement(new DataElement(name, (byte) 2));
		return this;
	}
	
	public ParamBuilder addDouble(String name) {
		putElement(new DataElement(name, (byte) 4));
		return this;
	}
	
	public ParamBuilder addBoolean(String name) {
		putElement(new DataElement(name, (byte) 8));
		return this;
	}
	
	public ParamBuilder addDate(String name) {
		putElement(new DataElement(name, (byte) 16));
		return this;
	}
	
	public DataElement[] asArray() {
		// The array is sized by size(), so toArray fills it in place when that count matches the
		// list.
		return backset.toArray(new DataElement[size()]);
	}
	
	public List<DataElement> asList() {
		// Returns the backing list itself, so changes made through it change this builder.
		return backset;
	}
	
	public Json asJsonObject() {
		// Defaults to case-sensitive keys in the resulting Json.
		return asJsonObject(true);
	}
	
	public Json asJsonObject(boolean keyCaseSensitive) {
		Json o = Json.createObject(keyCaseSensitive);
		// Elements are copied in list order.
		for (DataElement e : backset) o.putElement(e);
		return o;
	}
	
	public Json asJsonArray() {
		// The raw Collection cast lets the DataElement list be handed to createArray unchanged.
		return Json.createArray((Collection) backset);
	}
	
}
