/*
 * Sends Message objects to a JMS queue as JSON text. init applies the given properties and then
 * opens one connection through getConnection. That connection is cached in a field and reused by
 * each dispatchMessage call, which builds and closes its own session and producer for every
 * message. A send failure closes the cached connection so that the next dispatch reconnects, and
 * isInitOk reports whether a connection is currently held.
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

public class JmsDispatcher implements Dispatcher {

	private String connectionFactory = null;
	private String user = null;
	private String password = null;
	/**
	 * Queue name used when no destination is set through setDestination.
	 */
	private String destination = "com.velvora.are.msg.JMS_AGENT";
	/**
	 * Shared connection; null until getConnection succeeds, and null again after close.
	 */
	private Connection connection = null;
	
	public JmsDispatcher(){
		
	}

	
	@Override
	public boolean accept(Message message) {
		// Every message is taken, whatever its content.
		return true;
	}

	@Override
	public void dispatchMessage(Message message) {
		if(message == null){
			ARE.getLog(this.getClass()).debug("Message is null!");
			return;
		}
		Session session = null;
		Destination queue = null;
		MessageProducer producer = null;
		try {
			Connection conn = getConnection();
			// Non-transacted session with automatic acknowledgement, so a send needs no commit.
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			queue = session.createQueue(getDestination());
			producer = session.createProducer(queue);
			TextMessage jm = session.createTextMessage(JsonEncoder.encode(message));
			// 级别低于3的消息持久化投递
			if(message.getLevel() < 3){
				producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			}
			else{
				producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			}
			producer.send(jm);
		} catch (JMSException e) {
			ARE.getLog(this.getClass()).error("Send message error!",e);
			// Dropping the cached connection makes getConnection open a new one on the next
			// dispatch.
			close();
		}finally{
			// Producer and session are closed in separate try blocks, so a failure closing one
			// still lets the other close; the connection stays open for reuse.
			try {
				if(producer != null){
					producer.close();
					producer = null;
				}
			} catch (JMSException e) {
				ARE.getLog(this.getClass()).debug("Close jms resource error!",e);
			}
			try {
				if(session != null){
					session.close();
					session = null;
				}
			} catch (JMSException e) {
				ARE.getLog(this.getClass()).debug("Close jms resource error!",e);
			}
		}
	}

	@Override
	public void init(Properties prop) {
		// The properties are applied first because getConnection reads connectionFactory, user and
		// password.
		ObjectX.setProperties(this, prop,true);
		try {
			this.getConnection();
		} catch (Exception ex) {
			// On failure any half-made connection is closed and cleared, leaving isInitOk false;
			// the original exception is not logged.
			if(connection != null){
				try {
					connection.close();
				} catch (JMSException e1) {
					ARE.getLog(this.getClass()).debug("Close jms connection error",e1);
				}
				connection = null;
			}
		}
	}
	
	/**
	 * Lazily opens and starts the connection once, then returns the cached one. A blank factory
	 * name selects JMSFactory's default factory. Credentials are passed only when both user and
	 * password are non-blank, so a user with an empty password connects without credentials.
	 */
	protected Connection getConnection() throws JMSException {
		if(connection == null){
			String cf = this.getConnectionFactory();
			ConnectionFactory factory = null;
			if(StringX.isSpace(cf)){
				factory = JMSFactory.getConnectionFactory();
			}
			else{
				factory = JMSFactory.getConnectionFactory(cf);
			}
			if(StringX.isSpace(this.getUser()) || StringX.isSpace(this.getPassword())){
				connection = factory.createConnection();
			}
			else{
				connection = factory.createConnection(getUser(),getPassword());
			}
			connection.start();
		}
		return connection;
	}


	@Override
	public boolean isInitOk() {
		return this.connection != null;
	}


	@Override
	public void close() {
		if(connection != null){
			try {
				connection.stop();
				connection.close();
			} catch (JMSException e) {
				ARE.getLog(this.getClass()).error("Close connection error",e);
			}
			// Cleared even if stop or close throws, so a later getConnection starts fresh.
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

}
