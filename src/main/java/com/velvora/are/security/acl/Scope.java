/*
 * Names three visibility ranges used by privileges and user groups; scope(String) matches the
 * names case-insensitively, and blank or unrecognised text yields GLOBAL.
 */
package com.velvora.are.security.acl;

import com.velvora.are.lang.StringX;

public enum Scope {
	/** 全局性的，在服务器实例中全属性 */
	GLOBAL,
	/** 在服务器实例中有单个部署的服务实例有效 */
	APPLICATION,
	/** 单个主机有效，可以集群共享，如：使用集群缓存服务、集群消息服务（Session缺省添加）等来实现共享作用域 */
	SERVICE,
	;

	/**
	 * 根据字符串匹配作用域范围
	 * 
	 * @param scope
	 *            可忽略大小写；缺省或者无法匹配为 Scope.GLOBAL
	 * @return 匹配的作用域
	 */
	public static Scope scope(String scope) {
		Scope s = null;
		if (StringX.isSpace(scope)) {
			s = Scope.GLOBAL;
		} else if (scope.equalsIgnoreCase("APPLICATION")) {
			s = Scope.APPLICATION;
		} else if (scope.equalsIgnoreCase("SERVICE")) {
			s = Scope.SERVICE;
		} else {
			s = Scope.GLOBAL;
		}
		return s;
	};
}
