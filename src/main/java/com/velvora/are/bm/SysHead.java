/*
 * Mutable, serializable header of a service message, made of plain get/set pairs for
 * identification, caller and server systems, terminal, user and response data. Fields without a
 * property of their own go into the exFields Json. Setters store references as given, so Date and
 * Json objects are shared with the caller and, through clone, between copies.
 */
package com.velvora.are.bm;

import com.velvora.are.lang.json.Json;

import java.io.Serializable;
import java.util.Date;

/**
 * 服务消息的系统头：服务标识、调用双方、终端、用户与应答结果。
 * 未识别的字段保存在扩展字段exFields中，由ServiceMessageTools在编解码时按需创建。
 *
 * @see com.velvora.are.bm.ServiceMessage
 * @see com.velvora.are.bm.ServiceMessageTools
 */
public class SysHead implements Cloneable,Serializable{

	/**
	 * Fixed value, so Java serialization accepts stored headers as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String serviceCode;
	private String serviceName;
	private String clientSystemId;
	private String serverSystemId;
	/**
	 * Dates are kept by reference: changing a passed Date later also changes this header.
	 */
	private Date requestTime;
	private Date responseTime;
	private String terminalAddress;
	private String terminalType;
	private String clientLocale;
	private String orgId;
	private String userId;
	private String operationId;
	private String responseCode;
	private String responseMessage;
	/**
	 * Primitive: an unset mode reads as 0, not null.
	 */
	private int serviceMode;
	private String serviceMethod;

	/**
	 * Stays null until setExFields is called, so getExFields may return null.
	 */
	private Json exFields;

	public String getServiceCode() {
		return serviceCode;
	}
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getClientSystemId() {
		return clientSystemId;
	}
	public void setClientSystemId(String clientSystemId) {
		this.clientSystemId = clientSystemId;
	}
	public String getServerSystemId() {
		return serverSystemId;
	}
	public void setServerSystemId(String serverSystemId) {
		this.serverSystemId = serverSystemId;
	}
	public Date getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}
	public Date getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(Date responseTime) {
		this.responseTime = responseTime;
	}
	public String getTerminalAddress() {
		return terminalAddress;
	}
	public void setTerminalAddress(String terminalAddress) {
		this.terminalAddress = terminalAddress;
	}
	public String getTerminalType() {
		return terminalType;
	}
	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}
	public String getClientLocale() {
		return clientLocale;
	}
	public void setClientLocale(String clientLocale) {
		this.clientLocale = clientLocale;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getOperationId() {
		return operationId;
	}
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	public String getResponseMessage() {
		return responseMessage;
	}
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	public int getServiceMode() {
		return serviceMode;
	}
	public void setServiceMode(int serviceMode) {
		this.serviceMode = serviceMode;
	}
	public String getServiceMethod() {
		return serviceMethod;
	}
	public void setServiceMethod(String serviceMethod) {
		this.serviceMethod = serviceMethod;
	}
	public Json getExFields() {
		return exFields;
	}
	public void setExFields(Json exFields) {
		this.exFields = exFields;
	}

	/**
	 * The return type is narrowed to SysHead so callers need no cast; the Date fields are shared
	 * between copies as well.
	 */
	@Override
	public SysHead clone() throws CloneNotSupportedException {
		// Shallow copy, as AppHead: the exFields Json stays shared.
		return (SysHead) super.clone();
	}
}
