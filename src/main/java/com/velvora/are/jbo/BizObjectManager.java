/*
 * Base class for managers of one business object class. Every operation here, including joining a
 * transaction, throws a JBOException naming the operation and the concrete class, so a subclass
 * overrides only the operations it supports. getDatabase returns null unless overridden.
 */
package com.velvora.are.jbo;

/**
 * 业务对象管理器：一个业务对象类的对象的创建、读取、保存、删除和查询。
 * 各操作在此缺省为不支持，由具体的管理器实现。
 */
public abstract class BizObjectManager implements ShareTransaction {

	/**
	 * @return 新的空主键
	 */
	public BizObjectKey getKey() throws JBOException {
		throw unsupported("getKey");
	}

	public BizObject newObject() throws JBOException {
		throw unsupported("newObject");
	}

	/**
	 * 保存对象：新对象插入，已存储对象更新
	 */
	public void saveObject(BizObject object) throws JBOException {
		throw unsupported("saveObject");
	}

	/**
	 * @param key BizObject、BizObjectKey 或单一主键属性的值
	 */
	public void deleteObject(Object key) throws JBOException {
		throw unsupported("deleteObject");
	}

	/**
	 * @param key BizObjectKey 或单一主键属性的值
	 * @return 对象，不存在时为null
	 */
	public BizObject getObject(Object key) throws JBOException {
		throw unsupported("getObject");
	}

	/**
	 * @param key BizObjectKey 或单一主键属性的值
	 * @param attributes 要读取的属性，为空时读取全部
	 * @return 只含这些属性的对象，不存在时为null
	 */
	public BizObject getBrief(Object key, String... attributes) throws JBOException {
		throw unsupported("getBrief");
	}

	public boolean existsObject(Object key) throws JBOException {
		throw unsupported("existsObject");
	}

	/**
	 * @param queryString JBO-QL语句
	 */
	public BizObjectQuery createQuery(String queryString) throws JBOException {
		throw unsupported("createQuery");
	}

	/**
	 * @param queryName 业务对象类中定义的命名查询
	 */
	public BizObjectQuery createNamedQuery(String queryName) throws JBOException {
		throw unsupported("createNamedQuery");
	}

	public String getDatabase() {
		return null;
	}

	public void shareTransaction(JBOTransaction tx) throws JBOException {
		throw unsupported("shareTransaction");
	}

	/**
	 * Returned rather than thrown, so each operation ends with its own throw; the message reads
	 * like "getKey not supported by" followed by the class name.
	 */
	private JBOException unsupported(String operation) {
		return new JBOException(operation + " not supported by " + getClass().getName());
	}
}
