/*
 * Matches BizObjectClass resources by the dot-separated segments of their absolute name. The
 * constructor that takes actions keeps only the recognised ones.
 */
package com.velvora.are.security.acl.privilege;

import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.lang.StringX;

import java.util.ArrayList;
import java.util.List;

/**
 * BizObjectClass的访问权限，按类的完整名称（以"."分段）进行匹配。
 * 可用的操作为GET、SELECT、DELETE、NEW、UPDATE或纯通配符。
 */
public class BizObjectClassPrivilege extends DomainResourcePrivilege<BizObjectClass> {

	public static final String GET = "GET";
	public static final String SELECT = "SELECT";
	public static final String DELETE = "DELETE";
	public static final String NEW = "NEW";
	public static final String UPDATE = "UPDATE";
	
	public BizObjectClassPrivilege(String id, String classNamePattern, String... actions) {
		super(id, classNamePattern, false, true);
		
		List<String> l = new ArrayList<>();
		if (actions != null && actions.length > 0){
			for (int i = 0; i < actions.length; i++){
				if (! StringX.isEmpty(actions[i])){
					// Actions are upper-cased and filtered, so ("get", "write", "") keeps only
					// "GET". If nothing survives, setActions is not called and the superclass's
					// actions stand.
					String a = actions[i].toUpperCase();
					if (StringX.WildcardPattern.isPureWildcard(a) 
							|| a.equals(GET) || a.equals(SELECT) || a.equals(DELETE) || a.equals(NEW) || a.equals(UPDATE)){
						l.add(a);
					}
				}
			}
			if (l.size() > 0)
				this.setActions(l.toArray(new String[l.size()]));
		}
	}
	
	public BizObjectClassPrivilege(String id, String classNamePattern) {
		super(id, classNamePattern, false, true);
	}

	public BizObjectClassPrivilege(String id) {
		super(id);
	}

	@Override
	protected String[] getResourceName(BizObjectClass resourceObject) {
		// "a.b.Order" becomes ["a", "b", "Order"], the name segments used for matching.
		return resourceObject.getAbsoluteName().split("\\.");
	}

}
