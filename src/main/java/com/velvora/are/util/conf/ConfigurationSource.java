/*
 * Finds configuration inputs from string specs and wraps them as sources that can load a
 * Configuration. findConfigurationSource tries each spec in turn and stops at the first that
 * resolves. A spec is dispatched on its "class:", "file:", "classpath:" or "webresource:" prefix;
 * without one it is tried as a class, a file, a web resource and then a classpath resource.
 * listConfigurationSources splits a list of specs, resolves each one's directory through the same
 * search and expands file-name patterns into FileSource entries. listUrlSources reads list.txt
 * index files found on the classpath.
 */
package com.velvora.are.util.conf;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.WebContext;
import com.velvora.are.io.FileTool;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.util.conf.source.FileSource;
import com.velvora.are.util.conf.source.UrlSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public interface ConfigurationSource {
	/**
	 * Scheme prefixes matched before a colon, both in specs and in getSourceParent; the colon
	 * itself is added where they are compared.
	 */
	public final static String SOURCE_FILE = "file";
	public final static String SOURCE_CLASSPATH = "classpath";
	public final static String SOURCE_WEBRESOURCE = "webresource";
	public final static String SOURCE_CLASS = "class";

	public String getSource();

	public Configuration load() throws AREException;

	public InputStream getInputStream() throws IOException;

	public default String getType() {
		return this.getClass().getName();
	}

	public default String getSourceUrl() {
		return null;
	}

	/**
	 * Splits getSource at its first colon and returns the same scheme with the parent location,
	 * e.g. "file:/etc/app/x.xml" gives "file:/etc/app", "classpath:conf/app.xml" gives
	 * "classpath:conf" and "classpath:app.xml" gives "classpath:".
	 */
	public default String getSourceParent() {
		String u = getSource();
		if (u == null)
			return null;

		int p = u.indexOf(':');
		String prot = "";
		String path = null;
		// Requiring p > 0 means a spec that starts with a colon has an empty scheme, so no case
		// matches and null is returned.
		if (p > 0) {
			prot = u.substring(0, p);
			path = u.substring(p + 1);
		} else {
			path = u;
		}

		String parent = null;
		String h;
		// Any other scheme, including none, leaves parent null.
		switch (prot) {
		case "file":
			// file:表示在文件系统中存在配置文件
			h = (new File(path)).getParent();
			// A bare file name has no parent, so the result is just "file:".
			if (h == null)
				h = "";
			parent = "file:" + h;
			break;
		case "class":
			parent = "class:";// 类在包结构管理，不考虑源
			break;
		case "classpath":
			// classpath:表示在类路径中存在配置
			h = path == null ? "" : path.substring(0, Math.max(path.lastIndexOf('/'), 0));
			parent = "classpath:" + h;
			break;
		case "webresource":
			h = path == null ? "" : path.substring(0, Math.max(path.lastIndexOf('/'), 0));
			// webresource:表示在web资源中存在配置文件
			parent = "webresource:" + h;
			break;
		}

		return parent;
	}

	/**
	 * An empty splitor falls back to splitting on an ASCII or a full-width comma. Each entry is
	 * split into a directory and a file-name pattern, and only directories that resolve to files
	 * on disk are listed.
	 */
	static List<ConfigurationSource> listConfigurationSources(String filepaths, String splitor) {
		ArrayList<ConfigurationSource> cs = new ArrayList<ConfigurationSource>();
		if (filepaths == null)
			return cs;
		if (StringX.isEmpty(splitor)) {
			splitor = "[,，]";
		}

		String[] configs = filepaths.split(splitor);
		boolean processed;
		for (int i = 0; i < configs.length; i++) {
			if (StringX.isSpace(configs[i]))
				continue;

			File c = new File(configs[i]);
			String ppath = c.getParent();
			String fpattern = c.getName();

			if (ppath == null)
				ppath = "./";
			else {
				// Backslashes are normalised first so the "**" search and the cut below behave the
				// same for Windows-style paths.
				ppath = ppath.replace('\\', '/');
				int p = ppath.indexOf("**");
				if (p >= 0) {
					ppath = p > 0 ? ppath.substring(0, p - 1) : "./";
				}
			}
			// The directory goes through the full search, so it may be a FileSource or a
			// UrlSource.
			ConfigurationSource cfgRoot = findConfigurationSource(ppath);
			processed = false;
			if (cfgRoot != null) {
				if (cfgRoot instanceof FileSource) {
					// file mode , FileSource
					List<File> f = FileTool.listFiles(((FileSource) cfgRoot).getFile(), fpattern);
					for (File fs : f) {
						cs.add(new FileSource(fs));
					}
					processed = true;
				} else if (cfgRoot instanceof UrlSource) {
					URL u = ((UrlSource) cfgRoot).getUrl();
					// A file: URL, such as an unpacked classpath directory, can be listed on disk;
					// other protocols fall through to the single-spec search.
					if (u.getProtocol().equalsIgnoreCase("file")) {
						List<File> f = FileTool.listFiles(new File(u.getFile()), fpattern);
						for (File fs : f) {
							cs.add(new FileSource(fs));
						}
						processed = true;
					}
				}
			}
			// The whole entry is then searched as one spec, so pattern characters in it are not
			// expanded.
			if (!processed) { // 非文件路径
				ConfigurationSource cf = findConfigurationSource(configs[i]);
				if (cf != null)
					cs.add(cf);
			}
		}
		return cs;
	}

	static List<ConfigurationSource> listConfigurationSources(String filepaths) {
		return listConfigurationSources(filepaths, "[,，]");
	}

	/**
	 * Collects every line of every list.txt found under the given resource directory as a URL
	 * source; trailing slashes are stripped and a name with no slash at all is looked up under
	 * com/velvora/.
	 */
	static List<ConfigurationSource> listUrlSources(String resourcePath) {
		List<ConfigurationSource> cfses = new ArrayList<ConfigurationSource>();
		ClassLoader cl = ConfigurationSource.class.getClassLoader();
		Enumeration<URL> fs = null;
		String rp;
		try {
			rp = resourcePath;
			while (rp.charAt(rp.length() - 1) == '/') {
				rp = rp.substring(0, rp.length() - 1);
			}
			if (resourcePath.indexOf('/') < 0) {
				// 只有名称的，放在 com/velvora/ 下查找
				rp = "com/velvora/" + resourcePath;
			}

			// getResources returns every match across jars and directories, so each module on the
			// classpath can contribute its own list.
			fs = cl.getResources(rp + "/list.txt");
			while (fs.hasMoreElements()) {
				URL f = fs.nextElement();
				String fp = f.getPath();
				// Keeps the trailing slash, so lines resolve relative to list.txt, e.g. protocol
				// "jar" and path "file:/x.jar!/cfg/list.txt" with line "a.xml" give
				// "jar:file:/x.jar!/cfg/a.xml".
				String jboDir = fp.substring(0, fp.lastIndexOf('/') + 1);
				ARE.getLog(ConfigurationSource.class).info("[CFG] Found list.txt at [" + f + "]");

				try (BufferedReader reader = new BufferedReader(new InputStreamReader(f.openStream(), "utf-8"));) {
					String s = null;
					while ((s = reader.readLine()) != null) {
						if (StringX.isSpace(s)) {
							continue;
						}
						String u = f.getProtocol() + ":" + jboDir + s;
						cfses.add(new UrlSource("classpath:" + u, u));
						ARE.getLog(ConfigurationSource.class).debug("[CFG] Add configuration [" + u + "]");
					}
				} catch (Exception ex) {
					ARE.getLog(ConfigurationSource.class).error("[CFG]  Read  configuration [" + f + "] error! ", ex);
				}
			}
		} catch (IOException e) {
			ARE.getLog(ConfigurationSource.class).error("[CFG]  Scan  configuration on classpath error! ", e);
		}

		return cfses;
	}

	/**
	 * Returns the first spec, in argument order, that resolves, or null when none does or none is
	 * given; blank specs are skipped and environment variables are substituted before matching.
	 */
	static ConfigurationSource findConfigurationSource(String... config) {
		if (config == null || config.length == 0) {
			return null;
		}
		if (!ARE.isInitOk())
			ARE.init();
		ARE.getLog(ConfigurationSource.class).info("[CFG] Search " + JsonEncoder.encode(config) + " ......");

		ConfigurationSource src = null;

		/** 以顺序搜索到的第一个能用的为准 */
		String fn;
		for (int i = 0; i < config.length; i++) {
			fn = StringX.trimAll(config[i]);
			if (StringX.isEmpty(fn)) {
				continue;
			}

			fn = ARE.replaceEnvVar(fn);

			if (fn.startsWith(SOURCE_CLASS + ":")) {
				ARE.getLog(ConfigurationSource.class).debug("[CFG] Search [" + fn + "] as class...");
				src = findSourceAsClass(fn.substring(SOURCE_CLASS.length() + 1));
			} else if (fn.startsWith(SOURCE_FILE + ":")) {
				ARE.getLog(ConfigurationSource.class).debug("[CFG] Search [" + fn + "] as file...");
				src = findSourceAsFile(fn.substring(SOURCE_FILE.length() + 1));
			} else if (fn.startsWith(SOURCE_CLASSPATH + ":")) {
				ARE.getLog(ConfigurationSource.class).debug("[CFG] Search [" + fn + "] as resource on classpath...");
				src = findSourceAsClasspathResource(fn.substring(SOURCE_CLASSPATH.length() + 1));
			} else if (fn.startsWith(SOURCE_WEBRESOURCE + ":")) {
				ARE.getLog(ConfigurationSource.class).debug("[CFG] Search [" + fn + "] as resource on web...");
				src = findSourceAsWebResource(fn.substring(SOURCE_WEBRESOURCE.length() + 1));
			} else {
				// Without a prefix the order is class (only for names ending in .class), file, web
				// resource, then classpath, so a file on disk wins over a classpath resource of
				// the same name.
				if (fn.endsWith(".class")) {
					ARE.getLog(ConfigurationSource.class).debug("[CFG] Search [" + fn + "] as class...");
					src = findSourceAsClass(fn);
				}
				// src is null on entering every pass, because the loop breaks as soon as it is
				// set.
				if (src == null) {
					ARE.getLog(ConfigurationSource.class).debug("[CFG] Search [" + fn + "] as file...");
					src = findSourceAsFile(fn);
				}
				if (src == null) {
					ARE.getLog(ConfigurationSource.class).debug("[CFG] Search [" + fn + "] as resource on web...");
					src = findSourceAsWebResource(fn);
				}
				if (src == null) {
					ARE.getLog(ConfigurationSource.class).debug("[CFG] Search [" + fn + "] as resource on classpath...");
					src = findSourceAsClasspathResource(fn);
				}
			}

			if (src != null) {
				break;
			}
		}

		ARE.getLog(ConfigurationSource.class).info("[CFG] Search " + JsonEncoder.encode(config) + " result is : [" + src + "]");
		return src;
	}

	/**
	 * Instantiates the named class as a source, trying this library's class loader and then the
	 * system loader. Any failure, such as class not found, no usable constructor, or a class that
	 * is not a ConfigurationSource (failing on assignment), is swallowed and the next loader is
	 * tried.
	 */
	static ConfigurationSource findSourceAsClass(String className) {
		ClassLoader[] classLoaders = new ClassLoader[] { Configuration.class.getClassLoader(), ClassLoader.getSystemClassLoader() };
		Class<? extends ConfigurationSource> cls = null;
		ConfigurationSource src = null;
		// Removes the six characters of ".class", e.g. "com.x.MySource.class" becomes
		// "com.x.MySource".
		String cn = className.endsWith(".class") ? className.substring(0, className.length() - "class".length() - 1) : className;
		for (int i = 0; i < classLoaders.length; i++) {
			try {
				ARE.getLog(ConfigurationSource.class).debug("[CFG] Try [" + className + "] as class -> " + cn);
				cls = (Class<? extends ConfigurationSource>) classLoaders[i].loadClass(cn);
				src = cls.newInstance();
				if (src != null) {
					break;
				}
			} catch (Exception ec) {
			}
		}
		return src;
	}

	/**
	 * Tries the path as given (relative paths against the working directory), then under the web
	 * root, then under its WEB-INF, and returns the first existing one as an absolute FileSource.
	 */
	static ConfigurationSource findSourceAsFile(String config) {
		File f = new File(config);
		ARE.getLog(ConfigurationSource.class).debug("[CFG] Try [" + config + "] as file -> " + f.getAbsolutePath());
		if (f.exists()) {
			return new FileSource(f.getAbsolutePath());
		}

		WebContext sc = ARE.getWebContext();
		if (sc == null)
			return null;

		String webpath = sc.getRealPath("/");
		// getRealPath is null when the web root has no file-system path, so only the plain path
		// can match.
		if (webpath == null)
			return null;

		File path = new File(webpath);

		f = new File(path, config);
		ARE.getLog(ConfigurationSource.class).debug("[CFG] Try [" + config + "] as file -> " + f.getAbsolutePath());
		if (f.exists()) {
			return new FileSource(f.getAbsolutePath());
		}

		f = new File(new File(path, "WEB-INF"), config);
		ARE.getLog(ConfigurationSource.class).debug("[CFG] Try [" + config + "] as file -> " + f.getAbsolutePath());
		if (f.exists()) {
			return new FileSource(f.getAbsolutePath());
		}

		return null;
	}

	static ConfigurationSource findSourceAsClasspathResource(String config) {
		ClassLoader[] classLoaders = new ClassLoader[] { Configuration.class.getClassLoader(), ClassLoader.getSystemClassLoader() };
		UrlSource source = null;

		// A leading slash is dropped because ClassLoader resource names have none; the source name
		// keeps the spec as given.
		String conf = config.length() > 0 && config.charAt(0) == '/' ? config.substring(1) : config;
		URL u;
		for (int i = 0; i < classLoaders.length; i++) {
			u = classLoaders[i].getResource(conf);
			ARE.getLog(ConfigurationSource.class).debug("[CFG] Try [" + config + "] as classpath resource  -> " + u);
			if (u != null) {
				source = new UrlSource(SOURCE_CLASSPATH + ":" + config, u);
				break;
			}
		}

		return source;
	}

	/**
	 * Looks the spec up as "/config" and then as "/WEB-INF/config" in the web context; it is null
	 * without a context or when neither exists, and malformed URLs count as not found.
	 */
	static ConfigurationSource findSourceAsWebResource(String config) {
		WebContext ctx = ARE.getWebContext();
		UrlSource source = null;

		URL u;
		if (ctx != null) {
			try {
				u = ctx.getResource("/" + config);
				ARE.getLog(ConfigurationSource.class).debug("[CFG] Try [" + config + "] as web resource -> " + u);
				if (u != null) {
					source = new UrlSource(SOURCE_WEBRESOURCE + ":/" + config, u);
				}
			} catch (MalformedURLException mridx) {
			}

			if (source == null) {
				try {
					u = ctx.getResource("/WEB-INF/" + config);
					ARE.getLog(ConfigurationSource.class).debug("[CFG] Try [" + config + "] as  web resource -> " + u);
					if (u != null) {
						source = new UrlSource(SOURCE_WEBRESOURCE + ":/WEB-INF/" + config, u);
					}
				} catch (MalformedURLException mridx) {
				}
			}
		}

		return source;
	}
}
