package com.zalvovia.pay.bean;

/**
 * Game card order as shown for confirmation.
 */
public class ResponseParams4RechargeGameOrder extends BaseResponseParams {

	private String merName;

	private String orderId;

	private String orderTime;

	private String payAmt;

	public String getMerName() {
		return merName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getPayAmt() {
		return payAmt;
	}
}
