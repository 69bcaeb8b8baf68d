/*
 * Builds one HikariCP pool per jdbc resource found in a configuration source and hands out
 * connections from those pools by logical name. initConnectionFactory must run first. It loads the
 * resources node, renames each child setting to a Hikari property name, resolves credential and
 * URL values through KeyStore, and passes them to addDataSource, which registers the pool in a
 * static map. getInstance looks up a pool in that map and wraps the borrowed connection in a
 * DefaultQueryConnection, while shutdown closes every pool and drops the map.
 */
package com.velvora.are.sql.impl;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;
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
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class HikariConnectionFactory extends DBConnectionFactory {
	/**
	 * Shared by all instances of the class. getDataSources creates it on first use and shutdown
	 * sets it back to null. Insertion order is kept, and getInstanceList reports names in that
	 * order.
	 */
	private static Map<String, DataSource> dataSources = null;
	
	private final String version = "2.0";
	private final String provider = "Velvora";
	private final String describe = "Amarsoft数据库连接池 Based on HikariCP";
	private String configurationSource = null;

	public Connection getInstance(String name) throws SQLException {
		if (name == null) {
			throw new IllegalArgumentException("Database name is null!");
		}
		java.sql.Connection conn = null;
		DataSource ds = getDataSources().get(name);
		
		if (ds == null) {
			throw new SQLException("velvora.sql.ConnectionPool: No this DataSource '" + name + "' defined!");
		}
		// The pool's own credentials are overridden only when both the alternate user name and
		// password are present and non-empty; a single value on its own is ignored.
		String[] alterUser = getAlternateUsernameAndPassword(name);

		if ((alterUser != null) && (alterUser.length >= 2) && (!StringX.isEmpty(alterUser[0])) && (!StringX.isEmpty(alterUser[1]))) {
			conn = ds.getConnection(alterUser[0], alterUser[1]);
		} else {
			conn = ds.getConnection();
		}
		return new DefaultQueryConnection(createUID(), name, conn);
	}

	
	/**
	 * Copies every property except loginTimeout and logWriter (matched case-insensitively) before
	 * building the Hikari pool; a repeated name replaces and closes the earlier pool.
	 */
	private void addDataSource(String name, Properties connectProperty) throws AREException {
		Properties p = new Properties();
		for (String key : connectProperty.stringPropertyNames()) {
			if ((!"loginTimeout".equalsIgnoreCase(key)) && (!"logWriter".equalsIgnoreCase(key)))
				p.setProperty(key, connectProperty.getProperty(key));
		}
		HikariConfig config = new HikariConfig(p);
		HikariDataSource datasource = new HikariDataSource(config);
		DataSource old = getDataSources().put(name, datasource);
		if (old instanceof HikariDataSource)
			((HikariDataSource) old).close();
	}

	public void shutdown() {
		if (dataSources != null) {
			for(DataSource ds : dataSources.values()){
				if ((ds instanceof HikariDataSource)) {
					try {
						((HikariDataSource) ds).close();
					} catch (Exception e) {
						System.err.println(e.getMessage());
					}
				}
			}
			// Because the map is cleared and nulled after the pools are closed, a later
			// getDataSources call creates a fresh empty map, so getInstance reports the name as
			// not defined until initConnectionFactory runs again.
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
		if (dataSources == null)
			dataSources = new LinkedHashMap<String, DataSource>();
		return dataSources;
	}

	@SuppressWarnings("unchecked")
	public void initConnectionFactory() throws AREException {
		String configurationSource = null;

		// Without a configuration source, nothing is registered and the method returns quietly.
		// The value may list several comma-separated sources, and if findConfigurationSource finds
		// none of them the method also returns.
		if ((configurationSource = getConfigurationSource()) == null)
			return;

		ConfigurationSource cs = ConfigurationSource.findConfigurationSource(configurationSource.split(","));

		if (cs == null)
			return;

		Configuration conf = cs.load();

		Node nResources = conf.getRootNode().getChild("resources");
		if (nResources == null) {
			throw new AREUtilsException(AREUtilsException.S0014_CFG_NODE_MISSING, "resources");
		}

		@SuppressWarnings("rawtypes")
		Iterator i = nResources.getChildren("resource").iterator();
		while (i.hasNext()) {
			Node nJdbc = (Node) i.next();
			Attributes aJdbc = nJdbc.getAttributes();

			DataElement attr = null;

			attr = aJdbc.getAttribute("type");
			// A missing or empty type attribute counts as jdbc; only a non-empty type other than
			// jdbc is skipped.
			if (!(StringX.isEmpty(attr)) && (!(attr.getString().equals("jdbc"))))
				continue;
			attr = aJdbc.getAttribute("name");
			// A resource without a usable name is logged as a warning and skipped, instead of
			// aborting the whole load.
			if (StringX.isSpace(attr)) {
				ARE.getLog(getClass()).warn(new AREUtilsException(AREUtilsException.S0015_CFG_ATTRIBUTE_MISSING, "resource", "name"));
				continue;
			}
			String name = attr.getString();
			
			String pn,sk;
			Properties prop = new Properties();
			@SuppressWarnings("rawtypes")
			Iterator ir = nJdbc.getChildren().iterator();
			while (ir.hasNext()) {
				Node no = (Node) ir.next();
				String n = no.getName();
				String v = StringX.trimAll(no.getValue());
 				//将参数名转换为Hikari属性名
				pn = n;
			    // Older pool setting names are renamed to their Hikari equivalents, so a maxActive
			    // child with value 20 becomes maximumPoolSize=20. Any other name, such as
			    // idleTimeout, passes through unchanged.
			    switch(pn){
				case "user":
					pn="username";
					break;
				case "driver":
					pn="driverClassName";
					break;
				case "url":
					pn="jdbcUrl";
					break;
				case "maxActive":
					pn="maximumPoolSize";
					break;
				case "maxWait":
					pn="connectionTimeout";
					break;
				case "validationQuery":
					pn="connectionTestQuery";
					break;
				case "removeAbandonedTimeout":
					pn="leakDetectionThreshold";
					break;
				case "maxIdle":
					pn="minimumIdle";
					break;
				}
				// These four values are resolved through KeyStore.getSecurityKeyValue, and the
				// result replaces the configured text. A null result is stored as an empty string
				// because Properties rejects null values.
				if("password".equals(pn)||"username".equals(pn)||"jdbcUrl".equals(pn)||"driverClassName".equals(pn)){
					sk = KeyStore.getSecurityKeyValue(v);
					if(sk==null) sk = "";
					prop.setProperty(pn, sk);
				}else{
					prop.setProperty(pn, v);
				}
			}
			addDataSource(name, prop);
		}
	}

	public final String getConfigurationSource() {
		return configurationSource;
	}

	public final void setConfigurationSource(String configurationSource) {
		this.configurationSource = configurationSource;
	}
}
