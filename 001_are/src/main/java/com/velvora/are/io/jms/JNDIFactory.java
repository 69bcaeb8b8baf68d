/*
 * Provides JMS connection factories and destinations by looking them up by name in a JNDI context.
 * initJMSFactory must run first: it loads the properties resource named by configurationSource,
 * passes them through KeyStore.replaceSecurityKey and builds the InitialContext kept in context.
 * Both lookup methods share that context and throw JMSException while it is still null. The
 * no-argument connection factory lookup uses the name held in defaultConnectionFactory.
 */
package com.velvora.are.io.jms;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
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

public class JNDIFactory extends JMSFactory{

	/**
	 * Resolved through ConfigurationSource only inside initJMSFactory, so a new value must be set
	 * before that call to have any effect.
	 */
	private String configurationSource="jms-jndi.properties";
	
	private String defaultConnectionFactory="ConnectionFactory";
	
	/**
	 * Null until initJMSFactory builds a context; if the InitialContext constructor throws, this
	 * keeps its previous value.
	 */
	private Context context=null;
	
	@Override
	public String getServiceDescribe() {
		return "基于JNDI实现的JMS服务";
	}

	@Override
	public String getServiceVersion() {
		return "1.0";
	}
	
	public String getConfigurationSource() {
		return configurationSource;
	}

	public void setConfigurationSource(String configurationSource) {
		this.configurationSource = configurationSource;
	}
	
	public String getDefaultConnectionFactory() {
		return defaultConnectionFactory;
	}

	public void setDefaultConnectionFactory(String defaultConnectionFactory) {
		this.defaultConnectionFactory = defaultConnectionFactory;
	}

	@Override
	public ConnectionFactory getConnectionFactoryInstance(String factoryName)throws JMSException {
		ConnectionFactory cf=null;
		if(context==null)
			throw new JMSException("Service not initialized!"); 
		try {
			// The lookup result is cast without a check, so a name bound to another kind of object
			// gives ClassCastException rather than JMSException.
			cf=(ConnectionFactory)context.lookup(factoryName);
		} catch (NamingException e) {
			ARE.getLog(getClass()).error(e);
			// Only the message travels in the JMSException; the full NamingException is logged on
			// the line above.
			throw new JMSException(e.getMessage());
		}
		return cf;
	}

	@Override
	public ConnectionFactory getConnectionFactoryInstance() throws JMSException {
		return getConnectionFactoryInstance(getDefaultConnectionFactory());
	}
	
	@Override
	public Destination getDestinationInstance(String destinationName) throws JMSException {
		Destination dest=null;
		if(context==null)
			throw new JMSException("Service not initialized!"); 
		try {
			dest=(Destination)context.lookup(destinationName);
		} catch (NamingException e) {
			ARE.getLog(getClass()).error(e);
			throw new JMSException(e.getMessage());
		}
		return dest;
	}

	@Override
	public void initJMSFactory() throws AREException {
		ConfigurationSource conf=ConfigurationSource.findConfigurationSource(getConfigurationSource());
		Properties props=new Properties();
		try{
			// When no configuration source is found, props stays empty and the context is built
			// from an empty environment.
			if(conf!=null)
				try(InputStream in=conf.getInputStream()){
					props.load(in);
				}
			// The stream is already closed here by try-with-resources, so the context sees only
			// the loaded, key-replaced properties.
			context=new InitialContext(KeyStore.replaceSecurityKey(props));
		}catch (NamingException | IOException e) {
			ARE.getLog(getClass()).error(e);
			AREException.error(7, e);
		}
	}

}
