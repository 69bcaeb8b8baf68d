package com.velvora.are.msg;

import java.util.Properties;

/**
 * Implementations report through isInitOk whether init left them able to dispatch.
 */
public interface Dispatcher {

	public boolean isInitOk();
	
	/**
	 * 初始化
	 * @param prop
	 */
	public void init(Properties prop);

	/**
	 * 可以接收这个消息吗？
	 * @param message
	 * @return
	 */
	public boolean accept(Message message);
	/**
	 * 消息内容分发
	 * @param message
	 */
	public void dispatchMessage(Message message);
	/**
	 * 关闭消息发送器
	 */
	public void close();
}
