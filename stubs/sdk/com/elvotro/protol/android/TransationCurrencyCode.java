package com.elvotro.protol.android;

/**
 * Stand-in for the audio reader SDK's com.elvotro.protol.android.TransationCurrencyCode, a field of
 * TransactionInfo.
 */
public class TransationCurrencyCode {

	public void setCode(String code) {
	}
}
