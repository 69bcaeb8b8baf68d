package com.velvora.are.security.acl.privilege;

import com.velvora.are.io.http.HttpMethod;
import com.velvora.are.lang.StringX;

import javax.servlet.http.HttpServletRequest;

/**
 * 基于URL的模块权限定义。<br>
 * 该权限的资源匹配规则适用于以下两种情况：
 * <pre>
 * 格式一:http://localhost:8080/myapp/menu/menu_staff?partition=4042891180<br>
 * 说明：该URL将由采用 servlet 配置或 Filter 配置方式指向 httpServlet 为 MemuServlet
 * 格式二：http://localhost:8080/myapp/menu.view<br>
 * 说明：该URL将由配置的 Servlet 或 Filter 拦截，如采用 {ViewControllerServlet} 页面控制器，
 * 其 servletMapping 配置为 "*.view"，则将该请求的访问转向第一种格式的Servlet端模块配置。
 * </pre>
 */
public class HttpModulePrivilege extends HttpRequestPrivilege{
	
	/**
	 * {@inheritDoc}
	 * @param id
	 * @param urlPattern
	 * @param actions
	 */
	public HttpModulePrivilege(String id, String urlPattern,HttpMethod... actions){
		super(id,urlPattern,actions);
	}
	
	/**
	 * {@inheritDoc}
	 * @param id
	 * @param urlPattern
	 */
	public HttpModulePrivilege(String id, String urlPattern){
		super(id,urlPattern);
	}
	
	/**
	 * 构造访问控制的权限，设定权限ID
	 * @param id
	 */
	public HttpModulePrivilege(String id){
		super(id);
	}
	
	/**
	 * 将 {@link HttpServletRequest} 路径进行从‘view’页面路径和模块路径的映射。<br>
	 * @param resourceObject
	 * @return
	 */
	@Override
	protected String getResourcePath(HttpServletRequest resourceObject){
		String servletPath = resourceObject.getServletPath();
		String pathInfo = resourceObject.getPathInfo();
		String path = null;
		if(StringX.isEmpty(pathInfo)){
			path = servletPath;
		}else{
			path = servletPath + pathInfo;
		}
		//若是‘view’资源，则将尾缀‘.view’中的‘.’转换为‘#’，以实现从页面到模块的资源标示的映射。
		//示例：path=/menu.view 解析后为：/menu#view
		//用于表示权限表达式中对应的模块来进行匹配
		if(path.endsWith(".view")){
			// The '.' of the 5-char suffix sits at length-5: "/menu.view" becomes "/menu#view".
			char[] pc = path.toCharArray();
			pc[pc.length - 5]= '#';
			path = new String(pc);
		}else if(path.endsWith(".serv")){
			//若是‘serv’资源，则将最后一个‘/’转换为‘#’
			int p = path.lastIndexOf('/');
			char[] pc = path.toCharArray();
			pc[p]= '#';
			path = new String(pc);
		}
		return path;
	}

	/**
	 * 根据模块路径的配置方法，以#分隔，且第一个分隔符之前的部分为path路径相匹配，#后为请求参数。
	 */
	@Override
	public void setPathPattern(String pathPattern){
		// Every branch ends the pattern with "#*", so any action part after '#' is accepted.
		String pattern = null;
		//若配置的是“#*”新式则和父类的处理逻辑一致
		if(pathPattern.endsWith("#*")){
			pattern = pathPattern;
		}else if(pathPattern.endsWith(".view")){
			//将‘.view’转化为‘#*’
			char[] pc = pathPattern.toCharArray();
			// "/menu.view" (length 10) gets '#' at 5 and '*' at 6, and is cut to 7 chars:
			// "/menu#*".
			pc[pc.length - 5]= '#';
			pc[pc.length - 4] = '*';
			pattern = new String(pc, 0, pc.length - 3);
		}else if(pathPattern.charAt(pathPattern.length() - 1) == '.'){
			//表示配置的是一个path路径，且是文档资源
			//将.替换为#*,
			char[] pc = new char[pathPattern.length() + 1];
			// The array is one char longer: "/doc." becomes "/doc#*".
			pathPattern.getChars(0, pathPattern.length(), pc, 0);
			pc[pc.length-2]= '#';
			pc[pc.length-1] = '*';
			pattern = new String(pc);
		}else if(pathPattern.charAt(pathPattern.length() - 1) == '/'){
			//将‘/’转化为‘*#*’
			pattern = pathPattern + "*#*";
		}else{
			//其它情况在最后附加‘#*’
			pattern = pathPattern + "#*";
		}
		super.setPathPattern(pattern);
	}
	
}
