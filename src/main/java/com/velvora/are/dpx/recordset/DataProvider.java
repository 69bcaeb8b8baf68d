package com.velvora.are.dpx.recordset;

/**
 * 记录集的数据提供者
 */
public interface DataProvider {

	/**
	 * 打开数据
	 */
	public void open(RecordSet recordSet) throws RecordSetException;

	/**
	 * 读取下一条记录的字段值到 record
	 * 
	 * @return 读到记录时为 true，数据结束时为 false
	 */
	public boolean readRecord(Record record) throws RecordSetException;

	/**
	 * 关闭数据，parse 结束时总会调用
	 */
	public void close();
}
