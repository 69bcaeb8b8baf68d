/*
 * Iterator base whose remove() does nothing, leaving the source unchanged.
 */
package com.velvora.are.lang.element;

import java.util.Iterator;

abstract class ReadOnlyIterator<E> implements Iterator<E> {

	@Override
	public void remove() {
	}
}
