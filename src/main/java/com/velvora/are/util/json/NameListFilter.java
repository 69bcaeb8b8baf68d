/*
 * Accepts an element when its name equals any listed name, ignoring case.
 */
package com.velvora.are.util.json;

import com.velvora.are.lang.Element;

/**
 * 按名称列表过滤元素：名称在列表中（忽略大小写，与JSONObject按名称读取一致）的元素符合条件
 */
public class NameListFilter implements ElementFilter {

	private final String[] names;

	public NameListFilter(String... names) {
		// A null array becomes empty, so the filter then accepts nothing; null entries in the list
		// are skipped.
		this.names = names == null ? new String[0] : names;
	}

	@Override
	public boolean accept(Element e) {
		for (String n : names) {
			if (n != null && n.equalsIgnoreCase(e.getName()))
				return true;
		}
		return false;
	}
}
