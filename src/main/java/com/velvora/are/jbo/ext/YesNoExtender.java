/*
 * Derives a display attribute from a base attribute of a BizObject: the base value is read, tested
 * with StringX.parseBoolean and mapped to a yes, no or null display string, which is written into
 * the extended attribute. The list overload finds attribute indices once and reuses them for every
 * object.
 */
package com.velvora.are.jbo.ext;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectExtender;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;

import java.util.List;

/**
 * 是否扩展器
 * 
 *
 */
public class YesNoExtender implements BizObjectExtender {
	/**
	 * 是的显示值默认
	 */
	public static String DEFAULE_YES_VALUE = "是";

	/**
	 * 否的显示值默认
	 */
	public static String DEFAULE_NO_VALUE = "否";

	/**
	 * 为空的缺省显示值默认
	 */
	public static String DEFAULE_NULL_VALUE = "未知";

	private String baseAttribute = null;
	private DataElement[] extendedAttribute = null;
	private String extendedAttributeName = null;
	private String yesValue;
	private String noValue;
	private String nullValue;

	public YesNoExtender(String baseAttribute, String extendedAttribute) {
		// The public static defaults are read when each extender is built, so changing them later
		// affects only extenders created afterwards.
		this(baseAttribute, extendedAttribute,DEFAULE_YES_VALUE,DEFAULE_NO_VALUE,DEFAULE_NULL_VALUE);			
	}
	
	public YesNoExtender(String baseAttribute, String extendedAttribute,String yesValue,String noValue,String nullValue) {
		this.baseAttribute = baseAttribute;
		this.extendedAttributeName = extendedAttribute;
		// Built once and returned as the same array by every getExtendedAttributes call.
		this.extendedAttribute = new DataElement[] { new DataElement(extendedAttribute, (byte) 0) };
		this.yesValue = yesValue;
		this.noValue = noValue;
		this.nullValue = nullValue;
	}

	@Override
	public DataElement[] getExtendedAttributes() {
		return this.extendedAttribute;
	}

	@Override
	public void setExtendedAttributesValue(BizObject extendedObject) throws JBOException {
		// Looks attributes up by name on each call, unlike the list overload, which looks them up
		// by index.
		DataElement be = extendedObject.getAttribute(this.baseAttribute);
		extendedObject.setAttributeValue(this.extendedAttributeName, this.getExtendedValue(be));
	}

	@Override
	public void setExtendedAttributesValue(List<BizObject> extendedObjects) throws JBOException {
		// Indices are looked up on the first object and reused for the rest, so all objects must
		// share one attribute layout.
		int bIndex = -1, eIndex = -1;

		for (BizObject bo : extendedObjects) {
			if ((bIndex < 0) || (eIndex < 0)) {
				bIndex = bo.indexOfAttribute(this.baseAttribute);
				eIndex = bo.indexOfAttribute(this.extendedAttributeName);
				if ((bIndex < 0) || (eIndex < 0)) {
					// If either attribute is missing on the first object, no object in the list is
					// changed.
					return;
				}
			}
			bo.setAttributeValue(eIndex, this.getExtendedValue(bo.getAttribute(bIndex)));
		}
	}
	
	private String getExtendedValue(DataElement baseAttribute) {
		String val = null;
		// A missing element or one whose isNull is true gives nullValue; any other value that
		// parseBoolean does not accept as true gives noValue.
		if ((baseAttribute == null) || baseAttribute.isNull()) {
			val = this.nullValue;
		} else if (StringX.parseBoolean(baseAttribute.getString())) { // 正常判断是否
			val = this.yesValue;
		} else {
			val = this.noValue;
		}
		return val;
	}
}
