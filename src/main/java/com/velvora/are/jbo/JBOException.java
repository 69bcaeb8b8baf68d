package com.velvora.are.jbo;

import com.velvora.are.AREException;

/**
 * JBO异常，错误代码为 ARES13xx（对象、管理器、事务）和 ARES14xx（JBO-QL）
 */
public class JBOException extends AREException {
	private static final long serialVersionUID = 1L;

	public JBOException(String message) {
		super(message);
	}

	public JBOException(int errorNumber, Object... arguments) {
		super(errorNumber, arguments);
	}

	public JBOException(int errorNumber, Throwable cause, Object... arguments) {
		super(errorNumber, cause, arguments);
	}

	/**
	 * 抛出使用错误代码及参数构造的JBO异常
	 * @param errorNumber 错误号
	 * @param arguments 参数
	 * @throws JBOException 总是抛出
	 */
	public static void error(int errorNumber, Object... arguments) throws JBOException {
		throw new JBOException(errorNumber, arguments);
	}

	/**
	 * The texts of the ARES codes stand in the ARE bundle, not in one named after this class.
	 */
	@Override
	protected String getMessageResourceBundleName() {
		return AREException.class.getName() + "Message";
	}
}
