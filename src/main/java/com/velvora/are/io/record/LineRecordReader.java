/*
 * Reads text one line per record and has the subclass's splitLine cut each line into pieces. Each
 * line yields a new record cloned from the metadata, and its pieces are set by position.
 * nextRecord returns null at end of stream.
 */
package com.velvora.are.io.record;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

/**
 * <p>
 * Title:
 * </p>
 * <p>
 * Description: 首先当前记录是个字符串，读成字符串，然后利用splitLine方法，将数值装到dataElement中即可。
 *  
 */
public abstract class LineRecordReader extends AbstractRecordInput {

	private BufferedReader reader = null;

	/**
	 * @param reader
	 *            Reader，字符输入流，因为读的方式是以行为单位
	 */
	public LineRecordReader(Reader reader) {
		super();
		// A caller's BufferedReader is used directly, and any other Reader is wrapped.
		this.reader = (reader instanceof BufferedReader) ? (BufferedReader) reader
				: new BufferedReader(reader);
	}

	protected BufferedReader getBufferedReader() {
		return reader;
	}

	/**
	 * 返回下一条记录
	 * 
	 * @return DataElementSet 返回下一条记录，如果不存在则返回<code>null</code>
	 * @throws IOException
	 */
	public DataElementSet nextRecord() throws IOException {
		BufferedReader r = getBufferedReader();
		int size = getMetaData().size();
		DataElementSet ds = null;
		String line = r.readLine();
		if (line != null) {
			// No clearing is done, so fields without a matching piece keep the value cloned from
			// the metadata.
			ds = this.createRecord();
			List<String> elements = splitLine(line, size);
			// Example: with 5 fields and 3 pieces only fields 0–2 are set, and with 7 pieces the
			// last 2 are ignored.
			int len = elements.size() < size ? elements.size() : size;
			for (int i = 0; i < len; i++) {
				ds.getElement(i).setValue(elements.get(i));
			}
		}
		return ds;
	}

	/**
	 * 
	 * @param line
	 *            String 要分割的行
	 * @param limit
	 *            int， 预期切割列数，
	 * @return List 返回分割后的字符串列表，如果当前行没有记录可以返回一个空数组，不能返回<code>null</code>
	 */
	protected abstract List<String> splitLine(String line, int limit);

}
