/*
 * Gives a read-only collection the Set type without adding members.
 */
package com.velvora.are.lang.element;

import java.util.Set;

abstract class ReadOnlySet<E> extends ReadOnlyCollection<E> implements Set<E> {

}
