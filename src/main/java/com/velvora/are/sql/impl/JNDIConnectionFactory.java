/*
 * Hands out connections from data sources published through JNDI, keyed by logical names.
 * initConnectionFactory fills a static map from logical name to JNDI name, using an explicit list
 * or a listing of java:comp/env/jdbc, plus resource entries from an optional configuration source.
 * getInstance resolves a name lazily: it checks a static cache, looks up the mapped JNDI name,
 * then tries fixed patterns, caches any data source it finds and wraps its connection in a
 * DefaultQueryConnection.
 */
package com.velvora.are.sql.impl;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.DBConnectionFactory;
import com.velvora.are.sql.DefaultQueryConnection;
import com.velvora.are.util.conf.Attributes;
import com.velvora.are.util.conf.Configuration;
import com.velvora.are.util.conf.ConfigurationSource;
import com.velvora.are.util.conf.Node;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class JNDIConnectionFactory extends DBConnectionFactory {
	private static final String JNDI_NAMESPACE = "java:comp/env/jdbc";
	/**
	 * Fallback lookup names, tried in order, with ${} replaced by the logical name; for a name
	 * main they are java:comp/env/jdbc/main, main and /jdbc/main.
	 */
	private static final String[] JNDI_PATTERNS = { JNDI_NAMESPACE + "/${}", "${}", "/jdbc/${}" };

	/**
	 * Maps logical name to JNDI name and is shared by all instances. Only initConnectionFactory
	 * fills it, and getInstanceList reports its keys, not the cached data sources.
	 */
	private static Map<String, String> jndiNames = null;
	private static Map<String, DataSource> dataSourceList = null;

	private final String version = "2.0";
	private final String provider = "Velvora";
	private final String describe = "Velvora JNDI数据库连接池";

	private String configurationSource = null;

	private String dataSources = null;

	public Connection getInstance(String name) throws SQLException {
		if (name == null) {
			throw new IllegalArgumentException("Database name is null!");
		}
		DataSource ds = getDataSourceList().get(name);
		if (ds == null) {
			// A name with no configured mapping is looked up under the name itself.
			String jndiName = jndiNames.getOrDefault(name, name);
			InitialContext ic = null;
			try {
				ic = new InitialContext();
			} catch (NamingException e) {
				ARE.getLog(getClass()).error(new AREUtilsException(AREUtilsException.S1003_SQL_JNDI_ERROR, name + "--" + jndiName), e);
				throw new SQLException("[SQL-CONN] DataSource [" + name + "] InitialContext Error!");
			}
			try {
				// A failed lookup is only logged; ds stays null, so the fallback patterns are
				// tried next.
				ds = (DataSource) ic.lookup(jndiName);
			} catch (NamingException e) {
				ARE.getLog(getClass()).info("[SQL-CONN] Not jndiName  defined : [" + jndiName + "]");
			}
			if (ds == null) {
				ARE.getLog(getClass()).info("[SQL-CONN] No jndiName define for [" + name + "], try some way...");
				// The first pattern whose lookup returns a data source wins. Lookup errors and
				// bound objects of other types are skipped without notice.
				for (String p : JNDI_PATTERNS) {
					jndiName = p.replace("${}", name);
					ARE.getLog(getClass()).info("[SQL-CONN] Try lookup : [" + jndiName + "]");

					try {
						ds = (DataSource) ic.lookup(jndiName);
						if (ds != null) {
							ARE.getLog(getClass()).info("[SQL-CONN] JNDI DataSource : [" + jndiName + "] found, map to connection [" + name + "]");
							break;
						}
					} catch (Exception e) {
					}
				}
			}
			try {
				ic.close();
			} catch (NamingException e) {
			}
			// Only a successful lookup is cached, so a name that cannot be found is looked up
			// again on every call.
			if (ds != null) {
				getDataSourceList().put(name, ds);
			}
		}
		if (ds != null) {
			try {
				java.sql.Connection conn = null;

				String[] alterUser = getAlternateUsernameAndPassword(name);
				if ((alterUser != null) && (alterUser.length >= 2) && (!StringX.isEmpty(alterUser[0])) && (!StringX.isEmpty(alterUser[1]))) {
					conn = ds.getConnection(alterUser[0], alterUser[1]);
				} else {
					conn = ds.getConnection();
				}

				return new DefaultQueryConnection(createUID(), name, conn);
			} catch (SQLException e) {
				ARE.getLog(getClass()).error(new AREUtilsException(AREUtilsException.S1003_SQL_JNDI_ERROR, name + "--" + ds), e);
				getDataSourceList().remove(name);
				throw new SQLException("[SQL-CONN] DataSource [" + name + "] getConnection  eror!", e);
			}
		} else
			throw new SQLException("[SQL-CONN] DataSource [" + name + "] not defined!");
	}

	/**
	 * Only the two maps are dropped; the data sources themselves are not closed here.
	 */
	public void shutdown() {
		if (jndiNames != null) {
			jndiNames.clear();
			jndiNames = null;
		}
		if (dataSourceList != null) {
			dataSourceList.clear();
			dataSourceList = null;
		}
		super.shutdown();
	}

	public Map<String, DataSource> getDataSourceList() {
		// The map is static, so it is created under the class lock; concurrent first calls from
		// any instance then share one map.
		synchronized (JNDIConnectionFactory.class) {
			if (dataSourceList == null)
				dataSourceList = Collections.synchronizedMap(new LinkedHashMap<String, DataSource>());
			return dataSourceList;
		}
	}

	public String[] getInstanceList() {
		return (jndiNames == null ? new String[0] : jndiNames.keySet().toArray(new String[jndiNames.size()]));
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

	@SuppressWarnings("unchecked")
	public void initConnectionFactory() throws AREException {
		String configurationSource = null;

		if (jndiNames == null)
			jndiNames = new LinkedHashMap<String, String>();
		
		// The list comes from the setter or, when that is empty, from the ARE property
		// are.service.DBCONNECTION.dataSources, which is then stored back through setDataSources.
		String ds = getDataSources();
		if(StringX.isEmpty(ds)){
			ds = ARE.getProperty("are.service.DBCONNECTION.dataSources");
			if(!StringX.isEmpty(ds)) setDataSources(ds);
		}
		// A non-blank list is parsed by StringX.parseMap and merged in. When it is blank, every
		// binding under java:comp/env/jdbc whose class name contains JDBC or DATASOURCE, in any
		// case, is mapped to its full path; a naming error there is printed and initialization
		// continues.
		if (!StringX.isSpace(ds)) {
			Map<String, String> p = StringX.parseMap(ds);
			jndiNames.putAll(p);
		} else {
			try {
				InitialContext ic = new InitialContext();
				@SuppressWarnings("rawtypes")
				NamingEnumeration np = ic.list(JNDI_NAMESPACE);
				while (np.hasMore()) {
					NameClassPair p = (NameClassPair) np.next();
					String cn = p.getClassName().toUpperCase();
					if (cn.indexOf("JDBC") >= 0 || cn.indexOf("DATASOURCE") >= 0)
						jndiNames.put(p.getName(), JNDI_NAMESPACE + "/" + p.getName());
				}
			} catch (NamingException e) {
 				e.printStackTrace();
			}
		}
		// The configuration source is optional; without it, or when none of the comma-separated
		// sources is found, only the mappings gathered above are used.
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
			// A missing type attribute defaults to jdbc, so only resources of another type are
			// skipped.
			if (!(aJdbc.getAttribute("type", "jdbc").getString().equals("jdbc")))
				continue;
			attr = aJdbc.getAttribute("name");
			if (StringX.isSpace(attr)) {
				ARE.getLog(getClass()).warn(new AREUtilsException(AREUtilsException.S0015_CFG_ATTRIBUTE_MISSING, "resource", "name"));
				continue;
			}
			String name = attr.getString();
			attr = aJdbc.getAttribute("jndiName");
			// Without a jndiName attribute, a mapping gathered above is kept; otherwise the name
			// maps to itself. An explicit jndiName always overrides any earlier mapping.
			if (StringX.isEmpty(attr)) {
				if (jndiNames.containsKey(name)){
 					continue;
				}
				else
					jndiNames.put(name, name);
			} else
				jndiNames.put(name, attr.getString());
		}
	}

	public final String getConfigurationSource() {
		return configurationSource;
	}

	public final void setConfigurationSource(String configurationSource) {
		this.configurationSource = configurationSource;
	}

	public String getDataSources() {
		return dataSources;
	}

	public void setDataSources(String dataSources) {
		this.dataSources = dataSources;
	}
}
