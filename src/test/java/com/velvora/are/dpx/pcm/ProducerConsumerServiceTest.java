/*
 * Feeds array, sequence, file and JDBC producers through ProducerConsumerService into a collecting
 * consumer, and compares the sorted results. It also checks that a failing consumer makes start()
 * throw, even when the producer is blocked on a full queue.
 */
package com.velvora.are.dpx.pcm;

import static org.junit.Assert.assertEquals;

import com.velvora.are.AREException;
import com.velvora.are.dpx.pcm.producer.simple.ArrayProducer;
import com.velvora.are.dpx.pcm.producer.simple.SequenceProducer;
import com.velvora.are.dpx.pcm.producer.stream.FileProducer;
import com.velvora.are.dpx.pcm.producer.stream.TabularReaderProducer;
import com.velvora.are.lang.DataElementSet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProducerConsumerServiceTest {

	@BeforeClass
	public static void configure() {
		// The io are.xml supplies the datasource that the tabular producer reads.
		System.setProperty("are.config", "src/test/resources/io/are.xml");
	}

	/** Records each object it is given as text; the clones share the queue. */
	static class Collector<T> extends AbstractConsumer<T> {
		/**
		 * A concurrent queue is used because several consumer threads add to it at once.
		 */
		final Queue<String> seen = new ConcurrentLinkedQueue<>();
		final Function<T, String> format;
		Collector(Function<T, String> format) {
			this.format = format;
		}
		@Override
		public void process(T object) {
			seen.add(format.apply(object));
		}
	}

	/**
	 * Runs one service to completion and returns what all consumers saw. The result is sorted so
	 * it does not depend on thread order.
	 */
	static <T> List<String> run(Producer<T> producer, int consumers, Function<T, String> format) throws AREException {
		ProducerConsumerService<T> service = new ProducerConsumerService<>();
		service.setName("test");
		Collector<T> collector = new Collector<>(format);
		service.setProducer(producer);
		service.setConsumer(collector);
		service.setConsumerNumber(consumers);
		service.start();
		List<String> seen = new ArrayList<>(collector.seen);
		Collections.sort(seen);
		return seen;
	}

	@Test
	public void arrayAndSequenceProducersFeedAllConsumers() throws Exception {
		// The input c, a, b comes back as a, b, c once sorted, which shows each element was
		// consumed exactly once across two consumers.
		assertEquals(Arrays.asList("a", "b", "c"), run(new ArrayProducer(new Object[] { "c", "a", "b" }), 2, String::valueOf));
		SequenceProducer seq = new SequenceProducer();
		seq.setEndNumber(10);
		seq.setStep(3);
		// Counting up to 10 in steps of 3 yields 0, 3, 6, 9.
		assertEquals(Arrays.asList("0", "3", "6", "9"), run(seq, 3, String::valueOf));
	}

	/**
	 * The timeout turns a hang into a failure if the blocked producer is never stopped.
	 */
	@Test(timeout = 20000)
	public void consumerFailureStopsAProducerThatFilledTheQueue() {
		ProducerConsumerService<Integer> service = new ProducerConsumerService<>();
		SequenceProducer seq = new SequenceProducer();
		seq.setEndNumber(100);
		service.setProducer(seq);
		service.setConsumer(new AbstractConsumer<Integer>() {
			@Override
			public void process(Integer object) {
				try {
					// The delay lets the producer fill the one-slot queue and block before the
					// consumer fails.
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				throw new AREException("consumer failed");
			}
		});
		service.setConsumerNumber(1);
		service.setQueueSize(1);
		try {
			service.start();
			// Reaching this line means start() did not report the consumer failure.
			throw new AssertionError("start succeeded");
		} catch (AREException e) {
			// The failure surfaces as error code ARES1504.
			assertEquals("ARES1504", e.getErrorCode());
		}
	}

	@Test
	public void fileProducerFeedsOneLinePerRecord() throws Exception {
		File f = File.createTempFile("lines", ".txt");
		f.deleteOnExit();
		// Three lines with a trailing newline give exactly three records and no empty fourth
		// record.
		Files.write(f.toPath(), "one\ntwo\nthree\n".getBytes(StandardCharsets.UTF_8));
		FileProducer fp = new FileProducer();
		fp.setFilename(f.getPath());
		fp.setEncoding("utf-8");
		// The results are sorted alphabetically, so "three" comes before "two".
		assertEquals(Arrays.asList("one", "three", "two"), run(fp, 2, s -> s));
	}

	@Test
	public void tabularReaderProducerFeedsNamedTypedRecords() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database and its table after this connection
		// closes, so the later read still finds them.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:io;DB_CLOSE_DELAY=-1", "sa", "sa");
				Statement st = c.createStatement()) {
			st.execute("create table ITEM(ID int, NAME varchar(20), PRICE decimal(8,2))");
			st.execute("insert into ITEM values (1, 'pen', 1.5), (2, 'ink', null)");
		}
		TabularReaderProducer tp = new TabularReaderProducer();
		// The SQL text follows the datasource name before the colon.
		tp.setDatasource("iotest:select ID, NAME, PRICE from ITEM");
		// Columns are read by name, and a null PRICE is tested with isNull. Row 1 gives
		// "1:pen:1.5" and row 2 gives "2:ink:null".
		List<String> got = run(tp, 2, (DataElementSet r) -> r.getInt("ID") + ":" + r.getString("NAME") + ":"
				+ (r.getElement("PRICE").isNull() ? "null" : String.valueOf(r.getDouble("PRICE"))));
		assertEquals(Arrays.asList("1:pen:1.5", "2:ink:null"), got);
	}
}
