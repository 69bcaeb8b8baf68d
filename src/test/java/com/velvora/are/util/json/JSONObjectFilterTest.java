/*
 * Builds JSON subobjects from a name list or from a composite filter, and merges filtered elements
 * into another object.
 */
package com.velvora.are.util.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSONObjectFilterTest {

	@Test
	public void filtersSelectProperties() throws JSONException {
		JSONObject jo = JSONDecoder.decode("{\"a\":1,\"b\":2,\"c\":3}");
		// Names match regardless of case.
		assertEquals("{\"a\":1,\"c\":3}", JSONEncoder.encode(jo.subobject("A", "c")));

		// every filter of a CompositeFilter must accept the element
		CompositeFilter both = new CompositeFilter(new NameListFilter("a", "b"), new NameListFilter("b", "c"));
		assertEquals("{\"b\":2}", JSONEncoder.encode(jo.subobject(both)));
		// Merged elements are appended after the existing x.
		assertEquals("{\"x\":0,\"b\":2}",
				JSONEncoder.encode(JSONObject.createObject().appendElement("x", 0).merge(jo, both)));
	}
}
