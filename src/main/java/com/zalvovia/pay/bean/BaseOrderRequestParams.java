/*
 * Adds the user id, order amount, operation type and res to the base request fields. Each is a
 * String stored exactly as given, with no checks, so null or empty values are kept as they are.
 */
package com.zalvovia.pay.bean;

/**
 * Fields every order request (0102, 0105) carries on top of the base fields.
 */
public class BaseOrderRequestParams extends BaseRequestParams {

	private String userId;

	private String orderAmt;

	private String operType;

	private String res;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}
}
