/*
 * Reads one record per text line: nextRecord reads a line, has the subclass's splitLine cut it
 * into strings and copies them by position into a clone of the field template. At end of input it
 * returns null.
 */
package com.velvora.are.io.record;

import com.velvora.are.lang.DataElementSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

/**
 * 基于行处理的记录，用于处理以换行符分隔的记录集，记录可定长或变长
 *
 */
public abstract class LineRecordReader extends AbstractRecordInput{
	
	private BufferedReader reader=null;

	public LineRecordReader(Reader reader) {
		this.reader=(reader instanceof BufferedReader)?(BufferedReader)reader:new BufferedReader(reader);
	}

	/**
	 * 获取内部输入流
	 * @return
	 */
	protected BufferedReader getBufferedReader(){
		return reader;
	}
	
	@Override
	public DataElementSet nextRecord() throws IOException {
		BufferedReader r=getBufferedReader();
		int size=getMetaData().size();
		DataElementSet ds=null;
		String line=r.readLine();
		if(line!=null){
			ds=createRecord(false);
			List<String> elements=splitLine(line,size);
			// Only the smaller count is set: extra pieces are dropped, and fields with no piece
			// keep the template's value because the record is created without clearing.
			int len=(elements.size()<size)?elements.size():size;
			for(int i=0;i<len;i++){
				ds.getElement(i).setValue(elements.get(i));
			}
		}
		return ds;
	}
	
	/**
	 * 将一行记录分解为多个字段
	 * @param str
	 * @param size
	 * @return
	 */
	protected abstract List<String> splitLine(String str,int size);
}
