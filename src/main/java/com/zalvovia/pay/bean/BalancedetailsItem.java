/*
 * Holds the same eight transaction fields as AccountItem (balance, amounts, memo, date, type code
 * and text, sequence) as plain strings with getters and setters. It has no persistence annotations
 * and does not implement Serializable.
 */
package com.zalvovia.pay.bean;

public class BalancedetailsItem {
    /**
     * Every field starts as null and stays null until its setter is called; no defaults or
     * validation apply.
     */
    private  String balance; 
	
	private  String freeAmt;
	
	private  String amt;
	
	private  String memo;
	
	private  String ttransactionDate;
	
	private  String ttransactionTypeStr;
	
	private  String ttransactionType;
	
	/**
	 * The accessors below are not in field order, but each one reads or writes only its own field.
	 */
	private  String acountSeq;

	public   String getAcountSeq() {
		return acountSeq;
	}

	public  void setAcountSeq(String acountSeq) {
		this.acountSeq = acountSeq;
	}

	public   String getTtransactionType() {
		return ttransactionType;
	}

	public  void setTtransactionType(String ttransactionType) {
		this.ttransactionType = ttransactionType;
	}

	public   String getTtransactionDate() {
		return ttransactionDate;
	}

	public  void setTtransactionDate(String ttransactionDate) {
		this.ttransactionDate = ttransactionDate;
	}

	public   String getAmt() {
		return amt;
	}

	public  void setAmt(String amt) {
		this.amt = amt;
	}

	public String getFreeAmt() {
		return freeAmt;
	}

	public void setFreeAmt(String freeAmt) {
		this.freeAmt = freeAmt;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public  String getMemo() {
		return memo;
	}

	public  void setMemo(String memo) {
		this.memo = memo;
	}

	public  String getTtransactionTypeStr() {
		return ttransactionTypeStr;
	}

	public  void setTtransactionTypeStr(String ttransactionTypeStr) {
		this.ttransactionTypeStr = ttransactionTypeStr;
	}

	
}
