/*
 * Opens JDBC connections either from a DataSource found by JNDI lookup or directly through
 * DriverManager with a URL, driver class and credentials. The connection methods build on the
 * lookup helpers or take a DataSource given by the caller. Each getTransaction overload opens a
 * connection the same way and hands it to a new Transaction, optionally with an isolation value.
 * The class keeps no state, so the methods can be called in any order.
 */
package com.velvora.are.sql;

import com.velvora.are.ARE;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 数据库连接管理类
 * 1.可通过JNDI或者jdbc两种方式获取数据库的连接;
 * 2.需在resin的配置文件resin.conf文件或相关xml中配置
 *   <root-context>
 *     <classpath path="/lib/bif.jar"/>
 *     <classpath path="/lib/sybase_jconnect.jar"/>
 *     <config-directory id="config">
 *       <classpath path="/dataMappingConfig.xml"/>
 *       <classpath path="/sqlhandlerconfig.xml"/>
 *     </config-directory>	
 *     <database>
 *       <jndi name="jdbc/ACT">
 *         <driver type="com/sybase/jdbc2/jdbc/SybDriver">
 *         <type>javax.sql.DataSource</type>
 *         <user>...</user>
 *         <password>...</password>
 *         <url>...</url>
 *        </driver>
 *        <prepared-statement-cache-size>8</prepared-statement-cache-size>
 *        <max-connections>100</max-connections> <!--最大连接数 -->
 *        <max-idle-time>30s</max-idle-time>
 *       </jndi>
 *     </database>
 *   </root-context>
 */
public class ConnectionManager {
	
	/**
     * 根据JNDI名获取数据源
     * jndiName = "jdbc/ARE"
     */
    public static DataSource getDataSource(String jndiName) throws NamingException {
        DataSource ds = null;
        Context ctx = null;
        try {
        	// A context built with no environment uses the JNDI settings of the runtime, such as
        	// the container's naming service.
        	ctx = new InitialContext();
            ds = (DataSource) ctx.lookup(jndiName);
        } 
        catch (NamingException e) { 
        	// The failure is logged and printed, then rethrown unchanged, so callers still get the
        	// original NamingException.
        	ARE.getLog().fatal("get dataSource error!", e);
            e.printStackTrace();
            throw e;
        } 
        finally {
        	// ctx stays null when the InitialContext constructor itself throws, so there is
        	// nothing to close then.
        	if (ctx != null) {
        		ctx.close();
        	}
        }
        return ds;
    }
	
    /**
     * 根据名空间工厂、地址和JNDI名获取数据源
     * jndiName = "jdbc/ARE"
     * initialFactory = "com.caucho.naming.QNameContextFactory"
     * providerUrl = "resin:"
     */
    public static DataSource getDataSource(String initialFactory, String providerUrl, String jndiName) throws Exception {
        DataSource ds = null;
        Context ctx = null;
        Hashtable env = new Hashtable();
        // Blank or whitespace-only values are skipped rather than put into the environment; for
        // example, a providerUrl of "  " adds nothing.
        if(initialFactory != null && initialFactory.trim().length() > 0) {
        	env.put("java.naming.factory.initial", initialFactory);
        }
        if(providerUrl != null && providerUrl.trim().length() > 0) {
        	env.put("java.naming.provider.url", providerUrl);
        }
        
        // If neither value was usable, the environment is empty and the default context is used,
        // matching the one-argument getDataSource.
        if (env.size()>0) {
            ctx = new InitialContext(env);
        }
        else {
            ctx = new InitialContext();
        }
        try {
            ds = (DataSource) ctx.lookup(jndiName);
        } finally {
            // Closing the context does not affect the DataSource already taken from it. Unlike the
            // one-argument overload, a lookup failure here is not logged.
            ctx.close();
        }
        return ds;
    }
    
    /**
     * 获得获取数据库连接
     * jndiName
     * @throws SQLException 
     * @throws NamingException 
     */
    public static java.sql.Connection getConnection(String jndiName) throws NamingException, SQLException { 
    	// Any NamingException is already logged by getDataSource before it reaches the caller
    	// here.
    	DataSource ds = getDataSource(jndiName);
    	return ds.getConnection();
    }
    
    /**
     * 获得获取数据库连接
     * @throws Exception 
     */
    public static java.sql.Connection getConnection(String url, String driver, String user, String password) throws Exception {
    	// Loading the driver class lets drivers that register themselves in a static initializer
    	// become known to DriverManager. A missing class fails here with ClassNotFoundException.
    	Class.forName(driver);
    	return DriverManager.getConnection(url, user, password);
    }
    
    public static java.sql.Connection getConnection(String initialFactory, String providerUrl, String jndiName) throws Exception { 
        DataSource ds = null;
        Context ctx = null;
        Hashtable env = new Hashtable();
        // Unlike the three-argument getDataSource, the factory is put without a check, and
        // Hashtable rejects a null value with NullPointerException.
        env.put("java.naming.factory.initial", initialFactory);
        // Only null is filtered here, so an empty or blank providerUrl is still passed to the
        // context.
        if(providerUrl != null) {
        	env.put("java.naming.provider.url", providerUrl);
        }
        ctx = new InitialContext(env);
        try {
            ds = (DataSource) ctx.lookup(jndiName);
        } finally {
            ctx.close();
        }
        // The connection is opened after the context is closed, using the DataSource found during
        // the lookup.
        return ds.getConnection();
    }
    
    /**
     * 获得获取数据库连接
     * @param dataSource
     * @throws Exception 
     */
    public static java.sql.Connection getConnection(DataSource dataSource) throws Exception {
    	return dataSource.getConnection();
    }
   
    /**
     * 获得获取事务
     * @throws Exception 
     */
    public static Transaction getTransaction(String url, String driver, String user, String password) throws Exception {
    	// The transaction is built around a new connection opened with DriverManager.
    	return new Transaction(getConnection(url,driver,user,password));
    }
    
    /**
     * 获得获取事务
     * @throws Exception 
     */
    public static Transaction getTransaction(int isolation, String url, String driver, String user, String password) throws Exception {
    	// The isolation value goes to the Transaction constructor unchanged.
    	return new Transaction(isolation, getConnection(url,driver,user,password));
    }
    
    /**
     * 获得获取事务
     * @throws Exception 
     */
    public static Transaction getTransaction(String jndiName) throws Exception {
    	// Lookup and connection follow getConnection(String), so lookup failures are logged before
    	// they propagate.
    	return new Transaction(getConnection(jndiName));
    }
   
    /**
     * 获得获取事务
     * @throws Exception 
     */
    public static Transaction getTransaction(String initialFactory, String providerUrl, String jndiName) throws Exception {
    	// The lookup environment is built as in getConnection(initialFactory, providerUrl,
    	// jndiName), not as in getDataSource.
    	return new Transaction(getConnection(initialFactory, providerUrl, jndiName));
    }
    
    /**
     * 获得获取事务
     * @throws Exception 
     */
    public static Transaction getTransaction(int isolation,String initialFactory, String providerUrl, String jndiName) throws Exception {
    	return new Transaction(isolation, getConnection(initialFactory, providerUrl, jndiName));
    }
    
    /**
     * 获得获取事务
     * @param dataSource
     * @throws Exception 
     */
    public static Transaction getTransaction(DataSource dataSource) throws Exception {
    	// The caller keeps the DataSource, and the new connection is handed to the Transaction.
    	return new Transaction(getConnection(dataSource));
    }
    
    /**
     * 获得获取事务
     * @param dataSource
     * @throws Exception 
     */
    public static Transaction getTransaction(int isolation,DataSource dataSource) throws Exception {
    	return new Transaction(isolation,getConnection(dataSource));
    }
  
    /**
     * 获得获取数据库连接
     * @param dataSource
     * @param userName
     * @param pasWord
     * @throws Exception 
     */
    public static java.sql.Connection getConnection(DataSource dataSource, String userName, String pasWord) throws Exception {
    	// These credentials are passed to the DataSource for this connection only.
    	return dataSource.getConnection(userName, pasWord);
    }
    
    /**
     * 获得事务
     * @param dataSource
     * @param userName
     * @param pasWord
     * @throws Exception 
     */
    public static Transaction getTransaction(DataSource dataSource, String userName, String pasWord) throws Exception {
    	// Same as getTransaction(DataSource), except the connection is opened with the given user
    	// name and password.
    	return new Transaction(getConnection(dataSource,userName,pasWord));
    }
    
    /**
     * 获得事务
     * @param dataSource
     * @param userName
     * @param pasWord
     * @throws Exception 
     */
    public static Transaction getTransaction(int isolation,DataSource dataSource, String userName, String pasWord) throws Exception {
    	// Combines the explicit credentials with an isolation value passed to Transaction.
    	return new Transaction(isolation,getConnection(dataSource,userName,pasWord));
    }
}
