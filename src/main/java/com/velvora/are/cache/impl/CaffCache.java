/*
 * Adapts a Caffeine cache keyed by String with Serializable values to the Cache interface,
 * delegating each operation to the wrapped instance.
 */
package com.velvora.are.cache.impl;

import com.velvora.are.cache.Cache;

import java.io.Serializable;
import java.util.Collection;

public class CaffCache implements Cache {
	
	private final String name;
	private final com.github.benmanes.caffeine.cache.Cache<String,Serializable> cache;
	
	public CaffCache(String name,com.github.benmanes.caffeine.cache.Cache<String,Serializable> cache) {
		this.name = name;
		this.cache = cache;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public Serializable get(String key){
		return cache.getIfPresent(key);
	}
	
	@Override
	public int getSize() {
		// Caffeine gives a long estimate that may count entries not yet evicted; it is narrowed to
		// int here.
		return (int)cache.estimatedSize();
	}
	
	@Override
	public void put(String key, Serializable value) {
		// Null values are dropped silently, since Caffeine rejects null values.
		if (value == null) return;
		cache.put(key, value);
	}
	
	@Override
	public boolean remove(String key) {
		// Returns true whether or not the key was present.
		cache.invalidate(key);
		return true;
	}
	
	@Override
	public void remove(Collection<String> keys) {
		cache.invalidateAll(keys);
	}
	
	@Override
	public void removeAll() {
		cache.invalidateAll();
	}
	
	@Override
	public boolean isKeyInCache(String key) {
		return cache.getIfPresent(key) != null;
	}
}
