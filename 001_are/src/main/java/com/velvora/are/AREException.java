package com.velvora.are;

import com.velvora.are.lang.StringX;

/**
 * ARE 内部统一异常
 *
 */
public class AREException extends A3Exception {
	
	private static final long serialVersionUID = 1L;
	
	//<--ARE使用信息
	/**
	 * Welcome !
	 * 
	 */
	public static final int AREI0001_WELCOME=1;
	/**
	 * Copyright information
	 * 
	 */
	public static final int AREI0002_COPYRIGHT=2;
	/**
	 * Java does not match.
	 * 
	 */
	public static final int AREI0003_JAVA_MISSMATCH=3;
	/**
	 * Initialize ARE
	 * 
	 */
	public static final int AREI0004_INITIALIZE_BEGIN=4;
	/**
	 * Initialize complete
	 * 
	 */
	public static final int AREI0005_INITIALIZE_COMPLETE=5;
	/**
	 * Load java system property
	 * 
	 */
	public static final int AREI0006_LOAD_SYSTEM_PROPERTIES_BEGIN=6;
	/**
	 * Load java system property complete
	 * 
	 */
	public static final int AREI0007_LOAD_SYSTEM_PROPERTIES_COMPLETE=7;
	/**
	 * Register service
	 * 
	 */
	public static final int AREI0008_REGISTER_SERVICE_BEGIN=8;
	/**
	 * Register services complete
	 * 
	 */
	public static final int AREI0009_REGISTER_SERVICE_COMPLETE=9;
	/**
	 * @D{0} started
	 * 
	 */
	public static final int AREI0010_REGISTER_SERVICE_X=10;
	/**
	 * Start background service
	 * 
	 */
	public static final int AREI0011_START_STARTUP_SERVICES=11;
	/**
	 * @service name: {0} inited. 
	 * 
	 */
	public static final int AREI0012_SERVICE_X_INITIALIZED=12;
	/**
	 * Startup service startup completed
	 * 
	 */
	public static final int AREI0013_START_STARTUP_SERVICES_COMPLETE=13;
	/**
	 * Init configuation source
	 * 
	 */
	public static final int AREI0014_INITIALIZE_CONFIGUATION_SOURCE=14;
	/**
	 * Initialize ACL
	 * 
	 */
	public static final int AREI0015_INITIALIZE_ACL_BEGIN =15;
	/**
	 * Initialize ACL complete.
	 * 
	 */
	public static final int AREI0016_INITIALIZE_ACL_COMPLETE =16;
	
	//<--ARE清理信息
	/**
	 * Shutdown ARE
	 * 
	 */
	public static final int AREI1004_SHUTDOWN_BEGIN=1004;
	/**
	 * Shutdown ARE complete
	 * 
	 */
	public static final int AREI1005_SHUTDOWN_COMPLETE=1005;
	/**
	 * Clear java system property
	 * 
	 */
	public static final int AREI1006_CLEAR_SYSTEM_PROPERTIES_BEGIN=1006;
	/**
	 * Clear java system property complete
	 * 
	 */
	public static final int AREI1007_CLEAR_SYSTEM_PROPERTIES_COMPLETE=1007;
	/**
	 * Shutdown services
	 * 
	 */
	public static final int AREI1008_SHUTDOWN_SERVICE_BEGIN=1008;
	/**
	 * Shutdown services complete
	 * 
	 */
	public static final int AREI1009_SHUTDOWN_SERVICE_COMPLETE=1009;
	/**
	 * @service name: {0} Shutdown
	 * 
	 */
	public static final int AREI1010_SHUTDOWN_SERVICE_X=1010;
	
	/**
	 * Clear ACL
	 * 
	 */
	public static final int AREI1015_CLEAR_ACL_BEGIN =1015;
	
	/**
	 * Clear ACL complete
	 * 
	 */
	public static final int AREI1016_CLEAR_ACL_COMPLETE =1016;
	
	//<--ARE警告信息
	/**
	 * ARE Initialize complete,but has {0} errors.
	 * 
	 */
	public static final int AREW0001_ARE_INITIALIZE_FAILED=1;
	/**
	 * Duplicate call ARE initialize, will ignore.
	 * 
	 */
	public static final int AREW0002_DUPLICATE_INIT_ARE=2;
	/**
	 * No system properties settings,will ignore.
	 * 
	 */
	public static final int AREW0003_NO_SYSTEM_PROPERTIES_DEFINED=3;
	/**
	 * Ingore null or empty service name.
	 * 
	 */
	public static final int AREW0004_IGNORE_NULL_ID_SERVICE=4;
	/**
	 * The service {0} is disabled, will lost all new requests.
	 * 
	 */
	public static final int AREW0005_IGNORE_DISABLED_SERVICE_X=5;
	/**
	 * Create service failed, but will continue others.
	 * 
	 */
	public static final int AREW0006_IGNORE_NULL_CLASS_SERVICE_X=6;
	/**
	 * Set service property {0}.{1} failed.
	 * 
	 */
	public static final int AREW0007_SET_PROPERTY_ERROR_X=7;
	/**
	 * The query result <code>{0}</code> is too large, maximize {1} rows will be returned, the actual number of records is {2} rows
	 * 
	 */
	public static final int AREW0008_JBO_QUERY_RESULT_TOO_LARGE_N_Q = 8;
	/**
	 * Method "{0}" does not implemented
	 * 
	 */
	public static final int AREW0009_METHOD_NOT_IMPLEMENT_M = 9;
	
	
	/**
	 * Gerneal warninig
	 * 
	 */
	public static final int AREW9999_WARN=9999;

	//<--ARE统一错误码
	/**
	 * Unknown error
	 * 
	 */
	public static final int S0001_ARE_ERROR=1;
	/**
	 * Invalid ARE running mode.
	 * 
	 */
	public static final int S0002_ARE_INVALID_RUN_MODE=2;
	/**
	 * Loading ARE initialize properties error.
	 * 
	 */
	public static final int S0003_ARE_LOAD_PROPERTIES_ERROR = 3;
	/**
	 * Loading ARE service <code>{0}</code> error.
	 * 
	 */
	public static final int S0004_ARE_LOAD_SERVICE_ERROR = 4;
	/**
	 * ARE iniaialize service <code>{0}</code> failed.
	 * 
	 */
	public static final int S0005_ARE_INIT_SERVICE_FAILED = 5;
	
	/**
	 * The configuration source does not exists when initialization.
	 * 
	 */
	public static final int S0006_CFG_SOURCE_NOT_EXISTS = 6;
	/**
	 * The configuration source load error.
	 * 
	 */
	public static final int S0007_CFG_LOAD_ERROR = 7;
	/**
	 * The configuration source parse error.
	 * 
	 */
	public static final int S0008_CFG_PARSE_ERROR = 8;
	/**
	 * The configuration target does not exists.
	 * 
	 */
	public static final int S0009_CFG_TARGET_NOT_EXISTS = 9;
	/**
	 * The configuration target can not write.
	 * 
	 */
	public static final int S0010_CFG_SAVE_ERROR = 10;
	
	/**
	 * A neccrssary method or function argument <code>{0}</code> is NULL.
	 * 
	 * 
	 */
	public static final int S0011_ARE_ARGUMENT_IS_NULL = 11;
	
	/**
	 * A neccrssary method or function argument <code>{0}</code> is EMPTY.
	 * 
	 * 
	 */
	public static final int S0012_ARE_ARGUMENT_IS_EMPTY = 12;
	/**
	 * A neccrssary method or function argument <code>{0}</code> is SPACE.
	 * 
	 * 
	 */
	public static final int S0013_ARE_ARGUMENT_IS_SPACE = 13;
	
	/**
	 * <--Misssing 配置文件节点 <code>{0}</code>
	 * 
	 * 
	 */
	public static final int S0014_CFG_NODE_MISSING = 14;
	
	
	/**
	 * <--Misssing 配置文件节点属性 <code>{0}\@{1}</code>
	 * 
	 * 
	 */
	public static final int S0015_CFG_ATTRIBUTE_MISSING = 15;
	
	/**
	 * <--Misssing 配置文件节点内容 <code>{0}.{1}</code>
	 * 
	 * 
	 */
	public static final int S0016_CFG_PROPERTY_MISSING = 16;
	/**
	 * The context is null or context not implement {1} when call method {0}
	 * 
	 */
	public static final int S0017_CTX_NOT_INIT = 17;

	/**
	 * The class of JBO/Object is undefine
	 * 
	 */
	public static final int S0021_OBJ_CLASS_UNDEFINE = 21;
	
	/**
	 * The class of JBO/Object is not found <code>{0}</code>
	 * 
	 */
	public static final int S0022_OBJ_CLASS_NOT_FOUND = 22;
	
	/**
	 * The JBO Object initialize error <code>{0}</code>
	 * 
	 */
	public static final int S0023_OB_OBJECT_INITIALIZE_ERROR = 23;
	/**
	 * The JBO Object access error <code>{0}</code>
	 * 
	 */
	public static final int S0024_OBJ_OBJECT_ACCESS_ERROR = 24;
	
	/**
	 * Json parsing error 
	 * 
	 */
	public static final int S0041_JSON_ERROR = 41;
	/**
	 * Json parsing error, invalid char '{0}'
	 * 
	 */
	public static final int S0042_JSON_DECODE_INCALID_CHAR = 42;
	/**
	 * Json parsing error, invalid Json format, has invallid number '{0}'
	 * 
	 */
	public static final int S0043_JSON_DECODE_NUMBER_ERROR = 43;
	/**
	 * Json parsing error, invalid Json format, declared Json Object , but missing '{'
	 * 
	 */
	public static final int S0044_JSON_DECODE_UNCLOSE_OBJECT = 44;
	/**
	 * Json parsing error, invalid Json format, declared Json Array , but missing '['
	 * 
	 */
	public static final int S0045_JSON_DECODE_UNCLOSE_ARRAY = 45;
	/**
	 * Json parsing error, invalid Json format, declared Json Token , but missing '"'
	 * 
	 */
	public static final int S0046_JSON_DECODE_UNCLOSE_TOKEN = 46;
	/**
	 * Json parsing error, invalid Json format, lost expected character  '{1}' but got '{0}'
	 * 
	 */
	public static final int S0047_JSON_DECODE_EXPECT_CHAR = 47;
	/**
	 * invalid char <code>{0}</code> in JSON Path
	 * 
	 */
	public static final int S0048_JSON_PATH_INVALID_CHAR = 48;
	/**
	 * JSON Path has an uncloded part <code>{0}</code>
	 * 
	 */
	public static final int S0049_JSON_PATH_UNCLODED_PART = 49;
	
	/**
	 * SQL执行失败
	 * 
	 */
	public static final int S1001_SQL_ERROR = 1001;
	/**
	 * The JDBC driver class not found: <code>{0}</code>
	 * 
	 */
	public static final int S1002_SQL_DRIVER_CLASS_NOT_FOUND = 1002;
	/**
	 * Opening JDBC DataSource for JB0 Object error: {0}
	 * 
	 */
	public static final int S1003_SQL_JNDI_ERROR = 1003;
	
	/**
	 * Producer Exception
	 * 
	 */
	public static final int S1501_DPX_ERROR = 1501;
	
	/**
	 * Producer can not be NULL
	 * 
	 */
	public static final int S1502_DPX_PROEUCER_NULL = 1502;
	
	/**
	 * Consumer can not be NULL
	 * 
	 */
	public static final int S1503_DPX_CONSUMER_NULL = 1503;
	
	/**
	 * Process error
	 * 
	 */
	public static final int S1504_DPX_PROCESS_ERROR = 1504;
	
	/**
	 * Producer close exception
	 * 
	 */
	public static final int S1505_DPX_PRODUCER_CLOSE_ERROR = 1505;
	
	/**
	 * Consumer thread interupted exception
	 * 
	 */
	public static final int S1506_DPX_CONSUMER_INTERUPTED = 1506;
	
	/**
	 * 自定义异常
	 * 
	 */
	public static final int S9999_CUSTOM_ERROR = 9999;

	/**
	 * Every code built by this class uses the "ARES" family. The AREI and AREW constants share one
	 * number space with the S codes (AREW0001 and S0001 are both 1), so the number alone does not
	 * tell them apart. AREWaning builds its codes under "AREW" instead.
	 */
	private static String errorCode(int errorNumber){
		return errorCode("ARES",errorNumber);
	}

	/**
	 * 资源信息文档
	 * 
	 */
	public static final String MESSAGE_BUNDLE = "com.velvora.are.resource.AREExceptionMessage";
	
	/**
	 * With no arguments the code is S0001, the unknown-error entry.
	 */
	public AREException() {
		this(S0001_ARE_ERROR);
	}

	/**
	 * Free text is carried as the single argument of S9999_CUSTOM_ERROR, so the bundle entry for
	 * that code decides how it is shown. Text that StringX.isSpace treats as blank is passed as an
	 * empty string, and the code stays S9999 rather than falling back to S0001.
	 */
	public AREException(String message) {
		this(S9999_CUSTOM_ERROR,StringX.isSpace(message)?"":message);
	}
	
	/**
	 * This resolves to the (int, Throwable, Object...) constructor. The cause is kept as the
	 * cause, and only the message becomes a format argument.
	 */
	public AREException(String message, Throwable cause) {
		this(S9999_CUSTOM_ERROR, cause, StringX.isSpace(message)?"":message);
	}

	public AREException(int errorNumber) {
		super(errorCode(errorNumber));
	}

	/**
	 * Overload rule: a single Throwable after the number binds to the (int, Throwable)
	 * constructor, not this one. That Throwable becomes the cause rather than a format argument.
	 */
	public AREException(int errorNumber, Object ... arguments) {
		super(errorCode(errorNumber), arguments);
	}

	public AREException(int errorNumber, Throwable cause) {
		super(errorCode(errorNumber), cause);
	}

	/**
	 * Arguments fill the placeholders of the bundle message in order, so {0} takes the first
	 * argument.
	 */
	public AREException(int errorNumber, Throwable cause, Object ... arguments) {
		super(errorCode(errorNumber), cause, arguments);
	}

	/**
	 * Messages for every code here are read from MESSAGE_BUNDLE. AREWaning names the same bundle
	 * as a literal, so renaming it means changing both.
	 */
	@Override
	protected String getMessageResourceBundleName() {
		return MESSAGE_BUNDLE;
	}
	
	/**
	 * 引发一个未定义的 ARE 异常
	 * 
	 * @throws AREException ARE 异常
	 */
	public static void error() throws AREException {
		// Each error helper always throws, so code after a call never runs. The compiler cannot
		// see this, so callers may still need a return or throw after the call.
		AREException e=new AREException();
		throw e;
	}

	/**
	 * 使用指定信息文本引发一个未定义的 ARE 异常
	 * 
	 * @param message 信息文本
	 * @throws AREException ARE 异常
	 */
	public static void error(String message) throws AREException {
		AREException e=new AREException(message);
		throw e;
	}

	/**
	 * 使用指定信息文本和一个异常引发一个未定义的 ARE 异常
	 * 
	 * @param message 信息文本
	 * @param cause 异常
	 * @throws AREException ARE 异常
	 */
	public static void error(String message, Throwable cause) throws AREException {
		AREException e=new AREException(message,cause);
		throw e;
	}

	/**
	 * 使用指定错误代码引发一个 ARE 异常
	 * 
	 * @param errorNumber 错误代码
	 * @throws AREException ARE 异常
	 */
	public static void error(int errorNumber) throws AREException {
		AREException e=new AREException(errorNumber);
		throw e;
	}

	/**
	 * 使用指定错误代码和参数引发一个 ARE 异常
	 * 
	 * @param errorNumber 错误代码
	 * @param arguments 参数
	 * @throws AREException ARE 异常
	 */
	public static void error(int errorNumber, Object ... arguments) throws AREException {
		AREException e=new AREException(errorNumber,arguments);
		throw e;
	}

	/**
	 * 使用指定错误代码和一个异常引发一个 ARE 异常 
	 * 
	 * @param errorNumber 错误代码
	 * @param cause 异常
	 * @throws AREException ARE 异常
	 */
	public static void error(int errorNumber, Throwable cause) throws AREException {
		AREException e=new AREException(errorNumber,cause);
		throw e;
	}
	
	/**
	 * 使用指定错误代码、异常和参数引发一个 ARE 异常 
	 * 
	 * @param errorNumber 错误代码
	 * @param cause 异常
	 * @param arguments 参数
	 * @throws AREException ARE 异常
	 */
	public static void error(int errorNumber, Throwable cause, Object ... arguments) throws AREException {
		AREException e=new AREException(errorNumber,cause,arguments);
		throw e;
	}
}
