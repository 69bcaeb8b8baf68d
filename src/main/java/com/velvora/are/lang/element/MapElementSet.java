/*
 * Keeps named elements in insertion order in a LinkedHashMap keyed by key(...), and exposes them
 * both as an ElementSet and through Map-style methods that hand out element values instead of
 * elements. Index access relies on keyset, a list of the map's keys built by initKeyset on the
 * first index lookup or index removal. Once it exists, putElement, remove and removeElement(int)
 * update it along with the map, and clear discards it so it is rebuilt later. values() and
 * entrySet() are live views over the map that unwrap each element's value, and clone copies every
 * element through the subclass's cloneElement.
 */
package com.velvora.are.lang.element;

import com.velvora.are.lang.Element;
import com.velvora.are.lang.ElementSet;
import com.velvora.are.lang.ObjectX;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public abstract class MapElementSet<E extends Element> implements ElementSet<E>, Cloneable, Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Maps the key computed by key(...) to its element; the map's insertion order defines each
	 * element's index.
	 */
	protected LinkedHashMap<String, E> backset = null;

	/**
	 * Index-to-key list in the same order as backset; null until initKeyset runs, and while it is
	 * non-null every change to backset must be mirrored here.
	 */
	protected ArrayList<String> keyset = null;

	public MapElementSet(int capacity) {
		backset = new LinkedHashMap<>(capacity);
	}

	public MapElementSet() {
		backset = new LinkedHashMap<>(10);
	}

	@Override
	public E getElement(int index) {
		// An out-of-range index yields null rather than an exception.
		if (index < 0 || index >= size())
			return null;

		if (keyset == null)
			initKeyset();

		return getElement(keyset.get(index));
	}

	@Override
	public E getElement(String key) {
		return backset.get(key(key));
	}

	@Override
	public Object get(int index) {
		Element e = getElement(index);
		return e == null ? null : e.getValue();
	}

	@Override
	public ElementSet<E> putElement(E element) {
		if (element != null) {
			String key = key(element);
			E old = backset.put(key, element);
			// A key is appended only when nothing was stored under it before, or the replaced
			// element produced another key, so replacing an element keeps its index; putting "a"
			// again into [a, b] leaves keyset [a, b].
			if (keyset != null && (old == null || !key.equals(key(old)))) {
				keyset.add(key);
			}
		}
		return this;
	}

	@Override
	public ElementSet<E> putElement(String key, Object value) {
		if (key != null) {
			putElement(element(key, value));
		}
		return this;
	}

	@Override
	public ElementSet<E> removeElement(int index) {
		if (index >= 0 && index < size()) {
			if (keyset == null)
				initKeyset();
			// Removing from both structures shifts the index of every later element down by one.
			backset.remove(keyset.get(index));
			keyset.remove(index);
		}
		return this;
	}

	@Override
	public ElementSet<E> removeElement(String key) {
		remove(key);
		return this;
	}

	@Override
	public ElementSet<E> putElements(Map<? extends String, ? extends Object> elements) {
		if (elements != null && !elements.isEmpty()) {
			for (Map.Entry<? extends String, ? extends Object> en : elements.entrySet()) {
				putElement(element(en.getKey(), en.getValue()));
			}
		}
		return this;
	}

	@Override
	public List<E> elementList() {
		List<E> list = new ArrayList<>(backset.size());
		list.addAll(backset.values());
		return list;
	}

	@Override
	public List<E> elementList(int indexFrom, int indexTo, Predicate<E> filter) {
		List<E> list = new ArrayList<>(backset.size());
		int i = 0;
		// Every element counts toward the position even when the filter rejects it, so the range
		// is over positions, not matches; with indexFrom 1 and indexTo 3 only the second and third
		// elements are tested. filter must not be null.
		for (Iterator<E> values = backset.values().iterator(); (i < indexTo) && values.hasNext();) {
			E e = values.next();
			if (i++ < indexFrom)
				continue;
			if (filter.test(e))
				list.add(e);
		}
		return list;
	}

	@Override
	public Iterator<E> iterator() {
		return backset.values().iterator();
	}

	@Override
	public int indexOf(String key) {
		if (key == null) {
			return -1;
		}

		String k = key(key);
		int index = -1, i = 0;
		// Linear scan in key order that stops once index is set, giving the match's position or
		// -1.
		for (Iterator<String> keys = backset.keySet().iterator(); keys.hasNext() && index < 0; i++) {
			if (k.equals(keys.next()))
				index = i;
		}
		return index;
	}

	@Override
	public boolean containsKey(Object key) {
		return key != null && backset.containsKey(key(key.toString()));
	}

	@Override
	public boolean containsValue(Object value) {
		boolean contains = false;
		for (Iterator<E> values = backset.values().iterator(); values.hasNext() && !contains;) {
			if (ObjectX.equals(value, values.next().getValue()))
				contains = true;

		}
		return contains;
	}

	@Override
	public Object get(Object key) {
		if (key == null)
			return null;

		Element e = getElement(key.toString());
		return e == null ? null : e.getValue();
	}

	@Override
	public Object put(String key, Object value) {
		putElement(key, value);
		// Returns the value just stored, not the one it replaced.
		return value;
	}

	@Override
	public Object remove(Object key) {
		Object v = null;
		if (key != null) {
			String k = key(key.toString());
			E e = backset.remove(k);
			if (e != null) {
				v = e.getValue();
				// Removes the first equal string, keeping the list aligned with the map.
				if (keyset != null)
					keyset.remove(k);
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
		if (keyset != null) {
			keyset.clear();
			// Dropping the list makes the next index access rebuild it from the map.
			keyset = null;
		}
	}

	@Override
	public Set<String> keySet() {
		return backset.keySet();
	}

	@Override
	public Collection<Object> values() {
		Collection<Object> values = new ReadOnlyCollection<Object>() {

			@Override
			public int size() {
				return MapElementSet.this.size();
			}

			@Override
			public boolean contains(Object o) {
				return MapElementSet.this.containsValue(o);
			}

			@Override
			public Iterator<Object> iterator() {
				Iterator<Object> it = new ReadOnlyIterator<Object>() {

					Iterator<E> elements = backset.values().iterator();

					@Override
					public boolean hasNext() {
						return elements.hasNext();
					}

					@Override
					public Object next() {
						return elements.next().getValue();
					}
				};
				return it;
			}
		};
		return values;
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		Set<Entry<String, Object>> entrSet = new ReadOnlySet<Entry<String, Object>>() {

			Set<Entry<String, E>> elements = backset.entrySet();

			@Override
			public int size() {
				return elements.size();
			}

			@Override
			public boolean contains(Object o) {
				if (o == null || !(o instanceof Map.Entry))
					return false;

				@SuppressWarnings("unchecked")
				Map.Entry<String, Object> en = (Map.Entry<String, Object>) o;

				// Going through getElement applies key(...) to the entry's key before lookup;
				// values are then compared with ObjectX.equals.
				E e = MapElementSet.this.getElement(en.getKey());
				return (e != null && ObjectX.equals(e.getValue(), en.getValue()));
			}

			@Override
			public Iterator<Entry<String, Object>> iterator() {
				return new ReadOnlyIterator<Entry<String, Object>>() {

					Iterator<Entry<String, E>> i = elements.iterator();

					@Override
					public boolean hasNext() {
						return i.hasNext();
					}

					@Override
					public Entry<String, Object> next() {
						final Entry<String, E> en = i.next();
						return new Map.Entry<String, Object>() {
							public String getKey() {
								return en.getKey();
							}

							public Object getValue() {
								E ev = en.getValue();
								return ev == null ? null : ev.getValue();
							}

							// Writes through to the stored element and returns its previous value;
							// with a null element nothing changes and null is returned.
							public Object setValue(Object value) {
								E ev = en.getValue();
								Object ov = null;
								if (ev != null) {
									ov = ev.getValue();
									ev.setValue(value);
								}
								return ov;
							}
						};
					}
				};
			}
		};
		return entrSet;
	}

	@Override
	public int size() {
		return backset.size();
	}

	@Override
	public boolean isEmpty() {
		return backset.size() == 0;
	}

	private void initKeyset() {
		// Locking on backset and re-checking null lets concurrent first index accesses build the
		// list once, and the list is filled before being assigned to keyset.
		synchronized (backset) {
			if (keyset == null) {
				ArrayList<String> ks = new ArrayList<>(backset.size());
				ks.addAll(backset.keySet());
				keyset = ks;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public MapElementSet<E> clone() {
		try {
			MapElementSet<E> o = (MapElementSet<E>) super.clone();
			// super.clone shares both collections with this set, so the key list is copied and a
			// fresh map is filled with copies from cloneElement to keep the two sets independent.
			if (keyset != null)
				o.keyset = (ArrayList<String>) keyset.clone();
			o.backset = new LinkedHashMap<>();
			for (Map.Entry<String, E> en : backset.entrySet()) {
				o.backset.put(en.getKey(), cloneElement(en.getValue()));
			}

			return o;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	protected abstract E cloneElement(E e);
}
