/*
 * Describes a single result or table column by its name, label, JDBC type, display size, scale and
 * named extension properties.
 */
package com.velvora.are.metadata;

/**
 * 列的元数据
 */
public interface ColumnMetaData {

	public String getName();

	public String getLabel();

	/**
	 * @return JDBC类型(java.sql.Types)
	 */
	public int getType();

	public int getDisplaySize();

	public int getScale();

	/**
	 * @return 扩展属性的名称，没有时为空数组
	 */
	public String[] getProperties();

	public String getProperty(String name);
}
