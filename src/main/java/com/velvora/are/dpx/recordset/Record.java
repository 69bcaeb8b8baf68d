package com.velvora.are.dpx.recordset;

import com.velvora.are.metadata.ColumnMetaData;

import java.util.Arrays;

/**
 * 记录
 * <p>
 * Slot 0 of {@link #internalData()} holds the running record number (-1 marks the end of the
 * data), and slot i holds the field of column i.
 * </p>
 */
public class Record implements Cloneable {

	private Field[] data;

	public Record(ColumnMetaData[] columns) {
		data = new Field[columns.length + 1];
		data[0] = new Field("RECORD_NUMBER", (byte) 1);
		for (int i = 0; i < columns.length; i++) {
			data[i + 1] = new Field(columns[i]);
		}
	}

	/**
	 * @return 记录号及所有字段，下标 i 为第 i 列
	 */
	public Field[] internalData() {
		return data;
	}

	/**
	 * @return 所有列字段（不含记录号）
	 */
	public Field[] getFields() {
		return Arrays.copyOfRange(data, 1, data.length);
	}

	/**
	 * @param index 列号，从 1 开始
	 */
	public Field getField(int index) {
		return data[index];
	}

	public int getFieldNumber() {
		return data.length - 1;
	}

	/**
	 * 清空记录号及所有字段的值
	 */
	public void clear() {
		for (Field f : data) {
			f.setNull();
		}
	}

	/**
	 * 深拷贝：字段也被拷贝
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Record r = (Record) super.clone();
		r.data = new Field[data.length];
		for (int i = 0; i < data.length; i++) {
			r.data[i] = (Field) data[i].clone();
		}
		return r;
	}
}
