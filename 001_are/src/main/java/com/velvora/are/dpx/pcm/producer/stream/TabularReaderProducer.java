/*
 * Streams rows from a TabularReader opened on the configured datasource as Record objects. open
 * creates the reader, applies the optional fetch size and row limit, and builds a RecordSet and a
 * per-column base-type table from the reader's metadata. readObject uses that table to pick a
 * typed getter for each column and returns one Record per row. When the rows run out it closes the
 * reader itself and returns null, so open must run before readObject, and a later close does
 * nothing.
 */
package com.velvora.are.dpx.pcm.producer.stream;

import com.velvora.are.A3Exception;
import com.velvora.are.AREException;
import com.velvora.are.dpx.recordset.Field;
import com.velvora.are.dpx.recordset.Record;
import com.velvora.are.dpx.recordset.RecordSet;
import com.velvora.are.metadata.DefaultTableMetaData;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.sql.SQLConstants;
import com.velvora.are.sql.TabularReader;

/**
 * 将TabularReader封装成Record数据流
 */
public class TabularReaderProducer extends StreamProducer<Record>{
	
	private String datasource = null;
	
	/**
	 * Zero or a negative value leaves the reader's own fetch size in place, because open passes it
	 * on only when it is positive.
	 */
	private int fetchSize = 0;
	
	/**
	 * Zero or a negative value means no row limit, because open passes it on only when it is
	 * positive.
	 */
	private int maxRows = 0;
	
	private TabularReader reader = null;
    
    private RecordSet recordSet = null;
    
    /**
     * Base-type code per column, indexed from 1 like the reader's columns; slot 0 is left unused.
     */
    private int[] colType = null;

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

	@Override
	public void open() throws A3Exception {
		try {
			//	open datasource
			reader = new TabularReader(getDatasource());
			
			if (getFetchSize() > 0) {
				reader.setFetchSize(getFetchSize());
			}
			if(getMaxRows() > 0){
				reader.setMaxRows(getMaxRows());
			}

			//	create recodset container
			TableMetaData tm = new DefaultTableMetaData(reader.getMetaData());
            recordSet = new RecordSet(tm);
            
            //	get column type
            colType = new int[tm.getColumnCount()+1];
            for(int i=1;i<colType.length;i++){
                colType[i] = SQLConstants.SQLTypeToBaseType(tm.getColumn(i).getType());
            } 
		} 
		catch (Exception e) {
			throw new AREException("Open data source error!", e);
		}
	}

	@Override
	public Record readObject() throws A3Exception {
		Record record = null;
		try {
			// An exhausted reader is closed here, so end of data both releases the reader and
			// returns null.
			if (!reader.next()){
				close();
				return null;
			}
			
            record = recordSet.createRecord();
            Field[] fields = record.internalData();
            // Starts at 1 so that i serves as the 1-based column index for both colType and the
            // reader getters.
            for (int i=1; i < fields.length; i++) {
                //	base type codes: 0 string, 1 int, 2 long, 4 double, 8 boolean, 16 timestamp
                switch (colType[i]) {
                    case 1:
                        fields[i].setValue(reader.getInt(i));
                        break;
                    case 4:
                        fields[i].setValue(reader.getDouble(i));
                        break;
                    case 0:
                        fields[i].setValue(reader.getString(i));
                        break;
                    case 8:
                        fields[i].setValue(reader.getBoolean(i));
                        break;
                    case 16:
                        fields[i].setValue(reader.getTimestamp(i));
                        break;
                    case 2:
                        fields[i].setValue(reader.getLong(i));
                        break;
                    // Unrecognised base types, including 16 when it is not matched above, fall
                    // back to reading the column as text.
                    default:
                        fields[i].setValue(reader.getString(i));
                        break;
                }
                // Checked after each getter because a typed getter on a null column still returns
                // a value such as 0, which must not stay in the field.
                if (reader.wasNull()) {
                    fields[i].setNull();
                }
            }
            return record;
		} 
        catch (Exception ex) {
			throw new AREException("Read record error", ex);
        }
	}
	
	@Override
	public void close() throws A3Exception {
		if(reader != null){
			reader.close();
			// Clearing the reference makes a repeated close, for example after readObject has
			// already closed at end of data, a no-op.
			reader = null;
		}
	}
}
