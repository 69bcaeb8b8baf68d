/*
 * Warning counterpart of the ARE exception: each instance carries an error code built from the
 * AREW prefix and a number, and its message text is resolved from the resource bundle named below.
 */
package com.velvora.are;

import com.velvora.are.lang.StringX;

/**
 * ARE 内部统一警告
 *
 */
public class AREWaning extends A3Exception {
	
	private static final long serialVersionUID = 1L;

	private static String errorCode(int errorNumber){
		return errorCode("AREW",errorNumber);
	}

	public AREWaning() {
		this(AREUtilsException.AREW9999_WARN,"Gerneal Warning!");
	}


	/**
	 * Message-only constructors use the general warning number AREW9999_WARN; a null or blank
	 * message becomes an empty string argument.
	 */
	public AREWaning(String message) {
		this(AREUtilsException.AREW9999_WARN,StringX.isSpace(message)?"":message);
	}
	
	public AREWaning(String message, Throwable cause) {
		this(AREUtilsException.AREW9999_WARN, cause, new Object[]{StringX.isSpace(message)?"":message});
	}

	public AREWaning(int errorNumber) {
		super(errorCode(errorNumber));
	}

	public AREWaning(int errorNumber, Object ... arguments) {
		super(errorCode(errorNumber), arguments);
	}

	public AREWaning(int errorNumber, Throwable cause) {
		super(errorCode(errorNumber), cause);
	}

	public AREWaning(int errorNumber, Throwable cause, Object[] arguments) {
		super(errorCode(errorNumber), cause, arguments);
	}

	@Override
	protected String getMessageResourceBundleName() {
		return "com.velvora.are.AREExceptionMessage";
	}
	
}
