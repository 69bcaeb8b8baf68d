package com.velvora.are.util;

import com.velvora.are.lang.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 元素列表<br>
 * 按加入顺序保存元素，可按序号或名称读取；名称可以重复，按名称读取时返回第一个匹配的元素。
 *
 * @param <E> 元素类型
 */
public class ElementList<E extends Element> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 列表形式：1 对象（具名元素），0 数组
	 */
	protected final int listType;

	private final List<E> elements = new ArrayList<E>();

	/**
	 * @param listType 1 对象，0 数组
	 */
	public ElementList(int listType) {
		this.listType = listType;
	}

	/**
	 * 取指定序号的元素
	 * @param index 序号
	 * @return 元素，序号越界时返回null
	 */
	public E get(int index) {
		return index < 0 || index >= elements.size() ? null : elements.get(index);
	}

	/**
	 * 追加元素
	 * @param e 元素
	 */
	public void add(E e) {
		elements.add(e);
	}

	/**
	 * @return 元素个数
	 */
	public int size() {
		return elements.size();
	}

	/**
	 * 取第一个指定名称的元素
	 * @param name 元素名称
	 * @param ignoreCase 是否忽略大小写
	 * @return 元素，没有时返回null
	 */
	public E getElementByName(String name, boolean ignoreCase) {
		if (name == null)
			return null;
		for (E e : elements) {
			if (ignoreCase ? name.equalsIgnoreCase(e.getName()) : name.equals(e.getName()))
				return e;
		}
		return null;
	}

	/**
	 * 取元素表
	 * @return 元素表的副本，改动它不改变本列表
	 */
	public List<E> getElementTable() {
		return new ArrayList<E>(elements);
	}
}
