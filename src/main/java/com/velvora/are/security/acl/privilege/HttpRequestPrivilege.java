package com.velvora.are.security.acl.privilege;

import com.velvora.are.io.http.HttpMethod;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

/**
 * 基于HTTP请求路径的权限定义。<br>
 * 请求的资源路径为 servletPath + pathInfo，按 {@link PathResourcePrivilege} 的路径表达式规则匹配；
 * 动作为HTTP请求方法。
 * <code>
 * 示例：/p/x.view#GET,POST
 * </code>
 */
public class HttpRequestPrivilege extends PathResourcePrivilege<HttpServletRequest>{

	/**
	 * 构造访问控制的权限，ID中‘#’之前为URL表达式，之后为允许的请求方法
	 * @param id
	 */
	public HttpRequestPrivilege(String id){
		super(id);
	}

	/**
	 * 构造访问控制的权限，允许所有请求方法
	 * @param id 权限ID
	 * @param urlPattern URL表达式
	 */
	public HttpRequestPrivilege(String id, String urlPattern){
		super(id, urlPattern, true, false);
	}

	/**
	 * 构造访问控制的权限
	 * @param id 权限ID
	 * @param urlPattern URL表达式
	 * @param actions 允许的请求方法，为空时允许所有方法
	 */
	public HttpRequestPrivilege(String id, String urlPattern, HttpMethod... actions){
		super(id, urlPattern, true, false, actions == null ? null : Arrays.stream(actions).map(HttpMethod::name).toArray(String[]::new));
	}

	@Override
	public boolean typeMatch(Class resourceType){
		return HttpServletRequest.class.isAssignableFrom(resourceType);
	}

	@Override
	protected String getResourcePath(HttpServletRequest resourceObject){
		String pathInfo = resourceObject.getPathInfo();
		return resourceObject.getServletPath() + (pathInfo == null ? "" : pathInfo);
	}
}
