/*
 * Holds a name, an optional label and an untyped value that is stored and returned exactly as
 * given. The name also serves as the id, and toString shows name=value.
 */
package com.velvora.are.lang;

import java.io.Serializable;

/**
 * 简单元素：只有名称、标签和值，值不做类型转换
 */
public class SimpleElement implements Element, Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String label;
	protected Object value;

	public SimpleElement(String name) {
		this.name = name;
	}

	public SimpleElement(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getId() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLabel() {
		// Without a label the name is shown instead.
		return label == null ? name : label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public boolean isNull() {
		return value == null;
	}

	@Override
	public void setNull() {
		value = null;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
