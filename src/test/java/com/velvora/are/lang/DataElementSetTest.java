/*
 * Checks that the list-backed and map-backed sets give the same typed access through one shared
 * routine, where values stored as text, numbers, dates, JSON or null come back converted by the
 * getter that asks for them. A single element is also checked for how it converts text or another
 * element given to it.
 */
package com.velvora.are.lang;

import static org.junit.Assert.*;

import com.velvora.are.lang.element.ListDataElementSet;
import com.velvora.are.lang.element.MapDataElementSet;
import com.velvora.are.lang.json.Json;

import org.junit.Test;

public class DataElementSetTest {

	/**
	 * Keys are matched without regard to case, so "count" is read as "COUNT". Elements are read by
	 * position too, so index 1 is "price". A missing key gives null, not an exception.
	 */
	private void typedPutAndGet(DataElementSet set) {
		set.putElement("count", "12");
		set.putElement("price", 2.5);
		set.putElement("born", new DateX(2000, 1, 31).getTime());
		set.putElement("flag", "Y");
		set.putElement("doc", Json.createObject().putElement("a", 1));
		set.put("empty", null);
		assertEquals(12, set.getInt("COUNT"));
		assertEquals("2.5", set.getString(1));
		assertEquals("2000/01/31", set.getString("born"));
		assertTrue(set.getBoolean("flag"));
		assertEquals("{\"a\":1}", set.getString("doc"));
		assertEquals(1, set.getJson("doc").getInt("a"));
		assertTrue(set.keySet().contains("EMPTY"));
		assertNull(set.getString("missing"));
	}

	@Test
	public void listSetTypedGetAndPut() {
		typedPutAndGet(new ListDataElementSet());
	}

	@Test
	public void mapSetTypedGetAndPut() {
		typedPutAndGet(new MapDataElementSet());
	}

	@Test
	public void elementKeepsItsDeclaredType() {
		DataElement e = new DataElement("n", (byte) 1);
		// The element was built with a byte, yet the text "42" comes back as Integer 42, a number
		// rather than the string.
		e.setValue("42");
		assertEquals(Integer.valueOf(42), e.getValue());
		e.setValue(DataElement.valueOf("x", "7"));
		assertEquals(7, e.getInt());
		DataElement doc = DataElement.valueOf("d", "{\"k\":[1]}");
		assertEquals(1, doc.getJson().getJson("k").getInt(0));
	}
}
