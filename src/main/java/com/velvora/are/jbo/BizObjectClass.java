/*
 * Describes a business object class. Its full name is split into package and class name at the
 * last dot, and it holds an optional label, the attribute templates, the names of the key
 * attributes, and named queries in the order they were added. Attribute lookups by name ignore
 * case. Key names are resolved to templates each time they are asked for, so they follow later
 * changes to the attributes.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 业务对象类：全名为“包名.类名”，含标签、带类型的属性模板、主键属性和命名查询
 */
public class BizObjectClass {
	private final String packageName;
	private final String className;
	private String label = null;
	private DataElement[] attributes = new DataElement[0];
	private String[] keyAttributes = new String[0];
	private final Map<String, NamedBizObjectQuery> queries = new LinkedHashMap<String, NamedBizObjectQuery>();

	/**
	 * @param absoluteName 全名，如 "jbo.sample.Customer"；没有“.”时包名为null
	 */
	public BizObjectClass(String absoluteName) {
		// For example, "jbo.sample.Customer" gives package "jbo.sample" and class "Customer". For
		// "Customer", p is -1, so substring(0) keeps the whole name.
		int p = absoluteName.lastIndexOf('.');
		this.packageName = p < 0 ? null : absoluteName.substring(0, p);
		this.className = absoluteName.substring(p + 1);
	}

	public String getAbsoluteName() {
		return packageName == null ? className : packageName + "." + className;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * @return 标签，未设置时为类名
	 */
	public String getLabel() {
		return label == null ? className : label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return 属性模板，新对象按此复制
	 */
	public DataElement[] getAttributes() {
		return attributes;
	}

	public void setAttributes(DataElement[] attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return 同名（不区分大小写）的属性模板，没有时为null
	 */
	public DataElement getAttribute(String name) {
		for (DataElement e : attributes) {
			if (e.getName().equalsIgnoreCase(name))
				return e;
		}
		return null;
	}

	/**
	 * @return 主键属性的模板，按定义顺序
	 */
	public DataElement[] getKeyAttributes() {
		// A key name that matches no attribute leaves null at its position in the result.
		DataElement[] keys = new DataElement[keyAttributes.length];
		for (int i = 0; i < keys.length; i++)
			keys[i] = getAttribute(keyAttributes[i]);
		return keys;
	}

	public void setKeyAttributes(String... names) {
		this.keyAttributes = names;
	}

	/**
	 * @return 命名查询，未定义时为null
	 */
	public NamedBizObjectQuery getQuery(String name) {
		// Lookup is by exact name, unlike attribute lookups, which ignore case.
		return queries.get(name);
	}

	public void addQuery(NamedBizObjectQuery query) {
		// A query with the same name replaces the earlier one but keeps the earlier one's place in
		// the order.
		queries.put(query.getName(), query);
	}

	@Override
	public String toString() {
		return getAbsoluteName();
	}
}
