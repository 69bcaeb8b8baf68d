package com.velvora.are;

import com.velvora.are.lang.StringX;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * 基于 Servlet 容器的应用上下文。属性
 * "application.webContextName" 下配置的值作为它的名称，默认为 Servlet 上下文的名称。
 * 
 */
public interface WebContext {
	/**
	 * 获取当前 web 应用的名称
	 * @return 返回web应用名称
	 */
	public String getContextName();
	/**
	 * 获取当前 Servlet 容器分配给 web 应用的名称
	 * @return 返回Servlet 容器应用名称
	 */
	public String getServletContextName();
	/**
	 * 获取相对指定相对于 webapp 的相对路径对应的绝对路径
	 * 
	 * @param webPath
	 *            webapp 下的相对路径
	 * @return 传入的相对路径相对应的绝对路径
	 *            
	 */
	public String getRealPath(String webPath);
	/**
	 * 获取 webapp 下相对路径对应的资源 URL
	 *    
	 * @param resource 资源的相对路径名
	 * @return 资源的 URL
	 * @throws MalformedURLException
	 *            
	 * MalformedURLException可能来自于resource的无效格式
	 */
	public URL getResource(String resource) throws MalformedURLException;
	/**
	 * 获取 webapp 下相对路径对应的资源二进制流
	 * 
	 * @param resource 资源的相对路径名
	 * @return 返回相对路径代表的资源输入流
	 * 
	 */
	public InputStream getResourceAsStream(String resource);

	/**
	 * 获取 webapp 下指定相对路径下的资源列表，相对路径以斜线("/")开头，以斜线("/")
	 * 结束。
	 * 
	 * @param path
	 *            要查找的相对路径
	 * @return 返回含在相对目录下的资源路径集合
	 */
	public Set<String> getResourcePaths(String path);

	/**
	 * 将 Servlet 容器定义的应用上下文对象包装为本框架定义的应用上下文对象
	 * @param servletContext Servlet 容器定义的应用上下文
	 * @return 返回包装后的ServletContextWrapper对象
	 *           
	 */
	public static WebContext wrapServletContext(ServletContext servletContext) {
		// The servletContext is not checked, and every wrapper method dereferences it on use.
		return new ServletContextWrapper(servletContext);
	}

	/**
	 * servlet包装类
	 * 
	 */
	static class ServletContextWrapper implements WebContext {
		private ServletContext context = null;

		private ServletContextWrapper(ServletContext context) {
			this.context = context;
		}
		//获取当前 web 应用的名称，优先取属性 application.webContextName
		public String getContextName() {
			// The property is read on each call, so a changed value takes effect without
			// rewrapping. An empty value falls back to the container's name.
			String name = ARE.getProperty("application.webContextName");
			//获取不到的时候取默认值
			if (StringX.isEmpty(name)) {
				name = context.getServletContextName();
			}
			return name;
		}
		//获取当前 Servlet 容器分配给 web 应用的名称
		public String getServletContextName() {
			return context.getServletContextName();
		}

		public String getRealPath(String resource) {
			return this.context.getRealPath(resource);
		}

		public URL getResource(String resource) throws MalformedURLException {
			return this.context.getResource(resource);
		}

		public InputStream getResourceAsStream(String resource) {
			return this.context.getResourceAsStream(resource);
		}

		public Set<String> getResourcePaths(String path) {
			return this.context.getResourcePaths(path);
		}

		/**
		 * Not part of WebContext; callers must cast to ServletContextWrapper to reach the
		 * underlying context.
		 */
		public ServletContext getServletContext() {
			return this.context;
		}
	}
}
