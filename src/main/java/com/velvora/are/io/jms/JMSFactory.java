package com.velvora.are.io.jms;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREService;
import com.velvora.are.AREServiceStub;
import com.velvora.are.lang.StringX;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;

/**
 * <p>
 * Title: ARE
 * </p>
 * <p>
 * Description: JMS服务工厂抽象类
 * </p>
 */
public abstract class JMSFactory implements AREService {

	// 缺省JMSService服务ID
	private static final String serviceID = "JMS";

	/**
	 * JMS工厂实例
	 */
	private static JMSFactory factory = null;

	/**
	 * 获取指定名称的ConnectionFactory
	 * 
	 * @param factoryName String
	 * @return ConnectionFactory
	 * @throws JMSException
	 */
	public abstract ConnectionFactory getConnectionFactoryInstance(String factoryName) throws JMSException;

	/**
	 * 获取缺省的ConnectionFactory
	 * 
	 * @return ConnectionFactory
	 * @throws JMSException
	 */
	public abstract ConnectionFactory getConnectionFactoryInstance() throws JMSException;

	/**
	 * 获取指定名称的Destination
	 * 
	 * @param destinationName String
	 * @return Destination
	 * @throws JMSException
	 */
	public abstract Destination getDestinationInstance(String destinationName) throws JMSException;

	/**
	 * 实例化JMSFactory实例
	 * 
	 * @throws AREException
	 */
	public abstract void initJMSFactory() throws AREException;

	/**
	 * 获取指定的Connection Factory
	 * 
	 * @param factoryName String
	 * @return ConnectionFactory
	 * @throws JMSException
	 */
	public static ConnectionFactory getConnectionFactory(String factoryName) throws JMSException {
		// Returns null when no JMS service is configured.
		JMSFactory factory = getJMSFactory();
		return factory == null ? null : factory.getConnectionFactoryInstance(factoryName);
	}

	/**
	 * 获取缺省的Connection Factory
	 * 
	 * @return ConnectionFactory
	 * @throws JMSException
	 */
	public static ConnectionFactory getConnectionFactory() throws JMSException {
		JMSFactory factory = getJMSFactory();
		return factory == null ? null : factory.getConnectionFactoryInstance();
	}

	/**
	 * 获取指定的Destination
	 * 
	 * @param destinationName String
	 * @return Destination
	 * @throws JMSException
	 */
	public static Destination getDestination(String destinationName) throws JMSException {
		JMSFactory factory = getJMSFactory();
		return factory == null ? null : factory.getDestinationInstance(destinationName);
	}

	/**
	 * 获取当前的JMS Factory实例
	 * 
	 * @return JMSFactory
	 * @throws JMSException
	 */
	public static JMSFactory getJMSFactory() throws JMSException {
		// The instance is assigned only in init(). While it stays null, every call repeats the
		// service lookup and load.
		if (factory == null) {
			AREServiceStub CS = ARE.getServiceStub(JMSFactory.serviceID);
			if (CS != null) {
				String scls = CS.getServiceClass();
				// An abstract class cannot be instantiated, so an empty or abstract service class
				// falls back to JNDIFactory.
				if(StringX.isEmpty(scls)||scls.equals("com.velvora.are.io.jms.JMSFactory")) {
					CS.setServiceClass("com.velvora.are.io.jms.JNDIFactory");
				}
				try {
					CS.loadService();
				} catch (AREException ex) {
					// A load failure is logged and reported to the caller as a JMSException.
					ARE.getLog(JMSFactory.class).debug(ex);
					JMSException je = new JMSException(ex.getMessage());
					je.setLinkedException(ex);
					throw je;
				}
			}
		}
		return factory;
	}

	/**
	 * 构造函数
	 */
	protected JMSFactory() {
		super();
	}

	/**
	 * 继承自接口 <code>AREService</code>
	 * 
	 * @see AREService#getServiceId()
	 */
	public String getServiceId() {
		return JMSFactory.serviceID;
	}

	/**
	 * 继承自接口 <code>AREService</code>
	 * 
	 * @see AREService#init()
	 */
	public final void init() throws AREException {
		// The shared instance is published only after initJMSFactory() succeeds. If it throws,
		// getJMSFactory() keeps returning null and retries.
		initJMSFactory();
		factory = this;
	}

	/**
	 * 继承自接口 <code>AREService</code>
	 * 
	 * @see AREService#shutdown()
	 */
	public void shutdown() {
		// This clears the shared instance whichever object calls it, so the next getJMSFactory()
		// loads the service again.
		if (factory != null) {
			factory = null;
		}
	}
}
