package com.velvora.are.io.record;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.element.MapDataElementSet;

import java.util.Collection;

/**
 * <p>Title: </p>
 * <p>Description: 首先，实现对元数据的定义，然后实现一些对公共方法的封装。
 * 预留createRecord函数为后续的读写方法提供数据行承载对象。
 * 
 *
 */
public abstract class AbstractRecordInput implements RecordInput{

	/**
	 * 数据行元数据
	 */
	private DataElementSet metadata = new MapDataElementSet();
	
	public AbstractRecordInput(){
		
	}
	
	/**
	 * 添加数据列
	 * @param field DataElement
	 * @return AbstractRecordInput
	 */
	public AbstractRecordInput addField(DataElement field){
		// Only this overload clears the value, and it does so on the caller's own object.
		// addFields() keeps values.
		field.setNull();
		metadata.putElement(field);
		return this;
	}
	
	/**
	 * @param name String
	 * @param label String
	 * @param type byte
	 * @param length int
	 * @return AbstractRecordInput
	 */
	public AbstractRecordInput addField(String name,String label,byte type,int length){
		DataElement field = new DataElement(name,BaseType.typeOf(type));
		field.setLength(length);
		field.setLabel(label);
		metadata.putElement(field);
		return this;
	}
	
	/**
	 * @param name String
	 * @param type byte
	 * @param length int
	 * @return AbstractRecordInput
	 */
	public AbstractRecordInput addField(String name,byte type,int length){
		DataElement field = new DataElement(name,BaseType.typeOf(type));
		field.setLength(length);
		metadata.putElement(field);
		return this;
	}
	
	/**
	 * @param name String
	 * @param type byte
	 * @return AbstractRecordInput
	 */
	public AbstractRecordInput addField(String name,byte type){
		DataElement field = new DataElement(name,BaseType.typeOf(type));
		metadata.putElement(field);
		return this;
	}
	
	/**
	 * @param name String
	 * @param length int
	 * @return AbstractRecordInput
	 */
	public AbstractRecordInput addField(String name,int length){
		DataElement field = new DataElement(name);
		field.setLength(length);
		metadata.putElement(field);
		return this;
	}
	
	/**
	 * 添加数据列
	 * @param fields DataElement...
	 * @return AbstractRecordInput
	 */
	public AbstractRecordInput addFields(DataElement... fields){
		if(fields!=null){
			for(DataElement de:fields){
				// Values are kept here, so createRecord(false) copies them into every new record
				// as defaults.
				metadata.putElement(de);
			}
		}
		return this;
	}
	
	/**
	 * 添加数据列
	 * @param fields Collection<DataElement>
	 * @return AbstractRecordInput
	 */
	public AbstractRecordInput addFields(Collection<DataElement> fields) {
		if (fields != null) {
			metadata.putElements(fields);
		}
		return this;
	}
	
	/**
	 * 创建数据行对象
	 * @param cleanValue boolean
	 * @return DataElementSet
	 */
	protected DataElementSet createRecord(boolean cleanValue){
		// The cast holds because metadata is created as a MapDataElementSet and never reassigned.
		DataElementSet ds = ((MapDataElementSet)metadata).clone();
		if(cleanValue){
			for(DataElement e: ds){
				e.setNull();
			}
		}
		return ds;
	}

	/**
	 * 创建数据行对象, 默认不清除数据
	 * @return DataElementSet
	 */
	protected DataElementSet createRecord() {
		// Elements a short line does not fill keep the values stored in the metadata.
		return createRecord(false);
	}

	/**
	 * 继承自接口 <code>RecordInput</code>
	 * 
	 * @see RecordInput#getMetaData()
	 * @return DataElementSet
	 */
	public DataElementSet getMetaData(){
		// This is the live metadata, not a copy. Changes to it affect every record created
		// afterwards.
		return metadata;
	}	
}
