/*
 * Serves as the default LogFactory. Each getInstance call wraps the logger returned by SLF4J's
 * LoggerFactory in a new SLF4JWrapper; initialising and shutting down need no work.
 */
package com.velvora.are.log;

import com.velvora.are.AREException;

import org.slf4j.LoggerFactory;

/**
 * SLF4JWrapperFactory
 * 
 *
 */
public class SLF4JWrapperFactory extends LogFactory {
	
	/**
	 * 构造函数
	 */
	public SLF4JWrapperFactory(){
	}

	@Override
	public Log getInstance(String name) {
		return new SLF4JWrapper(LoggerFactory.getLogger(name));
	}

	@Override
	public Log getInstance(Class<?> callClass) {
		return new SLF4JWrapper(LoggerFactory.getLogger(callClass));
	}

	/**
	 * 关闭日志工厂
	 */
	public void shutdown() {
	}
	
	/**
	 * 初始化日志工厂
	 */
	public void initLogFactory() throws AREException {
	}
}
