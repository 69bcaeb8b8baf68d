/*
 * Holds the single registered JBO service and gives static access to business object classes,
 * their managers, queries and new local transactions. The instance is set only when init finishes
 * initFactory without error, and shutdown clears it. getFactory loads the service stub on first
 * use, under a lock on the class. The static helpers go through factory(), which turns a missing
 * factory into 1302.
 */
package com.velvora.are.jbo;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREService;
import com.velvora.are.AREServiceStub;

/**
 * JBO服务（ARE服务 "JBO"）：业务对象类的定义及其管理器
 */
public abstract class JBOFactory implements AREService {
	/**
	 * volatile, so that every thread sees the instance set in init or cleared in shutdown.
	 */
	private static volatile JBOFactory factory = null;

	/**
	 * @return 当前的JBO工厂，未注册或加载失败时为null
	 */
	public static JBOFactory getFactory() {
		synchronized (JBOFactory.class) {
			if (factory == null) {
				AREServiceStub s = ARE.getServiceStub(SID_JBO);
				if (s != null) {
					try {
						// A load failure is only logged at debug level and leaves factory null, so
						// callers get null rather than the exception.
						s.loadService();
					} catch (AREException e) {
						ARE.getLog(JBOFactory.class).debug("AREService " + SID_JBO + " initialize failed!", e);
					}
				}
			}
		}
		return factory;
	}

	/**
	 * @return 业务对象类
	 * @throws JBOException 类未定义
	 */
	public static BizObjectClass getBizObjectClass(String className) throws JBOException {
		BizObjectClass c = factory().getClass(className);
		if (c == null)
			throw new JBOException(1303, className);
		return c;
	}

	public static BizObjectManager getBizObjectManager(String className) throws JBOException {
		return factory().getManager(className);
	}

	/**
	 * @return 加入事务的管理器
	 */
	public static BizObjectManager getBizObjectManager(JBOTransaction tx, String className) throws JBOException {
		BizObjectManager m = getBizObjectManager(className);
		// The manager joins before it is returned, so its later operations use the transaction's
		// connection. With a LocalTransaction, join fails with 1317 when the manager's database
		// differs from the transaction's.
		tx.join(m);
		return m;
	}

	public static BizObjectQuery createBizObjectQuery(String className, String query) throws JBOException {
		return getBizObjectManager(className).createQuery(query);
	}

	public static JBOTransaction createJBOTransaction() throws JBOException {
		// Each call gives a new, independent transaction.
		return new LocalTransaction();
	}

	private static JBOFactory factory() throws JBOException {
		JBOFactory f = getFactory();
		if (f == null)
			throw new JBOException(1302);
		return f;
	}

	/**
	 * @return 类的新管理器
	 * @throws JBOException 类未定义或管理器创建失败
	 */
	public abstract BizObjectManager getManager(String className) throws JBOException;

	/**
	 * @param className 全名，或缺省包中的类名
	 * @return 业务对象类，未定义时为null
	 */
	public abstract BizObjectClass getClass(String className);

	/**
	 * @return 包中各类的全名
	 */
	public abstract String[] getClasses(String packageName);

	/**
	 * 加载业务对象类的定义
	 */
	protected abstract void initFactory() throws JBOException;

	@Override
	public String getServiceId() {
		return SID_JBO;
	}

	@Override
	public final void init() throws AREException {
		// initFactory runs before factory is assigned, so a failing initialisation leaves the
		// previous value unchanged.
		initFactory();
		factory = this;
	}

	@Override
	public void shutdown() {
		factory = null;
	}
}
