/*
 * Builds named Tomcat JDBC connection pools from a configuration source and hands out connections
 * from them by name. setConfigurationSource must be called before initConnectionFactory, which
 * loads that source and walks each resource node under resources. It turns each node's children
 * into Properties, which addDataSource maps onto PoolProperties before storing the pool.
 * getInstance looks a pool up by name and wraps the JDBC connection it lends in a
 * DefaultQueryConnection. The pool map is static, so every instance shares it; shutdown closes the
 * pools and discards the map.
 */
package com.velvora.are.sql.impl;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.are.security.KeyStore;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.DBConnectionFactory;
import com.velvora.are.sql.DefaultQueryConnection;
import com.velvora.are.util.conf.Attributes;
import com.velvora.are.util.conf.Configuration;
import com.velvora.are.util.conf.ConfigurationSource;
import com.velvora.are.util.conf.Node;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class TomcatConnectionFactory extends DBConnectionFactory {
	/**
	 * Static and created lazily by getDataSources. Being a LinkedHashMap, it keeps pools in
	 * configuration order, which is the order getInstanceList reports.
	 */
	private static Map<String, DataSource> dataSources = null;
	private final String version = "2.0";
	private final String provider = "Velvora";
	private final String describe = "Amarsoft数据库连接池 Based on Tomcat Jdbc Connection Pool";

	private String configurationSource = null;

	/**
	 * A null name raises IllegalArgumentException, while a name with no pool raises SQLException.
	 */
	public Connection getInstance(String name) throws SQLException {
		if (name == null) {
			throw new IllegalArgumentException("Database name is null!");
		}

		java.sql.Connection conn = null;

		DataSource ds = getDataSources().get(name);
		if (ds == null) {
			throw new SQLException("velvora.sql.ConnectionPool: No this DataSource '" + name + "' defined!");
		}
		String[] alterUser = getAlternateUsernameAndPassword(name);

		// Alternate credentials are used only when the array holds at least two entries and both
		// the first two are non-empty. Otherwise the pool's configured username and password
		// apply.
		if (alterUser != null && alterUser.length >= 2 && !StringX.isEmpty(alterUser[0])
				&& !StringX.isEmpty(alterUser[1])) {
			conn = ds.getConnection(alterUser[0], alterUser[1]);
		} else {
			conn = ds.getConnection();
		}

		return new DefaultQueryConnection(createUID(), name, conn);
	}

	/**
	 * The url, driver class, username and password are copied as they are, even when null. Every
	 * other setting is applied only when present and parseable, so the pool's own default stands
	 * otherwise. For example, maxActive="abc" makes getInteger log a warning and return null, and
	 * maxActive is left untouched.
	 */
	private void addDataSource(String name, Properties connectProperty) throws AREException {
		String stringValue = null;
		Boolean boolValue = null;
		Integer intValue = null;

		PropertiesWrap wrap = new PropertiesWrap(connectProperty);
		PoolProperties poolProperties = new PoolProperties();

		poolProperties.setUrl(connectProperty.getProperty("url"));
		poolProperties.setDriverClassName(connectProperty.getProperty("driverClassName"));
		poolProperties.setUsername(connectProperty.getProperty("username"));
		poolProperties.setPassword(connectProperty.getProperty("password"));

		if ((intValue = wrap.getInteger("initialSize")) != null) {
			poolProperties.setInitialSize(intValue);
		}

		if ((intValue = wrap.getInteger("maxActive")) != null) {
			poolProperties.setMaxActive(intValue);
		}

		if ((intValue = wrap.getInteger("maxWait")) != null) {
			poolProperties.setMaxWait(intValue);
		}

		if ((intValue = wrap.getInteger("maxIdle")) != null) {
			poolProperties.setMaxIdle(intValue);
		}

		if ((intValue = wrap.getInteger("minIdle")) != null) {
			poolProperties.setMinIdle(intValue);
		}

		if ((boolValue = wrap.getBoolean("testWhileIdle")) != null) {
			poolProperties.setTestWhileIdle(boolValue);
		}

		if ((boolValue = wrap.getBoolean("testOnBorrow")) != null) {
			poolProperties.setTestOnBorrow(boolValue);
		}

		if ((boolValue = wrap.getBoolean("testOnReturn")) != null) {
			poolProperties.setTestOnReturn(boolValue);
		}

		if ((stringValue = wrap.getString("validationQuery")) != null) {
			poolProperties.setValidationQuery(stringValue);
		}

		if ((intValue = wrap.getInteger("validationInterval")) != null) {
			poolProperties.setValidationInterval(intValue);
		}

		if ((boolValue = wrap.getBoolean("logAbandoned")) != null) {
			poolProperties.setLogAbandoned(boolValue);
		}

		// "temoveAbandoned" is still accepted for existing configurations
		if ((boolValue = wrap.getBoolean("removeAbandoned")) != null
				|| (boolValue = wrap.getBoolean("temoveAbandoned")) != null) {
			// The first key that parses wins. If removeAbandoned=false and the legacy key is true,
			// the result is false, because the short-circuit never reads the second key.
			poolProperties.setRemoveAbandoned(boolValue);
		}

		if ((intValue = wrap.getInteger("timeBetweenEvictionRunsMillis")) != null) {
			poolProperties.setTimeBetweenEvictionRunsMillis(intValue);
		}

		if ((intValue = wrap.getInteger("minEvictableIdleTimeMillis")) != null) {
			poolProperties.setMinEvictableIdleTimeMillis(intValue);
		}

		if ((intValue = wrap.getInteger("removeAbandonedTimeout")) != null) {
			poolProperties.setRemoveAbandonedTimeout(intValue);
		}

		if ((stringValue = wrap.getString("jdbcInterceptors")) != null) {
			poolProperties.setJdbcInterceptors(stringValue);
		}

		if ((boolValue = wrap.getBoolean("jmxEnabled")) != null) {
			poolProperties.setJmxEnabled(boolValue);
		}

		org.apache.tomcat.jdbc.pool.DataSource datasource = new org.apache.tomcat.jdbc.pool.DataSource();
		datasource.setPoolProperties(poolProperties);

		// A later resource with the same name replaces the earlier entry in the map.
		getDataSources().put(name, datasource);
	}

	/**
	 * A failure closing one pool is printed to stderr and the loop moves on to the rest. Setting
	 * the map to null lets a later getDataSources start again with a fresh, empty map. The
	 * superclass shutdown runs last in either case.
	 */
	public void shutdown() {
		if (dataSources != null) {
			for (DataSource ds : dataSources.values()) {
				if (ds instanceof org.apache.tomcat.jdbc.pool.DataSource) {
					try {
						((org.apache.tomcat.jdbc.pool.DataSource) ds).close();
					} catch (Exception e) {
						System.err.println(e.getMessage());
					}
				}
			}
			dataSources.clear();
			dataSources = null;
		}

		super.shutdown();
	}

	public String[] getInstanceList() {
		return getDataSources().keySet().toArray(new String[0]);
	}

	public String getServiceProvider() {
		return provider;
	}

	public String getServiceDescribe() {
		return describe;
	}

	public String getServiceVersion() {
		return version;
	}

	public Map<String, DataSource> getDataSources() {
		if (dataSources == null) {
			dataSources = new LinkedHashMap<String, DataSource>();
		}

		return dataSources;
	}

	/**
	 * Without a configuration source set, this returns and creates no pools, so every getInstance
	 * call will then fail with SQLException.
	 */
	public void initConnectionFactory() throws AREException {
		String sourceName = null;
		if ((sourceName = getConfigurationSource()) == null) {
			return;
		}

		// The source name may be a comma-separated list, and it is passed on as an array. If
		// findConfigurationSource returns null, nothing is loaded and no error is raised.
		ConfigurationSource source = ConfigurationSource.findConfigurationSource(sourceName.split(","));
		if (source != null) {
			Configuration configuration = source.load();

			Node nResources = configuration.getRootNode().getChild("resources");
			if (nResources == null) {
				throw new AREException(14, "resources");
			}

			Node resourceNode;
			Iterator<Node> resourceIter = nResources.getChildren("resource").iterator();
			while (resourceIter.hasNext()) {
				resourceNode = resourceIter.next();

				Attributes attributes = resourceNode.getAttributes();

				DataElement attribute = null;

				attribute = attributes.getAttribute("type");
				// A resource with no type is treated as jdbc; a resource with any other type is
				// skipped.
				if (!StringX.isEmpty(attribute) && !attribute.getString().equals("jdbc")) {
					continue;
				}

				attribute = attributes.getAttribute("name");
				// A blank name is logged as a warning and only that resource is skipped; the rest
				// are still processed.
				if (StringX.isSpace(attribute)) {
					ARE.getLog(getClass()).warn(new AREException(15, "resource", "name"));
					continue;
				}

				String name = attribute.getString();

				Properties prop = new Properties();
				Node child;
				Iterator<Node> childIter = resourceNode.getChildren().iterator();
				while (childIter.hasNext()) {
					child = childIter.next();
					String nodeName = child.getName();
					String nodeValue = StringX.trimAll(child.getValue());

					// The aliases user and driver are renamed to the keys that addDataSource
					// reads.
					if (nodeName.equals("user")) {
						nodeName = "username";
					} else if (nodeName.equals("driver")) {
						nodeName = "driverClassName";
					}

					// Only these four values are passed through KeyStore.getSecurityKeyValue
					// before being stored. All other values are stored as trimmed.
					if (nodeName.equals("password") || nodeName.equals("username") || nodeName.equals("url")
							|| nodeName.equals("driverClassName")) {
						prop.setProperty(nodeName, KeyStore.getSecurityKeyValue(nodeValue));
					} else {
						prop.setProperty(nodeName, nodeValue);
					}
				}
				// An AREException from addDataSource propagates and stops the remaining resources
				// from being processed.
				addDataSource(name, prop);
			}
		}
	}

	public final String getConfigurationSource() {
		return configurationSource;
	}

	public final void setConfigurationSource(String configurationSource) {
		this.configurationSource = configurationSource;
	}

	/**
	 * Typed reads over Properties that return null when a key is missing, empty or unparseable.
	 * This lets callers tell "not set" apart from a real value.
	 */
	public static class PropertiesWrap {
		Properties properties = null;

		public PropertiesWrap(Properties properties) {
			this.properties = properties;
		}

		public String getString(String key) {
			return properties.getProperty(key);
		}

		public String getString(String key, String dv) {
			String value = properties.getProperty(key);
			return value == null ? dv : value;
		}

		public Integer getInteger(String key) {
			Integer result = null;
			String numText = properties.getProperty(key);
			if (!StringX.isEmpty(numText)) {
				try {
					// A NumberFormatException is logged as a warning and the method returns null,
					// so a bad number acts as if unset.
					result = Integer.valueOf(numText);
				} catch (Exception ex) {
					ARE.getLog(getClass()).warn(ex);
				}
			}
			return result;
		}

		public Integer getInteger(String key, int dv) {
			Integer value = getInteger(key);
			// dv is returned only when getInteger yields null, whether the key is missing or
			// unparseable.
			return value == null ? dv : value.intValue();
		}

		public Boolean getBoolean(String name) {
			Boolean result = null;
			String text = properties.getProperty(name);
			if (!StringX.isEmpty(text)) {
				try {
					// Parsing is done by StringX.parseBoolean. Any exception it throws is logged,
					// and the key is then treated as unset.
					result = StringX.parseBoolean(text);
				} catch (Exception ex) {
					ARE.getLog(getClass()).warn(ex);
				}
			}
			return result;
		}

		public Boolean getInteger(String key, boolean dv) {
			Boolean value = getBoolean(key);
			return value == null ? dv : value.booleanValue();
		}
	}
}
