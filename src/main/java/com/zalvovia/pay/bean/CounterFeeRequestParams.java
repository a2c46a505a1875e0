/*
 * A request bean that extends BaseRequestParams with amount, operation type, recipient card and
 * recharge fields. getMap turns it into a fresh key/value map of the inherited device fields and
 * its own fields. paramNames separately lists key names that callers can read or replace.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class CounterFeeRequestParams extends BaseRequestParams {
	
	private String orderAmt;
	private String operType;
	/**
	 * bankCard_user_name has accessors only; getMap never writes it.
	 */
	private String bankCard_user_name;
	private String receiveCardNo;
	private String rechargeAmt;
	
	/**
	 * This list and the keys getMap writes are not the same set: "userId" appears here but is
	 * never put into the map, and "receiveCardNo" is put into the map but not listed here.
	 */
	private String[] paramNames = { "seq", "funCode", "IMEI", 
			"MAC", "IP", "mobKey",  "userId", "orderAmt", "operType", "rechargeAmt" };
	private Map<String, String> map = null;
	
	public String getBankCard_user_name() {
		return bankCard_user_name;
	}
	public void setBankCard_user_name(String bankCard_user_name) {
		this.bankCard_user_name = bankCard_user_name;
	}
	public String getReceiveCardNo() {
		return receiveCardNo;
	}
	public void setReceiveCardNo(String receiveCardNo) {
		this.receiveCardNo = receiveCardNo;
	}
	
	public String getRechargeAmt() {
		return rechargeAmt;
	}
	public void setRechargeAmt(String rechargeAmt) {
		this.rechargeAmt = rechargeAmt;
	}
	public String getOrderAmt() {
		return orderAmt;
	}
	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}
	public String getOperType() {
		return operType;
	}
	public void setOperType(String operType) {
		this.operType = operType;
	}
	
	
	public String[] getParamNames() {
		return paramNames;
	}
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}
	public Map<String, String> getMap() {
		// Builds a new map on every call and overwrites the field. Unset fields give null values;
		// for example, with only orderAmt set, the map still holds ten keys and nine of them are
		// null.
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("orderAmt", getOrderAmt());
		map.put("operType", getOperType());		
		map.put("rechargeAmt", getRechargeAmt());
		map.put("receiveCardNo", getReceiveCardNo());

		return map;
	}
	
}
