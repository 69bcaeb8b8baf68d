/*
 * Implements the bulk Collection methods of a read-only view on top of the size, contains and
 * iterator a subclass supplies. toArray goes through copy, which walks the iterator into a new
 * list, so each array is a snapshot; containsAll asks contains for each element and is true for an
 * empty argument; each mutator returns false, reporting no change.
 */
package com.velvora.are.lang.element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the read-only views (keySet, values, entrySet): the subclass gives size, contains and
 * iterator; the mutators silently do nothing, like ReadOnlyIterator.remove().
 */
abstract class ReadOnlyCollection<E> implements Collection<E> {

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public Object[] toArray() {
		return copy().toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return copy().toArray(a);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for (Object o : c) {
			if (!contains(o)) return false;
		}
		return true;
	}

	@Override
	public boolean add(E e) {
		return false;
	}

	@Override
	public boolean remove(Object o) {
		return false;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return false;
	}

	@Override
	public void clear() {
	}

	private ArrayList<E> copy() {
		ArrayList<E> list = new ArrayList<E>(size());
		for (Iterator<E> i = iterator(); i.hasNext();) {
			list.add(i.next());
		}
		return list;
	}
}
