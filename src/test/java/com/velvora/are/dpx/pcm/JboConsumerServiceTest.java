/*
 * Saves five Order objects with alternating statuses, then checks that each query's orders reach
 * the consumers exactly once. The status-10 orders go through JboQueryProducer and
 * ProducerConsumerService, and the status-20 orders go through JboConsumerService with a bound
 * parameter.
 */
package com.velvora.are.dpx.pcm;

import static org.junit.Assert.assertEquals;

import com.velvora.are.dpx.pcm.producer.stream.JboQueryProducer;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.DataElement;

import java.util.Queue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Business objects of a JBO query handed to consumer threads: by JboQueryProducer through
 * ProducerConsumerService, and by JboConsumerService itself.
 */
public class JboConsumerServiceTest {

	/** Records the customer of each order; the clones share the queue */
	static class Customers extends AbstractConsumer<BizObject> {
		/**
		 * A concurrent queue is used because several consumer threads add to it at once.
		 */
		final Queue<String> seen = new ConcurrentLinkedQueue<>();

		@Override
		public void process(BizObject o) {
			seen.add(o.getString("customer"));
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// This must be set before the first JBOFactory call, so the Order manager comes from this
		// config.
		System.setProperty("are.config", "src/test/resources/jbousers/are.xml");
		BizObjectManager m = JBOFactory.getBizObjectManager("Order");
		for (int i = 1; i <= 5; i++) {
			BizObject o = m.newObject();
			o.setAttributeValue("id", i);
			o.setAttributeValue("customer", "c" + i);
			// Odd ids get "10" and even ids get "20", so the orders split into c1, c3, c5 and c2,
			// c4.
			o.setAttributeValue("status", i % 2 == 0 ? "20" : "10");
			m.saveObject(o);
		}
	}

	@Test
	public void queryResultsReachEveryConsumer() throws Exception {
		JboQueryProducer producer = new JboQueryProducer();
		producer.setQuery(JBOFactory.createBizObjectQuery("Order", "select * from o where status = '10'"));
		ProducerConsumerService<BizObject> pcs = new ProducerConsumerService<>();
		Customers a = new Customers();
		pcs.setProducer(producer);
		pcs.setConsumer(a);
		pcs.setConsumerNumber(2);
		pcs.start();
		// The queue is read right after start(), so the check counts on start() returning only
		// after every object is processed.
		assertEquals("[c1, c3, c5]", sorted(a.seen));

		// :s is bound from the DataElement named s, here "20".
		JboConsumerService jcs = new JboConsumerService("Order", "select * from o where status = :s", DataElement.valueOf("s", "20"));
		Customers b = new Customers();
		jcs.setConsumer(b);
		jcs.setConsumerNumber(3);
		jcs.start();
		assertEquals("[c2, c4]", sorted(b.seen));
	}

	/**
	 * The result is sorted because the order across threads varies.
	 */
	private static String sorted(Queue<String> seen) {
		List<String> l = new ArrayList<>(seen);
		Collections.sort(l);
		return l.toString();
	}
}
