/*
 * Checks ErrorRecord text: "E", the number padded to four digits, a colon and the message. The
 * defaults give number 1.
 */
package com.velvora.are.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorRecordTest {

	@Test
	public void textIsFormattedNumberAndMessage() {
		assertEquals("E0001: Gernal Error!", new ErrorRecord().toString());
		assertEquals("E0042: disk full", new ErrorRecord(42, "disk full").toString());
	}
}
