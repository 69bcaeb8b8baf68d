/*
 * Copies a mapper's computed value into one extended attribute: the constructors register a mapper
 * and a single attribute element, and setExtendedAttributesValue writes the mapper's result into
 * that attribute on the given object.
 */
package com.velvora.are.jbo.ext;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;

/**
 * 映射扩展器,通过映射器设置扩展属性
 */
public class MapperExtender extends AbstractBizObjectExtender {
	private Mapper<?> mapper = null;

	public MapperExtender(Mapper<?> valueMapper, DataElement extendAttribute) {
		this.mapper = valueMapper;
		this.setExtendedAttributes(new DataElement[] { extendAttribute });
	}
	
	public MapperExtender(Mapper<?> valueMapper,String extendAttributeName){
		this(valueMapper,new DataElement(extendAttributeName,(byte) 0));
	}

	@Override
	public void setExtendedAttributesValue(BizObject extendedObject) throws JBOException {
		// Reads slot 0 because the constructor registers a one-element attribute array; the mapper
		// computes the value from the same object it then updates.
		extendedObject.setAttributeValue(this.extendedAttributes[0].getName(), this.mapper.getValue(extendedObject));
	}
}
