/*
 * Creates Caffeine-backed caches on demand, one per name, all built from the same spec string.
 * They are kept in a concurrent map for the factory's lifetime. getInstance() builds a cache the
 * first time a name is asked for and returns that same instance afterwards. shutdown() empties
 * every cache but leaves them registered.
 */
package com.velvora.are.cache.impl;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.cache.Cache;
import com.velvora.are.cache.CacheFactory;
import com.velvora.are.lang.StringX;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CaffCacheFactory extends CacheFactory {

	private static final String version = "1.0";
	private static final String provider = "CaffeniCache";
	private static final String describe = "CaffeniCache缓存工厂的实现";
	
	/**
	 * Caffeine spec syntax is comma-separated key=value pairs. A change affects only caches
	 * created after it.
	 */
	private String caffeineSpec = "initialCapacity=50,maximumSize=5000,expireAfterWrite=180s,expireAfterAccess=60s";
	
	public String getCaffeineSpec() {
		return caffeineSpec;
	}

	public void setCaffeineSpec(String caffeineSpec) {
		// Values that StringX.isSpace accepts are ignored, so the previous spec is kept.
		if(!StringX.isSpace(caffeineSpec)) {
			this.caffeineSpec = caffeineSpec;
		}
	}
	
	private final Map<String,Cache> cacheMap = new ConcurrentHashMap<String,Cache>(16);

	@Override
	public String[] getCacheNames() {
		return this.cacheMap.keySet().toArray(new String[this.cacheMap.size()]);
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
		// Locking on the interned name serializes creation per name, so two threads asking for the
		// same new name share one cache.
		synchronized (cacheName.intern()) {
			Cache cache = this.cacheMap.get(cacheName);
			if(cache==null){
				com.github.benmanes.caffeine.cache.Cache<String, Serializable> nativeCache = Caffeine.from(getCaffeineSpec()).build();
				cache = new CaffCache(cacheName,nativeCache);
				this.cacheMap.put(cacheName,cache);
			}
			return cache;
		}
	}

	@Override
	public void initCacheFactory() throws AREException {
		ARE.getLog(this.getClass()).info("Cache CaffeineSpec = ["+this.getCaffeineSpec()+"]");
	}
	
	@Override
	public void shutdown() {
		this.cacheMap.forEach((key,value)->value.removeAll());
	}
}
