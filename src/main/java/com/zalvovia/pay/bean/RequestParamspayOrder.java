/*
 * Extends BaseOrderRequestParams with payment-order details and flattens part of them. getMap
 * returns the six shared header values, userId, orderAmt and operType read from the parent, and
 * isSendSms from this class. type, city_code, query_no, field59 and mobileNum are kept with
 * getters and setters but are in neither paramNames nor the map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParamspayOrder extends BaseOrderRequestParams {

	private String type;
	private String city_code;
	private String query_no;
	private String field59;
	private String mobileNum;
	private String isSendSms;
	private String[] paramNames = new String[] { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "userId", "orderAmt",
			"operType", "isSendSms" };
	

	private Map<String, String> map = null;
	
	public String[] getParamNames() {
		return paramNames;
	}

	/**
	 * Replaces the key list, but getMap keeps its fixed keys. A list that names, for example,
	 * "mobileNum" finds no such key in the map.
	 */
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public String getIsSendSms() {
		return isSendSms;
	}

	public void setIsSendSms(String isSendSms) {
		this.isSendSms = isSendSms;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getQuery_no() {
		return query_no;
	}

	public void setQuery_no(String query_no) {
		this.query_no = query_no;
	}

	public String getField59() {
		return field59;
	}

	public void setField59(String field59) {
		this.field59 = field59;
	}

	/**
	 * Builds a fresh HashMap per call, in the order of the default paramNames. Unset values such
	 * as isSendSms become null entries.
	 */
	public Map<String, String> getMap() {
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
		map.put("isSendSms", getIsSendSms());
		return map;
	}

}
