package com.velvora.are.dpx.dataconvert;

import com.velvora.are.lang.DataElement;

import java.util.Date;

/**
 * 数据转换基类
 * <p>
 * {@link #convert(DataElement, DataElement)} puts the source value into the original fields,
 * calls {@link #realConvert()}, and sets the target from the converted field of the target's
 * type. Type codes: 0 string, 1 int, 2 long, 4 double, 8 boolean, 16 date.
 * </p>
 */
public abstract class AbstractConvertor {

	protected int originalValueType = 0;
	protected String originalStringValue = null;
	protected int originalIntValue = 0;
	protected long originalLongValue = 0L;
	protected double originalDoubleValue = 0D;
	protected boolean originalBooleanValue = false;
	protected Date originalDateValue = null;

	protected String convertedStringValue = null;
	protected int convertedIntValue = 0;
	protected long convertedLongValue = 0L;
	protected double convertedDoubleValue = 0D;
	protected boolean convertedBooleanValue = false;
	protected Date convertedDateValue = null;

	/**
	 * 由原值（original*）计算转换后的值（converted*）
	 */
	protected abstract void realConvert();

	/**
	 * 将 source 的值转换后放入 target；source 为空时 target 也置空
	 */
	public void convert(DataElement source, DataElement target) {
		if (source.isNull()) {
			target.setNull();
			return;
		}
		originalValueType = source.getType();
		switch (originalValueType) {
		case 1:
			originalIntValue = source.getInt();
			break;
		case 2:
			originalLongValue = source.getLong();
			break;
		case 4:
			originalDoubleValue = source.getDouble();
			break;
		case 8:
			originalBooleanValue = source.getBoolean();
			break;
		case 16:
			originalDateValue = source.getDate();
			break;
		default:
			originalValueType = 0;
			originalStringValue = source.getString();
		}
		realConvert();
		switch (target.getType()) {
		case 1:
			target.setValue(convertedIntValue);
			break;
		case 2:
			target.setValue(convertedLongValue);
			break;
		case 4:
			target.setValue(convertedDoubleValue);
			break;
		case 8:
			target.setValue(convertedBooleanValue);
			break;
		case 16:
			target.setValue(convertedDateValue);
			break;
		default:
			target.setValue(convertedStringValue);
		}
	}
}
