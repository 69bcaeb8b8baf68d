/*
 * Turns a JSONObject into {...} or [...] text by recursing into the value of each entry, and hands
 * every other value to lang.json.JsonEncoder.
 */
package com.velvora.are.util.json;

import com.velvora.are.lang.json.JsonEncoder;

import java.util.List;

/**
 * Json字符串编码器<br>
 * JSONObject 编码为 {...}（对象）或 [...]（数组），JSONElement 编码为其值，其它对象交给 lang.json.JsonEncoder。
 */
public class JSONEncoder {

	/**
	 * 将对象编码为Json字符串
	 * @param object 要编码的对象
	 * @return Json字符串
	 */
	public static String encode(Object object) {
		// An element is unwrapped to its value, so nested elements encode as plain values.
		if (object instanceof JSONElement)
			return encode(((JSONElement) object).getValue());
		if (!(object instanceof JSONObject))
			return JsonEncoder.encode(object);

		JSONObject jo = (JSONObject) object;
		boolean array = jo.getType() == JSONObject.ARRAY;
		StringBuilder sb = new StringBuilder().append(array ? '[' : '{');
		List<JSONElement> l = jo.getElementTable();
		for (int i = 0; i < l.size(); i++) {
			if (i > 0)
				sb.append(',');
			// An object entry writes its encoded name, a colon, then the value. An array entry
			// writes only the value, and entries are joined by commas.
			if (!array)
				sb.append(JsonEncoder.encode(l.get(i).getName())).append(':');
			sb.append(encode(l.get(i).getValue()));
		}
		return sb.append(array ? ']' : '}').toString();
	}
}
