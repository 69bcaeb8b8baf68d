package com.velvora.are.dpx.recordset;

/**
 * 记录处理器
 * <p>
 * {@link RecordSet} calls start once, handleRecord for every record read, and end once at the
 * end of the parse.
 * </p>
 */
public interface Handler {

	/**
	 * 开始处理
	 */
	public void start(RecordSet recordSet) throws RecordSetException;

	/**
	 * 处理一条记录
	 */
	public void handleRecord(RecordSet recordSet, Record record) throws RecordSetException;

	/**
	 * 结束处理
	 */
	public void end(RecordSet recordSet) throws RecordSetException;

	/**
	 * 处理其他处理器处理失败的记录，缺省按普通记录处理
	 */
	public default void handleException(RecordSet recordSet, Record record, Exception e) throws RecordSetException {
		handleRecord(recordSet, record);
	}
}
