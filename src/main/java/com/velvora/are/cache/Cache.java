package com.velvora.are.cache;

import java.io.Serializable;
import java.util.Collection;

/**
 * 	缓存接口
 */
public interface Cache {
	
	/**
	 * 缓存名称
	 * @return 缓存名称
	 */
	public String getName();
	
	/** 
	 * 获取缓存大小 
	 **/
	public int getSize();

	/** 
	 * 获取缓存中某个对象 
	 **/
	public Serializable get(String key);

	/** 
	 * 往缓存中加入对象 
	 **/
	public void put(String key, Serializable value);

	/** 
	 * 移除缓存中的某个对象
	 **/
	public boolean remove(String key);

	/**
	 * 从缓存中移除一组对象
	 **/
	public void remove(Collection<String> keys);
	
	/**
	 * 从缓存中移除全部内容
	 */
	public void removeAll();
	
	/**
	 * 判断键值是否存在于缓存中
	 * @param key	键值
	 * @return		如果键值在缓存中，返回true，否则返回false
	 */
	public boolean isKeyInCache(String key);
	
}
