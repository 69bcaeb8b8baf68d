/*
 * Defines a record source read one record at a time through nextRecord until it returns null, plus
 * its field metadata. The default methods build on nextRecord: forEach drives a ResultHandler over
 * the remaining records, and getRecordList uses forEach to collect them. Both consume the source,
 * so a later call sees only the records still unread.
 */
package com.velvora.are.io.record;

import com.velvora.are.ARE;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.element.ListDataElementSet;
import com.velvora.are.lang.element.MapDataElementSet;
import com.velvora.are.sql.ResultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Title: ARE Description: 数据记录读取接口
 * 
 *
 */
public interface RecordInput {

	/**
	 * 返回下一行记录数据
	 * 
	 * @return DataElementSet 返回下一行数据，如果没有数据返回<code>null</code>
	 * @throws IOException
	 */
	public DataElementSet nextRecord() throws IOException;

	/**
	 * 返回数据集元信息
	 * 
	 * @return DataElementSet
	 */
	public DataElementSet getMetaData();

	/**
	 * 以列表形式返回所有剩余数据
	 * 
	 * @return List
	 * @throws IOException
	 */
	public default List<DataElementSet> getRecordList() throws IOException {
		List<DataElementSet> list = new ArrayList<DataElementSet>();
		ResultHandler rh = new ResultHandler() {
			@Override
			public void handle(int index, DataElementSet des) throws Exception {
				if (des instanceof MapDataElementSet) {
					// Map and List sets are cloned so that list entries do not share the instance
					// handed to the handler, while other types are stored as they are.
					list.add(((MapDataElementSet) des).clone());
				} else if (des instanceof ListDataElementSet) {
					list.add(((ListDataElementSet) des).clone());
				} else
					list.add(des);
			}
		};
		// false means a handler exception is logged and collection continues with the next record.
		forEach(rh, false);
		return list;
	}

	/**
	 * 读取所有数据并执行rh方法, 不管rh抛出什么异常，均输出到日志
	 * 
	 * @param rh
	 *            ResultHandler，数据处理器
	 * @param break_on_error
	 *            boolean，当rh抛出异常时是否中断执行，如果为true则中断执行，否则继续执行余下的数据
	 * @exception IOException
	 * @return int 执行记录数
	 */
	public default int forEach(ResultHandler rh, boolean break_on_error) throws IOException {
		int count = 0;
		DataElementSet ds = null;
		// An IOException from nextRecord ends the loop and propagates to the caller.
		while ((ds = nextRecord()) != null) {
			Exception ex = null;
			try {
				rh.handle(count, ds);
			} catch (Exception e) {
				ex = e;
			}
			if (ex != null) {
				ARE.getLog(this.getClass()).error(ex);
				// Example: with 3 records where the second throws, breaking returns 1 and
				// continuing returns 3. The index given to the handler is this 0-based count.
				if (break_on_error)
					break;
			}
			count++;
		}
		return count;
	}
}
