/*
 * Keeps members in an in-memory sorted TreeSet. Adds and removes trim each id and skip blank ones,
 * lookups reject blank ids, and iteration walks ids in natural string order.
 */
package com.velvora.are.security.acl.usergroup;

import com.velvora.are.lang.StringX;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * 基于 TreeSet 的用户组，适用于用户数据量不多的系统
 */
public class SimpleUserGroup extends AbstractUserGroup {

	protected TreeSet<String> users = new TreeSet<>();	// 组成员
	
	public SimpleUserGroup(String id) {
        super(id, id);
    }
	
	public SimpleUserGroup(String id, String name) {
        super(id, name);
    }
	
    @Override
    public boolean hasMember(String userId) {
        // The id is not trimmed here, so an id with surrounding spaces is not found even though
        // addUser stored its trimmed form.
        return !StringX.isSpace(userId) && users.contains(userId);
    }

    @Override
	public int size() {
		return users.size();
	}

	@Override
    public Iterator<String> iterator() {
        return users.iterator();
    }
	
	@Override
	public boolean addUser(String... userId) {
		if(userId != null && userId.length > 0) {
			for(String u : userId) {
				if(!StringX.isSpace(u))
					users.add(u.trim());
			}
		}
		// Reports success even when nothing was added.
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
		// Returns how many members were dropped.
		int i = users.size();
		users.clear();
		return i;
	}
}
