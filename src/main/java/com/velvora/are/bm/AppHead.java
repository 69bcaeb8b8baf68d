/*
 * Header carried with a business service call: request and response serial numbers, a normal or
 * reversal service type, a paging window, flags asking for a total count or summaries, row counts,
 * named summary values and free-form extension fields held in a Json object. It is a plain bean;
 * the constructor creates the summary list and extension object that addSummaryField and the
 * ex-field accessors write into, and clone gives each copy its own summary list.
 */
package com.velvora.are.bm;

import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppHead implements Cloneable,Serializable{

	private static final long serialVersionUID = 1L;
	
	public static final int SERVICE_TYPE_NORMAL = 0;
	public static final int SERVICE_TYPE_REVERSAL = 1;
	
	public static final int COUNT_FLAG_NONE = 0;//不返回数量
	public static final int COUNT_FLAG_FIRSTTIME = 1;//仅首次返回数量
	public static final int COUNT_FLAG_EVERYTIME = 2;//每次返回数量
	
	public static final int SUMMARY_FLAG_NONE = 0;//不返回合计
	public static final int SUMMARY_FLAG_FIRSTTIME = 1;//仅首次返回合计
	public static final int SUMMARY_FLAG_EVERYTIME = 2;//每次返回合计
	
	private String requestSerialNo;
	private String responseSerialno;
	/**
	 * Holds SERVICE_TYPE_NORMAL or SERVICE_TYPE_REVERSAL; the setter accepts any int without
	 * checking.
	 */
	private int serviceType;//0-正常 1-冲正
	private String reversalSerialNo;
	
	private int detailLevel;//0-缺省 其他-具体级别
	
	private int summaryFlag;//0-不返回 1-仅在第一次请求时返回 其他-每次返回
	private int countFlag;//0-不返回 1-仅在第一次请求时返回 其他-每次返回
	
	/**
	 * Appended to by addSummaryField, so adding the same field name twice keeps both entries.
	 */
	private List<DataElement> summaryFields;//统计字段
	
	private int firstRow;
	private int maxRows;
	
	private int totalRows;
	private int returnRows;
	
	/**
	 * Extension values keyed by name; getExFieldString and setExFieldString read and write it
	 * directly, so after setExFields(null) they throw NullPointerException.
	 */
	private Json exFields;
	
	public String getRequestSerialNo() {
		return requestSerialNo;
	}
	public void setRequestSerialNo(String requestSerialNo) {
		this.requestSerialNo = requestSerialNo;
	}
	public String getResponseSerialno() {
		return responseSerialno;
	}
	public void setResponseSerialno(String responseSerialno) {
		this.responseSerialno = responseSerialno;
	}
	public int getServiceType() {
		return serviceType;
	}
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
	public String getReversalSerialNo() {
		return reversalSerialNo;
	}
	public void setReversalSerialNo(String reversalSerialNo) {
		this.reversalSerialNo = reversalSerialNo;
	}
	public int getDetailLevel() {
		return detailLevel;
	}
	public void setDetailLevel(int detailLevel) {
		this.detailLevel = detailLevel;
	}
	public int getSummaryFlag() {
		return summaryFlag;
	}
	public void setSummaryFlag(int summaryFlag) {
		this.summaryFlag = summaryFlag;
	}
	/**
	 * 返回结果包括分页数据总数,0-不返回 1-仅在第一次请求时返回 其他-每次返回
	 * @return 数量返回标志
	 */
	public final int getCountFlag() {
		return countFlag;
	}
	/**
	 * 返回结果包括分页数据总数,0-不返回 1-仅在第一次请求时返回 其他-每次返回
	 * @param countFlag 数量返回标志
	 */
	public final void setCountFlag(int countFlag) {
		this.countFlag = countFlag;
	}
	public int getFirstRow() {
		return firstRow;
	}
	public void setFirstRow(int firstRow) {
		this.firstRow = firstRow;
	}
	public int getMaxRows() {
		return maxRows;
	}
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}
	public int getTotalRows() {
		return totalRows;
	}
	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
	public int getReturnRows() {
		return returnRows;
	}
	public void setReturnRows(int returnRows) {
		this.returnRows = returnRows;
	}
	public List<DataElement> getSummaryFields() {
		return summaryFields;
	}
	public void setSummaryFields(List<DataElement> summaryFields) {
		this.summaryFields = summaryFields;
	}
	public void addSummaryField(String fieldName,double value) {
		DataElement de=new DataElement(fieldName,(byte) 4);//双精度类型
		de.setValue(value);
		// Throws NullPointerException if setSummaryFields(null) was called earlier.
		summaryFields.add(de);
	}
	
	public String getExFieldString(String fieldName) {
		return exFields.getString(fieldName);
	}
	public void setExFieldString(String fieldName, String value) {
		exFields.putElement(fieldName, value);
	}
	
	public Json getExFields() {
		return exFields;
	}
	public void setExFields(Json exFields) {
		this.exFields = exFields;
	}

	public AppHead () {
		this.summaryFields=new ArrayList<DataElement>();
		this.exFields=Json.createObject();
	}
	
	@Override
	public AppHead clone() throws CloneNotSupportedException {
		// super.clone copies fields by reference, so exFields stays shared between the original
		// and the copy; only the summary list is replaced below.
		AppHead result=(AppHead) super.clone();
		// A new list holding the same DataElement objects: adding to the copy's list leaves the
		// original's alone, but changing an element's value shows in both.
		result.setSummaryFields(new ArrayList<DataElement>(getSummaryFields()));
		return result;
	}
}
