/*
 * Turns database column metadata into DataElement field definitions, such as those
 * AbstractRecordInput.addFields takes. Each column's SQL type is mapped to a base type through
 * SQLConstants.SQLTypeToBaseType and BaseType.typeOf. The display size becomes the length, and the
 * scale is copied.
 */
package com.velvora.are.io.record;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.metadata.ColumnMetaData;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.sql.SQLConstants;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only stateless static helpers.
 */
public class RecordTool {

	/**
	 * @param meta TableMetaData
	 * @return List
	 */
	public static List<DataElement> metaDataToFields(TableMetaData meta){
		ColumnMetaData[] cols = meta.getColumns();
		ArrayList<DataElement> list = new ArrayList<DataElement>(cols.length);
		for(ColumnMetaData c:cols){
			DataElement e = new DataElement(c.getName(),BaseType.typeOf(SQLConstants.SQLTypeToBaseType(c.getType())));
			e.setLabel(c.getLabel());
			e.setLength(c.getDisplaySize());
			e.setScale(c.getScale());
			String[] p = c.getProperties();
			// A null property array copies nothing.
			for(int i=0;p!=null&&i<p.length;i++){
				e.setProperty(p[i],c.getProperty(p[i]));
			}
			list.add(e);
		}
		return list;
	}
	
	/**
	 * @param meta ResultSetMetaData
	 * @return List
	 * @throws SQLException
	 */
	public static List<DataElement> metaDataToRecord(ResultSetMetaData meta) throws SQLException{
		ArrayList<DataElement> list = new ArrayList<DataElement>(meta.getColumnCount());
		// JDBC column indexes start at 1.
		for(int i=1;i<=meta.getColumnCount();i++){
			// The column label, not the name, becomes the element name, so SQL aliases become
			// field names. The table variant uses the name instead.
			DataElement e = new DataElement(meta.getColumnLabel(i),BaseType.typeOf(SQLConstants.SQLTypeToBaseType(meta.getColumnType(i))));
			e.setLabel(meta.getColumnLabel(i));
			e.setLength(meta.getColumnDisplaySize(i));
			e.setScale(meta.getScale(i));
			list.add(e);
		}
		return list;
	}
}
