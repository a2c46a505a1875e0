/*
 * Holds one bank's id and display name as plain strings, with no checks on either value.
 */
package com.zalvovia.pay.bean;

/**
 * A bank offered for real-name card authentication.
 */
public class Bank {

	private String bankId;

	private String bankName;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
