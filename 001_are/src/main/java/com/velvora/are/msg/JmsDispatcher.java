/*
 * Sends this node's messages to a JMS queue as JSON text. init must run first: it applies the
 * given properties to this object, then opens a connection, a non-transacted session, the queue
 * and one producer, and keeps them in fields that dispatchMessage reuses for every send. isInitOk
 * reports whether the connection and session were opened, and close releases the session before
 * the connection.
 */
package com.velvora.are.msg;

import com.velvora.are.ARE;
import com.velvora.are.io.jms.JMSFactory;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.JsonEncoder;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * JMS可靠消息传输方式<br>
 * 不同节点的消息服务之间，通过JMS可靠消息传输方式发送消息<br>
 */
public class JmsDispatcher implements com.velvora.are.msg.Dispatcher {
	/**
	 * ConnectionFactory名称<br>
	 * 为空，则使用JMSFactory默认的ConnectionFactory
	 */
	private String connectionFactory = null;
	/** JMS User */
	private String user = null;
	/** JMS Password */
	private String password = null;
	/** Queue名称 */
	private String destination = "com.velvora.are.msg.JMS_AGENT";
	/** JMS Connection */
	private Connection connection = null;
	/** JMS Session */
	private Session session = null;
	/** JMS Queue */
	private Destination queue = null;
	/** JMS Producer */
	private MessageProducer producer = null;

	public JmsDispatcher() {
	}

	/**
	 * Needs the session and producer from a successful init.
	 */
	public void dispatchMessage(Message message) {
		if (message == null) {
			ARE.getLog(getClass()).debug("Message is null!");
			return;
		}
		try {
			// The whole Message is encoded to JSON and sent as the body of one text message.
			TextMessage jm = session.createTextMessage(JsonEncoder.encode(message));
			// 级别低于3的消息为持久消息，其余为非持久消息
			if (message.getLevel() < 3) {
				// The mode is set on the shared producer before each send, so every message
				// replaces the previous choice; e.g. level 2 goes persistent, level 3
				// non-persistent.
				producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			} else {
				producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			}
			producer.send(jm);
		} catch (JMSException e) {
			// Send failures are only logged; the caller is not told.
			ARE.getLog(getClass()).error("Send message error!", e);
		}
	}

	public void init(Properties proper) {
		// Runs before the getters below are read, so values applied from proper decide the
		// factory, credentials and queue name.
		ObjectX.setProperties(this, proper, true);
		try {
			String cf = getConnectionFactory();
			// A blank factory name falls back to JMSFactory's default factory.
			ConnectionFactory factory = StringX.isSpace(cf) ? JMSFactory.getConnectionFactory() : JMSFactory.getConnectionFactory(cf);
			// Credentials are used only when both user and password are non-blank; otherwise the
			// connection is opened without them.
			if (StringX.isSpace(getUser()) || StringX.isSpace(getPassword())) {
				connection = factory.createConnection();
			} else {
				connection = factory.createConnection(getUser(), getPassword());
			}
			connection.start();
			// Not transacted, so each send takes effect without a commit.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			queue = session.createQueue(getDestination());
			producer = session.createProducer(queue);
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		} catch (Exception ex) {
			ARE.getLog(getClass()).error("Open jms error", ex);
			// On any failure, whatever was opened is closed and nulled, so isInitOk then returns
			// false.
			if (session != null) {
				try {
					session.close();
				} catch (JMSException e) {
					ARE.getLog(getClass()).debug("Close mq session error", e);
				}
				session = null;
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {
					ARE.getLog(getClass()).debug("Close jms connection error", e);
				}
				connection = null;
			}
		}
	}

	public boolean isInitOk() {
		return connection != null && session != null;
	}

	/**
	 * Nulling each field after closing it makes a second call do nothing.
	 */
	public void close() {
		if (session != null) {
			try {
				session.close();
			} catch (JMSException e) {
				ARE.getLog(getClass()).error("Close session error", e);
			}
			session = null;
		}
		if (connection != null) {
			try {
				connection.stop();
				connection.close();
			} catch (JMSException e) {
				ARE.getLog(getClass()).error("Close connection error", e);
			}
			connection = null;
		}
	}

	public String getConnectionFactory() {
		return connectionFactory;
	}

	public void setConnectionFactory(String connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * Accepts every message.
	 */
	public boolean accept(Message paramMessage) {
		return true;
	}
}
