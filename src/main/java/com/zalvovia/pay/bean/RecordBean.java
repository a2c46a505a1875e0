/*
 * Holds one purchase: its product name, amount, time and memo, all kept as Strings and exposed
 * through getters only.
 */
package com.zalvovia.pay.bean;

/**
 * A wealth product purchase (9003).
 */
public class RecordBean {

	private String productName;

	private String buyAmt;

	private String buyTime;

	private String memo;

	public String getProductName() {
		return productName;
	}

	public String getBuyAmt() {
		return buyAmt;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public String getMemo() {
		return memo;
	}
}
