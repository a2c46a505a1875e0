package com.zalvovia.pay.bean;

/**
 * 2002 reply: the card's balance, and the IC card's issuer data.
 */
public class ResponseParams4CheckBalance extends BaseResponseParams {

	private String balance;

	private String field55;

	public String getBalance() {
		return balance;
	}

	public String getField55() {
		return field55;
	}
}
