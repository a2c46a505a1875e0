/*
 * Adds one field, phoneNum, to the base request fields, set and read through plain accessors.
 */
package com.zalvovia.pay.bean;

/**
 * 0016: the users this user referred.
 */
public class RequsetParamsMytroduce extends BaseRequestParams {

	private String phoneNum;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
