package com.velvora.are;

/**
 * ARE服务接口定义<br>
 *   在ARE中系统级的服务均会实现该接口
 * 
 *
 */
public interface AREService {
	/** 数据库服务 */
	public static final String SID_DBCONNECTION = "DBCONNECTION";
	/** 元数据服务 */
	public static final String SID_METADATA = "METADATA";
	/** 日志服务 */
	public static final String SID_LOG = "LOG";
	/** JBO服务 */
	public static final String SID_JBO = "JBO";
	/** JMS服务 */
	public static final String SID_JMS = "JMS";
	
	/**
	 * 服务在ARE中的唯一标识，ARE通过对应的ID来识别不同的服务。
	 * 
	 * @return 服务ID
	 */
	public String getServiceId();
	
	/**
	 * 该服务的供应商
	 * 
	 * @return ServiceProvider
	 */
	public default String getServiceProvider() {
		// These defaults apply unless an implementation overrides them. Only getServiceId, init
		// and shutdown have to be implemented.
		return "Acme";
	}
	
	/**
	 * 服务描述
	 * @return ServiceDescribe
	 */
	public default String getServiceDescribe() {
		return "No describe";
	}
	
	/**
	 * @return ServiceVersion
	 */
	public default String getServiceVersion() {
		return "1.0";
	}
	
	/**
	 * 服务初始化方法
	 * @throws AREException 初始化失败
	 */
	public void init() throws AREException;
	
	/**
	 * 服务关闭方法
	 */
	public void shutdown();
	
}
