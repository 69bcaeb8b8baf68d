/*
 * Keeps one process-wide cache factory and hands out named caches through it. When no factory is
 * set yet, getFactory() asks the ARE service stub registered under the CACHE ID to load the
 * service. The static field is assigned only in init(), after the subclass's initCacheFactory()
 * has returned, so getCache() reaches whichever subclass last completed init().
 */
package com.velvora.are.cache;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREService;
import com.velvora.are.AREServiceStub;

/**
 * Cache对象的工厂类，调用者可以使用本类来生成和管理多个Cache对象
 */
public abstract class CacheFactory implements AREService{

	private static final String serviceID = "CACHE";//缓存管理服务ID
	private static volatile CacheFactory factory = null;
	
	protected CacheFactory(){
		
	}
	
	/**
	 * 从缓存工厂中获取Cache对象
	 * @param cacheName	缓存名称
	 * @return	Cache对象
	 */
	public abstract Cache getInstance(String cacheName);
	
	/**
	 * 获取所有缓存的名字
	 * @return 缓存名称
	 */
	public abstract String[] getCacheNames();
	
	/**
	 * 获取当前获取缓存的工厂对象
	 * @return	CacheFactory
	 */
	public static CacheFactory getFactory(){
		// The check runs under the class lock, so concurrent first callers do not load the service
		// twice. If no stub exists or loading fails, this is only logged and null is returned.
		synchronized (CacheFactory.class) {
			if(factory==null){
				AREServiceStub s = ARE.getServiceStub(serviceID);
				if(s!=null){
					try {
						s.loadService();
						ARE.getLog(CacheFactory.class).debug("AREService " + s.getId() + " initialiezed!");
					} catch (AREException e) {
						ARE.getLog(CacheFactory.class).debug("AREService " + s.getId() + " initialieze failed!",e);
					}
				}
			}
		}
		return factory;
	}
	
	public abstract void initCacheFactory() throws AREException;
	
	/**
	 * 获取指定名称的缓存
	 * @param name	缓存名称
	 * @return		缓存Cache
	 */
	public static Cache getCache(String name){
		return getFactory().getInstance(name);
	}
	
	@Override
	public String getServiceId() {
		return serviceID;
	}

	@Override
	public final void init() throws AREException {
		initCacheFactory();
		// Set only after initCacheFactory() succeeds; if it throws, the previous factory stays in
		// place.
		factory = this;
	}
	
	@Override
	public abstract void shutdown();
}
