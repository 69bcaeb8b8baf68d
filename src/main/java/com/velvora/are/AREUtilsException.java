/*
 * Defines the exception for the ARES error domain. It holds the integer error-number constants,
 * constructors that pass the fixed prefix ERRCODE together with a number, an optional cause and
 * message arguments to AREException, and static error helpers that build and throw in one call.
 * Constructors that take only text use S9999_CUSTOM_ERROR and pass the text as the message
 * argument. The no-argument form uses S0001_ARE_ERROR.
 */
package com.velvora.are;

import com.velvora.are.lang.StringX;

/**
 * AREUtils(ARES) 模块使用的异常，支持错误消息国际化
 *
 */
public class AREUtilsException extends AREException {
	private static final long serialVersionUID = 1L;
	/**
	 * Prefix that every constructor here passes to the parent along with the error number.
	 */
	private static final String ERRCODE ="ARES";
	/**
	 * 生成错误代码
	 * @param errorNumber 错误编号
	 * @return string 错误代码
	 */
	private static String errorCode(int errorNumber){
		// Joins the ARES prefix and the number through the inherited two-argument errorCode.
		return errorCode(ERRCODE,errorNumber);
	}
	/**
	 * These numbers share one integer range with the S constants below, and 7, 8, 9 and 9999
	 * appear in both groups.
	 */
	public static final int AREW0007_SET_PROPERTY_ERROR_X = 7;
	public static final int AREW0008_JBO_QUERY_RESULT_TOO_LARGE_N_Q = 8;
	public static final int AREW0009_METHOD_NOT_IMPLEMENT_M = 9;
	public static final int AREW9999_WARN = 9999;
	public static final int S0001_ARE_ERROR = 1;
	public static final int S0002_ARE_INVALID_RUN_MODE = 2;
	public static final int S0003_ARE_LOAD_PROPERTIES_ERROR = 3;
	public static final int S0004_ARE_LOAD_SERVICE_ERROR = 4;
	public static final int S0005_ARE_INIT_SERVICE_FAILED = 5;
	public static final int S0006_CFG_SOURCE_NOT_EXISTS = 6;
	public static final int S0007_CFG_LOAD_ERROR = 7;
	public static final int S0008_CFG_PARSE_ERROR = 8;
	public static final int S0009_CFG_TARGET_NOT_EXISTS = 9;
	public static final int S0010_CFG_SAVE_ERROR = 10;
	public static final int S0011_ARE_ARGUMENT_IS_NULL = 11;
	public static final int S0012_ARE_ARGUMENT_IS_EMPTY = 12;
	public static final int S0013_ARE_ARGUMENT_IS_SPACE = 13;
	public static final int S0014_CFG_NODE_MISSING = 14;
	public static final int S0015_CFG_ATTRIBUTE_MISSING = 15;
	public static final int S0016_CFG_PROPERTY_MISSING = 16;
	public static final int S0017_CTX_NOT_INIT = 17;
	public static final int S0021_OBJ_CLASS_UNDEFINE = 21;
	public static final int S0022_OBJ_CLASS_NOT_FOUND = 22;
	public static final int S0023_OB_OBJECT_INITIALIZE_ERROR = 23;
	public static final int S0024_OBJ_OBJECT_ACCESS_ERROR = 24;
	public static final int S0041_JSON_ERROR = 41;
	public static final int S0042_JSON_DECODE_INCALID_CHAR = 42;
	public static final int S0043_JSON_DECODE_NUMBER_ERROR = 43;
	public static final int S0044_JSON_DECODE_UNCLOSE_OBJECT = 44;
	public static final int S0045_JSON_DECODE_UNCLOSE_ARRAY = 45;
	public static final int S0046_JSON_DECODE_UNCLOSE_TOKEN = 46;
	public static final int S0047_JSON_DECODE_EXPECT_CHAR = 47;
	public static final int S0048_JSON_PATH_INVALID_CHAR = 48;
	public static final int S0049_JSON_PATH_UNCLODED_PART = 49;
	public static final int S1001_SQL_ERROR = 1001;
	public static final int S1002_SQL_DRIVER_CLASS_NOT_FOUND = 1002;
	public static final int S1003_SQL_JNDI_ERROR = 1003;
	public static final int S1501_DPX_ERROR = 1501;
	public static final int S1502_DPX_PROEUCER_NULL = 1502;
	public static final int S1503_DPX_CONSUMER_NULL = 1503;
	public static final int S1504_DPX_PROCESS_ERROR = 1504;
	public static final int S1505_DPX_PRODUCER_CLOSE_ERROR = 1505;
	public static final int S1506_DPX_CONSUMER_INTERUPTED = 1506;
	public static final int S9999_CUSTOM_ERROR = 9999;
	/**
	 * Bundle base name that getMessageResourceBundleName returns.
	 */
	public static final String MESSAGE_BUNDLE = "com.velvora.are.AREExceptionMessage";
		
	public AREUtilsException() {
		this(S0001_ARE_ERROR);
	}

	public AREUtilsException(String message) {
		// When StringX.isSpace reports the text as blank, an empty string is passed instead. The
		// call resolves to the (int, Object...) constructor, so the message becomes the single
		// message argument of S9999_CUSTOM_ERROR.
		this(S9999_CUSTOM_ERROR, StringX.isSpace(message) ? "" : message);
	}

	public AREUtilsException(String message, Throwable t) {
		// Uses the same blank-text rule and resolves to the (int, Throwable, Object...)
		// constructor, which keeps t as the cause.
		this(S9999_CUSTOM_ERROR, t, StringX.isSpace(message) ? "" : message);
	}

	public AREUtilsException(int errorNumber) {
		// Java picks this overload over the varargs one for a bare int, so new
		// AREUtilsException(7) carries no message arguments.
		super(ERRCODE, errorNumber);
	}

	public AREUtilsException(int errorNumber, Object... args) {
		// Each element of args is forwarded as a message argument. For example,
		// (S0015_CFG_ATTRIBUTE_MISSING, "name") passes exactly one.
		super(ERRCODE, errorNumber, args);
	}

	public AREUtilsException(int errorNumber, Throwable t) {
		super(ERRCODE, errorNumber, t);
	}

	public AREUtilsException(int errorNumber, Throwable t, Object... args) {
		super(ERRCODE, errorNumber, t, args);
	}

	/**
	 * Supplies MESSAGE_BUNDLE as the bundle name for this class's messages, in line with the class
	 * comment on message internationalization.
	 */
	protected String getMessageResourceBundleName() {
		return MESSAGE_BUNDLE;
	}

	/**
	 * 错误处理类
	 * @throws AREUtilsException ares 相關異常
	 */
	public static void error() throws AREUtilsException{
		// Every error helper throws and never returns normally. They are declared void, so a
		// caller that needs a value afterwards must still add its own return or throw to satisfy
		// the compiler.
		throw new AREUtilsException(S0001_ARE_ERROR);
	}
	/**
	 * 错误处理类
	 * @param message 错误信息
	 * @throws AREUtilsException ares 相關異常
	 */
	public static void error(String message) throws AREUtilsException{
		throw new AREUtilsException(message);
	}
	/**
	 * 错误处理类
	 * @param message 错误信息
	 * @param t 异常对象
	 * @throws AREUtilsException ares 相關異常
	 */
	public static void error(String message, Throwable t) throws AREUtilsException{
		throw new AREUtilsException(message, t);
	}
	/**
	 * 错误处理类
	 * @param errorNumber 错误编号
	 * @throws AREUtilsException ares 相關異常
	 */
	public static void error(int errorNumber) throws AREUtilsException{
		throw new AREUtilsException(errorNumber);
	}
	/**
	 * 错误处理类
	 * @param errorNumber 错误编号
	 * @param args 错误信息
	 * @throws AREUtilsException ares 相關異常
	 */
	public static void error(int errorNumber, Object...args) throws AREUtilsException{
		throw new AREUtilsException(errorNumber,args);
	}
	/**
	 * 错误处理类
	 * @param errorNumber 错误编号
	 * @param t 异常对象
	 * @throws AREUtilsException ares 相關異常
	 */
	public static void error(int errorNumber, Throwable t) throws AREUtilsException{
		// The cause t is kept as the cause of the thrown exception, and no message arguments are
		// passed.
		throw new AREUtilsException(errorNumber,t);
	}
	/**
	 * 错误处理类
	 * @param errorNumber 错误编号
	 * @param t 异常对象
	 * @param args 错误信息
	 * @throws AREUtilsException ares 相關異常
	 */
	public static void error(int errorNumber, Throwable t, Object...args) throws AREUtilsException{
		// Combines a cause with message arguments. This is the only helper that passes both to the
		// parent at once.
		throw new AREUtilsException(errorNumber,t,args);
	}
}
