/*
 * Request bean for the order list. Callers fill the fields through setters, then read
 * getParamNames for the order of the names and getMap for the values under those same names.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 0501: one page of the user's orders. getParamNames lists the signed names in order; the page
 * fields are not signed.
 */
public class RequestParams4OrderList extends BaseRequestParams {

	private String userId;

	private String orderId;

	private String orderState;

	private String startDate;

	private String endDate;

	private String operType;

	private String pageSize;

	private String pageNo;

	private String orderBy;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * A new array is built on each call, so a caller may change it without affecting later calls.
	 * Its twelve names match the keys getMap puts, one for one.
	 */
	public String[] getParamNames() {
		return new String[] { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "userId", "orderId", "orderState", "startDate", "endDate", "operType" };
	}

	/**
	 * A new HashMap is built on each call. A field that was never set goes in as a null value
	 * rather than being left out, because HashMap accepts null values. The first six entries come
	 * from getters inherited from BaseRequestParams.
	 */
	public Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", getUserId());
		map.put("orderId", getOrderId());
		map.put("orderState", getOrderState());
		map.put("startDate", getStartDate());
		map.put("endDate", getEndDate());
		map.put("operType", getOperType());
		return map;
	}
}
