/*
 * Holds the fields of a flight-booking order request and turns them, together with the common
 * order values inherited from BaseOrderRequestParams, into a name-to-value map. paramNames lists
 * the keys, and getMap builds the map from the getters. The nineteen keys in paramNames are the
 * same nineteen that getMap puts, in the same order. startTime, arriveTime and personInfoList have
 * accessors but appear in neither paramNames nor the map, so values set there never reach either
 * one.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

//机票预订生成订单的请求参数bean
public class FlightOrderRequestParams extends BaseOrderRequestParams {

	private String lineNumber;
	private String className;
	private String lineStartCode;
	private String lineArriveCode;
	private String lineStartName;
	private String lineArriveName;
	private String startTime;
	private String arriveTime;
	private String startDate;
	private String contactsId;
	private String needDocument;
	private String sendAdress;
	private String personInfoList;
	/**
	 * The first nine keys are the shared order fields and the last ten are this class's fields.
	 * Keep this list in step with getMap: a field added to one and not the other leaves the names
	 * and the map disagreeing.
	 */
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
			"mobKey", "userId", "orderAmt", "operType", "lineNumber",
			"className", "lineStartCode", "lineArriveCode", "lineStartName",
			"lineArriveName", "startDate", "contactsId", "needDocument",
			"sendAdress" };
	/**
	 * Set only by getMap and overwritten on each call, so it holds just the most recently built
	 * map.
	 */
	private Map<String, String> map = null;

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getLineStartCode() {
		return lineStartCode;
	}

	public void setLineStartCode(String lineStartCode) {
		this.lineStartCode = lineStartCode;
	}

	public String getLineArriveCode() {
		return lineArriveCode;
	}

	public void setLineArriveCode(String lineArriveCode) {
		this.lineArriveCode = lineArriveCode;
	}

	public String getLineStartName() {
		return lineStartName;
	}

	public void setLineStartName(String lineStartName) {
		this.lineStartName = lineStartName;
	}

	public String getLineArriveName() {
		return lineArriveName;
	}

	public void setLineArriveName(String lineArriveName) {
		this.lineArriveName = lineArriveName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getContactsId() {
		return contactsId;
	}

	public void setContactsId(String contactsId) {
		this.contactsId = contactsId;
	}

	public String getNeedDocument() {
		return needDocument;
	}

	public void setNeedDocument(String needDocument) {
		this.needDocument = needDocument;
	}

	public String getSendAdress() {
		return sendAdress;
	}

	public void setSendAdress(String sendAdress) {
		this.sendAdress = sendAdress;
	}

	public String getPersonInfoList() {
		return personInfoList;
	}

	public void setPersonInfoList(String personInfoList) {
		this.personInfoList = personInfoList;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	public Map<String, String> getMap() {
		// A new HashMap is built on every call, so a map returned earlier does not see later
		// setter calls. Unset fields start as null, and HashMap stores those null values under
		// their keys instead of leaving the keys out.
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", getUserId());
		map.put("orderAmt", getOrderAmt());
		map.put("operType", getOperType());
		map.put("lineNumber", getLineNumber());
		map.put("className", getClassName());
		map.put("lineStartCode", getLineStartCode());
		map.put("lineArriveCode", getLineArriveCode());
		map.put("lineStartName", getLineStartName());
		map.put("lineArriveName", getLineArriveName());
		map.put("startDate", getStartDate());
		map.put("contactsId", getContactsId());
		map.put("needDocument", getNeedDocument());
		map.put("sendAdress", getSendAdress());
		return map;
	}
}
