/*
 * Tests RecordSet parsing against a CUSTOMER table in the "demo" database. A DataProvider built
 * from in-memory rows fills each Record by field position, handlers such as UpdateDBHandler write
 * each record, and an exception handler receives the records that fail. Every test starts from a
 * freshly recreated table, and customers() reads the table back as text for comparison. The tests
 * cover upsert versus check-first updating, a parse that stops on the first failure when no
 * exception handler is set, and handlers run on several threads through ConcurrentHandler copies.
 */
package com.velvora.are.dpx.recordset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvora.are.ARE;
import com.velvora.are.metadata.TableMetaData;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RecordSetTest {

	/**
	 * Metadata of CUSTOMER, read once after are.config is set; every RecordSet here is built from
	 * it.
	 */
	private static TableMetaData customer;

	@BeforeClass
	public static void setUpClass() throws Exception {
		System.setProperty("are.config", "src/test/resources/recordset/are.xml");
		customer = ARE.getMetaData("demo").getTable("CUSTOMER");
	}

	@Before
	public void setUp() throws Exception {
		try (Connection c = ARE.getDBConnection("demo")) {
			// Dropped and recreated before each test, so rows saved by one test never show up in
			// another.
			c.createStatement().execute("drop table if exists CUSTOMER");
			// NAME is not null, so a record with a null name fails when it is written.
			c.createStatement().execute("create table CUSTOMER(ID int primary key, NAME varchar(40) not null, BIRTHDAY date)");
		}
	}

	/** Rows given to the record set as they are. */
	private static DataProvider rows(final Object[]... rows) {
		return new DataProvider() {
			private int next = 0;

			public void open(RecordSet recordSet) {
			}

			public boolean readRecord(Record record) {
				// Returning false ends the parse; with no rows the parse gets no records at all.
				if (next >= rows.length)
					return false;
				for (int i = 0; i < rows[next].length; i++)
					record.getField(i + 1).setValue(rows[next][i]);
				next++;
				return true;
			}

			public void close() {
			}
		};
	}

	private static UpdateDBHandler handler(boolean check) {
		UpdateDBHandler h = new UpdateDBHandler();
		h.setDatabase("demo");
		h.setTable("CUSTOMER");
		h.setKeyColumns("ID");
		h.setUpdateColumns("NAME,BIRTHDAY");
		h.setCheckDBRecord(check);
		h.setUpdateDifferent(true);
		// With check false, missing rows are inserted; with check true, the table is checked first
		// and missing rows are not inserted.
		h.setInsertUnexists(!check);
		return h;
	}

	private static String customers() throws Exception {
		// Ordered by ID so the text is stable; each record prints as [ID, NAME, BIRTHDAY].
		RecordBuffer rb = RecordBuffer.getRecordBuffer(customer, "demo:select ID,NAME,BIRTHDAY from CUSTOMER order by ID");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rb.getRecordNumber(); i++)
			sb.append(Arrays.toString(rb.getRecord(i).getFields()));
		return sb.toString();
	}

	@Test
	public void updateDBHandlerUpsertsAndExceptionHandlerWritesBadRecords() throws Exception {
		File errors = File.createTempFile("exception_records", ".txt");
		errors.deleteOnExit();
		DefaultExceptionHandler eh = new DefaultExceptionHandler();
		eh.setFilename(errors.getPath());
		RecordSet rs = new RecordSet(customer);
		rs.addHandler(handler(false));
		rs.setExceptionHandler(eh);
		// Row 2 has a null NAME, which breaks the not-null column; row 3 has no birthday, so that
		// field stays null.
		rs.parse(rows(new Object[] { 1, "Ann", "2001/02/03" }, new Object[] { 2, null }, new Object[] { 3, "Cid" }));
		assertEquals(3, rs.getRecordNumber());
		// Only row 2 fails, and the parse goes on to row 3 because an exception handler is set.
		assertEquals(1, rs.getExceptionNumber());
		// The failed record is written as its field values joined by "|" and ended by a newline:
		// 2, then an empty name and an empty birthday.
		assertEquals("2||\n", new String(Files.readAllBytes(errors.toPath()), "UTF-8"));
		assertEquals("[1, Ann, 2001/02/03][3, Cid, null]", customers());

		// checking the table first: an existing row is updated, a missing one is left out
		rs = new RecordSet(customer);
		rs.addHandler(handler(true));
		// Row 1 gets a null birthday, which overwrites the stored one; row 4 is not in the table,
		// so it is left out.
		rs.parse(rows(new Object[] { 1, "Anna" }, new Object[] { 4, "Dan" }));
		assertEquals("[1, Anna, null][3, Cid, null]", customers());
	}

	@Test
	public void failureWithoutExceptionHandlerStopsParse() {
		RecordSet rs = new RecordSet(customer);
		rs.addHandler(handler(false));
		try {
			rs.parse(rows(new Object[] { 1, "Ann" }, new Object[] { 2, null }, new Object[] { 3, "Cid" }));
			fail();
		} catch (RecordSetException e) {
			// The message ends with the number of the failed record, here 2, after two spaces.
			assertTrue(e.getMessage().endsWith("Record Number:  2"));
		}
		// Records up to and including the failed one are counted; row 3 is never read.
		assertEquals(2, rs.getRecordNumber());
	}

	/** Counts records, fails on a null name; every thread gets its own copy. */
	static class CountingHandler implements ConcurrentHandler {
		/**
		 * Shared by every copy that newHandler makes, so counts from all threads add up in one
		 * place.
		 */
		final AtomicInteger count;
		final Set<Object> failed;

		CountingHandler(AtomicInteger count, Set<Object> failed) {
			this.count = count;
			this.failed = failed;
		}

		public Handler newHandler() {
			// Each copy gets the same counter and set, not new ones.
			return new CountingHandler(count, failed);
		}

		public void start(RecordSet recordSet) {
		}

		public void handleRecord(RecordSet recordSet, Record record) throws RecordSetException {
			// Field 2 is NAME; a null there makes the record fail and go to the exception handler.
			if (record.getField(2).isNull())
				throw new RecordSetException("no name");
			count.incrementAndGet();
		}

		public void handleException(RecordSet recordSet, Record record, Exception e) {
			// Field 1 is ID, so the set collects the IDs of failed records.
			failed.add(record.getField(1).getValue());
		}

		public void end(RecordSet recordSet) {
		}
	}

	@Test
	public void handlerThreadsShareTheRecords() throws Exception {
		Object[][] data = new Object[60][];
		for (int i = 0; i < data.length; i++)
			data[i] = new Object[] { i, i == 17 ? null : "n" + i };
		AtomicInteger count = new AtomicInteger();
		Set<Object> failed = Collections.synchronizedSet(new HashSet<Object>());
		RecordSet rs = new RecordSet(customer);
		// Three handler threads share the 60 records.
		rs.setHandlersThreadNumber(3);
		// Failures are checked through the exception handler's set below, so this handler gets a
		// set that is never read.
		rs.addHandler(new CountingHandler(count, new HashSet<Object>()));
		// A CountingHandler also serves as the exception handler; its handleException puts the
		// failed ID into failed.
		rs.setExceptionHandler(new CountingHandler(new AtomicInteger(), failed));
		rs.parse(rows(data));
		// 59 shows that each good record was handled exactly once across the threads, none twice
		// and none lost.
		assertEquals(59, count.get());
		assertEquals(Collections.singleton((Object) 17), failed);
		assertEquals(1, rs.getExceptionNumber());
	}
}
