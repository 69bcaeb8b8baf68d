/*
 * Adds computed attributes to business objects: it names the extra attributes and fills in their
 * values on one object or on a list of them.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

import java.util.List;

/**
 * 业务对象扩展器：给业务对象的扩展属性计算值
 */
public interface BizObjectExtender {

	/**
	 * @return 扩展的属性
	 */
	DataElement[] getExtendedAttributes();

	void setExtendedAttributesValue(BizObject extendedObject) throws JBOException;

	void setExtendedAttributesValue(List<BizObject> extendedObjects) throws JBOException;
}
