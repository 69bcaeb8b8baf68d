package com.velvora.are.log;

import java.text.DecimalFormat;

public class ErrorRecord {

	/**
	 * 一般性错误，错误信息即为异常出错信息
	 */
	public static final int  ENO_GENERAL_ERROR = 1;
	
	/**
	 * 错误编号的格式
	 */
	private static DecimalFormat df = new DecimalFormat("E0000");
	
	/**
	 * 错误编号
	 */
	private int errorNo  = ENO_GENERAL_ERROR;
	
	/**
	 * 错误记录内容
	 */
    private Object errorMessage = "Gernal Error!";

	/**
	 * 默认构造函数
	 */
	public ErrorRecord() {
	}

	/**
	 * 构造函数
	 * 
	 * @param errorNo
	 * 	错误编号
	 * @param aErrorMessage
	 * 	错误记录内容
	 */
	public ErrorRecord(int errorNo, Object aErrorMessage) {
		this.errorNo = errorNo;
		this.errorMessage = aErrorMessage;
	}

	/**
	 * 构造函数
	 * 
	 * @param errorNo
	 * 	错误编号
	 */
	public ErrorRecord(int errorNo) {
		this.errorNo = errorNo;
	}

	/**
	 * 构造函数
	 * 
	 * @param aErrorMessage
	 * 	错误记录内容
	 */
	public ErrorRecord(Object aErrorMessage) {
		this.errorMessage = aErrorMessage;
	}

	/**
	 * 获取字符串表达
	 * 
	 * @return 错误信息的字符串表达
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		synchronized (df) {
			buf.append(df.format(errorNo));
		}
		buf.append(": ");
		buf.append(errorMessage);

		return buf.toString();
	}

	/**
	 * 获取错误记录内容
	 * 
	 * @return 错误记录内容
	 */
	public Object getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 获取错误编号
	 * 
	 * @return 错误编号
	 */
	public int getErrorNo() {
		return errorNo;
	}

	/**
	 * 设置错误记录内容
	 * 
	 * @param aErrorMessage
	 *            待设置的错误记录内容
	 */
	public void setErrorMessage(Object aErrorMessage) {
		this.errorMessage = aErrorMessage;
	}

	/**
	 * 设置错误编号
	 * 
	 * @param anErrorNo
	 *            待设置的错误编号
	 */
	public void setErrorNo(int anErrorNo) {
		this.errorNo = anErrorNo;
	}
}
