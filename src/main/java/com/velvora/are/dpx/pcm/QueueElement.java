/*
 * Wraps queued items with a sequence number that appears in trace logs. A null object, whether
 * from end() or element(null), marks the end of the stream.
 */
package com.velvora.are.dpx.pcm;

import java.util.concurrent.atomic.AtomicLong;

public class QueueElement<T> {

	private long sequnceNo = 0L;
	private T object = null;
	
	private QueueElement(T obj){
		this.object = obj;
	}
	
	public boolean isEnd(){
		return this.object==null;
	}

	public T getObject() {
		return object;
	}

	public long getSequnceNo() {
		return sequnceNo;
	}
	
	public static <T> QueueElement<T> end(){
		QueueElement<T> qe = new QueueElement<T>(null);
		qe.sequnceNo = endNextNo.get();
		return qe;
	}
	
	public static <T> QueueElement<T> element(T object){
		QueueElement<T> qe = new QueueElement<T>(object);
		qe.sequnceNo = nextNo.get();
		return qe;
	}
	
	public static void resetSequnceNo(){
		nextNo.set(0L);
		endNextNo.set(-1L);
	}

	/**
	 * get() and set() are overridden to use one shared AtomicLong, so the counter is common to all
	 * threads rather than per thread.
	 */
	private static final ThreadLocal<Long> nextNo = new ThreadLocal<Long>(){

		private AtomicLong no = new AtomicLong(0L);
		
		@Override
		public Long get() {
			return no.getAndIncrement();
		}

		@Override
		public void set(Long initValue) {
			no.set(initValue);
		}
	};
	
	private static final ThreadLocal<Long> endNextNo = new ThreadLocal<Long>(){

		private AtomicLong no = new AtomicLong(-1L);
		
		@Override
		public Long get() {
			// Counts downward: after resetSequnceNo(), end markers get -1, -2 and so on, while
			// elements get 0, 1, 2.
			return no.getAndDecrement();
		}

		@Override
		public void set(Long initValue) {
			no.set(initValue);
		}
	};
}
