/*
 * Turns database metadata into DataElement lists, one element per column in column order,
 * converting SQL type codes with SQLConstants.SQLTypeToBaseType. The lists fit
 * AbstractRecordInput.addFields(Collection).
 */
package com.velvora.are.io.record;

import com.velvora.are.lang.DataElement;
import com.velvora.are.metadata.ColumnMetaData;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.sql.SQLConstants;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecordTool{
	
	/**
	 * 将元数据转化为字段列表
	 * @param meta
	 * @return
	 */
	public static List<DataElement> metaDataToFields(TableMetaData meta){
		ColumnMetaData [] cols=meta.getColumns();
		ArrayList<DataElement> list=new ArrayList<DataElement>(cols.length);
		for(ColumnMetaData c:cols){
			DataElement e=new DataElement(c.getName(),SQLConstants.SQLTypeToBaseType(c.getType()));
			e.setLabel(c.getLabel());
			// The display size, not the precision, becomes the field length.
			e.setLength(c.getDisplaySize());
			e.setScale(c.getScale());
			String[] p=c.getProperties();
			// i advances inside p[i++] after the name is read, so each property name is copied
			// once with its value; a null array copies nothing.
			for(int i=0;p!=null && i<p.length;){
				e.setProperty(p[i], c.getProperty(p[i++]));
			}
			list.add(e);
		}
		return list;
	}
	
	/**
	 * 将 ResultSetMetaData转成数据元列表
	 * @param meta
	 * @return
	 * @throws SQLException
	 */
	public static List<DataElement> metaDataToRecord(ResultSetMetaData meta)
			throws SQLException {
		ArrayList<DataElement> list=new ArrayList<DataElement>(meta.getColumnCount());
		// JDBC numbers columns from 1, so the loop runs from 1 to getColumnCount inclusive.
		for(int i=1;i <=meta.getColumnCount();i++){
			// The column label, which for aliased columns is the alias, serves as both the element
			// name and its label.
			DataElement e=new DataElement(meta.getColumnLabel(i),SQLConstants.SQLTypeToBaseType(meta.getColumnType(i)));
			e.setLabel(meta.getColumnLabel(i));
			e.setLength(meta.getColumnDisplaySize(i));
			e.setScale(meta.getScale(i));
			list.add(e);
		}
		return list;
	}
}
