/*
 * Holds a user balance reply on top of the inherited response fields and flattens it into a string
 * map through getMap. paramNames lists eight keys in fixed order, and getMap writes those eight
 * plus sign, giving nine entries.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseRequestParamsUserBanlance extends BaseResponseParams{
    private String userId;//用户标识
	private String balance;//保险金余额
	private String freezeAmt;//冻结保险金余额
	
	private String balanceCash;//个人现金余额
	private String limitNum;//转账次数
	
	public String getFreezeAmt() {
		return freezeAmt;
	}

	public void setFreezeAmt(String freezeAmt) {
		this.freezeAmt = freezeAmt;
	}

	public String getBalanceCash() {
		return balanceCash;
	}

	public void setBalanceCash(String balanceCash) {
		this.balanceCash = balanceCash;
	}

	public String getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}

	public String getUserId() {
		return userId;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
	private String[] paramNames = {"seq", "funCode", "retCode", "userId", 
			"freezeAmt","balance","balanceCash","limitNum"};
	/**
	 * Builds a new HashMap on every call and stores it in map, which stays null until the first
	 * call. The raw Map return type gives callers unchecked values that are all Strings. Fields
	 * never set become null values.
	 */
	public Map getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("retCode", getRetCode());
		map.put("userId", getUserId());
		map.put("freezeAmt", getFreezeAmt());
		
		map.put("balance", getBalance());
		map.put("balanceCash", getBalanceCash());
		map.put("limitNum", getLimitNum());
		map.put("sign", getSign());
		return map;
	}
	private Map<String, String> map = null;
}
