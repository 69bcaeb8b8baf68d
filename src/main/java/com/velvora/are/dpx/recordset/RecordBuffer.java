/*
 * Loads every row of an SQL source into memory. getRecordBuffer runs a RecordSet parse with an
 * anonymous DataProvider that reads rows from a TabularReader. The buffer itself, registered as
 * the set's handler, stores a copy of each record handed to it. getRecordNumber and getRecord then
 * read that list by zero-based index.
 */
package com.velvora.are.dpx.recordset;

import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.sql.TabularReader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 内存中的记录集：读取一个表格数据源的所有记录
 */
public class RecordBuffer implements Handler {

	private List<Record> records = new ArrayList<Record>();

	/**
	 * 按表元数据读取数据源的所有记录，结果的第 i 列放入记录的第 i 个字段
	 * 
	 * @param dataSource "数据库名称:SQL"
	 */
	public static RecordBuffer getRecordBuffer(TableMetaData tableMetaData, String dataSource) throws RecordSetException {
		RecordBuffer buffer = new RecordBuffer();
		RecordSet rs = new RecordSet(tableMetaData);
		rs.addHandler(buffer);
		rs.parse(new DataProvider() {
			private TabularReader reader = null;

			public void open(RecordSet recordSet) throws RecordSetException {
				try {
					reader = new TabularReader(dataSource);
				} catch (SQLException e) {
					throw new RecordSetException("Open " + dataSource + " error", e);
				}
			}

			public boolean readRecord(Record record) throws RecordSetException {
				try {
					if (!reader.next())
						return false;
					// Record fields are numbered from 1, like the reader's columns, so column i
					// fills field i; the field's type code picks the reader method.
					for (int i = 1; i <= record.getFieldNumber(); i++) {
						Field f = record.getField(i);
						switch (f.getType()) {
						case 1:
							f.setValue(reader.getInt(i));
							break;
						case 2:
							f.setValue(reader.getLong(i));
							break;
						case 4:
							f.setValue(reader.getDouble(i));
							break;
						case 8:
							f.setValue(reader.getBoolean(i));
							break;
						case 16:
							f.setValue(reader.getTimestamp(i));
							break;
						default:
							f.setValue(reader.getString(i));
						}
						// wasNull makes the field null instead of keeping whatever value the
						// getter returned for an SQL NULL.
						if (reader.wasNull())
							f.setNull();
					}
					return true;
				} catch (SQLException e) {
					throw new RecordSetException(e);
				}
			}

			public void close() {
				// The reader is null when open failed before creating it.
				if (reader != null)
					reader.close();
			}
		});
		return buffer;
	}

	public int getRecordNumber() {
		return records.size();
	}

	/**
	 * @param index 记录序号，从 0 开始
	 */
	public Record getRecord(int index) {
		return records.get(index);
	}

	@Override
	public void start(RecordSet recordSet) {
	}

	@Override
	public void handleRecord(RecordSet recordSet, Record record) throws RecordSetException {
		try {
			// Record.clone copies each field, so later changes to the passed record do not alter
			// the stored one.
			records.add((Record) record.clone());
		} catch (CloneNotSupportedException e) {
			throw new RecordSetException(e);
		}
	}

	@Override
	public void end(RecordSet recordSet) {
	}
}
