/*
 * Holds the key attributes of a business object class with their values. The default methods set a
 * value by name or by index after checking that the name exists or the index is in range.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

/**
 * 业务对象的主键：业务对象类的主键属性及其值
 */
public interface BizObjectKey {

	BizObjectClass getBizObjectClass();

	DataElement getAttribute(String name);

	DataElement[] getAttributes();

	int getAttributeNumber();

	default DataElement getAttribute(int index) throws JBOException {
		// An index outside 0 to getAttributeNumber() - 1 fails with 1308 rather than an array
		// error.
		if (index < 0 || index >= getAttributeNumber())
			throw new JBOException(1308, index, 0, getAttributeNumber() - 1);
		return getAttributes()[index];
	}

	default void setAttributeValue(String name, Object value) throws JBOException {
		DataElement e = getAttribute(name);
		// An unknown name fails with 1309. The class name in the error is null when the key has no
		// class.
		if (e == null)
			throw new JBOException(1309, getBizObjectClass() == null ? null : getBizObjectClass().getAbsoluteName(), name);
		e.setValue(value);
	}

	default void setAttributeValue(int index, Object value) throws JBOException {
		getAttribute(index).setValue(value);
	}
}
