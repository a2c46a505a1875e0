package com.zalvovia.pay.bean;

/**
 * 2003 reply: the number of the swiped card.
 */
public class BanknumResponse extends BaseResponseParams {

	private String bankNo;

	public String getBankNo() {
		return bankNo;
	}
}
