/*
 * Defines a business object as an indexed list of typed attributes belonging to a business object
 * class. Its default helpers look attributes up by name without regard to case, then set or read
 * their values. Whether an object is new or stored follows only from its key: no key means new,
 * and a save inserts it, while a key means stored, and a save updates that row.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

/**
 * 业务对象：一个业务对象类（BizObjectClass）的实例，属性为带类型的数据元素
 */
public interface BizObject {
	/** 新建对象，尚未保存：保存时插入 */
	byte STATE_NEW = 2;
	/** 已存储对象（由表中读出或已保存）：保存时按其主键更新 */
	byte STATE_STORED = 3;

	BizObjectClass getBizObjectClass();

	/**
	 * @return 对象在表中的主键，新建对象为null
	 */
	BizObjectKey getBizObjectKey();

	DataElement getAttribute(int index);

	DataElement getAttribute(String name);

	int getAttributeNumber();

	DataElement[] getAttributes();

	/**
	 * @return 属性序号，不存在时为-1
	 */
	default int indexOfAttribute(String name) {
		// This is a linear scan, so if two attributes differ only in case, the first one wins.
		for (int i = 0; i < getAttributeNumber(); i++) {
			if (getAttribute(i).getName().equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	default void setAttributeValue(String name, Object value) throws JBOException {
		int i = indexOfAttribute(name);
		// An unknown name fails with 1307 here, whereas getString and getJson return null for it.
		if (i < 0)
			throw new JBOException(1307, getBizObjectClass().getAbsoluteName(), name);
		getAttribute(i).setValue(value);
	}

	default void setAttributeValue(int index, Object value) throws JBOException {
		// Valid indexes run from 0 to getAttributeNumber() - 1, and the error carries that range.
		if (index < 0 || index >= getAttributeNumber())
			throw new JBOException(1306, index, 0, getAttributeNumber() - 1);
		getAttribute(index).setValue(value);
	}

	/**
	 * @return 属性的文本值，属性不存在或为空时为null
	 */
	default String getString(String name) {
		int i = indexOfAttribute(name);
		return i < 0 ? null : getAttribute(i).getString();
	}

	default Json getJson(String name) {
		int i = indexOfAttribute(name);
		return i < 0 ? null : getAttribute(i).getJson();
	}

	/**
	 * @return STATE_NEW（无主键）或 STATE_STORED
	 */
	default byte getState() {
		return getBizObjectKey() == null ? STATE_NEW : STATE_STORED;
	}

	/**
	 * @param className 业务对象类的全名
	 */
	default boolean instanceOf(String className) {
		// Compares the full name exactly and with case, so "Customer" does not match a class named
		// "jbo.sample.Customer".
		return getBizObjectClass() != null && getBizObjectClass().getAbsoluteName().equals(className);
	}
}
