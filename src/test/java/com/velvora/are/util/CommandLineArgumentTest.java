/*
 * Checks that CommandLineArgument splits name=value tokens and falls back to the caller's default.
 */
package com.velvora.are.util;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class CommandLineArgumentTest {

	@Test
	public void splitsNameValueTokens() {
		// A bare name reads as true, only the first = splits, =x and empty= are not kept, and the
		// repeated n keeps its last value, 7.
		CommandLineArgument a = new CommandLineArgument(new String[] { "n=5", "debug", "sql=a=b", "=x", "empty=", "n=7" });
		assertEquals(3, a.size());
		assertEquals(7, a.getArgument("n", 0));
		assertTrue(a.getArgument("debug", false));
		assertEquals("a=b", a.getArgument("sql"));
		assertNull(a.getArgument("empty"));
	}

	@Test
	public void badValuesGiveTheDefault() {
		CommandLineArgument a = new CommandLineArgument(new String[] { "n=x", "d=tomorrow" });
		assertEquals(3, a.getArgument("n", 3));
		assertEquals(1.5, a.getArgument("n", 1.5), 0);
		Date def = new Date(0);
		// An unparsable value returns the very default object passed in.
		assertSame(def, a.getArgument("d", def, "yyyy-MM-dd"));
	}
}
