/*
 * Round-trips JSON text through JsonDecoder and JsonEncoder, reads values by path, and maps beans,
 * arrays, lists and maps to JSON and back with JsonConverter. Malformed text raises
 * ARECoreException from the decoder, while Json.decode reports it as an empty Optional.
 */
package com.velvora.are.lang.json;

import static org.junit.Assert.*;

import com.velvora.are.ARECoreException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonTest {

	@Test
	public void decodeReadPathEditAndEncode() throws Exception {
		Json json = JsonDecoder.decode("{\"a\":{\"b\":[1,2.5,\"x\\n\",true,null]},\"n\":-3}");
		assertEquals(-3, json.getInt("n"));
		// A path starting with "$" walks object keys by dot and array items by index, so
		// "$.a.b[1]" is the second entry, 2.5.
		assertEquals(2.5, ((JsonObject) json).getElement("$.a.b[1]").getDouble(), 0);
		// Path.compile gives the same lookup without the leading "$". The element found for "a.b"
		// is the array, whose type code is expected to be 5.
		JsonElement b = Path.compile("a.b").extactElement(json);
		assertEquals(5, b.getType());
		assertEquals("x\n", b.getJson().getString(2));
		assertTrue(b.getJson().getElement(4).isNull());

		json.putElement("s", "q\"uote").putElement("n", 7);
		String text = JsonEncoder.encode(json);
		// An overwritten key keeps its place, so "n" stays before the new "s", which goes at the
		// end. Quotes and newlines are escaped in the output.
		assertEquals("{\"a\":{\"b\":[1,2.5,\"x\\n\",true,null]},\"n\":7,\"s\":\"q\\\"uote\"}", text);
		// Encoding the decoded output again must give the very same text.
		assertEquals(text, JsonEncoder.encode(JsonDecoder.decode(text)));
		assertEquals(1000.0, JsonDecoder.decode("{\"e\":1e3}").getDouble("e"), 0);
	}

	@Test(expected = ARECoreException.class)
	public void malformedTextIsRejected() throws Exception {
		// The two members have no comma between them.
		JsonDecoder.decode("{\"a\":1 \"b\":2}");
	}

	@Test
	public void malformedTextGivesNoOptional() {
		assertFalse(Json.decode("[1,2").isPresent());
	}

	public static class Person {
		private String name;
		private int age;
		private Date born;
		private List<String> tags;
		private Long id;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Date getBorn() { return born; }
		public void setBorn(Date born) { this.born = born; }
		public List<String> getTags() { return tags; }
		public void setTags(List<String> tags) { this.tags = tags; }
		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
	}

	@Test
	public void converterTakesBeansListsMapsAndDatesToJsonAndBack() throws Exception {
		Person p = new Person();
		p.setName("Ann");
		p.setAge(41);
		p.setBorn(new com.velvora.are.lang.DateX(1985, 3, 9).getTime());
		p.setTags(Arrays.asList("x", "y"));
		p.setId(7L);
		JsonConverter c = new JsonConverter();
		Json json = c.toJson(p);
		// Dates are written as text in year/month/day form, and lists become JSON arrays.
		assertEquals("1985/03/09", json.getString("born"));
		assertEquals(2, json.getJson("tags").size());

		// The bean is rebuilt from text that was encoded and then decoded, so the date, the list
		// and the boxed Long are restored from plain JSON values.
		Person back = c.toObject(Person.class, JsonDecoder.decode(JsonEncoder.encode(json)));
		assertEquals("Ann", back.getName());
		assertEquals(41, back.getAge());
		assertEquals(p.getBorn(), back.getBorn());
		assertEquals(Arrays.asList("x", "y"), back.getTags());
		assertEquals(Long.valueOf(7), back.getId());
		// Primitive arrays are filled straight from JSON text, and 70000 shows the values are not
		// narrowed below int.
		assertArrayEquals(new int[] { 1, 300, 70000 }, (int[]) c.toObject(int[].class, "[1,300,70000]"));
		assertArrayEquals(new float[] { 2.5f }, (float[]) c.toObject(float[].class, "[2.5]"), 0);
		// The extra Type array gives the list's element type, so the numbers come back as Long.
		assertEquals(Arrays.asList(1L, 2L), c.toObject(List.class, new Type[] { Long.class }, "[1,2]"));

		Map<String, Object> m = new HashMap<>();
		m.put("k", 1L);
		m.put("none", null);
		Json mj = c.toJson(m);
		assertEquals(1L, mj.getLong("k"));
		// A null map value is kept as a JSON null element rather than left out.
		assertTrue(mj.getElement("none").isNull());
	}
}
