/*
 * Wraps a membership check in a small time-limited cache. hasMember answers from a synchronized
 * map of userId to signed timestamps. It calls the subclass hook isGroupMember only when an entry
 * is missing or older than cacheExpireTime seconds. addUser and removeUser pass the write to
 * subclass hooks, then drop the touched ids from the cache so the next lookup asks again.
 */
package com.velvora.are.security.acl.usergroup;

import com.velvora.are.ARE;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CachedUserGroup extends AbstractUserGroup {
	
	private int cacheSize = 50;			// 缓存大小
	private int cacheExpireTime = 3600 * 24;	// 缓存刷新间隔，单位秒
	/**
	 * The sign holds the answer and the magnitude holds when it was computed, in milliseconds. The
	 * initial capacity comes from the default cacheSize of 50, because field initializers run
	 * before any setter call.
	 */
	private Map<String, Long> cache = Collections.synchronizedMap(new HashMap<>(cacheSize));	// 缓存判断结果（值小于0为缓存的非有效用户）

	public CachedUserGroup(String id) {
        super(id);
    }

    public CachedUserGroup(String id, String name) {
        super(id, name);
    }
    
    public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		// Values outside 1..999 are ignored, and the previous size is kept.
		if(cacheSize < 1000 && cacheSize > 0)
			this.cacheSize = cacheSize;
	}

	public int getCacheExpireTime() {
		return cacheExpireTime;
	}

	public void setCacheExpireTime(int cacheExpireTime) {
		this.cacheExpireTime = cacheExpireTime;
	}

	/**
	 * 判断是否为组内用户
	 * <p>
	 * 如果组成员需要状态检查，则返回值时需要短暂缓存
	 */
	@Override
    public boolean hasMember(String userId) {
    	long ctime = cache.getOrDefault(userId, 0L);	// 缓存判断结果（值小于0为缓存的非组内用户）
		// Refreshes when the entry is missing or stale. For example, with an expire time of 86400
		// and an entry stored 90000 s ago, the elapsed seconds exceed the limit and the subclass
		// is asked again.
		if(ctime == 0 || (System.currentTimeMillis() - (ctime < 0 ? -ctime : ctime))/1000 > cacheExpireTime) {
    		synchronized(cache) {
    			// A positive timestamp marks a member and a negative one a non-member, so one long
    			// carries both the answer and its age.
    			ctime = (isGroupMember(userId) ? 1 : -1) * System.currentTimeMillis();
    			cache.put(userId, ctime);
    			long ex = cacheExpireTime;
    			// The first pass removes entries older than the full threshold ex. Each later pass
    			// halves ex (86400, 43200, 21600...) and removes younger entries, until the map is
    			// no larger than cacheSize.
    			while(cache.size() > cacheSize) {
    				Iterator<Map.Entry<String, Long>> it = cache.entrySet().iterator();
    				long c = System.currentTimeMillis();
					int s = cache.size();
    				while(it.hasNext()) {
    					Map.Entry<String, Long> e = it.next();
    					if(c - Math.abs(e.getValue()) > ex) {
    						it.remove();
    					}
    				}
    				ex = ex >>> 1;
    				ARE.getLog().trace("Clear cache, expire time : " + ex + ", removed item : " + (s - cache.size()));
    			}
    		}
    	}
		// A positive value, whether freshly computed or cached, means member.
		return ctime > 0;
    }
	
	/**
	 * 判断是否为组内用户<br>
	 * 缓存中未找到时，调用此方法判断
	 */
	protected abstract boolean isGroupMember(String userId);
    
    /**
     * 增加组成员<br>
     * 增加后会清理缓存
     * @param users : 用户标识
     * @return		：操作结果，是否成功
     */
    public boolean addUser(String... users) {
    	// Null or empty input reports success without calling the hook.
    	if(users == null || users.length < 1)
    		return true;
    	
    	boolean b = addGroupMember(users);
    	// Evicts after the write, whatever its result, so the next hasMember for these ids
    	// consults isGroupMember.
    	for(String u : users)
    		cache.remove(u);
		return b;
    }
    
	/**
     * 增加组成员
     * @param users : 用户标识
     * @return		：操作结果，是否成功
     */
    protected abstract boolean addGroupMember(String... users);
    
    /**
     * 移除组成员<br>
     * 移除后会清理缓存
     * @param users : 用户标识
     * @return		：操作结果，是否成功
     */
    public boolean removeUser(String... users) {
    	if(users == null || users.length < 1)
    		return true;
    	
    	boolean b = removeGroupMember(users);
    	for(String u : users)
    		cache.remove(u);
		return b;
    }
    
   	/**
	 * 移除组成员
	 * @param users : 用户标识
	 * @return		：操作结果，是否成功
	 */
   	protected abstract boolean removeGroupMember(String... users);
}
