/*
 * Supplies the parts of a manager that need only its business object class and database name:
 * empty keys, new objects from the class's attribute templates, named queries passed to
 * createQuery, and connection handling. A transaction set through shareTransaction takes over the
 * connections. While one is set, getConnection returns the transaction's connection and
 * closeConnection leaves it open. Otherwise each getConnection opens a new connection, and the
 * caller has to hand it back to closeConnection.
 */
package com.velvora.are.jbo;

import com.velvora.are.ARE;
import com.velvora.are.sql.Connection;

/**
 * 管理一个业务对象类、使用一个数据库的管理器基类：主键、新对象、命名查询、事务和连接
 */
public abstract class AbstractBizObjectManager extends BizObjectManager {
	private BizObjectClass bizObjectClass = null;
	private String database = null;
	private JBOTransaction transaction = null;

	public BizObjectClass getBizObjectClass() {
		return bizObjectClass;
	}

	public void setBizObjectClass(BizObjectClass bizObjectClass) {
		this.bizObjectClass = bizObjectClass;
	}

	@Override
	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	@Override
	public void shareTransaction(JBOTransaction tx) throws JBOException {
		// A manager belongs to at most one transaction. Joining a different one while still in one
		// fails with 1334, but joining the same one again or passing null to leave always
		// succeeds.
		if (tx != null && transaction != null && transaction != tx)
			throw new JBOException(1334);
		transaction = tx;
	}

	@Override
	public BizObjectKey getKey() throws JBOException {
		// Fails with 1310 when the class defines no key attributes.
		if (bizObjectClass.getKeyAttributes().length == 0)
			throw new JBOException(1310, bizObjectClass.getAbsoluteName());
		DefaultBizObjectKey key = new DefaultBizObjectKey(bizObjectClass.getKeyAttributes());
		key.setBizObjectClass(bizObjectClass);
		return key;
	}

	@Override
	public BizObject newObject() throws JBOException {
		return new DefaultBizObject(bizObjectClass, bizObjectClass.getAttributes());
	}

	@Override
	public BizObjectQuery createNamedQuery(String queryName) throws JBOException {
		NamedBizObjectQuery q = bizObjectClass.getQuery(queryName);
		if (q == null)
			throw new JBOException(1335, bizObjectClass.getAbsoluteName(), queryName);
		return createQuery(q.getQuery());
	}

	/**
	 * 按参数生成主键
	 * @param key BizObjectKey 或单一主键属性的值
	 */
	protected BizObjectKey toKey(Object key) throws JBOException {
		// An existing key is returned as it is. Any other value fills a fresh key, which works
		// only when the key has exactly one attribute (1325 otherwise); for example, toKey(42) on
		// a class keyed by id sets id to 42.
		if (key instanceof BizObjectKey)
			return (BizObjectKey) key;
		BizObjectKey k = getKey();
		if (k.getAttributeNumber() != 1)
			throw new JBOException(1325, bizObjectClass.getAbsoluteName());
		k.setAttributeValue(0, key);
		return k;
	}

	/**
	 * @return 事务的连接，不在事务中时为新连接（由 closeConnection 关闭）
	 */
	protected Connection getConnection() throws JBOException {
		if (transaction != null)
			return transaction.getConnection(this);
		try {
			// Any failure to open the connection is wrapped as 1323.
			return ARE.getDBConnection(database);
		} catch (Exception e) {
			throw new JBOException(1323, e);
		}
	}

	/**
	 * 关闭不属于事务的连接
	 */
	protected void closeConnection(Connection connection) {
		// A connection that belongs to the transaction stays open for its commit or rollback, and
		// errors on close are only logged at debug level.
		if (transaction != null || connection == null)
			return;
		try {
			connection.close();
		} catch (Exception e) {
			ARE.getLog(getClass()).debug("Close connection error!", e);
		}
	}
}
