/*
 * Writes an object tree as JSON text, either into a Writer or into a returned String. encode
 * dispatches on the runtime type and recurses through Json containers and their elements. Strings,
 * characters, dates and enum names go through string, which quotes and escapes them. Any unmatched
 * object is converted by JsonConverter and encoded again.
 */
package com.velvora.are.lang.json;

import com.velvora.are.lang.DateX;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Date;

/**
 * Json 编码：把对象写成 JSON 文本。Encoder、Json 对象和数组、Json 元素、字符串、数字、布尔和日期
 * 直接写出，其余对象先经 JsonConverter 转为 Json。
 */
public class JsonEncoder {

	public static String encode(Object object) {
		StringWriter w = new StringWriter();
		try {
			encode(object, w);
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so the String form needs no throws clause.
			throw new UncheckedIOException(e);
		}
		return w.toString();
	}

	public static void encode(Object object, Writer w) throws IOException {
		if (object == null) {
			w.write("null");
		} else if (object instanceof Encoder) {
			((Encoder) object).toJson(w);
		} else if (object instanceof Json) {
			Json json = (Json) object;
			// An object writes name:value pairs, while an array writes only the values, separated
			// by commas.
			boolean isObject = json.getType() == Json.OBJECT;
			w.write(isObject ? '{' : '[');
			boolean first = true;
			for (JsonElement e : json) {
				if (!first) w.write(',');
				first = false;
				if (isObject) {
					string(e.getName(), w);
					w.write(':');
				}
				encode(e, w);
			}
			w.write(isObject ? '}' : ']');
		} else if (object instanceof JsonElement) {
			JsonElement e = (JsonElement) object;
			// A Date held in an element is formatted by the element's getString, so its base type
			// picks the pattern. A bare Date instead chooses its pattern with DateX.isDatetime.
			if (e.getValue() instanceof Date) string(e.getString(), w);
			else encode(e.getValue(), w);
		} else if (object instanceof CharSequence || object instanceof Character) {
			string(object.toString(), w);
		} else if (object instanceof Number || object instanceof Boolean) {
			w.write(object.toString());
		} else if (object instanceof Date) {
			Date d = (Date) object;
			string(DateX.format(d, DateX.isDatetime(d) ? "yyyy-MM-dd HH:mm:ss" : "yyyy/MM/dd"), w);
		} else if (object instanceof Enum) {
			string(((Enum<?>) object).name(), w);
		} else {
			encode(new JsonConverter().toJson(object), w);
		}
	}

	private static void string(String s, Writer w) throws IOException {
		// A null string is written as the bare literal null, including when a key is null.
		if (s == null) {
			w.write("null");
			return;
		}
		w.write('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': w.write("\\\""); break;
			case '\\': w.write("\\\\"); break;
			case '\n': w.write("\\n"); break;
			case '\r': w.write("\\r"); break;
			case '\t': w.write("\\t"); break;
			case '\b': w.write("\\b"); break;
			case '\f': w.write("\\f"); break;
			default:
				if (c < 0x20) w.write(String.format("\\u%04x", (int) c));
				else w.write(c);
			}
		}
		w.write('"');
	}
}
