/*
 * Plain holder for an order-check request with two extra strings, Ordered and res; it sets no
 * funCode of its own and builds no map.
 */
package com.zalvovia.pay.bean;

public class RequestParams4OrderCheck extends BaseRequestParams {

	private String Ordered;

	public String getOrdered() {
		return Ordered;
	}

	public void setOrdered(String ordered) {
		Ordered = ordered;
	}

	private String res;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

}
