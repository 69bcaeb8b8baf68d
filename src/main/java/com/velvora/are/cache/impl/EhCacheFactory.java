/*
 * Serves Ehcache caches through a CacheManager that initCacheFactory() builds from an XML
 * configuration looked up by path. If no configuration source is found, it falls back to a default
 * manager. For an unknown name, getInstance() adds a cache with the manager's defaults. Every call
 * then wraps the native cache in a new EhCache object. The manager must be set before
 * getInstance() or getCacheNames() is used.
 */
package com.velvora.are.cache.impl;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.cache.Cache;
import com.velvora.are.cache.CacheFactory;
import com.velvora.are.util.conf.ConfigurationSource;

import java.io.InputStream;

import net.sf.ehcache.CacheManager;

public class EhCacheFactory extends CacheFactory {

	private static final String version = "1.0";
	private static final String provider = "EhCache";
	private static final String describe = "EhCache缓存工厂的实现";

	private CacheManager manager;
	/**
	 * Resolved through ConfigurationSource; setConfigFile() must run before initCacheFactory() to
	 * take effect.
	 */
	private String configFile = "/ehcache.xml";
			
	public CacheManager getCacheManager(){
		return manager;
	}
	
	@Override
	public String[] getCacheNames() {
		return getCacheManager().getCacheNames();
	}

	@Override
	public String getServiceProvider() {
		return provider;
	}

	@Override
	public String getServiceDescribe() {
		return describe;
	}
	
	@Override
	public String getServiceVersion() {
		return version;
	}
	
	@Override
	public Cache getInstance(String cacheName) {
		synchronized (cacheName.intern()) {
			net.sf.ehcache.Cache nativeCache = getCacheManager().getCache(cacheName);
			if(nativeCache==null){
				getCacheManager().addCache(cacheName);
				nativeCache = getCacheManager().getCache(cacheName);
			}
			return new EhCache(nativeCache);
		}
	}

	@Override
	public void initCacheFactory() throws AREException {
		// An existing manager is kept, so repeated initialization does not reload the file.
		if(manager==null){
			ARE.getLog(this.getClass()).info("Cache ConfigFile = ["+this.getConfigFile()+"]");
			ConfigurationSource cfs = ConfigurationSource.findConfigurationSource(this.getConfigFile());
			if(cfs!=null){
				try (InputStream is = cfs.getInputStream()){
					manager = new CacheManager(is);
				}catch (Exception e) {
					// A file that is found but cannot be loaded fails initialization instead of
					// falling back to defaults.
					throw new AREException("Cache ConfigFile = ["+this.getConfigFile()+"] load failed!", e);
				}
			}
		}
		if(this.manager==null){
			ARE.getLog(this.getClass()).info("Cache ConfigFile = ["+this.getConfigFile()+"] Not Exisit! Create Default Cache !");
			// Reached when the file is not found.
			this.manager = new CacheManager();
		}
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
	
	@Override
	public void shutdown() {
		if(manager!=null){
			manager.removeAllCaches();
			manager.shutdown();
		}
	}
}
