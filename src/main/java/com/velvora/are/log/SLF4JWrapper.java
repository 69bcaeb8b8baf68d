/*
 * Forwards each level of the Log interface to an SLF4J Logger. Each message becomes a String
 * through String.valueOf, so a null message is logged as "null".
 */
package com.velvora.are.log;

import org.slf4j.Logger;

/**
 * 基于SLF4J Logger的日志句柄，由{@link SLF4JWrapperFactory}创建<br>
 * SLF4J没有fatal级别，fatal按error输出；消息本身是异常时连同堆栈输出。
 * 
 */
public class SLF4JWrapper implements Log {

	private final Logger logger;

	public SLF4JWrapper(Logger logger) {
		this.logger = logger;
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void trace(Object message) {
		// Passing the message itself as the throwable means a call such as error(e) logs
		// e.toString() along with its stack trace. This one-argument pattern repeats for debug,
		// info, warn and error.
		trace(message, cause(message));
	}

	public void trace(Object message, Throwable t) {
		logger.trace(String.valueOf(message), t);
	}

	public void debug(Object message) {
		debug(message, cause(message));
	}

	public void debug(Object message, Throwable t) {
		logger.debug(String.valueOf(message), t);
	}

	public void info(Object message) {
		info(message, cause(message));
	}

	public void info(Object message, Throwable t) {
		logger.info(String.valueOf(message), t);
	}

	public void warn(Object message) {
		warn(message, cause(message));
	}

	public void warn(Object message, Throwable t) {
		logger.warn(String.valueOf(message), t);
	}

	public void error(Object message) {
		error(message, cause(message));
	}

	public void error(Object message, Throwable t) {
		logger.error(String.valueOf(message), t);
	}

	public void fatal(Object message) {
		// SLF4J has no fatal level, so both fatal forms delegate to the matching error method.
		error(message);
	}

	public void fatal(Object message, Throwable t) {
		error(message, t);
	}

	/**
	 * A message that is itself an exception is logged with its stack trace.
	 */
	private static Throwable cause(Object message) {
		// A message that is not a Throwable gives null, so it is logged without a stack trace.
		return message instanceof Throwable ? (Throwable) message : null;
	}
}
