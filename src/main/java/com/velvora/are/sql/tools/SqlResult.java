/*
 * Wraps the row list returned by a query so callers can read any row by index or, through the
 * shortcut getters, a column of the first row. The constructor replaces a null list with an empty
 * one, so each first-row getter only has to test isEmpty. On a result with no rows these getters
 * return null, 0, 0.0 or false instead of failing. The no-argument getters read column 0 of row 0,
 * which suits single-value queries such as counts.
 */
package com.velvora.are.sql.tools;

import com.velvora.are.ARE;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.json.Json;
import com.velvora.are.sql.ResultHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqlResult {

	/**
	 * Never null after construction; rows keep query order, and getResultList hands the list out
	 * as is.
	 */
	private List<DataElementSet> records = null;

	/**
	 * Package-private, so results are built by SqlUtil in this package.
	 */
	SqlResult(List<DataElementSet> records) {
		this.records = records == null ? new ArrayList<DataElementSet>() : records;
	}
	
	public List<DataElementSet> getResultList(){
		return this.records;
	}
	
	public DataElementSet getResult(){
		return getResult(0);
	}
	
	public DataElementSet getResult(int index){
		// Out-of-range indexes, including negative ones, give null rather than an exception; with
		// three rows, index 3 returns null.
		return index >= 0 && index < records.size() ? records.get(index) : null;
	}
	
	//如果是非法的index，或者没有数据，就返回null
	public DataElement getElement(String col){
		// Only row 0 is consulted; further rows are ignored.
		return records.isEmpty() ? null : records.get(0).getElement(col);
	}
	
	public DataElement getElement(int col){
		return records.isEmpty() ? null : records.get(0).getElement(col);
	}
	
	public String getString(int col){
		return records.isEmpty() ? null : records.get(0).getString(col);
	}
	
	public int getInt(int col){
		return records.isEmpty() ? 0 : records.get(0).getInt(col);
	}
	
	public long getLong(int col){
		return records.isEmpty() ? 0 : records.get(0).getLong(col);
	}
	
	public double getDouble(int col){
		return records.isEmpty() ? 0.0 : records.get(0).getDouble(col);
	}
	
	public boolean getBoolean(int col){
		return records.isEmpty() ? false : records.get(0).getBoolean(col);
	}
	
	public Date getDate(int col){
		return records.isEmpty() ? null : records.get(0).getDate(col);
	}
	
	public Json getJson(int col){
		return records.isEmpty() ? null : records.get(0).getJson(col);
	}

	public String getString(String col){
		return records.isEmpty() ? null : records.get(0).getString(col);
	}
	
	public int getInt(String col){
		return records.isEmpty() ? 0 : records.get(0).getInt(col);
	}
	
	public long getLong(String col){
		return records.isEmpty() ? 0 : records.get(0).getLong(col);
	}
	
	public double getDouble(String col){
		return records.isEmpty() ? 0.0 : records.get(0).getDouble(col);
	}
	
	public boolean getBoolean(String col){
		return records.isEmpty() ? false : records.get(0).getBoolean(col);
	}
	
	public Date getDate(String col){
		return records.isEmpty() ? null : records.get(0).getDate(col);
	}
	
	public Json getJson(String col){
		return records.isEmpty() ? null : records.get(0).getJson(col);
	}
	
	public DataElement getElement(){
		return getElement(0);
	}
	
	public String getString(){
		return getString(0);
	}
	
	public int getInt(){
		return getInt(0);
	}
	
	public long getLong(){
		return getLong(0);
	}
	
	public double getDouble(){
		return getDouble(0);
	}
	
	public boolean getBoolean(){
		return getBoolean(0);
	}
	
	public Date getDate(){
		return getDate(0);
	}
	
	public Json getJson(){
		return getJson(0);
	}
	
	/**
	 * Calls the handler once per row, in order, with the row's zero-based index. An exception from
	 * the handler is logged at debug level and swallowed. With breakOnException true the loop
	 * stops at the failing row; otherwise it moves on to the next row.
	 */
	public void forEach(ResultHandler handler , boolean breakOnException){
		for(int i = 0; i < records.size(); i++){
			try{
				handler.handle(i, records.get(i));
			}catch(Exception e){
				ARE.getLog(this.getClass()).debug(e);
				if(breakOnException) break;
			}
		}
	}
	
	public int size(){
		return records == null ? 0 : records.size();
	}

}
