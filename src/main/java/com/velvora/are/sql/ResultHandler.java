package com.velvora.are.sql;

import com.velvora.are.lang.DataElementSet;

/**
 * 逐条处理结果记录
 */
public interface ResultHandler {

	/**
	 * @param index 记录序号，从0开始
	 * @param rec 记录
	 */
	public void handle(int index, DataElementSet rec) throws Exception;
}
