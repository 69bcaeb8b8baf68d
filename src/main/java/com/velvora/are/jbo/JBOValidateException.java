/*
 * Signals a failed validation of a business object, as a numbered JBOException with arguments.
 */
package com.velvora.are.jbo;

/**
 * 业务对象验证异常，错误代码为 ARES1381-1386
 */
public class JBOValidateException extends JBOException {
	private static final long serialVersionUID = 1L;

	public JBOValidateException(int errorNumber, Object... arguments) {
		super(errorNumber, arguments);
	}
}
