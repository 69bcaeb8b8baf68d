package com.velvora.are;

import com.velvora.are.lang.DateX;
import com.velvora.are.lang.StringX;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * ARE INIT 信息<br>
 * 0001 - 1000 配置服务启动与初始化所需的信息 <br>
 * 1001 - 2000 关闭ARE
 * 
 *
 */
public class AREInitMessage {

	/**
	 * Not final: getMessage reads it on every call, so assigning a new value changes which bundle
	 * later messages come from.
	 */
	public static String MESSAGE_BUNDLE = "com.velvora.are.AREInitMessage";
	
	public final static int AREI0001_WELCOME = 1;
	public final static int AREI0002_COPYRIGHT = 2;
	public final static int AREI0003_JAVA_MISSMATCH = 3;
	public final static int AREI0004_INITIALIZE_BEGIN = 4;
	public final static int AREI0005_INITIALIZE_COMPLETE = 5;
	public final static int AREI0006_LOAD_SYSTEM_PROPERTIES_BEGIN = 6;
	public final static int AREI0007_LOAD_SYSTEM_PROPERTIES_COMPLETE = 7;
	public final static int AREI0008_REGISTER_SERVICE_BEGIN = 8;
	public final static int AREI0009_REGISTER_SERVICE_COMPLETE = 9;
	public final static int AREI0010_REGISTER_SERVICE_X = 10;
	public final static int AREI0011_START_STARTUP_SERVICES = 11;
	public final static int AREI0012_SERVICE_X_INITIALIZED = 12;
	public final static int AREI0013_START_STARTUP_SERVICES_COMPLETE = 13;
	public final static int AREI0014_INITIALIZE_CONFIGUATION_SOURCE = 14;
	public final static int AREI0015_INITIALIZE_ACL_BEGIN = 15;
	public final static int AREI0016_INITIALIZE_ACL_COMPLETE = 16;
	
	public final static int AREI1004_SHUTDOWN_BEGIN = 1004;
	public final static int AREI1005_SHUTDOWN_COMPLETE = 1005;
	public final static int AREI1006_CLEAR_SYSTEM_PROPERTIES_BEGIN = 1006;
	public final static int AREI1007_CLEAR_SYSTEM_PROPERTIES_COMPLETE = 1007;
	public final static int AREI1008_SHUTDOWN_SERVICE_BEGIN = 1008;
	public final static int AREI1009_SHUTDOWN_SERVICE_COMPLETE = 1009;
	public final static int AREI1010_SHUTDOWN_SERVICE_X = 1010;
	public final static int AREI1015_CLEAR_ACL_BEGIN = 1015;
	public final static int AREI1016_CLEAR_ACL_COMPLETE = 1016;
	
	
	
	/**
	 * Warning and error numbers overlap the informational ones; only the AREW or AREE prefix added
	 * by warn and error tells, for example, AREW0001 from AREI0001.
	 */
	public final static int AREW0001_ARE_INITIALIZE_FAILED = 1;
	public final static int AREW0002_DUPLICATE_INIT_ARE = 2;
	public final static int AREW0003_NO_SYSTEM_PROPERTIES_DEFINED = 3;
	public final static int AREW0004_IGNORE_NULL_ID_SERVICE = 4;
	public final static int AREW0005_IGNORE_DISABLED_SERVICE_X = 5;
	public final static int AREW0006_IGNORE_NULL_CLASS_SERVICE_X = 6;
	
	public final static int AREE0001_ARE_INVALID_RUN_MODE = 1;
	public final static int AREE0002_CFG_SOURCE_NOT_EXISTS = 2;
	public final static int AREE0003_CFG_LOAD_ERROR = 3;
	
	private static String[] A3_LOGO = new String[]{
		"	     ___       _____    ", 
		"	    /   \\     |____ \\    ", 
		"	   /  ^  \\      ___) |   ", 
		"	  /  /_\\  \\    |___ <   ", 
		"	 /  _____  \\   ____) |     Acme Application Architecture ", 
		"	/__/     \\__\\ |_____/      https://www.vendor.example", 
		"		                         ",
	};
	
	/**
	 * Every banner line, including the last, is followed by the platform line separator.
	 */
	public static String a3logo() {
		StringBuilder logo = new StringBuilder();
		for(String s : A3_LOGO) {
			logo.append(s).append(System.lineSeparator());
		}
		return logo.toString();
	}
	
	/**
	 * ARE欢迎信息，不带换行
	 * @param version ARE 版本
	 */
	public static String welcome(String version) {
		return info(AREI0001_WELCOME,version);
	}
	
	/**
	 * 获取ARE版权信息
	 */
	public static String copyright() {
		// The year is passed as a String so MessageFormat inserts it unchanged; a Number argument
		// would be formatted with grouping separators.
		return info(AREI0002_COPYRIGHT,String.valueOf(new DateX().getYear()));
	}
	
	public static String info(int messNumber,Object ...arguments) {
		return getMessage(errorCode("AREI",messNumber),arguments);
	}
	
	public static String warn(int messNumber,Object ...arguments) {
		return getMessage(errorCode("AREW",messNumber),arguments);
	}
	
	public static String error(int messNumber,Object ...arguments) {
		return getMessage(errorCode("AREE",messNumber),arguments);
	}
	
	private static String getMessage(String ecode,Object ...arguments) {
		String mess = null;
		// 获取错误信息
		try {
			// The first lookup uses the default locale. Any exception, including a missing key,
			// leads to a second attempt pinned to Locale.ENGLISH.
			ResourceBundle resource = ResourceBundle.getBundle(MESSAGE_BUNDLE,new A3Exception.UTF8Control());
			mess = resource.getString(ecode);
		}catch(Exception ex) {
			System.out.println("[ARE-INIT] Get message ["+ecode+"] from resoure Bundle  error, use english!");
			try {
				// 取不到，更换信息类型，防止因资源植文不存在，影响正常的抛出。
				ResourceBundle resource = ResourceBundle.getBundle(MESSAGE_BUNDLE,Locale.ENGLISH,new A3Exception.UTF8Control());
				if(resource != null) mess = resource.getString(ecode);
			}catch(Exception e) {
				// 如果无法获取MESSAGE。不做处理
				System.out.println("[ARE-INIT] Get message ["+ecode+"] from resoure Bundle  error!");
				e.printStackTrace();
			}
		}
		
		// Fallback example: warn(6, "LOG") with no text found gives "AREW0006 : {LOG}". Found text
		// goes through MessageFormat only when arguments are given, so a text without arguments
		// keeps its quotes and braces as written.
		if(StringX.isEmpty(mess)) {
			// 找不到对应的MESSAGE，整理格式后显示
			StringBuffer sb = new StringBuffer(StringX.isEmpty(ecode)?"NULL":ecode);
			if(arguments != null && arguments.length > 0) {
				sb.append(" : ");
				for(Object arg:  arguments) {
					sb.append("{").append(arg).append("}");
				}	
			}
			mess = sb.toString();
		}else if(arguments != null && arguments.length > 0) {
			// 格式化信息
			mess = MessageFormat.format(mess, arguments);
		}
		return mess;
	}
	
	private static String errorCode(String prefix,int errNumber) {
		String ec = null;
		// Left-pads to four digits: 14 becomes "0014" and 1004 stays "1004"; larger numbers are
		// kept whole.
		if(errNumber < 10) {
			ec = "000"+String.valueOf(errNumber);
		}else if(errNumber < 100) {
			ec = "00"+String.valueOf(errNumber);
		}else if(errNumber < 1000) {
			ec = "0"+String.valueOf(errNumber);
		}else {
			ec = String.valueOf(errNumber);
		}
		return prefix + ec;
	}
}
