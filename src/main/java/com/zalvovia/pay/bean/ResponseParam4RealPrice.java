/*
 * Read-only reply holding mobileNo, orderAmt, payAmt and payInfo, all as strings, so any
 * arithmetic on the amounts needs parsing by the caller.
 */
package com.zalvovia.pay.bean;

/**
 * 0205 reply: the price actually paid for a top-up.
 */
public class ResponseParam4RealPrice extends BaseResponseParams {

	private String mobileNo;

	private String orderAmt;

	private String payAmt;

	private String payInfo;

	public String getMobileNo() {
		return mobileNo;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public String getPayAmt() {
		return payAmt;
	}

	public String getPayInfo() {
		return payInfo;
	}
}
