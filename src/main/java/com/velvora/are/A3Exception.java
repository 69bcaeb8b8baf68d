/*
 * Runtime exception base that carries an error code and optional arguments, and turns them into
 * text only when a message is requested, not when it is thrown. getErrorMessage looks the code up
 * as a key in a resource bundle named after the runtime class, read through UTF8Control, and fills
 * in the arguments with MessageFormat. If no text is found, it falls back to the code followed by
 * each argument in braces. getMessage puts the code in front of that text, and the static
 * errorCode builds codes from a four-character prefix plus a zero-padded number, which
 * getErrorNumber parses back.
 */
package com.velvora.are;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public abstract class A3Exception extends RuntimeException{

	private static final long serialVersionUID = 1L;

	private String errorCode = null;
	/**
	 * Integer.MIN_VALUE marks the number as not yet parsed; the first call to getErrorNumber
	 * replaces it and caches the result.
	 */
	private int errorNumber = Integer.MIN_VALUE;
	private Object[] arguments = null;
	
	public A3Exception(String errorCode) {
		this.errorCode = errorCode;
	}

	public A3Exception(String errorCode,Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	/**
	 * The arguments fill the {0}, {1}, ... placeholders of the bundle text, in order.
	 */
	public A3Exception(String errorCode,Object... arguments) {
		this.errorCode = errorCode;
		this.arguments = arguments;
	}

	public A3Exception(String errorCode,Throwable cause,Object... arguments) {
		super(cause);
		this.errorCode = errorCode;
		this.arguments = arguments;
	}

	public String getErrorCode(){
		return errorCode;
	}

	public final Object[] getArguments() {
		return arguments;
	}

	public final void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	/**
	 * 获取系统默认语言的错误信息
	 * 
	 * @return 错误信息
	 * 
	 */
	public String getErrorMessage(){
		return getErrorMessage(Locale.getDefault());
	}

	/**
	 * 获取特定语言的错误信息
	 * 
	 * @param loc
	 * 			语言
	 * @return 错误信息
	 * 
	 */
	public String getErrorMessage(Locale loc){
		String ecode = getErrorCode();
		String mess = null;
		// A null or empty code skips the bundle lookup and is shown as "NULL".
		if(isEmpty(ecode)){
			ecode = "NULL";
		}else{
			try{
				// Any failure here, such as a missing bundle or key, is printed and leaves mess
				// null, so the fallback below is used instead of throwing from inside a message
				// getter.
				ResourceBundle resource = ResourceBundle.getBundle(getMessageResourceBundleName(), loc, new UTF8Control());
				mess = resource.getString(ecode);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		if(isEmpty(mess)){
			// Fallback text: code "AREC0042" with arguments 'x' and 7 gives "AREC0042 : {x}{7}";
			// with no arguments it is just the code.
			StringBuffer sb = new StringBuffer(isEmpty(ecode)?"NULL":ecode);
			if(arguments != null && arguments.length > 0){
				sb.append(" : ");
				for(Object arg:arguments){
					sb.append("{").append(arg).append("}");		//无需国际化
				}
			}
			mess = sb.toString();
		}else if(arguments != null && arguments.length > 0){
			mess = MessageFormat.format(mess, arguments);
		}
		return mess;
	}

	/**
	 * 获取系统默认语言的错误信息（“含错误代码”形式）
	 * 
	 * @return 错误信息
	 * 
	 */
	@Override
	public String getMessage(){
		return getErrorCode() + ": " + getErrorMessage();
	}

	/**
	 * 获取特定语言的错误信息（“含错误代码”形式）
	 * 
	 * @param loc
	 * 			语言
	 * @return 错误信息
	 * 
	 */
	public String getMessage(Locale loc){
		return getErrorCode() + ": " + getErrorMessage(loc);
	}

	/**
	 * 返回错误信息的资源文件名。
	 * 默认实现时，返回的是：本类类名 + "Message"。
	 * 如子类要继承父类的错误信息资源文件，则需覆写本函数
	 * 
	 * @return 错误信息资源文件路径
	 * 
	 */
	protected String getMessageResourceBundleName(){
		// Uses the runtime class, so each subclass reads its own bundle; an ARECoreException, for
		// example, reads com.velvora.are.ARECoreExceptionMessage.
		return getClass().getName() + "Message";
	}

	/**
	 * 返回错误代码的错误号（错误代码最后的数字部分）
	 * 
	 * @return 错误号
	 * 
	 */
	public int getErrorNumber(){
		if(errorNumber == Integer.MIN_VALUE){
			String ec = getErrorCode();
			if(ec == null){
				errorNumber = -1;
			}else{
				// Skips the four-character prefix that errorCode puts first and keeps only the
				// digits. For example, "AREC0022" gives "0022", which parses to 22; a code with no
				// digits after the prefix yields -1.
				String n = ec.substring(4).replaceAll("[^\\d]", "");
				errorNumber = n.length()==0?-1:Integer.parseInt(n);
			}
		}
		return errorNumber;
	}

	/**
	 * 根据提供的错误号产生错误代码
	 * @param errNumber 错误号
	 * @return 错误代码
	 * 
	 */
	public static String errorCode(String prefix,int errNumber){
		String ec = null;
		// Pads the number to at least four digits: 7 becomes "0007", 42 becomes "0042", and 12345
		// stays "12345".
		if(errNumber < 10){
			ec = "000" + String.valueOf(errNumber);
		}else if(errNumber < 100){
			ec = "00" + String.valueOf(errNumber);
		}else if(errNumber < 1000){
			ec = "0" + String.valueOf(errNumber);
		}else{
			ec = String.valueOf(errNumber);
		}
		String pre = null;
		// The prefix is cut or defaulted to at most four characters, so errorCode(null, 5) gives
		// "EROR0005" and errorCode("ABCDEFG", 22) gives "ABCD0022".
		if(isEmpty(prefix)){
			pre = "EROR";
		}else if(prefix.length()>4){
			pre = prefix.substring(0,4);
		}else{
			pre = prefix;
		}
		return pre + ec;
	}

	private static boolean isEmpty(String s){
		return( s==null || s.length()==0 );
	}

	
	/**
	 * Re-decodes every value of a properties bundle that fits in ISO-8859-1. The value's characters are taken as
	 * ISO-8859-1 bytes and those bytes are read as UTF-8, so a UTF-8 file read as Latin-1 displays
	 * correctly.
	 */
	public static class UTF8Control extends ResourceBundle.Control {
		@Override
	    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
	        throws IllegalAccessException, InstantiationException, IOException {

	        ResourceBundle bundle = super.newBundle(baseName, locale, format, loader, reload);

	        // Only properties-based bundles are rewritten; a null result or a class-based bundle
	        // passes through unchanged.
	        if (bundle != null && bundle instanceof PropertyResourceBundle) {
	            bundle = convertEncoding(bundle,"ISO-8859-1");
	        }
	        
	        return bundle;
	    }
	 
	    protected ResourceBundle convertEncoding(final ResourceBundle bdl, final String oldEncoding) {
	    
	        // The stream renders the bundle back into properties text lazily, one key=value line
	        // at a time, so the whole bundle is never held as one string.
	        InputStream is = new InputStream() {
	            Enumeration<String> keys = bdl.getKeys();
	            byte[] buffer = null;
	            int p = 0;
	            @Override public int read() throws IOException {
	            	// When the current line is used up, the next key is encoded; once no keys are
	            	// left, -1 ends the stream.
	            	if(buffer == null || p >= buffer.length){
	            		if(!keys.hasMoreElements())return -1;
	            		String s = keys.nextElement();
	                    String v = bdl.getString(s);
	                    if(v.equals(new String(v.getBytes(oldEncoding),oldEncoding))){
	                    	v = new String(v.getBytes(oldEncoding),"UTF-8");
	                    }
	                    // getBytes here and the InputStreamReader below both use the platform
	                    // default charset, so each line is decoded with the charset it was encoded
	                    // in.
	                    buffer = (escape(s,true) + "=" + escape(v,false) + "\n").getBytes(); 
	               		p = 0;
	            	}
	           		// Masking with 0xFF returns the byte as 0 to 255, so a byte such as 0xFF is
	           		// not mistaken for the -1 end-of-stream value.
	           		return buffer[p++] & 0xFF;
	            }
	        	
	        };
	        
	        ResourceBundle bundle = null;
	        try{
	        	bundle = new PropertyResourceBundle(new InputStreamReader(is));
	        } catch (IOException e) {
				e.printStackTrace();
				// If the text cannot be read back, the unconverted bundle is returned.
				bundle = bdl;
	        }
	        return bundle;
	    }

	    /**
	     * Escapes a key or value for properties text, so that it reads back unchanged.
	     */
	    public static String escape(String s, boolean key) {
	        StringBuilder sb = new StringBuilder();
	        for (int i = 0; i < s.length(); i++) {
	            char c = s.charAt(i);
	            switch (c) {
	                case '\\': sb.append("\\\\"); break;
	                case '\n': sb.append("\\n"); break;
	                case '\r': sb.append("\\r"); break;
	                case '\t': sb.append("\\t"); break;
	                case '\f': sb.append("\\f"); break;
	                // Spaces are escaped everywhere in a key but only at the start of a value,
	                // where the loader would otherwise strip them. For example, key "a b" becomes
	                // "a\ b" and value " x" becomes "\ x".
	                case ' ': if (key || i == 0) sb.append('\\'); sb.append(c); break;
	                // '=' and ':' would end a key, and '#' or '!' at the start of a line would
	                // turn it into a comment; values read them literally, so only keys escape
	                // them.
	                case '=': case ':': case '#': case '!': if (key) sb.append('\\'); sb.append(c); break;
	                default: sb.append(c);
	            }
	        }
	        return sb.toString();
	    }
	}
}
