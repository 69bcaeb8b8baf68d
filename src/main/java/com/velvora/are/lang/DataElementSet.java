/*
 * Declares a collection of DataElement values that can be filled with typed values by name and
 * read back as int, long, double, boolean, String, Date or Json, either by position or by name.
 */
package com.velvora.are.lang;

import com.velvora.are.lang.json.Json;

import java.util.Date;

/**
 * 数据元素集合：按序号或名称取得有类型的值
 */
public interface DataElementSet extends ElementSet<DataElement> {

	/**
	 * The DataElementSet return type lets puts be chained; which set is returned is left to the
	 * implementation.
	 */
	public DataElementSet putElement(String name, int value);

	public DataElementSet putElement(String name, long value);

	public DataElementSet putElement(String name, double value);

	public DataElementSet putElement(String name, boolean value);

	public DataElementSet putElement(String name, String value);

	public DataElementSet putElement(String name, Date value);

	public DataElementSet putElement(String name, Json value);

	public int getInt(int index);

	public int getInt(String key);

	public long getLong(int index);

	public long getLong(String key);

	public double getDouble(int index);

	public double getDouble(String key);

	public boolean getBoolean(int index);

	public boolean getBoolean(String key);

	public String getString(int index);

	public String getString(String key);

	public Date getDate(int index);

	public Date getDate(String key);

	public Json getJson(int index);

	public Json getJson(String key);
}
