/*
 * Supplies JMS connection factories and destinations by looking them up by name in a JNDI context.
 * initJMSFactory, which the base class's init runs, loads properties from the configured source
 * ("jms-jndi.properties" unless changed) and builds the InitialContext. Every lookup made before
 * that context exists fails with "Service not initialized!". The no-argument connection factory
 * lookup uses defaultConnectionFactory, "ConnectionFactory" unless set, so both setters must be
 * called before init to take effect.
 */
package com.velvora.are.io.jms;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;
import com.velvora.are.security.KeyStore;
import com.velvora.are.util.conf.ConfigurationSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>
 * Title:
 * </p>
 * <p>
 * Description: 基于JNDI查找实现的JMS工厂
 * <p>
 */
public class JNDIFactory extends JMSFactory{

	/**
	 * 配置文件名
	 */
	private String configurationSource = "jms-jndi.properties";
	
	/**
	 * JNDI name that the no-argument getConnectionFactoryInstance looks up.
	 */
	private String defaultConnectionFactory = "ConnectionFactory";
	
	/**
	 * JNDI context
	 */
	private Context context = null;

	/**
	 * 构造函数
	 */
	public JNDIFactory() {
		super();
	}

	/**
	 * 继承自接口 <code>AREService</code>
	 * 
	 * @see AREService#getServiceDescribe()
	 */
	public String getServiceDescribe() {
		return "基于JNDI实现的JMS服务";
	}

	/**
	 * 继承自接口 <code>AREService</code>
	 * 
	 * @see com.velvora.are.AREService#getServiceVersion()
	 */
	public String getServiceVersion() {
		return "1.0";
	}

    /**
	 * 获取配置文件属性
	 * 
	 * @return String， JNDI配置文件名
	 */
	public String getConfigurationSource() {
		return configurationSource;
	}

	/**
	 * 设置配置文件属性
	 * 
	 * @param configurationSource
	 *            String， JNDI配置文件名
	 */
	public void setConfigurationSource(String configurationSource) {
		this.configurationSource = configurationSource;
	}
	
    /**
	 * 获取缺省ConnectionFactory名称
	 * 
	 * @return String， 缺省ConnectionFactory名称
	 */
	public String getDefaultConnectionFactory() {
		return defaultConnectionFactory;
	}

	/**
	 * 设置缺省ConnectionFactory名称
	 * 
	 * @param defaultConnectionFactory
	 *            String， 缺省ConnectionFactory名称
	 */
	public void setDefaultConnectionFactory(String defaultConnectionFactory) {
		this.defaultConnectionFactory = defaultConnectionFactory;
	}

	/**
	 * 实现基类方法
	 * 
	 * @see JMSFactory#getConnectionFactoryInstance(String)
	 */
	public ConnectionFactory getConnectionFactoryInstance(String factoryName)
			throws JMSException {
		ConnectionFactory cf = null;
		// context is assigned only by a successful initJMSFactory, so lookups before init, or
		// after init failed, stop here.
		if(context == null)
			throw new JMSException("Service not initialized!");
		try {
			// If the bound object is of another type, the cast raises ClassCastException rather
			// than JMSException.
			cf = (ConnectionFactory) context.lookup(factoryName);
		} catch (NamingException e) {
			ARE.getLog(this.getClass()).error(e);
			// The NamingException is logged, and only its message is carried into the
			// JMSException.
			throw new JMSException(e.getMessage());
		}
		return cf;
	}

	/**
	 * 实现基类方法
	 * 
	 * @see JMSFactory#getConnectionFactoryInstance()
	 */
	public ConnectionFactory getConnectionFactoryInstance()
			throws JMSException {
		return getConnectionFactoryInstance(getDefaultConnectionFactory());
	}

	/**
	 * 实现基类方法
	 * 
	 * @see JMSFactory#getDestinationInstance(String)
	 */
	public Destination getDestinationInstance(String destinationName)
			throws JMSException {
		Destination dest = null;
		if(context == null)
			throw new JMSException("Service not initialized!");
		try {
			dest = (Destination) context.lookup(destinationName);
		} catch (NamingException e) {
			ARE.getLog(this.getClass()).error(e);
			throw new JMSException(e.getMessage());
		}
		return dest;
	}

	/*
	 * 初始化
	 * 
	 * @see com.velvora.are.io.jms.JMSFactory#initJMSFactory()
	 */
	public void initJMSFactory() throws AREException {
		// If no source by this name is found, props stay empty and the context is still built,
		// without file settings.
		ConfigurationSource conf = ConfigurationSource.findConfigurationSource(getConfigurationSource());
		Properties props = new Properties();
		try {
			if(conf != null) {
				// try-with-resources closes the stream even when load fails.
				try (InputStream in = conf.getInputStream()) {
					props.load(in);
				}
			}
			// The loaded properties pass through KeyStore.replaceSecurityKey before they become
			// the JNDI environment.
			context = new InitialContext(KeyStore.replaceSecurityKey(props));
		} catch (NamingException | IOException e) {
			ARE.getLog(this.getClass()).error(e);
			// Naming and I/O failures are both logged and then reported through AREUtilsException
			// with the configuration-load code.
			AREUtilsException.error(AREUtilsException.S0007_CFG_LOAD_ERROR, e);
		}	
	}
}
