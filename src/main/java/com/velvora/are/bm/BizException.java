package com.velvora.are.bm;

import com.velvora.are.A3Exception;

/**
 * 业务请求处理异常
 *
 *
 */
public class BizException extends A3Exception{
	private static final long serialVersionUID = 1L;
	/**
	 * Same ERRCODE as AREUtilsException; the 18xx numbers keep these codes apart from the numbers
	 * used there.
	 */
	private static final String ERRCODE = "ARES";
	/**
	 * 生成错误代码
	 * @param errorNumber 错误编号
	 * @return 返回错误代码
	 */
	private static String errorCode(int errorNumber){
	    // Builds the code from ERRCODE and the number; every constructor uses it.
	    return errorCode(ERRCODE, errorNumber);
	}

	public static final int S1801_BIZ_NO_USER = 1801;
	public static final int S1802_BIZ_NO_PRIVILEGE = 1802;
	public static final int S1811_BIZ_ARGUMENTS_INVALID = 1811;
	public static final int S1812_BIZ_OBJECT_NOT_EXISTS = 1812;
	public static final int S1813_BIZ_OBJECT_ACCESS_ERROR = 1813;
	public static final int S1821_BIZ_RULE = 1821;
	public static final int S1822_BIZ_CONSTRAINT = 1822;
	public static final int S1823_BIZ_LOGIC = 1823;
	public static final int S1824_BIZ_FLOW = 1824;
	/**
	 * Used only by error(Throwable...) to wrap causes that fit no other category.
	 */
	public static final int S1899_BIZ_EXCEPTION_WRAP = 1899;

	/**
	 * 用户未登录
	 * @throws BizException 会话异常
	 */
	public static void noUserError() throws BizException {
		// Each factory always throws. The no-argument forms supply a fixed hint as the message,
		// and the Throwable forms keep the cause.
		throw new BizException(S1801_BIZ_NO_USER, "确认是否登录");
	}
	
	/**
	 * 用户未登录
	 * @param message 异常信息
	 * @throws BizException 会话异常
	 */
	public static void noUserError(String message) throws BizException {
		throw new BizException(S1801_BIZ_NO_USER, message);
	}

	/**
	 * 没有相关的权限
	 * @throws BizException 权限异常
	 */
	public static void noPrivilegeError() throws BizException {
		throw new BizException(S1802_BIZ_NO_PRIVILEGE, "请申请相关权限");
	}

	/**
	 * 没有相关的权限
	 * @param message 异常信息
	 * @throws BizException 权限异常
	 */
	public static void noPrivilegeError(String message) throws BizException {
		throw new BizException(S1802_BIZ_NO_PRIVILEGE, message);
	}
	
	/**
	 * 输入的参数无效
	 * @throws BizException 参数异常
	 */
	public static void argumentError() throws BizException {
		throw new BizException(S1811_BIZ_ARGUMENTS_INVALID, "请检查输入参数");
	}

	/**
	 * 输入的参数无效
	 * @param message 异常信息
	 * @throws BizException 参数异常
	 */
	public static void argumentError(String message) throws BizException {
		throw new BizException(S1811_BIZ_ARGUMENTS_INVALID, message);
	}

	/**
	 * 输入的参数无效
	 * @param exception 异常信息
	 * @param message 异常信息
	 * @throws BizException 参数异常
	 */
	public static void argumentError(Throwable exception, String message) throws BizException {
		throw new BizException(S1811_BIZ_ARGUMENTS_INVALID, exception, message);
	}
	
	/**
	 * 对象不存在
	 * @throws BizException 对象不存在异常
	 */
	public static void objectNotExists() throws BizException {
		throw new BizException(S1812_BIZ_OBJECT_NOT_EXISTS, "请检查业务条件");
	}

	/**
	 * 对象不存在
	 * @param message 异常信息
	 * @throws BizException 对象不存在异常
	 */
	public static void objectNotExists(String message) throws BizException {
		throw new BizException(S1812_BIZ_OBJECT_NOT_EXISTS, message);
	}

	/**
	 * 对象不存在
	 * @param exception 异常信息
	 * @param message 异常信息
	 * @throws BizException 对象不存在异常
	 */
	public static void objectNotExists(Throwable exception, String message) throws BizException {
		throw new BizException(S1812_BIZ_OBJECT_NOT_EXISTS, exception, message);
	}
	
	/**
	 * 对象存取失败
	 * @throws BizException 对象存取异常
	 */
	public static void objectAccessError() throws BizException {
		throw new BizException(S1813_BIZ_OBJECT_ACCESS_ERROR, "请联系ERP管理员处理");
	}

	/**
	 * 对象存取失败
	 * @param message 异常信息
	 * @throws BizException 对象存取异常
	 */
	public static void objectAccessError(String message) throws BizException {
		throw new BizException(S1813_BIZ_OBJECT_ACCESS_ERROR, message);
	}

	/**
	 * 对象存取失败
	 * @param exception 异常信息
	 * @param message 异常信息
	 * @throws BizException 对象存取异常
	 */
	public static void objectAccessError(Throwable exception, String message) throws BizException {
		throw new BizException(S1813_BIZ_OBJECT_ACCESS_ERROR, exception, message);
	}
	
	/**
	 * 业务规则错误
	 * @throws BizException 业务规则错误
	 */
	public static void ruleError() throws BizException {
		throw new BizException(S1821_BIZ_RULE, "请检查业务数据");
	}

	/**
	 * 业务规则错误
	 * @param message 异常信息
	 * @throws BizException 业务规则错误
	 */
	public static void ruleError(String message) throws BizException {
		throw new BizException(S1821_BIZ_RULE, message);
	}

	/**
	 * 业务规则错误
	 * @param exception 异常信息
	 * @param message 异常信息
	 * @throws BizException 业务规则错误
	 */
	public static void ruleError(Throwable exception, String message) throws BizException {
		throw new BizException(S1821_BIZ_RULE, exception, message);
	}
	
	/**
	 * 业务约束错误
	 * @throws BizException 业务约束错误
	 */
	public static void constraintError() throws BizException {
		throw new BizException(S1822_BIZ_CONSTRAINT, "请检查业务数据");
	}

	/**
	 * 业务约束错误
	 * @param message 异常信息
	 * @throws BizException 业务约束错误
	 */
	public static void constraintError(String message) throws BizException {
		throw new BizException(S1822_BIZ_CONSTRAINT, message);
	}

	/**
	 * 业务约束错误
	 * @param exception 异常信息
	 * @param message 异常信息
	 * @throws BizException 业务约束错误
	 */
	public static void constraintError(Throwable exception, String message) throws BizException {
		throw new BizException(S1822_BIZ_CONSTRAINT, exception, message);
	}
	
	/**
	 * 业务逻辑错误
	 * @throws BizException 业务逻辑错误
	 */
	public static void logicError() throws BizException {
		throw new BizException(S1823_BIZ_LOGIC, "请检查业务数据");
	}

	/**
	 * 业务逻辑错误
	 * @param message 异常信息
	 * @throws BizException 业务逻辑错误
	 */
	public static void logicError(String message) throws BizException {
		throw new BizException(S1823_BIZ_LOGIC, message);
	}

	/**
	 * 业务逻辑错误
	 * @param exception 异常信息
	 * @param message 异常信息
	 * @throws BizException 业务逻辑错误
	 */
	public static void logicError(Throwable exception, String message) throws BizException {
		throw new BizException(S1823_BIZ_LOGIC, exception, message);
	}

	/**
	 * 业务流处理错误
	 * @throws BizException 业务流处理错误
	 */
	public static void workflowError() throws BizException {
		throw new BizException(S1824_BIZ_FLOW, "请检查业务条件，或联系ERP管理员");
	}

	/**
	 * 业务流处理错误
	 * @param message 异常信息
	 * @throws BizException 业务流处理错误
	 */
	public static void workflowError(String message) throws BizException {
		throw new BizException(S1824_BIZ_FLOW, message);
	}

	/**
	 * 业务流处理错误
	 * @param exception 异常信息
	 * @param message 异常信息
	 * @throws BizException 业务流处理错误
	 */
	public static void workflowError(Throwable exception, String message) throws BizException {
		throw new BizException(S1824_BIZ_FLOW, exception, message);
	}
	
	/**
	 * 其它未跟踪到的业务异常，用于包装源异常。
	 * @param ex 异常信息
	 * @throws BizException 业务错误
	 */
	public static void error(Throwable ex) throws BizException {
		// The cause's own message is not copied. The default text from the constructor is used,
		// plus the cause's error code when it is an A3Exception.
		throw new BizException(S1899_BIZ_EXCEPTION_WRAP,ex);
	}
	
	/**
	 * 其它未跟踪到的业务异常，用于包装源异常。
	 * @param ex 异常信息
	 * @param message 异常信息
	 * @throws BizException 业务错误
	 */
	public static void error(Throwable ex,String message) throws BizException {
		throw new BizException(S1899_BIZ_EXCEPTION_WRAP,ex,message);
	}
	
	public BizException(int errorNumber){
		// Default text for callers that give only a number.
		this(errorNumber,"可重新尝试或联系ERP管理员");
	}

	public BizException(int errorNumber, String message){
		// The message is wrapped as the only element of the argument array used to format the text
		// for this error code.
		super(errorCode(errorNumber), new Object[]{message});
	}

	public BizException(int errorNumber, Throwable t){
		this(errorNumber,t,"可重新尝试或联系ERP管理员");
	}

	public BizException(int errorNumber, Throwable t, String message){
		// The message becomes the single format argument. When the cause is an A3Exception its
		// error code is appended, so message "bad" with a cause coded C gives "bad(关联错误： C)". A
		// null message is concatenated as the text "null", whereas the two-argument constructor
		// passes null through.
		super(errorCode(errorNumber), t, new Object[]{message + (t instanceof A3Exception ? "(关联错误： " + ((A3Exception)t).getErrorCode() + ")" : "")});
	}
}
