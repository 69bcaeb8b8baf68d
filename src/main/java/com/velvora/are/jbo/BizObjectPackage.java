/*
 * Groups business object classes under a package name with an optional label. Classes are kept as
 * full names in the order they were added, with no check for duplicates.
 */
package com.velvora.are.jbo;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务对象包：一组业务对象类
 */
public class BizObjectPackage {
	private final String name;
	private final String label;
	private final List<String> classes = new ArrayList<String>();

	public BizObjectPackage(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return 标签，未设置时为包名
	 */
	public String getLabel() {
		return label == null ? name : label;
	}

	/**
	 * @return 包中各类的全名
	 */
	public String[] getClasses() {
		// Builds a new array on each call, so changing it does not change the package.
		return classes.toArray(new String[classes.size()]);
	}

	public void addClass(String absoluteName) {
		classes.add(absoluteName);
	}
}
