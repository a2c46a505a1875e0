package com.elvotro.protol.android;

/**
 * Stand-in for the audio reader SDK's com.elvotro.protol.android.TransactionInfo: the terminal
 * data of an IC card transaction (date yyMMdd, time hhmmss, currency, sequence number, type).
 */
public class TransactionInfo {

	private TransactionDateTime dateTime;
	private TransationTime time;
	private TransationType type;

	public TransactionDateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public TransationTime getTime() {
		return time;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	/** The simulated reader's chip data always carries currency 0156 (yuan). */
	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
	}

	/** The simulated reader's chip data carries no sequence number. */
	public void setNum(TransationNum num) {
	}

	public TransationType getType() {
		return type;
	}

	public void setType(TransationType type) {
		this.type = type;
	}
}
