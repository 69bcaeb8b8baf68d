/*
 * Exercises the small language helpers: text parsing in StringX, bean properties and reflective
 * creation in ObjectX, public method lookup in ClassX, and month arithmetic in Month.
 */
package com.velvora.are.lang;

import static org.junit.Assert.*;

import com.velvora.are.ARECoreException;

import java.util.Map;

import org.junit.Test;

public class LangTest {

	@Test
	public void stringParsingHelpers() {
		assertTrue(StringX.parseBoolean("Yes"));
		assertFalse(StringX.parseBoolean("0"));
		// Each braced part is split at its first '=' and the key is trimmed, so "{ b =x=y}" gives
		// b -> "x=y". A part with no '=' is dropped, which leaves two entries.
		Map<String, String> m = StringX.parseMap("{a=1}{ b =x=y}{noeq}");
		assertEquals("1", m.get("a"));
		assertEquals("x=y", m.get("b"));
		assertEquals(2, m.size());
		assertEquals("c", StringX.lastPart("a.b.c", '.'));
		assertTrue(StringX.matchWildcard("report.xls", "*.XLS", false));
	}

	public static class Bean {
		private int size;
		private String name;

		public int getSize() { return size; }
		public void setSize(int size) { this.size = size; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	@Test
	public void objectPropertiesAndCreation() throws Exception {
		Bean b = new Bean();
		// The result tells whether the bean has such a property, so an unknown name gives false
		// rather than an error.
		assertTrue(ObjectX.setProperty(b, "size", 3));
		assertFalse(ObjectX.setProperty(b, "missing", 3));
		assertEquals(3, b.getSize());
		// text for an int setter is converted, as configuration properties are
		assertTrue(ObjectX.setPropertyX(b, "size", "5", false));
		assertEquals(5, b.getSize());
		// Each element in the list sets the property of the same name on the new instance, here
		// name = "x".
		Bean c = ObjectX.createObject(Bean.class.getName(), java.util.Arrays.asList(new SimpleElement("name", "x")));
		assertEquals("x", c.getName());
	}

	@Test
	public void classXFindsPublicMethodsByNameAndExactParameters() throws Exception {
		ClassX c = new ClassX(StringBuilder.class);
		assertEquals(StringBuilder.class.getMethod("append", String.class), c.getMethod("append", new Class[] { String.class }));
		assertEquals("length", c.getMethod("length", new Class[0]).getName());
		// Parameter types must match exactly, and no append overload takes a Map, so null comes
		// back.
		assertNull(c.getMethod("append", new Class[] { Map.class }));
	}

	@Test
	public void unknownClassIsReported() {
		try {
			ObjectX.createObject("no.such.Clazz", (java.util.List<Element>) null);
			fail();
		} catch (ARECoreException e) {
			assertEquals("AREC0022", e.getErrorCode());
		}
	}

	@Test
	public void monthArithmetic() {
		// November 2023 plus three months crosses into February 2024, a leap year, so its last
		// date is the 29th. Going back two months from January gives November.
		Month m = new Month(2023, 11).addMonth(3);
		assertEquals(2024, m.getYear());
		assertEquals(2, m.getMonth());
		assertEquals(new DateX(2024, 2, 29).getTime(), m.lastDate());
		assertEquals(11, new Month(2024, 1).addMonth(-2).getMonth());
	}
}
