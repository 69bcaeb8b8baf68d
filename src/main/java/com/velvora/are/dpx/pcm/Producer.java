package com.velvora.are.dpx.pcm;

import com.velvora.are.A3Exception;

/**
 * 消息生产者
 */
public interface Producer<T> {
	
	/** 开始产生消息 **/
	public void open()  throws A3Exception;
	
	/** 判断有无下一个消息 **/
	public boolean hasNext() throws A3Exception;

	/** 获取下一个消息 **/
	public T next() throws A3Exception;
	
	/** 关闭产生消息 **/
	public void close()  throws A3Exception;
	
}
