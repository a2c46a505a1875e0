/*
 * Extends BaseOrderRequestParams and adds bank card, payment, flag, account and fee fields. getMap
 * merges the inherited device fields (seq, funCode, IMEI, MAC, IP, mobKey) and order fields
 * (userId, orderAmt, operType) with its own fields into one map. paramNames holds the same sixteen
 * key names that getMap writes. payAmt, tuserCardId, productId and mobileNum have accessors only
 * and appear in neither the array nor the map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class CretidCardResponseParams extends BaseOrderRequestParams{
	
	private String bankCardNO;
	private String bankCardName;
	private String bankCard_user_name;
	private String payAmt;
	private String tuserCardId;
	/**
	 * isUserCard and isSendSms are flags held as strings; this class never interprets their
	 * values.
	 */
	private String isUserCard;
	private String isSendSms;
	private String taccountId;
	private String feeAmt;/**手续费*/
	private String productId;
	
	/**
	 * These sixteen names match the keys getMap writes one for one, so a change to either list
	 * needs the same change in the other.
	 */
	private String[] paramNames = { "seq", "funCode", "IMEI", 
			"MAC", "IP", "mobKey", "userId", "orderAmt", "operType", "bankCardNO",
			"bankCardName", "bankCard_user_name","isUserCard",
			"isSendSms", "taccountId","feeAmt"};
	/**
	 * Overwritten by each getMap call; the field holds no state between calls.
	 */
	private Map<String, String> map = null;
	private String mobileNum;
	
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getFeeAmt() {
		return feeAmt;
	}

	public void setFeeAmt(String feeAmt) {
		this.feeAmt = feeAmt;
	}

	public String getBankCardNO() {
		return bankCardNO;
	}

	public void setBankCardNO(String bankCardNO) {
		this.bankCardNO = bankCardNO;
	}

	public String getBankCardName() {
		return bankCardName;
	}

	public void setBankCardName(String bankCardName) {
		this.bankCardName = bankCardName;
	}
	
	public String getBankCard_user_name() {
		return bankCard_user_name;
	}

	public void setBankCard_user_name(String bankCard_user_name) {
		this.bankCard_user_name = bankCard_user_name;
	}	
	
	public String getPayAmt() {
		return payAmt;
	}

	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}

	public String getTuserCardId() {
		return tuserCardId;
	}

	public void setTuserCardId(String tuserCardId) {
		this.tuserCardId = tuserCardId;
	}

	public String getIsUserCard() {
		return isUserCard;
	}

	public void setIsUserCard(String isUserCard) {
		this.isUserCard = isUserCard;
	}

	public String getIsSendSms() {
		return isSendSms;
	}

	public void setIsSendSms(String isSendSms) {
		this.isSendSms = isSendSms;
	}

	

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public Map<String, String> getMap() {
		// Creates a fresh HashMap on every call. Entries for unset fields are present with null
		// values; for example, with only bankCardNO set, the map has sixteen keys and fifteen of
		// them are null.
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", getUserId());
		map.put("orderAmt", getOrderAmt());
		map.put("operType", getOperType());
		map.put("bankCardNO", getBankCardNO());
		map.put("bankCardName", getBankCardName());
		map.put("bankCard_user_name", getBankCard_user_name());
		map.put("isUserCard", getIsUserCard());
		map.put("isSendSms", getIsSendSms());
		map.put("taccountId", getTaccountId());
		// feeAmt is the last entry. productId and payAmt are not written even though they are
		// fields of this class.
		map.put("feeAmt", getFeeAmt());

		return map;
	}
	/**
	 * mobileNum is a plain field that getMap does not include.
	 */
	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		
		this.mobileNum = mobileNum;
	}
	
}
