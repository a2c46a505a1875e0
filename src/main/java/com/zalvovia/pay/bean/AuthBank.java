/*
 * Carries one bank card record as seven strings, with a no-argument constructor, an all-fields
 * constructor and plain accessors. Being Serializable, it can be written to an object stream.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;

public class AuthBank implements Serializable {
	/**
	 * 银行卡信息实体 类
	 */
	private static final long serialVersionUID = 1L;
	private String tmerDrawId;
	private String bankName;
	private String drawName;
	private String bankAccount;
	/**
	 * state and stateStr are stored independently; setting one does not update the other.
	 */
	private String state;
	private String stateStr;
	private String applyTime;

	/**
	 * Leaves every field null, so callers fill the object through the setters.
	 */
	public AuthBank() {
	}

	/**
	 * Arguments are assigned in the declared order and all are Strings, so swapping two of them
	 * still compiles and quietly stores each value in the wrong field.
	 */
	public AuthBank(String tmerDrawId, String bankName, String drawName,
			String bankAccount, String state, String stateStr, String applyTime) {
		this.tmerDrawId = tmerDrawId;
		this.bankName = bankName;
		this.drawName = drawName;
		this.bankAccount = bankAccount;
		this.state = state;
		this.stateStr = stateStr;
		this.applyTime = applyTime;
	}

	public String getTmerDrawId() {
		return tmerDrawId;
	}

	public void setTmerDrawId(String tmerDrawId) {
		this.tmerDrawId = tmerDrawId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getDrawName() {
		return drawName;
	}

	public void setDrawName(String drawName) {
		this.drawName = drawName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateStr() {
		return stateStr;
	}

	public void setStateStr(String stateStr) {
		this.stateStr = stateStr;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

}
