/*
 * A list-backed data element set, built with super(true), that holds the values read from Property
 * children; getProperties returns its element list.
 */
package com.velvora.are.util.conf;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.element.ListDataElementSet;

import java.util.List;

/**
 * 配置节点的属性，来自&lt;Property name="..."&gt;value&lt;/Property&gt;子节点，名称大小写敏感
 * */
public class Properties extends ListDataElementSet {

	private static final long serialVersionUID = 1L;

	public Properties() {
		super(true);
	}

	public List<DataElement> getProperties() {
		return elementList();
	}
}
