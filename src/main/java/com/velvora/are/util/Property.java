/*
 * A named element whose value is a string, built through SimpleElement.
 */
package com.velvora.are.util;

import com.velvora.are.lang.SimpleElement;

/**
 * 属性：名称与字符串值
 */
public class Property extends SimpleElement {

	private static final long serialVersionUID = 1L;

	public Property(String name, String value) {
		super(name, value);
	}
}
