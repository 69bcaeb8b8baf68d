/*
 * Holds one service's registration: its id, implementation class name, string properties and
 * initOnStart flag, plus the instance once it is created. loadService filters the properties and
 * expands their ARE tags, creates the instance through ObjectX.createObject and calls its init().
 * getServiceInstance then returns that instance.
 */
package com.velvora.are;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.element.ListDataElementSet;

import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * 服务管理支撑方法<br>
 *   1. 初始化时创建服务实例<br>
 *   2. 持有服务实例  <br>
 * 
 *
 */
public class AREServiceStub {

	/** 服务ID*/
	String id;
	/** 服务类名*/
	String serviceClass;
	/** 服务属性*/
	DataElementSet properties;
	/** 是否启动就初始化该服务*/
	boolean initOnStart = false;
	
	/** 服务实例*/
	private AREService serviceInstance = null;
	
	public AREServiceStub() {
		properties = new ListDataElementSet();
	}
	
	public AREServiceStub(String serviceId) {
		this.id = serviceId;
		this.properties = new ListDataElementSet(true);
	}
	
	public void setProperty(String name, String value) {
		properties.putElement(name, value);
	}
	
	public String getProperty(String name) {
		return properties.getString(name);
	}
	
	public String getServiceClass() {
		return serviceClass;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}
	
	/**
	 * Each call returns a new Properties filled from the stub's set, so adding entries to it does
	 * not change the stub.
	 */
	public Properties getProperties() {
		Properties prop = new Properties();
		prop.putAll(properties);
		return prop;
	}
	
	public boolean isInitOnStart() {
		return initOnStart;
	}
	
	/**
	 * 根据ServiceClass和Properties创建AREService实例并初始化服务
	 * @throws AREException 服务初始化失败
	 */
	public void loadService() throws AREException {
		AREService service =  null;
		try {
			// 保留以serviceClass开头或名称中不含.的属性，并替换其中的ARE标签
			List<DataElement> prop = properties.elementList().stream().filter(element -> {
				String n = element.getName(); 
				return n.startsWith(serviceClass) || n.indexOf('.') < 0;
			}).
			map(element -> {
				element.setValue(ARE.replaceARETags(element.getString()));
				return element;
			}).
			collect(Collectors.toList());
			
			service = (AREService) ObjectX.createObject(getServiceClass(),prop);
			// The instance is stored before init runs, so getServiceInstance returns it even when
			// init then throws.
			serviceInstance = service;
			serviceInstance.init();
		}catch(Exception e) {
			// For the LOG service the warning and stack trace go to standard error; other ids are
			// logged at debug level through ARE.getLog. Either way, the failure is rethrown as an
			// AREException.
			if(id.equals("LOG")) {
				System.err.println(AREInitMessage.warn(AREInitMessage.AREW0006_IGNORE_NULL_CLASS_SERVICE_X,id));
				e.printStackTrace(System.err);
			}else {
				ARE.getLog(getClass()).debug("Load service failed",e);
			}
			throw new AREException("Load service "+id+" error!",e); 
		}
	}
	
	public final AREService getServiceInstance() {
		return serviceInstance;
	}
}
