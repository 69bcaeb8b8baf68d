/*
 * Tests a JMS-fed producer running inside ProducerConsumerService. The first test puts four text
 * messages on the "TEST" destination, runs the service with a consumer that collects each
 * message's text, and expects delivery to stop at the "shutdown" message. The second test expects
 * open() on a destination name that the JNDI lookup cannot resolve to fail with an AREException
 * wrapping a JMSException that names the destination. The are.config property is set before either
 * test touches JMSFactory or JmsProducer.
 */
package com.velvora.are.dpx.pcm.producer.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvora.are.A3Exception;
import com.velvora.are.AREException;
import com.velvora.are.dpx.pcm.AbstractConsumer;
import com.velvora.are.dpx.pcm.ProducerConsumerService;
import com.velvora.are.io.jms.JMSFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class JmsProducerTest {

	@BeforeClass
	public static void config() {
		// Set once before any test, so every factory lookup reads the JMS test configuration.
		System.setProperty("are.config", "src/test/resources/jms/are.xml");
	}

	@Test
	public void feedsServiceFromQueueUntilEndMessage() throws Exception {
		Connection connection = JMSFactory.getConnectionFactory().createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer sender = session.createProducer(JMSFactory.getDestination("TEST"));
			// "shutdown" is third, so "c" is sent after it; the test expects "c" never to reach
			// the consumer.
			for (String text : new String[] { "a", "b", "shutdown", "c" })
				sender.send(session.createTextMessage(text));

			// A synchronized list, so the consumer's adds and the assertion's read are guarded by
			// the same lock.
			List<String> received = Collections.synchronizedList(new ArrayList<String>());
			ProducerConsumerService<Message> service = new ProducerConsumerService<Message>();
			// No destination is set, so the expected list holds only if the producer's default
			// destination is the queue filled above.
			service.setProducer(new JmsProducer());
			service.setConsumer(new AbstractConsumer<Message>() {
				public void process(Message message) throws A3Exception {
					try {
						// The cast assumes each delivered message is a TextMessage, as all four
						// sent ones are.
						received.add(((TextMessage) message).getText());
					} catch (JMSException e) {
						throw new AREException("Read message error", e);
					}
				}
			});
			// received is checked right after this call without any waiting, so start() must
			// return only once the run has ended.
			service.start();
			// Only "a" and "b" are expected: neither the end message nor "c" after it is passed to
			// the consumer.
			assertEquals(Arrays.asList("a", "b"), received);
		} finally {
			connection.close();
		}
	}

	@Test
	public void openFailsForDestinationUnknownToJndi() throws Exception {
		JmsProducer producer = new JmsProducer();
		producer.setDestination("NO_SUCH_QUEUE");
		try {
			producer.open();
			// Reached only if open() did not throw.
			fail();
		} catch (AREException e) {
			// JNDIFactory turns the NamingException into a JMSException with its message
			assertTrue(e.getCause() instanceof JMSException);
			assertTrue(e.getCause().getMessage().contains("NO_SUCH_QUEUE"));
		} finally {
			// close() also runs after the failed open, so it must cope with a producer that never
			// opened.
			producer.close();
		}
	}
}
