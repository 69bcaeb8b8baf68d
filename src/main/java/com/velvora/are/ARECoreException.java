/*
 * Exception for the framework's core classes, with codes made of the prefix "AREC" and a
 * four-digit number; OBJ_CLASS_NOT_FOUND, for example, gives "AREC0022". The constants group
 * numbers by area, and every constructor passes the prefix through AREException's protected
 * constructors. The static error methods build and throw in one call, and message text comes from
 * the ARECoreExceptionMessage bundle, keyed by the full code.
 */
package com.velvora.are;

import com.velvora.are.lang.StringX;

/**
 * ARE框架核心类定义的异常<br>
 */
public class ARECoreException extends AREException{
	private static final long serialVersionUID = 1L;

	/** 错误代码前缀 */
	public final static String CODE_PREFIX = "AREC";
	
	//对象操作相关错误
	public final static int OBJ_CLASS_UNDEFINE			= 21;
	public final static int OBJ_CLASS_NOT_FOUND			= 22;
	public final static int OBJ_OBJECT_INITIALIZE_ERROR	= 23;
	public final static int OBJ_OBJECT_ACCESS_ERROR		= 24;

	//JSON相关错误
	public final static int JSON_ERROR						= 41;
	public final static int JSON_DECODE_INCALID_CHAR		= 42;
	public final static int JSON_DECODE_NUMBER_ERROR		= 43;
	public final static int JSON_DECODE_UNCLOSE_OBJECT		= 44;
	public final static int JSON_DECODE_UNCLOSE_ARRAY		= 45;
	public final static int JSON_DECODE_UNCLOSE_TOKEN		= 46;
	public final static int JSON_DECODE_EXPECT_CHAR			= 47;
	public final static int JSON_PATH_INVALID_CHAR			= 48;
	public final static int JSON_PATH_UNCLODED_PART			= 49;

	//日期操作相关错误
	public final static int DATE_TERM_UNIT_ERROR = 61;
	public final static int DATE_TERM_ERROR = 62;

	/**
	 * Becomes code "AREC9999", used by the free-text constructors below.
	 */
	public final static int CUSTOM_ERROR			= 9999;


	/**
	 * A free-text message is carried as the only argument of code AREC9999, and an empty string
	 * replaces it when StringX.isSpace reports it blank. Without a bundle entry for AREC9999, the
	 * text reads "AREC9999 : {message}".
	 */
	public ARECoreException(String message) {
		this(ARECoreException.CUSTOM_ERROR, StringX.isSpace(message)?"":message);
	}

	public ARECoreException(String message,Throwable cause) {
		this(ARECoreException.CUSTOM_ERROR, cause, StringX.isSpace(message)?"":message);
	}

	public ARECoreException(int errorNumber) {
		super(CODE_PREFIX,errorNumber);
	}

	/**
	 * The arguments fill the {n} placeholders of the bundle text for this code.
	 */
	public ARECoreException(int errorNumber, Object... arguments) {
		super(CODE_PREFIX,errorNumber,arguments);
	}

	public ARECoreException(int errorNumber,Throwable cause) {
		super(CODE_PREFIX,errorNumber,cause);
	}

	public ARECoreException(int errorNumber,Throwable cause, Object... arguments) {
		super(CODE_PREFIX,errorNumber,cause,arguments);
	}

	/**
	 * 抛出使用错误信息构造的异常
	 * @param message 错误信息
	 * @throws ARECoreException 用错误信息构造的异常
	 */
	public static void error(String message) throws ARECoreException{
		// Always throws and never returns normally, but the compiler does not know that, so
		// callers still need their own return or throw after the call.
		ARECoreException e = new ARECoreException(message);
		throw e;
	}

	/**
	 * 抛出使用错误信息构造的异常
	 * @param message 错误信息
	 * @throws ARECoreException 用错误信息构造的异常
	 */
	public static void error(String message,Throwable cause) throws ARECoreException{
		ARECoreException e = new ARECoreException(message,cause);
		throw e;
	}

	/**
	 * 抛出使用错误代码构造的异常
	 * @param errorNumber ARE_ERROR的错误代码
	 * @throws ARECoreException 用错误信息构造的异常
	 */
	public static void error(int errorNumber) throws ARECoreException{
		ARECoreException e = new ARECoreException(errorNumber);
		throw e;
	}
	
	/**
	 * 抛出使用错误代码及参数构造的异常
	 * @param errorNumber ARE_ERROR的错误代码
	 * @throws ARECoreException 用错误信息构造的异常
	 */
	public static void error(int errorNumber, Object... arguments) throws ARECoreException{
		ARECoreException e = new ARECoreException(errorNumber,arguments);
		throw e;
	}

	
	/**
	 * 抛出使用错误代码及参数构造的异常
	 * @param errorNumber ARE_ERROR的错误代码
	 * @throws ARECoreException 用错误信息构造的异常
	 */
	public static void error(int errorNumber, Throwable cause) throws ARECoreException{
		ARECoreException e = new ARECoreException(errorNumber,cause);
		throw e;
	}
	

	/**
	 * 抛出使用错误代码及参数构造的异常
	 * @param errorNumber ARE_ERROR的错误代码
	 * @throws ARECoreException 用错误信息构造的异常
	 */
	public static void error(int errorNumber, Throwable cause, Object... arguments) throws ARECoreException{
		ARECoreException e = new ARECoreException(errorNumber,cause,arguments);
		throw e;
	}

}
