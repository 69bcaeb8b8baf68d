/*
 * A logging handle with levels from trace to fatal, each taking an Object message and an optional
 * Throwable. Only trace and debug have enabled checks, which lets callers skip building expensive
 * messages.
 */
package com.velvora.are.log;

/**
 * ARE日志句柄，由{@link LogFactory}创建
 * 
 */
public interface Log {

	public boolean isTraceEnabled();

	public boolean isDebugEnabled();

	public void trace(Object message);

	public void trace(Object message, Throwable t);

	public void debug(Object message);

	public void debug(Object message, Throwable t);

	public void info(Object message);

	public void info(Object message, Throwable t);

	public void warn(Object message);

	public void warn(Object message, Throwable t);

	public void error(Object message);

	public void error(Object message, Throwable t);

	public void fatal(Object message);

	public void fatal(Object message, Throwable t);
}
