/*
 * Gives consumers a shallow Object.clone() copy; if cloning fails, the stack trace is printed and
 * null is returned.
 */
package com.velvora.are.dpx.pcm;

public abstract class AbstractConsumer<T> implements Consumer<T> {

	@SuppressWarnings("unchecked")
	@Override
	public Consumer<T> clone() {
		Consumer<T> consumer = null;
		try {
			consumer = (Consumer<T>)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return consumer;
	}

}
