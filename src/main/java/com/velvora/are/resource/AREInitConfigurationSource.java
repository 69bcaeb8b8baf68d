/*
 * Builds the default ARE configuration tree in memory, without reading any file. The root node ARE
 * holds default values keyed are.service.<ID>.<name>, plus a few class-scoped settings. Its child
 * AREServices holds one Service node per service, whose attributes and properties are ${...}
 * placeholders naming those keys. load builds a fresh tree on each call, and getInputStream
 * serializes that tree to JSON as UTF-8 bytes.
 */
package com.velvora.are.resource;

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
 * ARE 初始化配置，保存了ARE对于各模块的缺省配置设置，不依赖任何第三方包<br>
 */
public class AREInitConfigurationSource implements ConfigurationSource {
	public AREInitConfigurationSource() {
	}

	public Configuration load() {
		return createConfiguration();
	}

	public InputStream getInputStream() throws IOException {
		// Calls load, so every stream comes from a newly built tree rather than a cached one.
		ByteArrayInputStream arrayStream = new ByteArrayInputStream(JsonEncoder.encode(load()).getBytes("utf-8"));
		return arrayStream;
	}

	public String getType() {
		return "ARE-DEFAULT";
	}

	public String getSource() {
		// A descriptive location only, e.g.
		// "classpath:com.velvora.are.resource.AREInitConfigurationSource"; no file is read from
		// it.
		return "classpath:" + getClass().getName();
	}

	public String toString() {
		return getType() + " : " + getClass().getName();
	}

	/**
	 * 创建系统初始化配置，ARE服务配置
	 * 
	 * @return 初始化配置
	 */
	private Configuration createConfiguration() {
		// Values such as ${CONFDIR}/ehcache.xml are stored as written; nothing in this class
		// expands the placeholders.
		Node root = new Node("ARE");
		// 缺省默认配置
		root.getProperties()
				// CACHE服务
				.putElement("are.service.CACHE.serviceClass", "com.velvora.are.cache.impl.EhCacheFactory")
				.putElement("are.service.CACHE.configFile", "${CONFDIR}/ehcache.xml")
				// 数据库访问
				.putElement("are.service.DBCONNECTION.serviceClass", "com.velvora.are.sql.DBConnectionFactory")
				.putElement("are.service.DBCONNECTION.useKeyStoreUsernameAndPassword", "false")
				.putElement("are.service.DBCONNECTION.configurationSource", "${CONFDIR}/dbconfig.xml")
				.putElement("are.service.DBCONNECTION.dataSources", "")
				.putElement("are.service.DBCONNECTION.resourceFile", "${CONFDIR}/dbconfig.xml")
				// 数据库元数据服务
				.putElement("are.service.METADATA.serviceClass", "com.velvora.are.metadata.XMLMetaDataFactory")
				.putElement("are.service.METADATA.schemas", "${CONFDIR}/metadata.xml")
				// JBO服务的默认配置
				.putElement("are.service.JBO.serviceClass", "com.velvora.are.jbo.impl.DefaultXMLJBOFactory")
				.putElement("are.service.JBO.configFile", "${CONFDIR}/jbo/**/*.xml")
				.putElement("are.service.JBO.defaultPackage", "jbo.sample.customer")
				.putElement("com.velvora.are.jbo.impl.BasicSQLQuery.traceQuery", "true")
				// JMS 缺省的ConnectionFactory
				.putElement("are.service.JMS.serviceClass", "com.velvora.are.io.jms.JNDIFactory")
				.putElement("are.service.JMS.configurationSource", "${CONFDIR}/jms-jndi.properties")
				.putElement("are.service.JMS.defaultConnectionFactory", "ConnectionFactory")
				// 消息分发器参数配置文件
				.putElement("com.velvora.are.msg.Messenger.configFile", "${CONFDIR}/messenger.properties")
				// 审计日志参数配置文件
				.putElement("com.velvora.are.security.audit.Auditor.configFile", "${CONFDIR}/audit.properties");

		// Only the names passed to createService become Service properties; for example
		// DBCONNECTION's dataSources and resourceFile defaults stay only in the root properties.
		Node sevices = new Node("AREServices");
		root.addChild(sevices);
		sevices.addChild(createService("CACHE", "configFile"));
		sevices.addChild(createService("DBCONNECTION", "configurationSource", "useKeyStoreUsernameAndPassword"));
		sevices.addChild(createService("METADATA", "schemas"));
		sevices.addChild(createService("JBO", "configFile", "defaultPackage"));
		sevices.addChild(createService("JMS", "configurationSource", "defaultConnectionFactory"));

		// The returned configuration is constructed with this source and uses the tree built above
		// as its root.
		Configuration conf = new Configuration(this);
		conf.setRootNode(root);
		return conf;
	}

	/**
	 * 建立ARE 默认服务配置<Service> <br>
	 * 服务缺省的配置属性有：id, enabled, serviceClass, initOnStart，配置属性default从缺省配置里取：<br>
	 * are.service. 服务ID . 属性名称 = 缺省值
	 * 
	 * @param id 服务ID
	 * @param props 服务的其它属性名称
	 * @return 服务配置节点
	 */
	private Node createService(String id, String... props) {
		// Every service gets the same four attributes, with enabled, serviceClass and initOnStart
		// pointing at are.service.<id>.<attribute>.
		Node service = new Node("Service");
		service.getAttributes()
				.putElement("id", id)
				.putElement("enabled", "${are.service." + id + ".enabled}")
				.putElement("serviceClass", "${are.service." + id + ".serviceClass}")
				.putElement("initOnStart", "${are.service." + id + ".initOnStart}");

		// With no extra names the node has attributes only; every call in createConfiguration
		// passes at least one name.
		if (ObjectX.empty(props))
			return service;

		Properties sp = service.getProperties();
		// For example createService("JMS", "configurationSource", "defaultConnectionFactory") adds
		// configurationSource=${are.service.JMS.configurationSource} and
		// defaultConnectionFactory=${are.service.JMS.defaultConnectionFactory}, which match the
		// root defaults ${CONFDIR}/jms-jndi.properties and ConnectionFactory.
		for (String p : props) {
			sp.putElement(p, "${are.service." + id + "." + p + "}");
		}
		return service;
	}

}
