/*
 * Streams rows from a TabularReader on the named datasource as DataElementSet records. open
 * creates the reader, applies the optional fetch and row limits, and caches each column's name and
 * base type code. readObject then builds one map-backed record per row, choosing a getter from the
 * cached code. When the rows run out, the reader closes itself and readObject returns null, which
 * the inherited hasNext reports as the end of data.
 */
package com.velvora.are.dpx.pcm.producer.stream;

import com.velvora.are.A3Exception;
import com.velvora.are.AREException;
import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.element.MapDataElementSet;
import com.velvora.are.metadata.DefaultTableMetaData;
import com.velvora.are.sql.SQLConstants;
import com.velvora.are.sql.TabularReader;

/**
 * 表结构数据生产者<p>
 * 通过TabularReader从关系数据库中读取记录，按照字段的SQL类型<br>
 * 将其转换成对应的数据格式<p>
 * 
 */
public class TabularReaderProducer extends StreamProducer< DataElementSet > {

    private String datasource = null;
    
    /**
     * A value of zero or less leaves the reader's own fetch size in place; maxRows works the same
     * way.
     */
    private int fetchSize = 0;
    
    private int maxRows = 0;
    
    private TabularReader reader = null;
    
    private String []  colName = null;

    private byte [] colType = null;
        
    
	public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void open() throws AREException {
        try {
            reader = new TabularReader(getDatasource());
            if ( getFetchSize() > 0)  reader.setFetchSize(getFetchSize());
            if ( getMaxRows() > 0)    reader.setMaxRows(getMaxRows());
            DefaultTableMetaData  metadata = new DefaultTableMetaData(reader.getMetaData()); 
            // Each array has one extra slot so that index i matches the 1-based JDBC column
            // number; slot 0 stays unused.
            colName = new String[metadata.getColumnCount() + 1];
            colType = new byte[metadata.getColumnCount() + 1];
            for(int i=1;i<colType.length;i++) { 
                colName[i] = metadata.getColumn(i).getName();
                colType[i] = SQLConstants.SQLTypeToBaseType(metadata.getColumn(i).getType());
            }
        } catch (Exception e) {
            throw new AREException("Open data source error!",e);
        }
    }

	public DataElementSet readObject() throws A3Exception {
        DataElementSet  record = null; 
        try {
            if(!reader.next()) {
                // Closing here frees the reader as soon as the data ends. A later call finds
                // reader null; the resulting error is wrapped, and StreamProducer's hasNext logs
                // it and returns false.
                this.close(); return null;
            }
            record = new MapDataElementSet();
            for(int i = 1; i<colName.length;i++) {
                DataElement  fld = new DataElement(colName[i],BaseType.typeOf(colType[i]));
                // Each type code picks a typed getter: code 1 reads through getInt and code 16
                // through getTimestamp, for example. Unknown codes fall back to getString.
                switch(colType[i]) {
                case 0:
                    fld.setValue(reader.getString(i)); break;
                case 1:
                    fld.setValue(reader.getInt(i)); break;
                case 2:
                    fld.setValue(reader.getLong(i)); break;
                case 4:
                    fld.setValue(reader.getDouble(i)); break;
                case 8:
                    fld.setValue(reader.getBoolean(i)); break;
                case 16:
                    fld.setValue(reader.getTimestamp(i)); break;
                default:
                    fld.setValue(reader.getString(i));
                }
                // wasNull refers to the column just read, so it must follow the getter; when it is
                // true, the element is marked null.
                if(reader.wasNull()) fld.setNull();
                record.putElement(fld);
            }
            return record;
        } catch (Exception ex) {
            throw new AREException("Read record error",ex);
        }
	}

    public void close() throws A3Exception {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }


	
}
