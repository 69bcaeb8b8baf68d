/*
 * Resolves a list of configuration locations into the first ConfigurationSource that can be found.
 * findConfigurationSource reads each entry's prefix (class:, file:, classpath:, webresource:) and
 * sends it to one lookup. An entry with no prefix is tried as a class when it ends in ".class",
 * then as a file, a web resource and a classpath resource, in that order. The file and web lookups
 * depend on ARE.getWebContext(); when it is null, only the local path is searched. Every step is
 * traced to standard output through cfgInfo.
 */
package com.velvora.are;

import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.util.conf.ConfigurationSource;
import com.velvora.are.util.conf.source.FileSource;
import com.velvora.are.util.conf.source.UrlSource;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ARE 配置文件查询
 * 
 *
 */
public interface AREConfigurationFinder{
	/**
	 * @param config 配置信息： <br>
	 *   <li>  file:PATH/FILENAME ： 在文件系统中查找配置	(类名，资源名均可省略前缀file )												<br>
	 *   <li>  classpath:PATH/FILENAME  ： 在Java类加载路径中查找配置（类名，资源名均可省略前缀classpath）									<br>
	 *   <li>  webresource:/FILENAME  ： 在WEB环境中查找配置文件完整路径 （类名，文件名均可省略前缀webresource） <br>
	 *   <li>  class:CLASS_NAME 或 CLASS_NAME.class: 	在类路径中查找类，类需要实现ConfigurationSource接口<br>
	 *   <li>config == classpath:com/velvora/are/CONFIG.xml   class == com.velvora.are.ARE.class <br>
	 *   config==com/velvora/are/CONFIG.xml   class==com.velvora.are.ARE.class  <br>
	 *   config==file:/CONFIG.xml    classpath:/CONFIG.XML
	 * @return 找到的配置，找不到返回NULL
	 */
	static ConfigurationSource findConfigurationSource(String... config) {
		// A null or empty argument list returns null before anything is traced.
		if(config == null || config.length == 0) {
			return null;
		}
		
		cfgInfo("Search configuration "+JsonEncoder.encode(config)+" ......");
		ConfigurationSource src = null;
		// src is null at the top of each pass, because the loop breaks as soon as a search sets
		// it.
		for(int i = 0;i < config.length;i++) {
			// Entries are trimmed and blank ones are skipped. The loop stops at the first match,
			// so later entries are not searched.
			String fn = StringX.trimAll(config[i]);
			if(StringX.isEmpty(fn)) {
				continue;
			}
			
			// Prefix tests are exact: "classpath:x" does not match "class:", since its sixth
			// character is 'p', not ':'. Each substring drops the prefix and its colon;
			// "class".length() + 1 is 6, so "class:com.a.Cfg" yields "com.a.Cfg".
			if(fn.startsWith("class:")) {
				cfgInfo("Search [" + fn+"] as class...");
				src = findSourceAsClass(fn.substring("class".length() + 1));
			} else if(fn.startsWith("file:")) {
				cfgInfo("Search [" + fn+"] as file...");
				src = findSourceAsFile(fn.substring("file".length() + 1));
			} else if(fn.startsWith("classpath:")) {
				cfgInfo("Search [" + fn+"] as resource on classpath...");
				src = findSourceAsClasspathResource(fn.substring("classpath".length() + 1));
			} else if(fn.startsWith("webresource:")) {
				cfgInfo("Search [" + fn+"] as resource on web...");
				src = findSourceAsWebResource(fn.substring("webresource".length() + 1));
			} else {
				// A ".class" entry that fails to load as a class still goes on to the file, web
				// and classpath searches. Each later search runs only while src is still null.
				if(fn.endsWith(".class")) {
					cfgInfo("Search [" + fn+"] as class...");
					src = findSourceAsClass(fn);
				}
				
				if(src == null) {
					cfgInfo("Search [" + fn+"] as file...");
					src = findSourceAsFile(fn);
				}
				
				if(src == null) {
					cfgInfo("Search [" + fn+"] as resource on web...");
					src = findSourceAsWebResource(fn);
				}
				
				if(src == null) {
					cfgInfo("Search [" + fn+"] as resource on classpath...");
					src = findSourceAsClasspathResource(fn);
				}
			}
			if(src != null) {
				break;
			}
		}
		cfgInfo("Search " + JsonEncoder.encode(config) + " result is : ["+src+"]");
		return src;
	}
	
	/**
	 * 在类路径查找配置信息
	 * 
	 * @param className 类名
	 * @return 找到的配置信息，一般为ConfigurationSource类型 ，不能创建类信息或未实现ConfigurationSource接口则返回NULL
	 */
	static ConfigurationSource findSourceAsClass(String className) {
		// Loader order is this interface's own class loader first, then the system class loader.
		ClassLoader[] classLoaders = new ClassLoader[]{
				AREConfigurationFinder.class.getClassLoader(),
				ClassLoader.getSystemClassLoader()
		};
		
		// 获取类配置，从X.class中获得
		ConfigurationSource src = null;
		// Strips the six-character ".class" suffix, so "com.a.Cfg.class" becomes "com.a.Cfg";
		// names without the suffix are used as given.
		String cn = className.endsWith(".class") ? className.substring(0,className.length() - "class".length()-1) : className;
		for(int i = 0;i < classLoaders.length;i++) {
			// Any failure is caught and the next loader is tried: loading, no-argument
			// instantiation, or assignment to ConfigurationSource (a class not implementing it
			// raises ClassCastException here). If both loaders fail, the result is null.
			try {
				cfgInfo("Try ["+className+"] as class -> "+cn);
				Class<? extends ConfigurationSource> cls = (Class<? extends ConfigurationSource>) classLoaders[i].loadClass(cn);
				src = cls.newInstance();
				if(src != null) return src;
			} catch (Exception e) {
				
			}
		}
		return src;
	}
	
	/**
	 * 在文件系统中查找配置文件
	 * 
	 * @param config 配置文件名
	 * @return 找到的配置信息 对于文件配置是 FileSource<br>
	 *   在BootStrap环境， 查找 <br>
	 *		System.getProperty("user.dir")/PATH/FILENAME
	 *      <br> 
	 *   在WebContext环境, 查找
	 *      ServletContext.getRealPath("/")/PATH/FILENAME
	 *      ServletContext.getRealPath("/WEB-INF/")/PATH/FILENAME	 <br>
	 */
	static ConfigurationSource findSourceAsFile(String config) {
		// Following java.io.File, a relative name resolves against the process working directory.
		File f = new File(config);
		cfgInfo("Try ["+config+"] as file -> "+f.getAbsolutePath());
		if(f.exists()) return new FileSource(f.getAbsolutePath());
		
		// 在WEB应用中查找
		WebContext sc = ARE.getWebContext();
		// Without a web context, or when the container cannot map "/" to a real directory, only
		// the local path above has been tried.
		if(sc == null) return null;
		
		String webpath = sc.getRealPath("/");
		if(webpath == null) 	return null;
		
		// 直接在WEB环境下查找 
		File path = new File(webpath);
		f = new File(path, config);
		cfgInfo("Try ["+config+"] as file -> "+f.getAbsolutePath());
		if(f.exists()) return new FileSource(f.getAbsolutePath());
		
		// 在WEB-INF/目录下查找
		f = new File(new File(path,"WEB-INF"), config);
		cfgInfo("Try ["+config+"] as file -> "+f.getAbsolutePath());
		if(f.exists()) return new FileSource(f.getAbsolutePath());
			
		return null;
	}
	
	/**
	 * 在ClassLoader上根据Resource Name查找资源<br>
	 *	查找顺序：  当前类的类加载器 -> System Class Loader
	 * @param config 资源相对路径
	 * @return	返回URLSource
	 */
	static ConfigurationSource findSourceAsClasspathResource(String config) {
		// Unlike findSourceAsClass, the first loader here is ARE's, not this interface's.
		ClassLoader[] classLoaders = new ClassLoader[]{
				ARE.class.getClassLoader(),
				ClassLoader.getSystemClassLoader()
		};
		
		UrlSource source = null;
		// ClassLoader.getResource expects names without a leading slash, so "/conf/a.xml" is
		// looked up as "conf/a.xml". The UrlSource name keeps the original text.
		String conf = (config.length() > 0 && config.charAt(0) == '/') ? config.substring(1) : config;
		
		for(int i = 0;i < classLoaders.length;i++) {
			URL u = classLoaders[i].getResource(conf);
			cfgInfo("Try ["+config+"] as classpath resource  -> "+u);
			if(u != null) {
				source = new UrlSource("classpath:"+config, u);
				break;
			}
		}
		
		return source;
	}
	
	/**
	 * 在WEB环境中查找相应的Resource . 以 /开头的路径是相对于WEB CONTEXT的地址
	 * <br> 查找顺序：   /config -> /WEB-INF/config <br>
	 * @param config 资源路径 以 /开头的以web根目录开始
	 * @return 如果环境是web，且存在的资源，返回
	 */
	static ConfigurationSource findSourceAsWebResource(String config) {
		// Returns null outside a web context. The context root is tried before /WEB-INF/, and a
		// MalformedURLException on either attempt counts as not found.
		WebContext ctx = ARE.getWebContext();
		UrlSource source = null;
		if(ctx != null) {
			// 根目录查找
			try {
				URL u = ctx.getResource("/"+config);
				cfgInfo("Try ["+config+"] as web resource -> "+u);
				if(u != null) {
					source = new UrlSource ("webresource:/"+config, u);
				}
			} catch (MalformedURLException e) {
			}
			
			// /WEB-INF/ 目录查找
			if(source == null) {
				try {
					URL u = ctx.getResource("/WEB-INF/"+config);
					cfgInfo("Try ["+config+"] as  web resource -> "+u);
					// source is still null on this path, so this returns null.
					if(u == null) {
						return source;
					}
					source = new UrlSource ("webresource:/WEB-INF/"+config, u);
				} catch (MalformedURLException e) {
				}
			}
		}
		return source;
	}
	
	/**
	 * Writes straight to standard output with a "[ARE-CFG]" tag rather than through ARE's log
	 * service.
	 */
	static void cfgInfo(String message) {
		System.out.println("[ARE-CFG] " + message);
	}
}
