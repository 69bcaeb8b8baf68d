/*
 * Records the start and end times of a traced step, plus name/value entries inherited from
 * ParamBuilder, and renders them as bracketed text. The constructor and traceBegin set the start
 * time; traceEnd, or the first getEndText call while the end time is still unset, sets the end
 * time.
 */
package com.velvora.are.log;

import com.velvora.are.lang.DataElement;
import com.velvora.are.util.ParamBuilder;

/**
 * 公共的跟踪记录器 TraceRecord是一个通用的数据名称定义，可进行数据转存储。特别是需要记录的跟踪次数比较多的情况，
 * 可以用同样的方法进行计算的时候，最好用TraceRecord统一记录。
 * 
 * 
 *
 */
public class TraceRecord extends ParamBuilder{
	private static final long serialVersionUID = 1L;
	
	private String type = null;
	private long beginTime = 0;
	private long endTime = 0;
	
	/**
	 * 构造函数
	 * @param areLogType 记录类型
	 */
	public TraceRecord(String areLogType){
		super(true);
		this.type = areLogType;
		beginTime = System.currentTimeMillis();
	}
	
	/**
	 * 初始化，开始记录
	 */
	public void traceBegin(){
		beginTime = System.currentTimeMillis();
	}
	
	/**
	 * 结束记录
	 */
	public void traceEnd(){
		endTime = System.currentTimeMillis();
	}

	/**
	 * Unlike getEndText, this never stamps an end time, so it prints whatever endTime currently
	 * holds.
	 */
	public String toString(){
		return this.toStringBuilder(true).toString();
	}
	
	/**
	 * 获取记录起始时的信息
	 */
	public StringBuilder getBeginText(){
		return toStringBuilder(false);
	}

	/**
	 * 获取记录结束时的信息
	 */
	public StringBuilder getEndText(){
		// An endTime of 0 means traceEnd has not run; it is stamped here only once, and later
		// calls reuse it.
		if(endTime==0){
			endTime = System.currentTimeMillis();
		}
		return toStringBuilder(true);
	}
	
	private StringBuilder toStringBuilder(boolean traceEnd){
		StringBuilder sb = new StringBuilder();
		// Example: type "sql", begin 1000, end 1250 gives
		// "[SQL]{beginTime=1000}{endTime=1250}{elapsedTime=250}", followed by one {name=value}
		// block per element. With a null type the prefix is "[ARE]".
		sb.append('[').append(type==null?"ARE":type.toUpperCase()).append(']');
		sb.append("{beginTime=").append(beginTime).append('}');
		if(traceEnd){
			sb.append("{endTime=").append(endTime).append('}');
			sb.append("{elapsedTime=").append((endTime-beginTime)).append('}');
		}
		for(DataElement e:this.elementList()){
			sb.append('{').append(e.getName()).append("=").append(e.getString()).append('}');
		}
		return sb;
	}
}
