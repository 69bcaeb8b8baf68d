package com.velvora.are.dpx.recordset;

/**
 * 可并发的记录处理器：多线程处理时，每个处理线程使用 newHandler() 得到的一个新实例
 */
public interface ConcurrentHandler extends Handler {

	/**
	 * @return 与本处理器配置相同的新处理器
	 */
	public Handler newHandler();
}
