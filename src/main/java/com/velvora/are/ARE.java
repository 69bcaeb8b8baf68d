/*
 * Static runtime hub for the whole program: init() fills two shared maps, properties and services,
 * and the accessors read them afterwards. getProperty and getServiceStub call ensureInit first, so
 * the first such call anywhere starts initialization. Inside init the order matters. Properties
 * are loaded before services are registered, because service attributes are tag-replaced against
 * them. The LOG service starts first, so later start failures can be logged. getLog,
 * getDBConnection, getMetaData and getSecurityKey hand off to their factories or to
 * DefaultKeyStore and do not trigger init.
 */
package com.velvora.are;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.are.log.Log;
import com.velvora.are.log.LogFactory;
import com.velvora.are.metadata.DataSourceMetaData;
import com.velvora.are.metadata.XMLMetaDataFactory;
import com.velvora.are.security.DefaultKeyStore;
import com.velvora.are.security.KeyStore;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.DBConnectionFactory;
import com.velvora.are.util.conf.Configuration;
import com.velvora.are.util.conf.ConfigurationSource;
import com.velvora.are.util.conf.Node;
import com.velvora.are.util.conf.source.FileSource;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ARE 运行环境：系统属性、服务、日志、应用上下文和秘钥的入口<br>
 * 首次使用时初始化（{@link #init()}）：内置缺省配置（{@link AREInitConfigurationSource}）被应用配置文件覆盖，
 * 配置文件由系统属性 are.config 指定（路径或类路径资源名，缺省为 are.xml），经{@link AREConfigurationFinder}查找；
 * 然后设置 CONFDIR（配置文件所在目录）和 APP_HOME，注册 AREServices/Service 定义的服务并启动 initOnStart 的服务。
 */
public final class ARE {
	/** 指定配置文件的系统属性 */
	public static final String CONFIG_PROPERTY = "are.config";
	/** 缺省的配置文件名 */
	public static final String DEFAULT_CONFIG = "are.xml";
	public static final String VERSION = "1.0";

	/**
	 * Holds raw values: the built-in defaults first, then the application configuration
	 * overwriting equal names, then CONFDIR and APP_HOME. ${...} tags are replaced when a value is
	 * read, not when it is stored.
	 */
	private static final Map<String, String> properties = new HashMap<String, String>();
	/**
	 * Insertion order is registration order and drives start order. Re-putting an existing id
	 * replaces the stub but, as with any LinkedHashMap, keeps the id's first position.
	 */
	private static final Map<String, AREServiceStub> services = new LinkedHashMap<String, AREServiceStub>();
	/**
	 * Volatile so that the unsynchronized check in ensureInit on another thread sees the value set
	 * inside the synchronized init.
	 */
	private static volatile boolean initOk = false;
	/**
	 * Catches re-entry. init is synchronized, so a nested call on the same thread, such as a
	 * starting service calling getProperty, takes the lock again and must return at once.
	 */
	private static boolean initializing = false;
	/**
	 * Read by appHome only during init, so it must be set before init to affect APP_HOME.
	 */
	private static WebContext webContext = null;
	/**
	 * Created on the first getSecurityKey call, not by init.
	 */
	private static KeyStore keyStore = null;

	private ARE() {
	}

	/**
	 * 初始化ARE，只执行一次；初始化过程中再次调用（例如服务查找配置时）立即返回
	 */
	public static synchronized void init() {
		if (initOk) {
			initInfo(AREInitMessage.warn(AREInitMessage.AREW0002_DUPLICATE_INIT_ARE));
			return;
		}
		// Nested call during init: it returns while the maps are still partly filled.
		if (initializing)
			return;
		initializing = true;
		try {
			System.out.print(AREInitMessage.a3logo());
			initInfo(AREInitMessage.welcome(VERSION));
			initInfo(AREInitMessage.copyright());
			initInfo(AREInitMessage.info(AREInitMessage.AREI0004_INITIALIZE_BEGIN));

			// Defaults are read first so that application values with the same names overwrite
			// them below.
			Node defaults = new AREInitConfigurationSource().load().getRootNode();
			String config = System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG);
			ConfigurationSource source = AREConfigurationFinder.findConfigurationSource(config);
			Node app = null;
			// A missing or unloadable configuration is only reported. app stays null and init goes
			// on with the defaults alone.
			if (source == null) {
				initInfo(AREInitMessage.error(AREInitMessage.AREE0002_CFG_SOURCE_NOT_EXISTS, config));
			} else {
				initInfo(AREInitMessage.info(AREInitMessage.AREI0014_INITIALIZE_CONFIGUATION_SOURCE, source));
				try {
					Configuration conf = source.load();
					app = conf == null ? null : conf.getRootNode();
				} catch (Exception e) {
					initInfo(AREInitMessage.error(AREInitMessage.AREE0003_CFG_LOAD_ERROR, source, e.getMessage()));
				}
			}

			initInfo(AREInitMessage.info(AREInitMessage.AREI0006_LOAD_SYSTEM_PROPERTIES_BEGIN));
			loadProperties(defaults);
			loadProperties(app);
			// Set after both loads, so a configured CONFDIR or APP_HOME is always overwritten.
			properties.put("CONFDIR", confDir(source));
			properties.put("APP_HOME", appHome());
			initInfo(AREInitMessage.info(AREInitMessage.AREI0007_LOAD_SYSTEM_PROPERTIES_COMPLETE));

			initInfo(AREInitMessage.info(AREInitMessage.AREI0008_REGISTER_SERVICE_BEGIN));
			// Application services registered after the defaults replace default services with the
			// same id.
			registerServices(defaults);
			registerServices(app);
			initInfo(AREInitMessage.info(AREInitMessage.AREI0009_REGISTER_SERVICE_COMPLETE));

			startServices();

			initInfo(AREInitMessage.info(AREInitMessage.AREI0015_INITIALIZE_ACL_BEGIN));
			ACLManager.initACL();
			initInfo(AREInitMessage.info(AREInitMessage.AREI0016_INITIALIZE_ACL_COMPLETE));

			initInfo(AREInitMessage.info(AREInitMessage.AREI0005_INITIALIZE_COMPLETE));
		} finally {
			// Runs even when a step throws, so a failed init still counts as done and is never
			// repeated.
			initializing = false;
			initOk = true;
		}
	}

	/**
	 * 初始化是否已完成
	 */
	public static boolean isInitOk() {
		return initOk;
	}

	/**
	 * Goes straight to standard output with a fixed prefix, independent of any log service.
	 */
	private static void initInfo(String message) {
		System.out.println("[ARE-INIT] " + message);
	}

	/**
	 * Cheap unsynchronized check; after the first completed init, callers never enter the
	 * synchronized method.
	 */
	private static void ensureInit() {
		if (!initOk)
			init();
	}

	/**
	 * A null root means no application configuration was loaded.
	 */
	private static void loadProperties(Node root) {
		if (root == null)
			return;
		for (DataElement p : root.getProperties().getProperties()) {
			properties.put(p.getName(), p.getString());
		}
	}

	/**
	 * 配置文件所在目录：文件配置为目录的路径，其它配置为其来源的上级（如 classpath:conf），没有配置文件时为工作目录
	 */
	private static String confDir(ConfigurationSource source) {
		// Example: a FileSource for conf/are.xml, with /opt/app as the working directory, gives
		// /opt/app/conf.
		if (source instanceof FileSource)
			return ((FileSource) source).getFile().getAbsoluteFile().getParent();
		if (source != null && source.getSourceParent() != null)
			return source.getSourceParent();
		return System.getProperty("user.dir");
	}

	/**
	 * 应用目录：WEB应用的根目录，否则为工作目录
	 */
	private static String appHome() {
		// A null real path falls back to the working directory, the same as having no web context.
		String home = webContext == null ? null : webContext.getRealPath("/");
		return home == null ? System.getProperty("user.dir") : new File(home).getAbsolutePath();
	}

	/**
	 * 把 AREServices/Service 节点注册为服务，同ID的后注册者覆盖先注册者
	 */
	private static void registerServices(Node root) {
		Node ss = root == null ? null : root.getChild("AREServices");
		if (ss == null)
			return;
		for (Node s : ss.getChildren("Service")) {
			String id = attribute(s, "id");
			if (StringX.isSpace(id)) {
				initInfo(AREInitMessage.warn(AREInitMessage.AREW0004_IGNORE_NULL_ID_SERVICE));
				continue;
			}
			// The service is skipped unless StringX.parseBoolean reads the enabled attribute as
			// true.
			if (!StringX.parseBoolean(attribute(s, "enabled"))) {
				initInfo(AREInitMessage.warn(AREInitMessage.AREW0005_IGNORE_DISABLED_SERVICE_X, id));
				continue;
			}
			String serviceClass = attribute(s, "serviceClass");
			if (StringX.isSpace(serviceClass)) {
				initInfo(AREInitMessage.warn(AREInitMessage.AREW0006_IGNORE_NULL_CLASS_SERVICE_X, id));
				continue;
			}
			AREServiceStub stub = new AREServiceStub(id);
			stub.serviceClass = serviceClass;
			stub.initOnStart = StringX.parseBoolean(attribute(s, "initOnStart"));
			// Service properties are stored without tag replacement.
			for (DataElement p : s.getProperties().getProperties()) {
				stub.setProperty(p.getName(), p.getString());
			}
			services.put(id, stub);
			initInfo(AREInitMessage.info(AREInitMessage.AREI0010_REGISTER_SERVICE_X, id));
		}
	}

	private static String attribute(Node node, String name) {
		DataElement a = node.getAttributes().getAttribute(name);
		// A missing attribute gives null; otherwise ${...} tags are replaced first, then the value
		// goes through StringX.trimAll.
		return a == null ? null : StringX.trimAll(replaceARETags(a.getString()));
	}

	/**
	 * 启动 initOnStart 的服务，LOG服务最先启动；某个服务失败不影响其它服务
	 */
	private static void startServices() {
		initInfo(AREInitMessage.info(AREInitMessage.AREI0011_START_STARTUP_SERVICES));
		// Only initOnStart stubs are collected. LOG moves to the front and the rest keep
		// registration order, so DB, LOG, CACHE start as LOG, DB, CACHE.
		List<AREServiceStub> start = new ArrayList<AREServiceStub>();
		for (AREServiceStub s : services.values()) {
			if (!s.isInitOnStart())
				continue;
			if (AREService.SID_LOG.equals(s.getId()))
				start.add(0, s);
			else
				start.add(s);
		}
		// A failing service is printed and logged, and the loop continues with the next one.
		for (AREServiceStub s : start) {
			try {
				s.loadService();
				initInfo(AREInitMessage.info(AREInitMessage.AREI0012_SERVICE_X_INITIALIZED, s.getId()));
			} catch (Exception e) {
				initInfo(AREInitMessage.warn(AREInitMessage.AREW0001_ARE_INITIALIZE_FAILED) + " " + e.getMessage());
				getLog().error("Start service " + s.getId() + " failed", e);
			}
		}
		initInfo(AREInitMessage.info(AREInitMessage.AREI0013_START_STARTUP_SERVICES_COMPLETE));
	}

	/**
	 * 取已注册的服务
	 * 
	 * @param serviceId 服务ID
	 * @return 服务，未注册（或被禁用）时返回null
	 */
	public static AREServiceStub getServiceStub(String serviceId) {
		ensureInit();
		return services.get(serviceId);
	}

	/**
	 * 取ARE属性，值中的${name}标签已替换
	 * 
	 * @return 属性值，未定义时返回null
	 */
	public static String getProperty(String name) {
		// The cast selects the String overload rather than the int one.
		return getProperty(name, (String) null);
	}

	public static String getProperty(String name, String defaultValue) {
		ensureInit();
		// Tags are replaced on every read, so the result follows the current properties, system
		// properties and environment.
		String v = properties.get(name);
		return v == null ? defaultValue : replaceARETags(v);
	}

	/**
	 * 取整数属性，未定义或不是整数时返回defaultValue
	 */
	public static int getProperty(String name, int defaultValue) {
		// Example: "8080" gives 8080; an undefined name or "80a" gives defaultValue.
		String v = StringX.trimAll(getProperty(name));
		try {
			return v == null ? defaultValue : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 替换 ${name} 标签：依次取ARE属性、系统属性、环境变量，都没有时替换为空串；替换的值中的标签也被替换。
	 * $${keystore.name} 形式的秘钥引用保持不变，由{@link KeyStore}处理。
	 */
	public static String replaceARETags(String text) {
		return replaceTags(text, 0);
	}

	/**
	 * 替换路径等字符串中的 ${name} 标签，规则同{@link #replaceARETags(String)}
	 */
	public static String replaceEnvVar(String text) {
		return replaceARETags(text);
	}

	/**
	 * Example: with A="x${B}" and B="y", "p/${A}" becomes "p/xy", because each found value is
	 * itself replaced one level deeper. Past depth 16 the text comes back unreplaced, which ends a
	 * self-reference such as A="${A}".
	 */
	private static String replaceTags(String text, int depth) {
		if (text == null || text.indexOf("${") < 0 || depth > 16)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		int p = 0;
		int s;
		while ((s = text.indexOf("${", p)) >= 0) {
			int e = text.indexOf('}', s + 2);
			if (e < 0)
				break;
			// For "$${name}" the copy runs from p through the closing brace, so both dollar signs
			// and the name are kept.
			if (s > 0 && text.charAt(s - 1) == '$') {
				sb.append(text, p, e + 1);
			} else {
				String name = text.substring(s + 2, e);
				String v = properties.get(name);
				if (v == null)
					v = System.getProperty(name);
				if (v == null)
					v = System.getenv(name);
				// An unknown name yields an empty string, so "${NONE}/x" becomes "/x".
				sb.append(text, p, s).append(v == null ? "" : replaceTags(v, depth + 1));
			}
			p = e + 1;
		}
		return sb.append(text, p, text.length()).toString();
	}

	/**
	 * 取秘钥，由{@link DefaultKeyStore}提供
	 * 
	 * @param name 秘钥名称
	 * @return 秘钥值，不存在时返回null
	 */
	public static synchronized String getSecurityKey(String name) {
		// Created lazily under the class lock, independent of init.
		if (keyStore == null)
			keyStore = new DefaultKeyStore();
		return keyStore.getKeyValue(name);
	}

	public static Log getLog() {
		return LogFactory.getFactory().getInstance(ARE.class);
	}

	public static Log getLog(Class<?> callClass) {
		return LogFactory.getFactory().getInstance(callClass);
	}

	public static Log getLog(String name) {
		return LogFactory.getFactory().getInstance(name);
	}

	/**
	 * 取数据库连接，由DBCONNECTION服务提供
	 * 
	 * @param database 数据源名称，null时为缺省数据源（配置中的第一个）
	 * @throws SQLException 服务不可用、数据源未定义或无法连接
	 */
	public static Connection getDBConnection(String database) throws SQLException {
		DBConnectionFactory f = DBConnectionFactory.getFactory();
		if (f == null)
			throw new SQLException("Service DBCONNECTION not available!");
		// A null name uses the factory's no-argument getInstance.
		return database == null ? f.getInstance() : f.getInstance(database);
	}

	/**
	 * 取缺省数据源（配置中的第一个）的连接
	 */
	public static Connection getDBConnection() throws SQLException {
		return getDBConnection(null);
	}

	/**
	 * 取数据源的元数据，由METADATA服务提供
	 * 
	 * @param name 数据源名称，不区分大小写
	 * @throws SQLException 服务不可用或数据源未定义
	 */
	public static DataSourceMetaData getMetaData(String name) throws SQLException {
		XMLMetaDataFactory f = XMLMetaDataFactory.getFactory();
		if (f == null)
			throw new SQLException("Service METADATA not available!");
		return f.getMetaData(name);
	}

	public static WebContext getWebContext() {
		return webContext;
	}

	/**
	 * Only init reads this, to compute APP_HOME; a call after init changes getWebContext but not
	 * APP_HOME.
	 */
	public static void setWebContext(WebContext context) {
		webContext = context;
	}
}
