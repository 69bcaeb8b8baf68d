/*
 * Holds the messaging configuration as one lazily built, process-wide Properties set. On its first
 * call, getManager creates the instance, locates the configuration source and loads it through
 * readConfiguration. Later calls return the same instance.
 */
package com.velvora.are.msg;

import com.velvora.are.ARE;
import com.velvora.are.security.KeyStore;
import com.velvora.are.util.conf.ConfigurationSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MessengerManager {
	public static final String CONFIG_FILE_PROPERTY = "com.velvora.are.msg.Messenger.configFile";
	private Properties properties = null;
	
	private static MessengerManager manager = null;
	
	public MessengerManager(){
		properties = new Properties();
	}
	
	public void readConfiguration(InputStream ins) throws IOException{
		Properties prop = new Properties();
		prop.load(ins);
		// Old entries are cleared only after load succeeds, so a failed read leaves the previous
		// values in place.
		properties.clear();
		properties.putAll(KeyStore.replaceSecurityKey(prop));
	}
	
	public String getProperty(String name){
		return properties.getProperty(name);
	}
	
	public Properties getProperties(){
		return properties;
	}
	
	/**
	 * The file name comes from the ARE property first, then the system property, then the default
	 * path under ${CONFDIR}. If no source is found or reading fails, the manager is still kept,
	 * with empty properties.
	 */
	public static synchronized MessengerManager getManager(){
		if(manager == null){
			manager = new MessengerManager();
			String f = ARE.getProperty(CONFIG_FILE_PROPERTY);
			if(f == null){
				f = System.getProperty("com.velvora.are.msg.config.file");
			}
			if(f == null){
				f = "${CONFDIR}/messenger.properties";
			}
			ConfigurationSource cs = ConfigurationSource.findConfigurationSource(f);
			if(cs != null){
				try (InputStream is = cs.getInputStream()){
					manager.readConfiguration(is);
				} catch (IOException e) {
					ARE.getLog(MessengerManager.class).debug("Load configuration error!", e);
				}
			}
		}
		return manager;
	}
}
