package com.elvotro.protol.android;

/**
 * Stand-in for the audio reader SDK's com.elvotro.protol.android.TransactionDateTime, a field of
 * TransactionInfo.
 */
public class TransactionDateTime {

	private String dateTime;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
