package com.zalvovia.pay.bean;

/**
 * 0301 reply read for the order's type, to reopen its detail screen.
 */
public class PostureRespsParams extends BaseResponseParams {

	private String operType;

	public String getOperType() {
		return operType;
	}
}
