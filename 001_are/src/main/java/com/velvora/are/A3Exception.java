/*
 * Base checked exception that carries an error code and optional arguments and turns them into a
 * localized message from a resource bundle named after the concrete subclass. getMessage joins the
 * code with that resolved text. If the lookup yields nothing, the code and arguments are rendered
 * literally instead. The static errorCode helper builds codes from a four-character prefix and a
 * zero-padded number.
 */
package com.velvora.are;

import com.velvora.are.lang.StringX;
import com.velvora.are.resource.UTF8Control;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * 业务和系统异常的基类。
 * </p>
 * <p>
 * 对于系统异常，一般不处理，应该向上层传递，由最顶层的异常处理组件统一处理。
 * </p>
 * <p>
 * 对于业务异常，一般需要对用户提示具体的信息，或者交由业务流程进行处理。
 * </p>
 */
public abstract class A3Exception extends Exception
{

	private static final long serialVersionUID = 1L;
	private String errorCode;
	private Object[] arguments;

	public A3Exception(String errorCode)
	{
		this.errorCode = errorCode;
	}

	public A3Exception(String errorCode, Throwable cause)
	{
		super(cause);
		this.errorCode = errorCode;
	}

	public A3Exception(String errorCode, Object... arguments)
	{
		this.errorCode = errorCode;
		this.arguments = arguments;
	}

	public A3Exception(String errorCode, Throwable cause, Object... arguments)
	{
		super(cause);
		this.errorCode = errorCode;
		this.arguments = arguments;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public final Object[] getArguments()
	{
		return arguments;
	}

	public final void setArguments(Object... arguments)
	{
		this.arguments = arguments;
	}

	public String getErrorMessage()
	{
		return getErrorMessage(Locale.getDefault());
	}

	/**
	 * An empty code becomes "NULL" and skips the bundle lookup. Otherwise the bundle is loaded
	 * through UTF8Control, and any lookup failure is logged at debug level and swallowed, leaving
	 * mess null.
	 */
	public String getErrorMessage(Locale loc)
	{
		String ecode = getErrorCode();
		String mess = null;
		if (StringX.isEmpty(ecode))
		{
			ecode = "NULL";
		}
		else
		{
			try
			{
				ResourceBundle resource = ResourceBundle.getBundle(getMessageResourceBundleName(), loc,
						new UTF8Control());
				mess = resource.getString(ecode);
			}
			catch (Exception ex)
			{
				ARE.getLog(getClass()).debug(
						"Get message [" + ecode + "] from resoure Bundle [" + getMessageResourceBundleName()
								+ "] error!", ex);
			}
		}
		if (StringX.isEmpty(mess))
		{
			// Literal fallback: code "E001" with arguments {5, "x"} gives "E001 : {5}{x}".
			StringBuffer sb = new StringBuffer(StringX.isEmpty(ecode) ? "NULL" : ecode);
			if (arguments != null && arguments.length > 0)
			{
				sb.append(" : ");
				for (Object arg : arguments)
				{
					sb.append("{").append(arg).append("}");
				}
			}
			mess = sb.toString();
		}
		else if (arguments != null && arguments.length > 0)
		{
			// The bundle text is used as a MessageFormat pattern, so its placeholders and quoting
			// follow MessageFormat rules.
			mess = MessageFormat.format(mess, arguments);
		}

		return mess;
	}

	@Override
	public String getMessage()
	{
		return getErrorCode() + ": " + getErrorMessage();
	}

	public String getMessage(Locale loc)
	{
		return getErrorCode() + ": " + getErrorMessage(loc);
	}

	protected String getMessageResourceBundleName()
	{
		// For com.velvora.are.FooException the default bundle base name is
		// com.velvora.are.FooExceptionMessage, and subclasses may override it.
		return this.getClass().getName() + "Message";
	}

	public static String errorCode(String prefix, int errNumber)
	{
		// For example, errorCode("ABCDE", 7) gives "ABCD0007", and an empty prefix gives
		// "EROR0007". Numbers of 1000 or more are not padded, so 12345 adds five digits.
		String ec = null;
		if (errNumber < 10)
			ec = "000" + String.valueOf(errNumber);
		else if (errNumber < 100)
			ec = "00" + String.valueOf(errNumber);
		else if (errNumber < 1000) ec = "0" + String.valueOf(errNumber);
		else ec = String.valueOf(errNumber);
		String pre = null;
		if (StringX.isEmpty(prefix)) pre = "EROR";
		else if (prefix.length() > 4) pre = prefix.substring(0, 4);
		else pre = prefix;
		return pre + ec;
	}

}
