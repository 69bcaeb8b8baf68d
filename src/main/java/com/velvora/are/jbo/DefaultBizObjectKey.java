/*
 * Holds the key attributes of a business object and the class they belong to. setAttributes and
 * clone both clone each element, so a key never shares element instances with its source. A lookup
 * by name returns the first element with an exactly equal name, or null.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

/**
 * 默认对象KEY实现
 * 
 */
public class DefaultBizObjectKey implements BizObjectKey, Cloneable {
	private BizObjectClass clazz = null;
	private DataElement[] keyAttributes = null;

	public DefaultBizObjectKey() {
	}

	public DefaultBizObjectKey(DataElement[] keyAttributes) {
		setAttributes(keyAttributes);
	}

	public DataElement getAttribute(String name) {
		if (this.keyAttributes == null)
			return null;
		DataElement ret = null;
		for (int i = 0; i < this.keyAttributes.length; i++) {
			if (this.keyAttributes[i].getName().equals(name)) {
				ret = this.keyAttributes[i];
				break;
			}
		}
		return ret;
	}

	public int getAttributeNumber() {
		return keyAttributes == null ? 0 : keyAttributes.length;
	}

	public DataElement[] getAttributes() {
		return keyAttributes;
	}

	public void setAttributes(DataElement[] ds) {
		// Unlike DefaultBizObject.setAttributes, there is no null guard here: reading ds.length on
		// null throws NullPointerException.
		this.keyAttributes = new DataElement[ds.length];
		for (int i = 0; i < keyAttributes.length; i++) {
			keyAttributes[i] = ds[i].clone();
		}
	}

	public Object clone() {
		DefaultBizObjectKey bok = null;
		// Builds a fresh instance instead of calling super.clone, so the attributes are copied
		// element by element through setAttributes; the class reference is shared.
		bok = new DefaultBizObjectKey();
		bok.setAttributes(getAttributes());
		bok.clazz = clazz;
		return bok;
	}

	public void setBizObjectClass(BizObjectClass boc) {
		this.clazz = boc;
	}

	public void setBizObjectClass(String name) {
		clazz = new BizObjectClass(name);
	}

	public BizObjectClass getBizObjectClass() {
		return clazz;
	}

}
