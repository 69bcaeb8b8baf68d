/*
 * Sends messages through JmsDispatcher and reads them back from the queue with a plain JMS
 * consumer. It also checks that LogTraceDispatcher writes messages to the trace log. The JMS
 * connection is opened once for the class and closed after all tests.
 */
package com.velvora.are.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvora.are.io.jms.JMSFactory;
import com.velvora.are.lang.json.Json;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessengerJmsTest {

	private static Connection connection;

	@BeforeClass
	public static void startJms() throws Exception {
		System.setProperty("are.config", "src/test/resources/jms/are.xml");
		connection = JMSFactory.getConnectionFactory().createConnection();
		// The connection has to be started for the consumer below to receive anything.
		connection.start();
	}

	@AfterClass
	public static void stopJms() throws Exception {
		connection.close();
	}

	@Test
	public void jmsDispatcherSendsJsonPersistentByLevel() throws Exception {
		JmsDispatcher dispatcher = new JmsDispatcher();
		// Settings come from the messenger manager's properties, and isInitOk shows whether they
		// were enough.
		dispatcher.init(MessengerManager.getManager().getProperties());
		assertTrue(dispatcher.isInitOk());
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer consumer = session.createConsumer(session.createQueue("ARE.TEST.MESSAGES"));

		Message alert = new Message(2, "alert", "disk full");
		alert.getRecipients().add(Recipient.CC("ops@localhost"));
		// Each message is sent as JSON text, with recipients as an array of objects that carry an
		// address.
		dispatcher.dispatchMessage(alert);
		// The level sets the delivery mode: level 2 is sent persistent and level 3 non-persistent,
		// as asserted below.
		dispatcher.dispatchMessage(new Message(3, "info", "ok"));
		dispatcher.close();

		// receive waits up to 5000 ms and gives null if nothing arrives.
		TextMessage first = (TextMessage) consumer.receive(5000);
		Json json = Json.decode(first.getText()).get();
		assertEquals(2, json.getInt("level"));
		assertEquals("disk full", json.getString("content"));
		assertEquals("ops@localhost", json.getJson("recipients").getJson(0).getString("address"));
		assertEquals(DeliveryMode.PERSISTENT, first.getJMSDeliveryMode());
		TextMessage second = (TextMessage) consumer.receive(5000);
		assertEquals("info", Json.decode(second.getText()).get().getString("subject"));
		assertEquals(DeliveryMode.NON_PERSISTENT, second.getJMSDeliveryMode());
		session.close();
	}

	@Test
	public void logTraceDispatcherWritesTrace() throws Exception {
		// Turns on trace level for this dispatcher's logger in the SLF4J simple logger. That
		// logger writes to System.err by default, so err is swapped for a buffer and restored in
		// finally.
		System.setProperty("org.slf4j.simpleLogger.log." + LogTraceDispatcher.class.getName(), "trace");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try {
			new LogTraceDispatcher().dispatchMessage(new Message(4, "trace me", null));
		} finally {
			System.setErr(err);
		}
		String log = out.toString("UTF-8");
		// The message is logged as an "ARE MESSAGE:" prefix followed by its JSON form.
		assertTrue(log.contains("ARE MESSAGE: {") && log.contains("\"subject\":\"trace me\""));
	}
}
