package com.zalvovia.pay.bean;

/**
 * Fields both order payments (0301: by account and by card) carry on top of the base fields.
 */
public class RequestParams4PayOrderBase extends BaseRequestParams {

	private String torderId;

	private String userId;

	private String payType;

	private String workey;

	public String getTorderId() {
		return torderId;
	}

	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getWorkey() {
		return workey;
	}

	public void setWorkey(String workey) {
		this.workey = workey;
	}
}
