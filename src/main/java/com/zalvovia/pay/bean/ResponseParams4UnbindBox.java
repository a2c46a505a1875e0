/*
 * Read-only reply carrying the userId and taccountId, both as strings.
 */
package com.zalvovia.pay.bean;

/**
 * 0307 reply.
 */
public class ResponseParams4UnbindBox extends BaseResponseParams {

	private String userId;

	private String taccountId;

	public String getUserId() {
		return userId;
	}

	public String getTaccountId() {
		return taccountId;
	}
}
