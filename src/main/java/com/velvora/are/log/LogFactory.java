/*
 * Keeps one process-wide logging factory in a static field. getFactory creates an
 * SLF4JWrapperFactory on first use, and a subclass replaces it once its init finishes
 * initLogFactory. getLog differs from getFactory: while no factory exists it returns one shared
 * log that writes nothing, instead of creating the default factory.
 */
package com.velvora.are.log;

import com.velvora.are.AREException;
import com.velvora.are.AREService;

import org.slf4j.helpers.NOPLoggerFactory;

/**
 * 日志工厂类
 * 
 *
 */
public abstract class LogFactory implements AREService {
	/**
	 * 服务唯一编号
	 * 
	 */
	public static final String serviceId = "LOG";
	
	/**
	 * 日志工厂
	 */
	protected static LogFactory factory = null;
	
	/**
	 * 返回日志工厂
	 * 
	 */
	public static LogFactory getFactory(){
		if(factory==null){
			factory = new SLF4JWrapperFactory();
		}
		return factory; 
	}
	
	/**
	 * 请求一个日志句柄
	 * 
	 */
	public abstract Log getInstance(String name);
	
	/**
	 * 请求一个日志句柄
	 * 
	 */
	public abstract Log getInstance(Class<?> callClass);
	
	/**
	 * 请求一个日志句柄，如果日志工厂尚未初始化，则返回一个特殊的日志句柄，任何日志信息都不会输出
	 * 
	 */
	public static Log getLog(String name){
		// Reads the field directly so that merely asking for a log never forces the default
		// factory into existence.
		if(factory!=null){
			return getFactory().getInstance(name);
		}
		else{
			return getInnerLog();
		}
	}

	private static Log innerLog = null;
	private static Log getInnerLog(){
		if(innerLog==null){
			// Built once from SLF4J's no-op factory and reused for every later call.
			innerLog = new SLF4JWrapper(new NOPLoggerFactory().getLogger("NOPLogger"));
		}
		return innerLog;
	}
	
	/**
	 * 构造函数
	 */
	protected LogFactory(){
	}

	@Override
	public String getServiceId() {
		return LogFactory.serviceId;
	}

	/**
	 * 初始化
	 * 
	 */
	public abstract void initLogFactory()throws AREException;

	@Override
	public final void init() throws AREException {
		this.initLogFactory();
		// The assignment comes after initLogFactory, so if that throws, the factory already in
		// place stays.
		factory = this;
	}

	@Override
	public abstract void shutdown();
	
}
