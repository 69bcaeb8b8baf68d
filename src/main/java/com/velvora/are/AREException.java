/*
 * Base exception whose codes use the prefix "ARES". The default constructor uses ARE_ERROR
 * ("ARES0001"), the message constructors use CUSTOM_ERROR ("ARES9999") with the message as the
 * only argument, and the numbered ones build the code with errorCode. Protected constructors take
 * a prefix, so subclasses such as ARECoreException with "AREC" reuse the same code and message
 * handling under their own prefix.
 */
package com.velvora.are;

import com.velvora.are.lang.StringX;

/**
 * System背景的异常基类<br>
 */
public class AREException extends A3Exception{

	private static final long serialVersionUID = 1L;

	public final static String ERROR_CODE_PREFIX = "ARES";
	
	public final static int ARE_ERROR			= 1;
	public final static int CUSTOM_ERROR		= 9999;


	public AREException() {
		this(AREException.ARE_ERROR);
	}
	public AREException(String message) {
		// When StringX.isSpace reports the message blank, an empty string becomes the argument,
		// giving "ARES9999 : {}" if the bundle has no entry for that code.
		this(AREException.CUSTOM_ERROR, StringX.isSpace(message)?"":message);
	}
	public AREException(String message,Throwable cause) {
		this(AREException.CUSTOM_ERROR, cause, StringX.isSpace(message)?"":message);
	}

	/**
	 * As in errorCode, a prefix longer than four characters is cut to four and an empty one
	 * becomes "EROR".
	 */
	protected AREException(String codePrefix, int errorNumber) {
		super(errorCode(codePrefix, errorNumber));
	}
	protected AREException(String codePrefix, int errorNumber, Object... arguments) {
		super(errorCode(codePrefix, errorNumber), arguments);
	}
	protected AREException(String codePrefix, int errorNumber, Throwable cause) {
		super(errorCode(codePrefix, errorNumber),cause);
	}
	protected AREException(String codePrefix, int errorNumber, Throwable cause, Object... arguments) {
		super(errorCode(codePrefix, errorNumber),cause,arguments);
	}
	/**
	 * The code is still looked up in the bundle of the runtime class, so a subclass built through
	 * this constructor reads its own bundle with an "ARES" key.
	 */
	public AREException(int errorNumber) {
		super(errorCode(ERROR_CODE_PREFIX, errorNumber));
	}

	public AREException(int errorNumber, Object... arguments) {
		super(errorCode(ERROR_CODE_PREFIX, errorNumber), arguments);
	}

	public AREException(int errorNumber, Throwable cause) {
		super(errorCode(ERROR_CODE_PREFIX, errorNumber), cause);
	}

	public AREException(int errorNumber, Throwable cause, Object... arguments) {
		super(errorCode(ERROR_CODE_PREFIX, errorNumber), cause, arguments);
	}

	
	
	/**
	 * 抛出默认的异常
	 * @throws AREException 
	 */
	public static void error() throws AREException{
		// Like every error method here, it always throws, so callers need their own return after
		// it to satisfy the compiler.
		AREException e = new AREException();
		throw e;
	}

	/**
	 * 抛出使用错误信息构造的异常
	 * @param message 错误信息
	 * @throws AREException 用错误信息构造的异常
	 */
	public static void error(String message) throws AREException{
		AREException e = new AREException(message);
		throw e;
	}

	/**
	 * 抛出使用错误信息构造的异常
	 * @param message 错误信息
	 * @throws AREException 用错误信息构造的异常
	 */
	public static void error(String message,Throwable cause) throws AREException{
		AREException e = new AREException(message,cause);
		throw e;
	}

	/**
	 * 抛出使用错误代码构造的异常
	 * @param errorNumber ARE_ERROR的错误代码
	 * @throws AREException 用错误信息构造的异常
	 */
	public static void error(int errorNumber) throws AREException{
		AREException e = new AREException(errorNumber);
		throw e;
	}

	/**
	 * 抛出使用错误代码及参数构造的异常
	 * @param errorNumber ARE_ERROR的错误代码
	 * @throws AREException 用错误信息构造的异常
	 */
	public static void error(int errorNumber,Throwable cause) throws AREException{
		AREException e = new AREException(errorNumber,cause);
		throw e;
	}

	/**
	 * 抛出使用错误代码及参数构造的异常
	 * @param errorNumber ARE_ERROR的错误代码
	 * @throws AREException 用错误信息构造的异常
	 */
	public static void error(int errorNumber, Object... arguments) throws AREException{
		AREException e = new AREException(errorNumber,arguments);
		throw e;
	}

	
	/**
	 * 抛出使用错误代码及参数构造的异常
	 * @param errorNumber ARE_ERROR的错误代码
	 * @throws AREException 用错误信息构造的异常
	 */
	public static void error(int errorNumber, Throwable cause, Object... arguments) throws AREException{
		AREException e = new AREException(errorNumber,cause,arguments);
		throw e;
	}

}
