/*
 * Contract for a worker that processes items. Each worker uses its own clone, with init() before
 * processing and end() after it.
 */
package com.velvora.are.dpx.pcm;

import com.velvora.are.A3Exception;

public interface Consumer<T> extends Cloneable {
	
	/** 在最初的初使化数据**/
	default public void init() throws A3Exception{}
	
	/** 在通知结束时要释放的资源方法**/
	default public void end() throws A3Exception{}
	
	/**
	 * 处理从Producer生成的内容，本方法应该是线程安全的方法 
	 **/
	public void process(T object) throws A3Exception;
	
	public Consumer<T> clone();
}
