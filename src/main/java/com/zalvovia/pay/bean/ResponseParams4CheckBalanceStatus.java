package com.zalvovia.pay.bean;

/**
 * 2001 reply: card type and bank of the swiped card.
 */
public class ResponseParams4CheckBalanceStatus extends BaseResponseParams {

	private String bankCardType;

	private String bank;

	public String getBankCardType() {
		return bankCardType;
	}

	public String getBank() {
		return bank;
	}
}
