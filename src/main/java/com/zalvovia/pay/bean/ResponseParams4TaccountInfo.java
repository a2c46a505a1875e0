/*
 * Holds an account information response with four amount or count fields kept as strings:
 * freezeAmt, balance, balanceCash and limitNum. paramNames lists them after seq, funCode and
 * retCode, and getMap writes the same seven keys plus sign into a new map on each call.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParams4TaccountInfo extends BaseResponseParams {
	/**
	 * All values stay strings, so any arithmetic on them needs parsing by the caller, and no
	 * format check happens here.
	 */
	private	String	freezeAmt;
	private	String	balance;
	private	String	balanceCash;
	private	String	limitNum;
	
	private	String[] paramNames = {
			"seq"
			,"funCode"
			,"retCode"	
			,"freezeAmt"	
			,"balance"	
			,"balanceCash"	
			,"limitNum"	
	};
	public String getFreezeAmt() {
		return freezeAmt;
	}
	public void setFreezeAmt(String freezeAmt) {
		this.freezeAmt = freezeAmt;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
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
	
	public String[] getParamNames() {
		return paramNames;
	}
	
	private Map<String, String> map = null;

	/**
	 * Produces eight entries per call, and any field not set maps to null.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();

		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("freezeAmt", this.getFreezeAmt());
		map.put("balance", this.getBalance());
		map.put("balanceCash", this.getBalanceCash());
		map.put("limitNum", this.getLimitNum());
		map.put("sign", this.getSign());
		
		return map;
	}
}
