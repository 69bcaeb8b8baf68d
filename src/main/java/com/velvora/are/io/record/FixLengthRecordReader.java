/*
 * Cuts each line into consecutive fixed-width fields whose widths are the metadata element
 * lengths, in metadata order, for LineRecordReader to copy into records.
 */
package com.velvora.are.io.record;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: </p>
 * <p>Description: 首先，需要知道行级模板结构fixlen的长度。
 * 然后，截取字符串返回List即可。
 * 
 *
 */
public class FixLengthRecordReader extends LineRecordReader{

	/**
	 * 固定长度模板
	 */
	private int[] fixlen = null;

	/**
	 * @param reader Reader
	 */
	public FixLengthRecordReader(Reader reader){
		super(reader);
	}
	
	/**
	 * 继承自抽象类 <code>LineRecordReader</code>
	 * 
	 * @see LineRecordReader#splitLine(String, int)
	 */
	@Override
	protected List<String> splitLine(String str,int size) {
		//获取字段长度
		if(fixlen == null){
			// The widths are cached on the first call, so fields added to the metadata after
			// reading starts are not cut.
			DataElementSet meta = getMetaData();
			fixlen = new int[meta.size()];
			for(int i=0;i<fixlen.length;i++){
				fixlen[i] = meta.getElement(i).getLength();
			}
		}
		
		int off = 0;
		int next = 0;
		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		while(off<str.length()&&i<fixlen.length){
			// Example: widths {3,2,4} on "ABCDEFG" give "ABC" and "DE", then 9 >= 7 makes the last
			// field "FG". Characters past the total width are dropped.
			next = off+fixlen[i++];
			
			//切割位置到达或超出行尾时，当前字段取到记录末尾
			if(next >= str.length()){
				list.add(str.substring(off));
				off = str.length();
				break;
			}
			
			list.add(str.substring(off,next));
			off = next;
		}
		return list;
	}
}
