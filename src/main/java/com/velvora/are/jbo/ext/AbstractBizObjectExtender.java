/*
 * Keeps the extended attributes in a field that subclasses set. A list is extended by calling the
 * single-object method on each object in order, so a subclass implements only the single-object
 * case.
 */
package com.velvora.are.jbo.ext;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectExtender;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;

import java.util.List;

/**
 * 扩展器基类：持有扩展属性，列表中的对象逐个扩展
 */
public abstract class AbstractBizObjectExtender implements BizObjectExtender {
	protected DataElement[] extendedAttributes = null;

	@Override
	public DataElement[] getExtendedAttributes() {
		return extendedAttributes;
	}

	protected void setExtendedAttributes(DataElement[] extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	@Override
	public void setExtendedAttributesValue(List<BizObject> extendedObjects) throws JBOException {
		// Stops at the first object that fails, and the objects before it keep their new values.
		for (BizObject o : extendedObjects)
			setExtendedAttributesValue(o);
	}
}
