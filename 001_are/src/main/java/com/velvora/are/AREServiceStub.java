/*
 * Describes one configured ARE service by id, class name and string properties, and builds the
 * live service from them: properties are set first, then loadService selects the relevant ones,
 * expands ARE tags in their values, creates the instance through ObjectX and calls init.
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
 * ARE Service stub
 * 
 *
 */
public class AREServiceStub{
	String id;
	String serviceClass;
	DataElementSet properties;
	boolean initOnStart=false;
	private AREService serviceInstance=null;
	
	public AREServiceStub () {
		this.properties=new ListDataElementSet();
	}
	
	public AREServiceStub (String serviceId) {
		this.id=serviceId;
		this.properties=new ListDataElementSet(true);
	}
	
	public void setProperty (String name, String value){
		properties.putElement(name, value);
	}
	
	public String getProperty (String name){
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
	 * A new Properties, so changes made to it do not reach this stub.
	 */
	public Properties getProperties() {
		Properties prop=new Properties();
		prop.putAll(properties);
		return prop;
	}

	public boolean isInitOnStart() {
		return initOnStart;
	}
	
	/**
	 * Load service
	 * 
	 * @throws AREException if the service can not be created or initialized
	 */
	public void loadService () throws AREException{
		AREService service=null;
		try{
			// Keeps names that begin with the service class name or contain no dot: for class
			// a.b.Svc, a.b.Svc.timeout and timeout pass, but other.key does not.
			List<DataElement> prop=this.properties.elementList().stream().filter(
					element -> {
						String n=element.getName();
						return n.startsWith(serviceClass) || n.indexOf('.')<0 ;
					}
				).map(element->{
					element.setValue(ARE.replaceARETags(element.getString()));
					return element;
				}).collect(Collectors.toList());
			
			service=(AREService)ObjectX.createObject(getServiceClass(), prop);
			// Stored before init runs, so a failed init still leaves this uninitialized instance
			// in getServiceInstance.
			serviceInstance=service;
			serviceInstance.init();
		}catch (Exception e){
			// The LOG service reports its failure to standard error rather than through
			// ARE.getLog.
			if("LOG".equals(id)){
				System.err.println(new AREWaning(AREException.AREW0006_IGNORE_NULL_CLASS_SERVICE_X,id).getMessage());
				e.printStackTrace(System.err);
			}else{
				ARE.getLog(getClass()).debug("Load service failed", e);
			}
			throw new AREException(AREException.S0004_ARE_LOAD_SERVICE_ERROR,e,id);
		}
	}
	
	public final AREService getServiceInstance() {
		return serviceInstance;
	}
}
