/*
 * Read-only reply with paySta, chargeAmt, userId and chargeType as strings. Only getters exist, so
 * a caller must parse chargeAmt before doing arithmetic on it.
 */
package com.zalvovia.pay.bean;

/**
 * 0304 reply of a wallet top-up.
 */
public class ResponseParams4UserRecharge extends BaseResponseParams {

	private String paySta;

	private String chargeAmt;

	private String userId;

	private String chargeType;

	public String getPaySta() {
		return paySta;
	}

	public String getChargeAmt() {
		return chargeAmt;
	}

	public String getUserId() {
		return userId;
	}

	public String getChargeType() {
		return chargeType;
	}
}
