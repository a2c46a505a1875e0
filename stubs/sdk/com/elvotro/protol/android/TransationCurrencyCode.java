package com.elvotro.protol.android;

/**
 * Stand-in for the audio reader SDK's com.elvotro.protol.android.TransationCurrencyCode, a field of
 * TransactionInfo.
 */
public class TransationCurrencyCode {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
