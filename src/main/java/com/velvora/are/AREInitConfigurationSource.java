/*
 * Builds ARE's built-in default configuration in memory instead of reading it from a file. A root
 * "ARE" node carries flat default properties keyed "are.service.<ID>.<name>". An "AREServices"
 * child holds one "Service" node per service, whose attributes and properties are ${...}
 * placeholders naming those keys. load() builds a fresh tree on every call, and getInputStream
 * serializes that tree to UTF-8 JSON.
 */
package com.velvora.are;

import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.util.conf.Configuration;
import com.velvora.are.util.conf.ConfigurationSource;
import com.velvora.are.util.conf.Node;
import com.velvora.are.util.conf.Properties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 默认配置数据生成， ARE 还支持用自用的配置
 * 
 *
 */
public class AREInitConfigurationSource implements ConfigurationSource {
	
	@Override
	public Configuration load() {
		return createConfiguration();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Each call runs load() again, so the stream reflects a newly built tree rather than a
		// cached one.
		ByteArrayInputStream arrayStream = new ByteArrayInputStream(
				JsonEncoder.encode(load()).getBytes("utf-8"));
		return arrayStream;
	}

	@Override
	public String getType() {
		return "ARE-DEFAULT";
	}

	@Override
	public String getSource() {
		// No file lies behind this source, so its location is given as this class name with a
		// "classpath:" prefix.
		return "classpath:"+getClass().getName();
	}
	
	@Override
	public String toString() {
		return getType()+" : "+getClass().getName();
	}
	
	private Configuration createConfiguration(){
		Node root = new Node("ARE");
		
		// putElement returns the set, which is what lets these calls chain. Values containing
		// ${CONFDIR} are stored here as plain text.
		root.getProperties().
			putElement("are.service.CACHE.serviceClass", "com.velvora.are.cache.impl.CaffCacheFactory").
			putElement("are.service.DBCONNECTION.serviceClass", "com.velvora.are.sql.impl.HikariConnectionFactory").
			putElement("are.service.DBCONNECTION.useKeyStoreUsernameAndPassword", "false").
			putElement("are.service.DBCONNECTION.configurationSource", "${CONFDIR}/dbconfig.xml").
			putElement("are.service.DBCONNECTION.dataSources", "").
			putElement("are.service.DBCONNECTION.resourceFile","${CONFDIR}/dbconfig.xml").
			putElement("are.service.METADATA.serviceClass", "com.velvora.are.metadata.XMLMetaDataFactory").
			putElement("are.service.METADATA.schemas", "${CONFDIR}/metadata.xml").
			putElement("are.service.JBO.serviceClass", "com.velvora.are.jbo.impl.DefaultXMLJBOFactory").
			putElement("are.service.JBO.configFile", "${CONFDIR}/jbo/**/*.xml").
			putElement("are.service.JBO.defaultPackage", "jbo.sample.customer").
			putElement("com.velvora.are.jbo.impl.BasicSQLQuery.traceQuery", "true").
			putElement("are.service.JMS.serviceClass", "com.velvora.are.io.jms.JNDIFactory").
			putElement("are.service.JMS.configurationSource", "${CONFDIR}/jms-jndi.properties").
			putElement("are.service.JMS.defaultConnectionFactory", "ConnectionFactory").
			putElement("com.velvora.are.msg.Messenger.configFile", "${CONFDIR}/messenger.properties").
			putElement("com.velvora.are.security.audit.Auditor.configFile", "${CONFDIR}/audit.properties");
			
		// Child order follows these calls: CACHE, DBCONNECTION, METADATA, JBO, JMS.
		Node sevices = new Node("AREServices");
		root.addChild(sevices);
		sevices.addChild(createService("CACHE","configFile","caffeineSpec"));
		sevices.addChild(createService("DBCONNECTION","configurationSource","useKeyStoreUsernameAndPassword"));
		sevices.addChild(createService("METADATA","schemas"));
		sevices.addChild(createService("JBO","configFile","defaultPackage"));
		sevices.addChild(createService("JMS","configurationSource","defaultConnectionFactory"));
		
		// The Configuration keeps this object as its source, so getType and getSource above
		// describe where it came from.
		Configuration conf = new Configuration(this);
		conf.setRootNode(root);
		return conf;
	}
	
	private Node createService(String id,String ...props) {
		Node service = new Node("Service");
		
		// For example, id "JMS" gives the serviceClass attribute
		// "${are.service.JMS.serviceClass}", which is the same key the root properties define
		// above.
		service.getAttributes().
			putElement("id", id).
			putElement("enabled","${are.service."+id+".enabled}").
			putElement("serviceClass", "${are.service."+id+".serviceClass}").
			putElement("initOnStart", "${are.service."+id+".initOnStart}");
		
		// With no extra names the Service node gets attributes only. Each extra name p becomes a
		// property whose value is the placeholder "${are.service.<id>.<p>}".
		if (!ObjectX.empty(props)) {
			Properties sp = service.getProperties();
			for (String p : props) {
				sp.putElement(p,"${are.service." + id + "." + p +"}");
			}
		}
		return service;
	}
}
