/*
 * Tests record readers over classpath resources under /io/record. A separator reader and a
 * fixed-length reader are each given typed fields in order and turn each input line into a
 * DataElementSet. The expectations pin down how short and overlong lines are handled. They also
 * pin down how forEach counts records and reacts to a failing callback, depending on its stop
 * flag.
 */
package com.velvora.are.io.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElementSet;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RecordReaderTest {

	private static Reader file(String name) {
		// Read as UTF-8 from the test classpath.
		return new InputStreamReader(RecordReaderTest.class.getResourceAsStream("/io/record/" + name), StandardCharsets.UTF_8);
	}

	/**
	 * Built anew on each call, so every use starts from the first line; the forEach test needs two
	 * fresh readers.
	 */
	private static SeperatorRecordReader csv() {
		SeperatorRecordReader r = new SeperatorRecordReader(file("users.csv"));
		// Fields are added in the file's column order, and each field's type decides how its text
		// is parsed.
		r.addField("id", BaseType.INT.code()).addField("name", BaseType.STRING.code()).addField("amount", BaseType.DOUBLE.code());
		return r;
	}

	@Test
	public void separatorReaderFillsTypedFieldsAndLeavesMissingFieldsNull() throws Exception {
		List<DataElementSet> list = csv().getRecordList();
		assertEquals(3, list.size());
		assertEquals(1, list.get(0).getInt("id"));
		assertEquals("Alice", list.get(0).getString("name"));
		assertEquals(12.5, list.get(0).getDouble("amount"), 0.0);
		// too few fields: the missing one stays null
		assertEquals("Bob", list.get(1).getString("name"));
		assertTrue(list.get(1).getElement("amount").isNull());
		// extra fields are dropped
		assertEquals(3, list.get(2).size());
		assertEquals(7.25, list.get(2).getDouble("amount"), 0.0);
	}

	@Test
	public void fixLengthReaderCutsByFieldLength() throws Exception {
		FixLengthRecordReader r = new FixLengthRecordReader(file("users.fix"));
		// Widths 3, 6 and 7 cut each line at character offsets 0–3, 3–9 and 9–16.
		r.addField("id", BaseType.INT.code(), 3).addField("name", BaseType.STRING.code(), 6).addField("amount", BaseType.DOUBLE.code(), 7);
		DataElementSet first = r.nextRecord();
		assertEquals(1, first.getInt("id"));
		// The string field keeps its padding, here a trailing space.
		assertEquals("Alice ", first.getString("name"));
		assertEquals(12.5, first.getDouble("amount"), 0.0);
		DataElementSet second = r.nextRecord();
		assertEquals("Bob", second.getString("name"));
		assertTrue(second.getElement("amount").isNull());
		// null marks the end of input.
		assertNull(r.nextRecord());
	}

	@Test
	public void forEachHandsEachRecordAndStopsOnErrorOnlyWhenAsked() throws Exception {
		List<String> seen = new ArrayList<>();
		// With false, a handler failure does not stop the run; the index i counts from 0.
		int count = csv().forEach((i, rec) -> {
			seen.add(i + ":" + rec.getString("name"));
			if (i == 1) throw new IllegalStateException("handler failed");
		}, false);
		// The count of 3 includes the record whose handler threw.
		assertEquals(3, count);
		assertEquals("[0:Alice, 1:Bob, 2:Carol]", seen.toString());

		seen.clear();
		count = csv().forEach((i, rec) -> {
			seen.add(rec.getString("name"));
			if (i == 1) throw new IllegalStateException("handler failed");
		}, true);
		// With true the run stops at index 1, and the count is 1: the failing record is not
		// counted, though the handler saw it.
		assertEquals(1, count);
		assertEquals("[Alice, Bob]", seen.toString());
	}
}
