/*
 * Turns a DefaultBizObject into JSON and keeps only the attributes that a NameListFilter names.
 */
package com.velvora.are.util.json;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.DefaultBizObject;
import com.velvora.are.lang.DataElement;

public class JSONObjectBizObjectTest {

	@Test
	public void bizObjectBecomesJSONObject() {
		BizObject bo = new DefaultBizObject("jsontest.User", new DataElement[] {
				DataElement.valueOf("ID", 7), DataElement.valueOf("NAME", "Ann"), new DataElement("NOTE") });
		// Filter names match regardless of case, while keys keep the attribute's own case; NOTE,
		// which has no value, becomes null.
		assertEquals("{\"ID\":7,\"NOTE\":null}",
				JSONEncoder.encode(JSONObject.createObject(bo, new NameListFilter("id", "note"))));
		// A list becomes an object keyed by each object's ID value.
		assertEquals("{\"7\":{\"NAME\":\"Ann\"}}", JSONEncoder.encode(
				JSONObject.createObject(Arrays.asList(bo), "ID", new NameListFilter("name"))));
	}
}
