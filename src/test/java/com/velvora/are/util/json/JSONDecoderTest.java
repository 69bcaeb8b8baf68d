/*
 * Decodes JSON text into JSONObject, reads values by name and by position, changes them, and
 * checks that encoding gives compact text that decodes back to itself; it also checks element
 * kinds and that malformed text raises JSONException.
 */
package com.velvora.are.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class JSONDecoderTest {

	@Test
	public void decodeReadChangeAndEncode() throws JSONException {
		JSONObject jo = JSONDecoder.decode(
				"{\"name\":\"T\\\"om\\u0041\", 'age':30, \"score\":9.5, \"ok\":TRUE, \"none\":null,"
				+ " \"tags\":[\"a\",2], \"addr\":{\"city\":\"X\"}}");
		// Name lookup ignores case, so "NAME" finds name.
		assertEquals("T\"omA", jo.getString("NAME"));
		assertEquals(30, jo.getInt("age"));
		// Positions follow the input order: 2 is score, 3 is ok and 6 is addr.
		assertEquals(9.5, jo.getDouble(2), 0);
		assertEquals(true, jo.getBoolean(3));
		assertNull(jo.getValue("none"));
		assertEquals(2L, jo.getJsonObject("tags").getLong(1));
		assertEquals("X", jo.getJsonObject(6).getString("city"));

		jo.get(1).setValue(31);
		jo.getJsonObject("addr").appendElement("zip", "100");
		// The encoder writes no spaces and lower-case true, and it puts appended keys last.
		String text = "{\"name\":\"T\\\"omA\",\"age\":31,\"score\":9.5,\"ok\":true,\"none\":null,"
				+ "\"tags\":[\"a\",2],\"addr\":{\"city\":\"X\",\"zip\":\"100\"}}";
		assertEquals(text, JSONEncoder.encode(jo));
		assertEquals(text, JSONEncoder.encode(JSONDecoder.decode(JSONEncoder.encode(jo))));
	}

	@Test
	public void javaObjectsBecomeElementsByKind() {
		JSONObject a = JSONObject.createArray(Arrays.asList("s", 1, false, null,
				Collections.singletonMap("k", "v"), Arrays.asList(1, 2)));
		assertEquals("[\"s\",1,false,null,{\"k\":\"v\"},[1,2]]", JSONEncoder.encode(a));
		// Each element's type code equals its position here, from the string at 0 to the array at
		// 5.
		for (int kind = 0; kind < 6; kind++)
			assertEquals(kind, a.get(kind).getType());
	}

	@Test
	public void malformedTextIsRejected() {
		String[] bad = { "{\"a\" 1}", "{\"a\":1", "[1,2] ]", "{\"a\":1 \"b\":2}", "[\"\\q\"]", "[tru]", "x1", "[[1,2]", "{\"a\":{\"b\":1}" };
		for (String s : bad) {
			try {
				JSONDecoder.decode(s);
				fail("accepted " + s);
			}
			catch (JSONException e) {
				// expected
			}
		}
	}
}
