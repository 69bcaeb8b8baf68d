/*
 * Cuts each line into fields of fixed width, the widths being the metadata element lengths in
 * field order. The widths are read once, on the first line, so fields added afterwards are never
 * used.
 */
package com.velvora.are.io.record;

import com.velvora.are.lang.DataElementSet;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class FixLengthRecordReader extends LineRecordReader{
	
	/**
	 * 字段定长
	 */
	private int fixlen[]=null;
	

	public FixLengthRecordReader(Reader reader) {
		super(reader);
	}

	@Override
	protected List<String> splitLine(String str, int size) {
		//init
		if(fixlen==null){
			DataElementSet meta=this.getMetaData();
			fixlen=new int[meta.size()];
			for(int i=0;i<fixlen.length;i++)
				fixlen[i]=meta.getElement(i).getLength();
		}
		int next=0;
		int i=0;
		ArrayList<String> list=new ArrayList<String>();
		for(int off=0;off<str.length() && i<fixlen.length;i++){
			next=off+fixlen[i];
			// A field that reaches or passes the line end takes the rest of the line; widths 3,4
			// on "abcde" give "abc","de". Text past the last width is dropped: widths 2,2 on
			// "abcdef" give "ab","cd".
			if(next>=str.length()){
				list.add(str.substring(off));
				off=str.length();
				break;
			}
			list.add(str.substring(off,next));
			off=next;
		}
		return list;
	}

}
