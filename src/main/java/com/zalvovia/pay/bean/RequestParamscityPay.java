/*
 * Holds one city name, CITY_NAME, next to the inherited BaseRequestParams values.
 */
package com.zalvovia.pay.bean;

public class RequestParamscityPay extends BaseRequestParams {
	private String CITY_NAME;

	public String getCITY_NAME() {
		return CITY_NAME;
	}

	public void setCITY_NAME(String cITY_NAME) {
		CITY_NAME = cITY_NAME;
	}
}
