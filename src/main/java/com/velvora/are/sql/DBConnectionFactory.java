package com.velvora.are.sql;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREService;
import com.velvora.are.AREServiceStub;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * Title: ARE
 * </p>
 * <p>
 * Description: 数据库连接服务(DBCONNECTION)工厂抽象类，实现类按数据源名称给出连接
 * </p>
 */
public abstract class DBConnectionFactory implements AREService {

	/**
	 * 连接工厂实例
	 */
	private static DBConnectionFactory factory = null;

	/**
	 * 连接标识序号
	 */
	private static final AtomicLong uidSequence = new AtomicLong();

	/**
	 * 为true时，各数据源的用户名和密码取自KeyStore中的[数据源名].username和[数据源名].password
	 */
	private boolean useKeyStoreUsernameAndPassword = false;

	/**
	 * 获取指定数据源的连接
	 * 
	 * @param name 数据源名称
	 * @return Connection
	 * @throws SQLException 数据源未定义或无法连接
	 */
	public abstract Connection getInstance(String name) throws SQLException;

	/**
	 * @return 所有数据源名称，按配置顺序
	 */
	public abstract String[] getInstanceList();

	/**
	 * 读取配置，建立数据源
	 * 
	 * @throws AREException
	 */
	public abstract void initConnectionFactory() throws AREException;

	/**
	 * 获取缺省数据源(配置中的第一个)的连接
	 * 
	 * @return Connection
	 * @throws SQLException 没有数据源或无法连接
	 */
	public Connection getInstance() throws SQLException {
		String[] names = getInstanceList();
		if (names.length == 0)
			throw new SQLException("No DataSource defined!");
		return getInstance(names[0]);
	}

	/**
	 * 取数据源的替代用户名和密码
	 * 
	 * @param name 数据源名称
	 * @return {用户名, 密码}，不使用KeyStore时为null
	 */
	public String[] getAlternateUsernameAndPassword(String name) {
		if (!useKeyStoreUsernameAndPassword)
			return null;
		return new String[] { ARE.getSecurityKey(name + ".username"), ARE.getSecurityKey(name + ".password") };
	}

	/**
	 * @return 新连接的标识
	 */
	protected String createUID() {
		return getServiceId() + "-" + uidSequence.incrementAndGet();
	}

	/**
	 * 获取当前的连接工厂实例，未初始化时按DBCONNECTION服务的配置加载
	 * 
	 * @return DBConnectionFactory，服务未定义或加载失败时为null
	 */
	public static DBConnectionFactory getFactory() {
		if (factory == null) {
			AREServiceStub s = ARE.getServiceStub(AREService.SID_DBCONNECTION);
			// getServiceStub may start ARE, which starts the service when it is initOnStart
			if (factory == null && s != null) {
				try {
					s.loadService();
				} catch (AREException ex) {
					ARE.getLog(DBConnectionFactory.class).debug(ex);
				}
			}
		}
		return factory;
	}

	public void setUseKeyStoreUsernameAndPassword(boolean useKeyStoreUsernameAndPassword) {
		this.useKeyStoreUsernameAndPassword = useKeyStoreUsernameAndPassword;
	}

	/**
	 * 继承自接口 <code>AREService</code>
	 * 
	 * @see AREService#getServiceId()
	 */
	public String getServiceId() {
		return AREService.SID_DBCONNECTION;
	}

	/**
	 * 继承自接口 <code>AREService</code>，初始化成功后成为当前的连接工厂
	 * 
	 * @see AREService#init()
	 */
	public final void init() throws AREException {
		initConnectionFactory();
		factory = this;
	}

	/**
	 * 继承自接口 <code>AREService</code>
	 * 
	 * @see AREService#shutdown()
	 */
	public void shutdown() {
		factory = null;
	}
}
