/*
 * Base for record readers that hold a field template and build one record per input record from
 * it. The addField and addFields methods fill the template and return this, so calls can be
 * chained. Subclasses call createRecord to clone the template into a new record before setting its
 * values. getMetaData hands out the template itself, so later changes to it reach every record
 * made afterwards.
 */
package com.velvora.are.io.record;

import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.element.MapDataElementSet;

import java.util.Collection;
import java.util.function.Predicate;

/**
 *	抽象记录输入器<br>
 */
public abstract class AbstractRecordInput implements RecordInput{
	
	/**
	 * Field template; its field order is the position order subclasses use when filling values.
	 */
	private DataElementSet metadata=new MapDataElementSet();
	
	/**
	 * 添加字段
	 * @param field
	 */
	public AbstractRecordInput addField(DataElement field){
		// Clears the value of the caller's own element; the addFields methods do not clear, so
		// values on elements added there survive into records made by createRecord(false).
		field.setNull();
		metadata.putElement(field);
		return this;
	}
	
	/**
	 * 添加字段
	 * @param name
	 * @param label
	 * @param type
	 * @param length
	 */
	public AbstractRecordInput addField(String name,String label,byte type,int length){
		DataElement field=new DataElement(name,type);
		field.setLength(length);
		field.setLabel(label);
		metadata.putElement(field);
		return this;
	}
	
	
	/**
	 * 添加字段
	 * @param name
	 * @param type
	 * @param length
	 */
	public AbstractRecordInput addField(String name,byte type,int length){
		DataElement field=new DataElement(name,type);
		field.setLength(length);
		metadata.putElement(field);
		return this;
	}
	
	/**
	 * 添加字段
	 * @param name
	 * @param type
	 */
	public AbstractRecordInput addField(String name,byte type){
		DataElement field=new DataElement(name,type);
		metadata.putElement(field);
		return this;
	}

	/**
	 * 添加字段
	 * @param name
	 * @param length
	 */
	public AbstractRecordInput addField(String name,int length){
		DataElement field=new DataElement(name);
		field.setLength(length);
		metadata.putElement(field);
		return this;
	}
	
	/**
	 * 添加多个字段
	 * @param fields
	 * @return
	 */
	public AbstractRecordInput addFields(DataElement ... fields){
		if(fields!=null)
			for(DataElement de:fields)
				metadata.putElement(de);
		return this;
	}
	
	
	/**
	 * 添加多个字段
	 * @param fields
	 * @return
	 */
	public AbstractRecordInput addFields(Collection<DataElement> fields){
		if(fields!=null)
			metadata.putElements(fields);
		return this;
	}
	
	
	/**
	 * 通过业务对象类型指定字段元数据
	 * @param jboclass
	 * @param filters  对于字段的过滤器
	 * @return
	 */
	public AbstractRecordInput addFields(BizObjectClass jboclass,Predicate<DataElement> ... filters){
		DataElement[] de=jboclass.getAttributes();
		// With no filters every attribute of the business object class is added.
		if(ObjectX.empty(filters)){
			addFields(de);
		}else{
			for(DataElement a:de){
				boolean accept=true;
				// An attribute is kept only when every filter accepts it; the loop stops at the
				// first rejecting filter, so later filters are not tested for it.
				for (Predicate<DataElement> f : filters) {
					if(!( accept=accept && f.test(a))){
						break;
					}
				}
				if(accept)
					metadata.putElement(a);
			}
		}
		return this;
	}
	
	/**
	 * 创建一个记录对象
	 * @param cleanValue 是否清除字段的值,true-清除,false-不清除 
	 * @return
	 */
	protected DataElementSet createRecord(boolean cleanValue){
		DataElementSet ds=((MapDataElementSet)metadata).clone();
		// cleanValue true nulls every element of the clone; false keeps whatever values the
		// template carries.
		if(cleanValue){
			for(DataElement e:ds){
				e.setNull();
			}
		}
		return ds;
	}
	
	/**
	 * 创建一个记录对象，不清除字段的值
	 * @return
	 */
	protected DataElementSet createRecord(){
		return createRecord(false);
	}
	
	
	@Override
	public DataElementSet getMetaData() {
		return metadata;
	}
}
