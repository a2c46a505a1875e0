/*
 * Holds one account transaction record as eight string fields: balance, amounts, memo, transaction
 * date, type code and type text, and a sequence value. Each field has a plain getter and setter.
 * OrmLite's @DatabaseField annotations map every field to a table column, so a DAO can store and
 * load rows of this class. Being Serializable also lets a whole instance be written to an object
 * stream.
 */
package com.zalvovia.pay.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class AccountItem implements Serializable {

	/**
	 * Fixed stream version: instances written under one value cannot be read back by a class
	 * declaring another.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * generatedId marks this column as OrmLite's generated id for the table, so balance is the key
	 * column; the other annotated fields are ordinary columns.
	 */
	@DatabaseField(generatedId=true)
    private String balance;
	@DatabaseField
	private String freeAmt;
	/**
	 * Amounts stay as strings here and are never parsed, so any numeric format checks happen
	 * elsewhere.
	 */
	@DatabaseField
	private String amt;
	@DatabaseField
	private String memo;
	@DatabaseField
	private String ttransactionDate;
	@DatabaseField
	private String ttransactionTypeStr;
	/**
	 * The type code and its display text are separate columns; nothing in this class keeps them
	 * consistent.
	 */
	@DatabaseField
	private String ttransactionType;
	@DatabaseField
	private String acountSeq;
	
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getFreeAmt() {
		return freeAmt;
	}
	public void setFreeAmt(String freeAmt) {
		this.freeAmt = freeAmt;
	}
	public  String getAmt() {
		return amt;
	}
	public  void setAmt(String amt) {
		this.amt = amt;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public  String getTtransactionDate() {
		return ttransactionDate;
	}
	public  void setTtransactionDate(String ttransactionDate) {
		this.ttransactionDate = ttransactionDate;
	}
	public  String getTtransactionTypeStr() {
		return ttransactionTypeStr;
	}
	public  void setTtransactionTypeStr(String ttransactionTypeStr) {
		this.ttransactionTypeStr = ttransactionTypeStr;
	}
	public  String getTtransactionType() {
		return ttransactionType;
	}
	public  void setTtransactionType(String ttransactionType) {
		this.ttransactionType = ttransactionType;
	}
	public  String getAcountSeq() {
		return acountSeq;
	}
	public  void setAcountSeq(String acountSeq) {
		this.acountSeq = acountSeq;
	}
	
}
