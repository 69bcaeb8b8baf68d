/*
 * Receives query results one object at a time, and by default always asks for the next one.
 */
package com.velvora.are.jbo;

/**
 * 查询结果处理器：逐个处理查询到的对象
 */
public interface QueryResultHandler {

	void handlObject(BizObject object) throws JBOException;

	/**
	 * @return 是否继续处理下一个对象
	 */
	default boolean isContinue() {
		return true;
	}
}
