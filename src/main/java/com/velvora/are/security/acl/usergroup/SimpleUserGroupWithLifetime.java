/*
 * Keeps members in a HashMap from id to the millisecond time they were last added. An entry counts
 * only while its age in seconds is below lifetime, and a lifetime of zero or less disables expiry.
 * hasMember deletes an expired entry it finds, while iterator and getUsers only filter such
 * entries out. setUsers loads a saved map and sets inited. The next addUser call with exactly as
 * many ids as the map holds is then skipped, instead of resetting every timestamp.
 */
package com.velvora.are.security.acl.usergroup;

import com.velvora.are.lang.StringX;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 基于 HashMap 的用户组
 * <p>
 * lifetime 属性为用户在组内的有效时间，刷新数据会重置计时（全量刷新会清除过期用户）
 */
public class SimpleUserGroupWithLifetime extends AbstractUserGroup {

	protected HashMap<String, Long> users = new HashMap<>();	// 组成员
	/**
	 * Seconds, set directly or parsed from a string such as "2D".
	 */
	private long lifetime = 3600 * 24;	// 组员有效时间，默认一天
	private boolean inited = false;		// 第一次全量覆盖使用原始数据
	
	public SimpleUserGroupWithLifetime(String id) {
        super(id, id);
    }
	
	public SimpleUserGroupWithLifetime(String id, String name) {
        super(id, name);
    }
	
	public long getLifetime() {
		return lifetime;
	}

	public void setLifetime(long lifetime) {
		this.lifetime = lifetime;
	}
	
	/**
	 * 设置组员有效时间<br>
	 * <p>
	 * 参数支持数字+缩略单位的形式，比如1M，2D，3H等
	 * 
	 * @param lifetime y,M,w,d,h,m,s
	 */
	public void setLifetime(String lifetime) {
		String lt = StringX.trimAll(lifetime);
		if(StringX.isEmpty(lt) || !Character.isDigit(lt.charAt(0)))
			return;
			
		int i = 0;
		// Scans the leading digits; for "12h" this gives i=2 and t=12.
		for(int l = lt.length(); i < l && Character.isDigit(lt.charAt(i)); i++) {}
		long t = Long.parseLong(lt.substring(0, i));
		
		long u = 24 * 3600;	// 默认天
		// A missing or unknown unit keeps the day default. Lowercase m means minutes, while
		// uppercase M means 30-day months.
		if(i < lt.length()) {
			switch(lt.charAt(i)) {
			case 'y':
			case 'Y':
				u = 3600 * 24 * 365;
				break;
			case 'M':
				u = 3600 * 24 * 30;
				break;
			case 'd':
			case 'D':
				u = 3600 * 24;
				break;
			case 'w':
			case 'W':
				u = 3600 * 24 * 7;
				break;
			case 'h':
			case 'H':
				u = 3600;
				break;
			case 'm':
				u = 60;
				break;
			case 's':
			case 'S':
				u = 1;
			}
		}
			
		// For example, "12h" gives 12 × 3600 = 43200 seconds.
		this.lifetime = t * u;
	}

    @Override
    public boolean hasMember(String userId) {
    	if(StringX.isSpace(userId))
    		return false;
    	
    	Long t = users.get(userId);
    	// Age is truncated to whole seconds by integer division. With the default lifetime, an
    	// entry added 86399900 ms ago gives 86399 and still counts.
    	boolean m = t != null && (lifetime <= 0 || (System.currentTimeMillis() - t)/1000 < lifetime);
    	if(t != null && !m) {
    		users.remove(userId);
    	}
        return m;
    }
    
	@Override
	public int size() {
		return users.size();
	}
	
	@Override
    public Iterator<String> iterator() {
		if(lifetime <= 0)
			return users.keySet().iterator();
		
		long now = System.currentTimeMillis();
        return users.entrySet().stream()
        .filter(e -> (now - e.getValue())/1000 < lifetime)
        .map(e -> e.getKey()).iterator();
    }

	@Override
	public boolean addUser(String... userId) {
		if(userId != null && userId.length > 0) {
			// A refresh arriving right after setUsers with the same count is ignored once, which
			// keeps the restored timestamps. Clearing the flag lets later calls apply normally.
			if(userId.length == users.size() && inited) {
				inited = false;
				return true;
			}
			
			long now = System.currentTimeMillis();
			for(String u : userId) {
				if(!StringX.isSpace(u))
					users.put(u.trim(), now);
			}
		}
		return true;
	}
	
	@Override
	public boolean removeUser(String... userId) {
		if(userId != null && userId.length > 0) {
			for(String u : userId) {
				if(!StringX.isSpace(u))
					users.remove(u.trim());
			}
		}
		return true;
	}

	@Override
	public int removeAllUser() {
		int i = users.size();
		users.clear();
		return i;
	}
	
	public Map<String, Long> getUsers() {
		// With no expiry the live map itself is returned; otherwise a filtered copy is returned.
		if(lifetime <= 0)
			return users;
		
		long now = System.currentTimeMillis();
		return users.entrySet().stream()
		        .filter(e -> (now - e.getValue())/1000 < lifetime)
		        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}
	
	public void setUsers(Map<String, Long> users) {
		long now = System.currentTimeMillis();
        users.entrySet().stream()
		        .filter(e -> lifetime <= 0 || (now - e.getValue())/1000 < lifetime)
		        .forEach(u -> {
	        		Long l = this.users.put(u.getKey(), u.getValue());}
        		);
		inited = true;
    }
}
