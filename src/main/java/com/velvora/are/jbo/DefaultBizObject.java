/*
 * Holds one business object as an ordered array of data elements, together with its class, its key
 * and a list of brief attribute names. The constructors and setAttributes clone each incoming
 * element, so later edits to the caller's elements do not reach this object, while getAttributes
 * returns the internal array itself. Lookups by name scan the array in order and take the first
 * match. The brief elements are resolved from their names on the first request and then cached.
 * clone resets that cache and deep-copies the attributes and, when attributes exist, the key.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

/**
 * 默认的业务对象实现
 * 
 */
public class DefaultBizObject implements BizObject, Cloneable {
	private BizObjectClass clazz = null;
	/**
	 * Null until attributes are set; the accessors treat null as having no attributes.
	 */
	protected DataElement[] attributes;
	private String[] briefAttributes;
	private DefaultBizObjectKey objectKey;
	private DataElement[] briefElements;

	/**
	 * 构造方法
	 * 
	 * @param clazz
	 *            业务对象定义
	 */
	public DefaultBizObject(BizObjectClass clazz) {
		this.clazz = clazz;
	}

	/**
	 * 构造方法
	 * 
	 * @param className
	 *            业务对象名
	 */
	public DefaultBizObject(String className) {
		this.clazz = new BizObjectClass(className);
	}

	/**
	 * 构造方法
	 * 
	 * @param clazz
	 *            业务对象定义
	 * @param attributes
	 *            属性数组
	 */
	public DefaultBizObject(BizObjectClass clazz, DataElement[] attributes) {
		this.clazz = clazz;
		if (attributes != null) {
			this.attributes = new DataElement[attributes.length];
			for (int i = 0; i < attributes.length; i++) {
				// Each element is cloned, so this object never shares element instances with the
				// caller's array; a null entry throws NullPointerException.
				this.attributes[i] = attributes[i].clone();
			}
		}
	}

	/**
	 * 构造方法
	 * 
	 * @param className
	 *            业务对象名
	 * @param attributes
	 *            属性数组
	 */
	public DefaultBizObject(String className, DataElement[] attributes) {
		this.clazz = new BizObjectClass(className);
		if (attributes != null) {
			this.attributes = new DataElement[attributes.length];
			for (int i = 0; i < attributes.length; i++) {
				this.attributes[i] = attributes[i].clone();
			}
		}
	}

	public BizObjectClass getBizObjectClass() {
		return this.clazz;
	}

	/**
	 * 设置属性值
	 * 
	 * @param ds
	 *            属性数组
	 */
	public void setAttributes(DataElement[] ds) {
		// A null array leaves the current attributes in place rather than clearing them.
		if (ds != null) {
			this.attributes = new DataElement[ds.length];
			for (int i = 0; i < ds.length; i++) {
				this.attributes[i] = ds[i].clone();
			}
		}
	}

	/**
	 * Copies len elements starting at ds[offset]; e.g. offset 1 and len 3 take ds[1] to ds[3].
	 * offset + len must stay within ds, or ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setAttributes(DataElement[] ds, int offset, int len) {
		if (ds != null) {
			this.attributes = new DataElement[len];
			for (int i = 0; i < len; i++) {
				this.attributes[i] = ds[i + offset].clone();
			}
		}
	}

	public DataElement getAttribute(int index) {
		if (this.attributes == null)
			return null;
		// Out-of-range indexes, including the -1 that indexOf returns for an unknown name, yield
		// null instead of throwing.
		if (index < 0 || index >= this.attributes.length)
			return null;
		return this.attributes[index];
	}

	public DataElement getAttribute(String name) {
		// This check has to come before indexOf, which reads attributes.length without guarding
		// against null.
		if (this.attributes == null)
			return null;
		return getAttribute(indexOf(name));
	}

	public int getAttributeNumber() {
		return (null == attributes) ? 0 : attributes.length;
	}

	public DataElement[] getAttributes() {
		return this.attributes;
	}

	public DataElement[] getBriefAttributes() {
		// Built on the first call and kept in briefElements. A name that matches no attribute
		// leaves a null slot, and when no brief names are set the result is an empty array.
		if (this.briefElements == null) {
			this.briefElements = new DataElement[this.briefAttributes == null ? 0
					: this.briefAttributes.length];
			for (int i = 0; i < this.briefElements.length; i++) {
				this.briefElements[i] = getAttribute(this.briefAttributes[i]);
			}
		}
		return this.briefElements;
	}

	public BizObjectKey getBizObjectKey() {
		return this.objectKey;
	}

	/**
	 * 查找属性
	 * 
	 * @param name
	 *            名称
	 * @return index
	 */
	private int indexOf(String name) {
		int index = -1;
		if (name == null)
			return index;
		// Names must match exactly, including case; with duplicate names only the first can be
		// found by name.
		for (int i = 0; i < this.attributes.length; i++) {
			if (this.attributes[i].getName().equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 设置简要属性
	 * 
	 * @param attributeNames
	 *            简要属性名
	 */
	public final void setBriefAttributes(String[] attributeNames) {
		this.briefAttributes = attributeNames;
	}

	public Object clone() {
		DefaultBizObject obj = null;
		try {
			obj = (DefaultBizObject) super.clone();
			// The copied cache would still point at this object's elements, so it is cleared and
			// the copy rebuilds it from its own attributes.
			obj.briefElements = null;
			if (this.attributes != null) {
				obj.attributes = new DataElement[this.attributes.length];
				for (int i = 0; i < this.attributes.length; i++) {
					// Deep copy: the clone gets its own element instances, so setting values on it
					// leaves this object unchanged.
					obj.attributes[i] = this.attributes[i]
							.clone();
				}
				if (this.objectKey != null) {
					obj.objectKey = (DefaultBizObjectKey) this.objectKey
							.clone();
				}
			}
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}

	public void setObjectKey(DefaultBizObjectKey bizObjectKey) {
		objectKey = bizObjectKey;
	}
}
