package com.velvora.are.util.json;

import com.velvora.are.lang.Element;

/**
 * 元素过滤器
 */
public interface ElementFilter {

	/**
	 * 判断元素是否符合条件
	 * @param e 元素
	 * @return 符合时返回true
	 */
	public boolean accept(Element e);
}
