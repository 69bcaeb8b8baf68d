/*
 * Keeps Json elements in insertion order, named or unnamed, and decides on each put whether to
 * append or use ListElementSet's keyed put. Key case sensitivity and duplicate keys are fixed at
 * construction, both on by default. Every putElement and putElements path funnels into
 * putElement(JsonElement), so that one method holds the rule.
 */
package com.velvora.are.lang.json;

import com.velvora.are.lang.element.ListElementSet;

import java.io.Serializable;

/**
 * Json 数组：按序保存的 Json 元素，元素可以没有名称
 */
public class JsonArray extends ListElementSet<JsonElement> implements Json, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean keyCaseSensitive = true;
	/** With duplicable keys every element is appended; otherwise a named element replaces its namesake. */
	private boolean keyDupicable = true;

	public JsonArray() {
	}

	public JsonArray(boolean keyCaseSensitive, boolean keyDupicable) {
		this.keyCaseSensitive = keyCaseSensitive;
		this.keyDupicable = keyDupicable;
	}

	@Override
	public int getType() {
		return ARRAY;
	}

	@Override
	public boolean isKeyCaseSensitive() {
		return keyCaseSensitive;
	}

	@Override
	public String key(JsonElement element) {
		// Unnamed elements get a null key and are never matched by name.
		return element.getName() == null ? null : Json.super.key(element);
	}

	@Override
	public String key(String key) {
		return key == null ? null : Json.super.key(key);
	}

	@Override
	protected JsonElement cloneElement(JsonElement element) {
		return element.clone();
	}

	@Override
	public JsonArray clone() {
		return (JsonArray) super.clone();
	}

	@Override
	public JsonArray putElement(JsonElement element) {
		// Unnamed elements are always appended, even when duplicate keys are off.
		if (keyDupicable || element.getName() == null) {
			backset.add(element);
		} else {
			super.putElement(element);
		}
		return this;
	}

	@Override
	public JsonArray putElement(String name, Object value) {
		return putElement(JsonElement.valueOf(name, value));
	}

	public JsonArray putElements(Object... values) {
		for (Object v : values) {
			putElement(JsonElement.valueOf(v));
		}
		return this;
	}

	public JsonArray putElements(byte[] values) {
		// Bytes and shorts are widened to int, so (byte) -1 is stored as -1.
		for (byte v : values) putElement(JsonElement.valueOf((int) v));
		return this;
	}

	public JsonArray putElements(short[] values) {
		for (short v : values) putElement(JsonElement.valueOf((int) v));
		return this;
	}

	public JsonArray putElements(int[] values) {
		for (int v : values) putElement(JsonElement.valueOf(v));
		return this;
	}

	public JsonArray putElements(long[] values) {
		for (long v : values) putElement(JsonElement.valueOf(v));
		return this;
	}

	public JsonArray putElements(float[] values) {
		// Floats are widened to double, so 0.1f is stored as 0.10000000149011612.
		for (float v : values) putElement(JsonElement.valueOf((double) v));
		return this;
	}

	public JsonArray putElements(double[] values) {
		for (double v : values) putElement(JsonElement.valueOf(v));
		return this;
	}

	public JsonArray putElements(char[] values) {
		// Each char becomes a one-character string.
		for (char v : values) putElement(JsonElement.valueOf(String.valueOf(v)));
		return this;
	}

	public JsonArray putElements(boolean[] values) {
		for (boolean v : values) putElement(JsonElement.valueOf(v));
		return this;
	}
}
