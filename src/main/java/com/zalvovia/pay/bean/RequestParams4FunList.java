package com.zalvovia.pay.bean;

/**
 * 0007: the home screen's function list.
 */
public class RequestParams4FunList extends BaseRequestParams {

	private String mobileNo;

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
}
