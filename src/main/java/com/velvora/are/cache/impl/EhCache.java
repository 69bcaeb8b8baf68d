/*
 * Adapter that forwards each Cache operation to one wrapped Ehcache 2 cache, storing values inside
 * Element objects.
 */
package com.velvora.are.cache.impl;

import com.velvora.are.cache.Cache;

import java.io.Serializable;
import java.util.Collection;

import net.sf.ehcache.Element;

/**
 * 基于Ehcache 2缓存的Cache，由{@link EhCacheFactory}创建
 */
public class EhCache implements Cache {

	private final net.sf.ehcache.Cache cache;

	public EhCache(net.sf.ehcache.Cache cache) {
		this.cache = cache;
	}

	public String getName() {
		return cache.getName();
	}

	@Override
	public int getSize() {
		return cache.getSize();
	}

	@Override
	public Serializable get(String key) {
		// An absent key gives null; the stored object is cast back to Serializable, which holds
		// for values stored through put.
		Element e = cache.get(key);
		return e == null ? null : (Serializable) e.getObjectValue();
	}

	@Override
	public void put(String key, Serializable value) {
		cache.put(new Element(key, value));
	}

	@Override
	public boolean remove(String key) {
		// True only when Ehcache actually removed an entry.
		return cache.remove(key);
	}

	@Override
	public void remove(Collection<String> keys) {
		cache.removeAll(keys);
	}

	@Override
	public void removeAll() {
		cache.removeAll();
	}

	@Override
	public boolean isKeyInCache(String key) {
		return cache.isKeyInCache(key);
	}
}
