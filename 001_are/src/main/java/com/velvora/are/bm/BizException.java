package com.velvora.are.bm;

import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOValidateException;

/**
 * 业务异常，并携带必要信息给用户
 *
 */
public class BizException extends A3Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 无可用用户，应该登陆
	 * 
	 */
	public static final int S1801_BIZ_NO_USER = 1801;

	/**
	 * 权限不足，应该申请权限
	 * 
	 */
	public static final int S1802_BIZ_NO_PRIVILEGE = 1802;

	/**
	 * 请求参数错误
	 * 
	 */
	public static final int S1811_BIZ_ARGUMENTS_INVALID = 1811;

	/**
	 * 请求的对象不存在
	 * 
	 */
	public static final int S1812_BIZ_OBJECT_NOT_EXISTS = 1812;

	/**
	 * 请求的对象访问异常
	 * 
	 */
	public static final int S1813_BIZ_OBJECT_ACCESS_ERROR = 1813;

	/**
	 * 规则异常（更改或校验规则）
	 * 
	 */
	public static final int S1821_BIZ_RULE = 1821;

	/**
	 * 约束（唯一性）异常
	 * 
	 */
	public static final int S1822_BIZ_CONSTRAINT = 1822;

	/**
	 * 业务逻辑异常
	 * 
	 */
	public static final int S1823_BIZ_LOGIC = 1823;

	/**
	 * 业务流程异常
	 * 
	 */
	public static final int S1824_BIZ_FLOW = 1824;

	/**
	 * 包装过的其他异常
	 * 
	 */
	public static final int S1899_BIZ_EXCEPTION_WRAP = 1899;
	
	/**
	 * All business codes are built under the "ERPS" family.
	 */
	private static String errorCode(int errorNumber){
		return errorCode("ERPS",errorNumber);
	}
	
	/**
	 * 无可用用户异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void noUserError() throws BizException {
		// Each no-argument helper supplies a fixed hint as the message. The message overloads pass
		// the caller's text unchanged.
		throw new BizException(S1801_BIZ_NO_USER, "确认是否登录");
	}

	/**
	 * 无可用用户异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void noUserError(String message) throws BizException {
		throw new BizException(S1801_BIZ_NO_USER, message);
	}

	/**
	 * 权限不足异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void noPrivilegeError() throws BizException {
		throw new BizException(S1802_BIZ_NO_PRIVILEGE, "请申请相关权限");
	}

	/**
	 * 权限不足异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void noPrivilegeError(String message) throws BizException {
		throw new BizException(S1802_BIZ_NO_PRIVILEGE, message);
	}

	/**
	 * 输入参数错误异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void argumentError() throws BizException {
		throw new BizException(S1811_BIZ_ARGUMENTS_INVALID, "请检查输入参数");
	}

	/**
	 * 输入参数错误异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常 
	 */
	public static void argumentError(String message) throws BizException {
		throw new BizException(S1811_BIZ_ARGUMENTS_INVALID, message);
	}

	/**
	 * 输入参数错误异常
	 * 
	 * @param exception 关联异常
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void argumentError(Throwable exception, String message) throws BizException {
		throw new BizException(S1811_BIZ_ARGUMENTS_INVALID, exception, message);
	}

	/**
	 * 请求对象不存在异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void objectNotExists() throws BizException {
		throw new BizException(S1812_BIZ_OBJECT_NOT_EXISTS, "请检查业务条件");
	}

	/**
	 * 请求对象不存在异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常 
	 */
	public static void objectNotExists(String message) throws BizException {
		throw new BizException(S1812_BIZ_OBJECT_NOT_EXISTS, message);
	}

	/**
	 * 请求对象不存在异常
	 * 
	 * @param exception 关联异常
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void objectNotExists(Throwable exception, String message) throws BizException {
		throw new BizException(S1812_BIZ_OBJECT_NOT_EXISTS, exception, message);
	}

	/**
	 * 请求对象访问异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void objectAccessError() throws BizException {
		throw new BizException(S1813_BIZ_OBJECT_ACCESS_ERROR, "请联系ERP管理员处理");
	}

	/**
	 * 请求对象访问异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常 
	 */
	public static void objectAccessError(String message) throws BizException {
		throw new BizException(S1813_BIZ_OBJECT_ACCESS_ERROR, message);
	}

	/**
	 * 请求对象访问异常
	 * 
	 * @param exception 关联异常
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void objectAccessError(Throwable exception, String message) throws BizException {
		throw new BizException(S1813_BIZ_OBJECT_ACCESS_ERROR, exception, message);
	}

	/**
	 * 规则异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void ruleError() throws BizException {
		throw new BizException(S1821_BIZ_RULE, "请检查业务数据");
	}

	/**
	 * 规则异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常 
	 */
	public static void ruleError(String message) throws BizException {
		throw new BizException(S1821_BIZ_RULE, message);
	}

	/**
	 * 规则异常
	 * 
	 * @param exception 关联异常
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void ruleError(Throwable exception, String message) throws BizException {
		throw new BizException(S1821_BIZ_RULE, exception, message);
	}

	/**
	 * 约束异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void constraintError() throws BizException {
		throw new BizException(S1822_BIZ_CONSTRAINT, "请检查业务数据");
	}

	/**
	 * 约束异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常 
	 */
	public static void constraintError(String message) throws BizException {
		throw new BizException(S1822_BIZ_CONSTRAINT, message);
	}

	/**
	 * 约束异常
	 * 
	 * @param exception 关联异常
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void constraintError(Throwable exception, String message) throws BizException {
		throw new BizException(S1822_BIZ_CONSTRAINT, exception, message);
	}

	/**
	 * 逻辑异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void logicError() throws BizException {
		throw new BizException(S1823_BIZ_LOGIC, "请检查业务数据");
	}

	/**
	 * 逻辑异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常 
	 */
	public static void logicError(String message) throws BizException {
		throw new BizException(S1823_BIZ_LOGIC, message);
	}

	/**
	 * 逻辑异常
	 * 
	 * @param exception 关联异常
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void logicError(Throwable exception, String message) throws BizException {
		throw new BizException(S1823_BIZ_LOGIC, exception, message);
	}

	/**
	 * 工作流异常
	 * 
	 * @throws BizException 业务异常
	 */
	public static void workflowError() throws BizException {
		throw new BizException(S1824_BIZ_FLOW,"请检查业务条件，或联系ERP管理员");
	}

	/**
	 * 工作流异常
	 * 
	 * @param message 信息文本
	 * @throws BizException 业务异常 
	 */
	public static void workflowError(String message) throws BizException {
		throw new BizException(S1824_BIZ_FLOW, message);
	}

	/**
	 * 工作流异常
	 * 
	 * @param exception 关联异常
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void workflowError(Throwable exception, String message) throws BizException {
		throw new BizException(S1824_BIZ_FLOW, exception, message);
	}

	/**
	 * JBO对象操作异常
	 * 
	 * @param e JBO异常
	 * @throws BizException 业务异常
	 */
	public static void jboError(JBOException e) throws BizException {
		// A null exception is reported as an object access error. That call throws, so the null is
		// never dereferenced below.
		if(e==null) {
			objectAccessError();
		}
		if(e instanceof JBOValidateException){
			// Only validation exceptions are mapped by number: 1381 is a constraint error, 1382 is
			// not found, and 1383 to 1386 are argument errors. Example: a code "V1382" gives the
			// slice "1382". Each mapped call throws, so at most one branch runs. A non-numeric
			// slice makes parseInt throw NumberFormatException instead of a BizException.
			String ec=e.getErrorCode();
			// 错误码第2到5位为错误编号
			int en= Integer.parseInt(ec.substring(1,5));;
			if(en == 1381){
				constraintError(e,e.getMessage());
			}
			if(en == 1382){
				objectNotExists(e,e.getMessage());
			}
			
			if(en == 1383 ||
					en == 1384 ||
					en == 1385 ||
					en == 1386){
				argumentError(e,e.getMessage());
			}	
		}
		
		// Everything else, including validation codes outside 1381 to 1386, is reported as a flow
		// error (S1824).
		throw new BizException(S1824_BIZ_FLOW, e, e.getMessage());
		
	}

	/**
	 * 异常错误包装
	 * @param ex 异常
	 * @throws BizException BIZ异常
	 */
	public static void error(Throwable ex) throws BizException{
		// JBO exceptions map to object access and all others to the wrap code. Both use the
		// default retry message.
		if(ex instanceof JBOException){
			throw new BizException(S1813_BIZ_OBJECT_ACCESS_ERROR,ex);
		}else{
			throw new BizException(S1899_BIZ_EXCEPTION_WRAP,ex);
		}
	}
	
	/**
	 * 使用指定信息文本和一个异常引发一个包装业务异常
	 * 
	 * @param ex 异常
	 * @param message 信息文本
	 * @throws BizException 业务异常
	 */
	public static void error(Throwable ex, String message) throws BizException {
		// Unlike error(Throwable), this always uses S1899, even for a JBOException.
		BizException e=new BizException(S1899_BIZ_EXCEPTION_WRAP,ex,message);
		throw e;
	}

	public BizException(int errorNumber) {
		this(errorNumber,"可重新尝试或联系ERP管理员");
	}

	public BizException(int errorNumber, String message) {
		super(errorCode(errorNumber), message);
	}

	public BizException(int errorNumber, Throwable cause) {
		// The cause is kept. If it is an A3Exception, its code is appended to the default message.
		this(errorNumber,cause,"可重新尝试或联系ERP管理员");
	}

	public BizException(int errorNumber, Throwable cause, String message) {
		// The message becomes the single format argument. When the cause is an A3Exception, its
		// code is appended: message "请检查业务数据" with a cause coded C gives "请检查业务数据(关联错误： C)". A
		// null message appears as the text "null".
		super(errorCode(errorNumber), cause, new Object[]{message + ((cause instanceof A3Exception)?"(关联错误： "+((A3Exception)cause).getErrorCode()+")":"")});
	}
}
