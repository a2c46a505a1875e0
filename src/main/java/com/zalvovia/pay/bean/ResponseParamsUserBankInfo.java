/*
 * Holds a bank card query reply on top of the inherited response fields and flattens it into a
 * string map through getMap. The params array and getMap use the same seven reply keys, and getMap
 * also adds sign. Bank name, user name, limitAmtMin and singleLimit are kept only through their
 * accessors and appear in neither.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParamsUserBankInfo extends BaseResponseParams {
	private String bankName;//开户银行
	private String cardNum;//银行卡号
	private String userName;//用户姓名
	private String balance;//现有余额
	
	private String limitAmt;//单笔限额
	private String limitAccount;//日限额
    private String limitAmtMin;
	
    
	public String getLimitAmtMin() {
		return limitAmtMin;
	}
	public void setLimitAmtMin(String limitAmtMin) {
		this.limitAmtMin = limitAmtMin;
	}
	public String getSingleLimit() {
		return singleLimit;
	}
	public void setSingleLimit(String singleLimit) {
		this.singleLimit = singleLimit;
	}
	private String singleLimit;
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getLimitAmt() {
		return limitAmt;
	}
	public void setLimitAmt(String limitAmt) {
		this.limitAmt = limitAmt;
	}
	public String getLimitAccount() {
		return limitAccount;
	}
	public void setLimitAccount(String limitAccount) {
		this.limitAccount = limitAccount;
	}
	/**
	 * Seven keys in fixed order, without sign, though getMap still writes sign into its result.
	 */
	private String[] params = {"seq", "funCode", "retCode", "cardNum","balance","limitAmt","limitAccount"};
	public String[] getParams() {
		return params;
	}
	public void setParams(String[] params) {
		this.params = params;
	}
	
	
	private Map<String, String> map;
	/**
	 * Builds a new HashMap on every call from the current getters, so a map returned earlier does
	 * not see later setter calls. Fields never set go in as null values, which HashMap accepts.
	 * The raw Map return type hands callers unchecked values that are all Strings.
	 */
	public Map getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("retCode", getRetCode());
		map.put("cardNum", getCardNum());
		map.put("balance", getBalance());
		map.put("limitAmt", getLimitAmt());
		map.put("limitAccount", getLimitAccount());
		map.put("sign", getSign());
		
		return map;
	}
}
