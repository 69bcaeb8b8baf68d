package com.velvora.are.lang;

/**
 * 元素接口
 */
public interface Element {

	/**
	 * 元素ID
	 */
	public String getId();

	/**
	 * 获取元素名称
	 */
	public String getName();

	/**
	 * 获取元素标签
	 */
	public String getLabel();

	/**
	 * 设置元素标签
	 */
	public void setLabel(String label);

	/**
	 * 判断元素是否为空
	 */
	public boolean isNull();

	/**
	 * 元素设空
	 */
	public void setNull();

	/**
	 * 获取元素值
	 */
	public Object getValue();

	/**
	 * 设置元素值
	 */
	public void setValue(Object value);
}
