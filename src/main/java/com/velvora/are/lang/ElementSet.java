package com.velvora.are.lang;

import com.velvora.are.lang.element.ListElementSet;
import com.velvora.are.lang.element.MapElementSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 元素集合, 以元素名称做为集合Key的键值集合
 *
 * @param <E> 元素类型
 */
public interface ElementSet<E extends Element> extends Map<String, Object>, Iterable<E> {

	/**
	 * 获取Key
	 *
	 * @param element 要处理的元素
	 * @return 转换后的Key值
	 */
	public String key(E element);

	/**
	 * 获取Key
	 *
	 * @param key 要处理的Key值
	 * @return 转换后的Key值
	 */
	public String key(String key);

	/**
	 * 构造元素
	 *
	 * @param name  元素名称
	 * @param value 元素值
	 * @return 元素
	 */
	public E element(String name, Object value);

	/**
	 * 获取元素或元素名称
	 *
	 * @param index 元素索引
	 * @return 元素
	 */
	public Object get(int index);

	/**
	 * 获取元素
	 *
	 * @param index 元素索引
	 * @return 元素
	 */
	public E getElement(int index);

	/**
	 * 获取元素
	 *
	 * @param name 元素名称
	 * @return 元素
	 */
	public E getElement(String name);

	/**
	 * 获取索引
	 *
	 * @param name 元素名称
	 * @return 索引
	 */
	public int indexOf(String name);

	/**
	 * 向集合中放入元素
	 *
	 * @param element
	 * @return 对象本身
	 */
	public ElementSet<E> putElement(E element);

	/**
	 * 向集合中放入元素
	 *
	 * @param name
	 * @param value
	 * @return 对象本身
	 */
	public ElementSet<E> putElement(String name, Object value);

	/**
	 * 移除元素
	 *
	 * @param index 元素索引
	 * @return 对象本身
	 */
	public ElementSet<E> removeElement(int index);

	/**
	 * 移除元素
	 *
	 * @param name 元素名称
	 * @return 对象本身
	 */
	public ElementSet<E> removeElement(String name);

	/**
	 * 向集合中放入元素集合
	 *
	 * @param elements
	 * @return 对象本身
	 */
	public default ElementSet<E> putElements(Collection<E> elements) {
		// A null collection is ignored and the set is returned unchanged.
		if (elements != null) {
			for (E en : elements) {
				this.putElement(en);
			}
		}
		return this;
	}

	/**
	 * 向集合中放入元素集合
	 *
	 * @param elements
	 * @return 对象本身
	 */
	public ElementSet<E> putElements(Map<? extends String, ? extends Object> elements);

	/**
	 * 向集合中放入元素集合
	 *
	 * @param elements
	 * @return 对象本身
	 */
	public default ElementSet<E> putElements(ElementSet<E> elements) {
		// A null set is ignored. Elements are copied by index in the source's order.
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				this.putElement(elements.getElement(i));
			}
		}
		return this;
	}

	/**
	 * 返回元素集合
	 * <p>
	 * 建议元素索引方式取得的元素集合采用是unmodifiableList
	 *
	 * @return 元素集合
	 */
	public List<E> elementList();

	/**
	 * 返回元素集合
	 * <p>
	 * 建议元素索引方式取得的元素集合采用是unmodifiableList
	 *
	 * @return 元素集合
	 */
	public List<E> elementList(int startIndex, int endIndex, Predicate<E> conditoin);

	@Override
	public default Iterator<E> iterator() {
		// Iteration order and whether remove() works both follow the list that elementList()
		// returns.
		return elementList().iterator();
	}

	/**
	 * 创建Map型元素集合
	 *
	 * @return 元素集合
	 */
	public static ElementSet<Element> createSimpleMapSet(final boolean keyCaseSensitive) {
		ElementSet<Element> s = new MapElementSet<Element>() {
			private static final long serialVersionUID = -2601879977196176302L;

			@Override
			public String key(Element element) {
				// Keys an element by its name through key(String), so lookups by element and by
				// name use the same case rule.
				return key(element.getName());
			}

			@Override
			public String key(String key) {
				// When keys are case-insensitive they are upper-cased, so "id" and "ID" name the
				// same entry. A null key throws NullPointerException here.
				return keyCaseSensitive ? key : key.toUpperCase();
			}

			@Override
			public Element element(String name, Object value) {
				SimpleElement e = new SimpleElement(name);
				e.setValue(value);
				return e;
			}

			@Override
			protected Element cloneElement(Element element) {
				// The copy carries only the name and the value; the label is not copied.
				SimpleElement e = new SimpleElement(element.getName());
				e.setValue(element.getValue());
				return e;
			}
		};
		return s;
	}

	/**
	 * 创建List型元素集合
	 *
	 * @return 元素集合
	 */
	public static ElementSet<Element> createSimpleListSet(final boolean keyCaseSensitive) {
		ElementSet<Element> s = new ListElementSet<Element>() {
			@Override
			public String key(Element element) {
				return key(element.getName());
			}

			@Override
			public String key(String key) {
				// Same case rule as the map-based set: with case-insensitive keys, names are
				// upper-cased before use.
				return keyCaseSensitive ? key : key.toUpperCase();
			}

			@Override
			public Element element(String name, Object value) {
				SimpleElement e = new SimpleElement(name);
				e.setValue(value);
				return e;
			}

			@Override
			protected Element cloneElement(Element element) {
				// Like the map-based set, the copy keeps only the name and the value, not the
				// label.
				SimpleElement e = new SimpleElement(element.getName());
				e.setValue(element.getValue());
				return e;
			}
		};
		return s;
	}

}
