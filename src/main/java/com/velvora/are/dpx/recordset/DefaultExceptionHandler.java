/*
 * Appends each record it is given to a text file as one line of field values separated by "|".
 * start opens the file in append mode, handleRecord formats and writes one line per record, and
 * end flushes and closes the file. A null field, or one holding null, is written as an empty
 * string, so fields 5, null and "ab" produce the line "5||ab".
 */
package com.velvora.are.dpx.recordset;

import com.velvora.are.ARE;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 将异常记录输出至默认文件
 * 用于将异常记录通过分隔符输出至文件
 */
public class DefaultExceptionHandler implements Handler{

	//	output file name
	private String filename = ARE.getProperty("APP_HOME") + "/exception_records.txt";
	
	//	output file stream
	private FileWriter error = null;
	
	
	@Override
	public void start(RecordSet recordSet) throws RecordSetException {
		try {
			// The second argument opens the file in append mode, so lines from earlier runs are
			// kept.
			error = new FileWriter(getFilename(), true);
		} catch (IOException e) {
			throw new RecordSetException("Open exception file error!",e);
		}
	}

	
	@Override
	public void handleRecord(RecordSet recordSet, Record record)throws RecordSetException {
		StringBuffer sb = new StringBuffer();
		Field[] fields = record.getFields();
		for(int i=0;i<fields.length;i++){
			if(i > 0) sb.append("|");
			sb.append(getFieldAsText(fields[i]));
		}
		
		try {
			error.write(sb.toString());
			error.write("\n");
		} 
		catch (IOException e) {
			throw new RecordSetException("Write file error！",e);
		}
	}

	@Override
	public void end(RecordSet recordSet) throws RecordSetException {
		if(error != null){
			try {
				error.flush();
				error.close();
			} 
			catch (IOException e) {
				// A close failure is only logged at debug level, so end never throws.
				ARE.getLog(getClass()).debug("Close exception file error!",e);
			}
		}
	}

	/**
	 * 根据字段的不同类型，将字段内容转化为文本
	 * 
	 * @param f  输出字段
	 * @return String 字段内容
	 */
	protected String getFieldAsText(Field f){
		String text = null;
		if (f != null && !f.isNull()){
			//	base type codes: 1 int, 2 long, 4 double, 8 boolean; others as string
			switch (f.getType()) {
				case 1:
					text = String.valueOf(f.getInt());
					break;
				case 4:
					text = String.valueOf(f.getDouble());
					break;
				case 2:
					text = String.valueOf(f.getLong());
					break;
				case 8:
					text = String.valueOf(f.getBoolean());
					break;
				// Covers string, timestamp and any other type codes, which are all taken from the
				// field's string form.
				default:
					text = f.getString();
					break;
			}
		}
		else{
			text = "";
		}
		return text;
	}
	
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
