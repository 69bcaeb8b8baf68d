/*
 * Stores elements in an ArrayList and answers both positional and keyed lookups over it, also
 * exposing the set as a Map of key to value. Every keyed operation goes through indexOf, which
 * scans the list linearly and compares keys after passing both sides through the key(...) methods
 * a subclass supplies, so case folding or other normalisation is decided there. New entries are
 * built by the subclass's element(key, value) and appended in insertion order, while writes to an
 * existing key only replace that element's value. The keySet, values and entrySet views read the
 * live list rather than a copy, and clone copies each element through cloneElement.
 */
package com.velvora.are.lang.element;

import com.velvora.are.lang.Element;
import com.velvora.are.lang.ElementSet;
import com.velvora.are.lang.ObjectX;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 使用List实现的ElementSet
 */
public abstract class ListElementSet<E extends Element> implements ElementSet<E> ,Cloneable{

	/**存放元素的列表*/
	protected ArrayList<E> backset = null;
	
	/**
	 * 指定容量构造函数
	 * @param capacity
	 */
	public ListElementSet(int capacity) {
		backset = new ArrayList<E>(capacity);
	}
	
	/**
	 * 默认构造函数
	 */
	public ListElementSet(){
		backset = new ArrayList<E>();
	}
	
	@Override
	public E getElement(int index) {
		// Any index outside 0..size-1 yields null rather than throwing, which is how a key miss
		// (indexOf returns -1) turns into a null element in getElement(String).
		return 0 <= index && index < backset.size() ? backset.get(index) : null;
	}

	@Override
	public E getElement(String key) {
		return getElement(indexOf(key));
	}

	@Override
	public Object get(int index) {
		E e = getElement(index);
		return e == null ? null : e.getValue();
	}

	@Override
	public ElementSet<E> putElement(E element) {
		// Matching uses the normalised key of the incoming element; when found, only its value is
		// copied onto the stored element, so the stored element and its original name are kept and
		// the argument is dropped.
		int index = indexOf(key(element));
		if (index < 0) {
			backset.add(element);
		} else {
			backset.get(index).setValue(element.getValue());
		}
		return this;
	}

	@Override
	public ElementSet<E> putElement(String key, Object value) {
		int index = indexOf(key);
		if(index < 0) {
			// Only a missing key makes a new element, typed by the subclass's element(key, value);
			// an existing one gets the raw value through setValue.
			backset.add(element(key, value));
		} else {
			backset.get(index).setValue(value);
		}
		return this;
	}

	@Override
	public ElementSet<E> removeElement(int index) {
		if(index >= 0 && index < backset.size()) {
			backset.remove(index);
		}
		return this;
	}

	@Override
	public ElementSet<E> removeElement(String key) {
		return removeElement(indexOf(key));
	}
	
	@Override
	public ElementSet<E> putElements(Collection<E> elements) {
		if(elements!=null){
			// Elements are appended as given, without the key lookup putElement does, so a key
			// already present can end up twice and later lookups find the first one.
			backset.addAll(elements);
		}
		return this;
	}

	@Override
	public ElementSet<E> putElements(Map<? extends String, ? extends Object> elements) {
		if(elements != null) {
			for(Map.Entry<? extends String, ?> en: elements.entrySet()) {
				putElement(element(en.getKey(), en.getValue()));
			}
		}
		return this;
	}

	@Override
	public List<E> elementList() {
		List<E> list = new ArrayList<E>(backset.size());
		list.addAll(backset);
		return list;
	}
	
	@Override
	public List<E> elementList(int indexFrom, int indexTo, Predicate<E> filter) {
		List<E> list = new ArrayList<E>(backset.size());
		// The range is clamped to the list, e.g. from -2 to 10 on a list of 4 visits indexes 0 to
		// 3; the filter must not be null.
		for(int i = Math.max(indexFrom, 0), I = Math.min(indexTo, backset.size()) ; i < I ; i++) {
			E e = backset.get(i);
			if(filter.test(e)) {
				list.add(backset.get(i));
			}
		}
		return list;
	}
	
	@Override
	public Iterator<E> iterator() {
		return backset.iterator();
	}

	@Override
	public int indexOf(String key) {
		if (key == null){
			return -1;
		}
		int index = -1, l = backset.size();
		// The search key is normalised the same way as element keys, so with the case-insensitive
		// data set "name" and "NAME" match.
		String k = key(key);
		while ((++index) < l && (!k.equals(key(backset.get(index)))));
		// If no element matches, the loop stops once index equals the size, e.g. 3 on a
		// three-element list, and that is reported as -1.
		return index == l ? -1 : index;
	}

	@Override
	public boolean containsKey(Object key) {
		return key != null && indexOf(key.toString()) >= 0;
	}

	@Override
	public boolean containsValue(Object value) {
		boolean contains = false;
		for(E e: backset){
			if (ObjectX.equals(e.getValue(), value)){
				contains = true;
				break;
			}
		}
		return contains;
	}

	@Override
	public Object get(Object key) {
		if(key == null) {
			return null;
		}
		Element e = getElement(key(key.toString()));
		return e == null ? null : e.getValue();
	}

	@Override
	public Object put(String key, Object value) {
		putElement(key, value);
		return value;
	}

	@Override
	public Object remove(Object key) {
		Object v = null;
		if(key != null) {
			int i = indexOf(key.toString());
			if(i >= 0) {
				// The value is read before removal so the caller gets the removed value, or null
				// when the key is null or absent.
				v = backset.get(i).getValue();
				backset.remove(i);
			}
		}
		return v;
	}
	
	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		putElements(m);
	}
	
	@Override
	public void clear() {
		backset.clear();
	}

	@Override
	public Set<String> keySet() {
		// The view reads the live list, so later puts and removes show through; only reading is
		// supported by the wrapper.
		return new ReadOnlySet<String>() {
			@Override
			public int size() {
				return ListElementSet.this.size();
			}		
			@Override
			public boolean contains(Object o) {
				return ListElementSet.this.containsKey(o);
			}
			@Override
			public Iterator<String> iterator() {
				Iterator<String> it = new ReadOnlyIterator<String>() {
					Iterator<E> i = backset.iterator();
					
					@Override
					public boolean hasNext() {
						return i.hasNext();
					}
					
					@Override
					public String next() {
						return ListElementSet.this.key(i.next());
					}
				};
				return it;
			}
		};
	}

	@Override
	public Collection<Object> values() {
		return new ReadOnlyCollection<Object>() {			
			@Override
			public int size() {
				return ListElementSet.this.size();
			}
			@Override
			public boolean contains(Object o) {
				return ListElementSet.this.containsValue(o);
			}
			@Override
			public Iterator<Object> iterator() {
				Iterator<Object> it = new ReadOnlyIterator<Object>() {
					Iterator<E> i = backset.iterator();
					@Override
					public boolean hasNext() {
						return i.hasNext();
					}
					
					@Override
					public Object next() {
						return i.next().getValue();
					}
				};
				return it;
			}
		};
	}
	
	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return new ReadOnlySet<Map.Entry<String, Object>>() {

			@Override
			public int size() {
				return ListElementSet.this.size();
			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean contains(Object o) {
				if(o != null && o instanceof Map.Entry) {
					Map.Entry<String, Object> en = (Map.Entry<String, Object>)o;
					E e = ListElementSet.this.getElement(en.getKey());
					return e != null && ObjectX.equals(e.getValue(), en.getValue());
				}
				return false;
			}

			@Override
			public Iterator<Map.Entry<String, Object>> iterator() {
				return new ReadOnlyIterator<Map.Entry<String, Object>>() {
					Iterator<E> i = backset.iterator();
					
					@Override
					public boolean hasNext() {
						return i.hasNext();
					}
					
					@Override
					public Map.Entry<String, Object> next() {
						final E e = i.next();
						return new Map.Entry<String, Object>() {

							@Override
							public String getKey() {
								return ListElementSet.this.key(e);
							}

							@Override
							public Object getValue() {
								return e.getValue();
							}

							@Override
							public Object setValue(Object value) {
								// Writes go straight to the stored element, so changing an entry
								// changes the set itself.
								Object ov = e.getValue();
								e.setValue(value);
								return ov;
							}	
						};
					}
				};
			}
			
		};
	}

	@Override
	public int size() {
		return backset.size();
	}
	
	@Override
	public boolean isEmpty() {
		return backset.size() == 0;
	}
	
	/**
	 * 将元素复制到新的实例
	 * @return 复制元素后生成的新的ElementSet实例
	 */
	public Object clone() {
		try {
			@SuppressWarnings("unchecked")
			ListElementSet<E> o = (ListElementSet<E>)super.clone();
			if(backset != null) {
				o.backset = new ArrayList<E>(backset.size());
			}
			for(int i = 0 ; i < backset.size() ; i++) {
				// Each element is copied by the subclass, so changing a value in the clone leaves
				// this set unchanged.
				o.backset.add(cloneElement(backset.get(i)));
			}
			return o;
		} catch(CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch only runs if Object.clone refuses
			// anyway.
			throw new InternalError();
		}
	}
	
	/**
	 * 复制单个元素
	 * @param element - 元素
	 * @return Element 复制后生成的元素
	 */
	abstract protected E cloneElement(E element);
}
