/*
 * Splits each line on a separator string, with the mode picked on the first split and cached: an
 * empty separator makes each character a field, one character is found with indexOf, and longer
 * separators are compiled as a regex. limit caps the number of fields returned.
 */
package com.velvora.are.io.record;

import com.velvora.are.lang.StringX;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>Title: </p>
 * <p>Description:根据分隔符切割字段，注意分隔符可以取值的范围，多字符分隔符按正则表达式处理。
 * 因为，分隔符不一定是单个字符，所以切割比较麻烦。
 * 
 *
 */
public class SeperatorRecordReader extends LineRecordReader {

	/**
	 * 分隔符，默认为逗号
	 */
	private String seperator = ",";
	
	/**
	 * 分割字符串模式 
	 */
	private int splitMode = -1;
	private Pattern pattern = null;
	
	private final static int SPLIT_SIMPLE = 0;
	private final static int SPLIT_REGEX = 1;
	private final static int SPLIT_NULL = 2;
	
	/**
	 * @param reader Reader
	 */
	public SeperatorRecordReader(Reader reader){
		super(reader);
	}
	
	/**
	 * @return String
	 */
	public String getSeperator(){
		return seperator;
	}
	
	/**
	 * @param seperator String
	 */
	public void setSeperator(String seperator){
		this.seperator  = seperator;
		// Clearing the cache makes the next split recompute the mode and recompile the pattern for
		// the new separator.
		splitMode = -1;
		pattern = null;
	}

	/**
	 * 继承自抽象类 <code>LineRecordReader</code>
	 * 
	 * @see LineRecordReader#splitLine(String, int)
	 */
	@Override
	protected List<String> splitLine(String line, int limit) {
		int mode = getSplitMode();
		List<String> f = null;
		if(mode == SPLIT_SIMPLE ){
			f = simpleSplit(line,limit);
		}else if( mode == SPLIT_REGEX){
			//模式切割
			if(pattern == null ){
				pattern = Pattern.compile(seperator);
			}
			// Splitting into limit+1 and then trimming keeps the rest out of the last field.
			// Example: "::" on "a::b::c::d" with limit 2 gives ["a","b","c::d"], trimmed to
			// ["a","b"]. With limit 0, trailing empty strings are removed.
			String[] elements = pattern.split(line,
					(limit <= 0) ? 0 : limit + 1);
			f =  Arrays.asList(elements);
			if( limit > 0 && f.size() > limit){
				f = f.subList(0, limit);
			}
		}else{
			//切割为单个字符的list
			int len = limit>0 && line.length()>=limit ? limit : line.length();
			f = new ArrayList<String>(len);
			for(int i=0;i<len;i++){
				f.add(line.substring(i,i+1));
			}
		}
		return f;
	}
	
	/**
	 * @return int
	 */
	private int getSplitMode(){
		if(splitMode < 0 ){
			if(StringX.isEmpty(seperator)){
				splitMode = SPLIT_NULL;
			}else if(seperator.length() == 1){
				//单字符简单切割
				splitMode = SPLIT_SIMPLE;
			}else{
				splitMode = SPLIT_REGEX;
			}
		}
		return splitMode;
	}

	/**
	 * 简单分割字符串，比模式切割更快的方法
	 * 
	 * @param str String 
	 * @param limit int，预期分割出的元素个数。如果小于1表示不限制
	 * @return List
	 */
	private List<String> simpleSplit(String str,int limit){
		int off=0,next=0;
		int limited = limit>0 ? limit : str.length();
		char ch = seperator.charAt(0);
		ArrayList<String> list = new ArrayList<String>();
		while((next = str.indexOf(ch,off))!=-1) {
			list.add(str.substring(off,next));
			// Example with ",": "a,b,c" and limit 2 stops after "a","b". Limit 5 adds the
			// remainder "c". "a,b," with no limit gives "a","b","", so a trailing empty field is
			// kept.
			if(list.size() == limited ){
				break;
			}
			off = next+1;
		}
		
		//判断字符串中是否没有出现分隔符并还要取剩余数据
		if(next == -1 && list.size() < limited){
			list.add(str.substring(off));
		}
		
		return list;
	}
}
