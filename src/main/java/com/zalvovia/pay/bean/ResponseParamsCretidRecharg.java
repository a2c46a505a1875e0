/*
 * Carries a bank card recharge order response on top of the ResponseParams4MerOrder fields and
 * flattens it into a string map. paramNames lists 25 keys in a fixed order: the inherited order
 * fields first, then reSucAmt, the recharge state pair, and the three bank fields. getMap writes
 * those same keys plus sign. The transaction fields from torderId through payType, and the
 * separate bankcard field, are kept only for their accessors and reach neither the list nor the
 * map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParamsCretidRecharg  extends ResponseParams4MerOrder{
	private	String	torderId;
	private	String	issuingBank;
	private String	transType;
	private String	maskedPAN;
	private String	dateTime;
	private String	referenceNo;
	private String	payType;
	/**
	 * Distinct from bankCardNo below, and only bankCardNo is written by getMap.
	 */
	private String bankcard;
	public String getBankcard() {
		return bankcard;
	}
	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}
	/* 充值成功金额 */
	private	String	reSucAmt;
	/* 银行开户名 */
	private	String	bankUserName;
	/* 银行卡号 */
	private	String	bankCardNo;
	/* 银行名称 */
	private	String	bankName;
	/* 银行卡充值状态 */
	private	String	rechargeState;

	/**
	 * This array gives the order a caller can rely on, since the HashMap from getMap iterates in
	 * no set order. rechargeStateStr has no field in this class and its value comes from an
	 * inherited getter.
	 */
	private	String[] paramNames = {
			"seq"
			,"funCode"
			,"retCode"	

			,"orderId"
			,"userId"	
			,"orderState"	
			
			,"operType"	
			,"orderTime"	
			,"orderStateStr"
			,"productName"	
			,"productNum"	
			,"productDesc" 

			,"orderAmt"	
			,"payTime"	
			,"payState"	
			,"payStateStr" 
			,"operTypeStr"	

			,"revokeState"	
			,"revokeStateStr"
			,"reSucAmt"	

			,"rechargeState"	
			,"rechargeStateStr" 

			,"bankUserName" 
			,"bankCardNo" 

			,"bankName" 
	};
	
	
	public String getTorderId() {
		return torderId;
	}
	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}
	
	public String getBankUserName() {
		return bankUserName;
	}
	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}
	public String getBankCardNo() {
		return bankCardNo;
	}
	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}
	public String getReSucAmt() {
		return reSucAmt;
	}
	public void setReSucAmt(String reSucAmt) {
		this.reSucAmt = reSucAmt;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getRechargeState() {
		return rechargeState;
	}
	public void setRechargeState(String rechargeState) {
		this.rechargeState = rechargeState;
	}
	public String getIssuingBank() {
		return issuingBank;
	}
	public void setIssuingBank(String issuingBank) {
		this.issuingBank = issuingBank;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getMaskedPAN() {
		return maskedPAN;
	}
	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getReferenceNo() {
		return referenceNo;
	}
	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	
	/**
	 * Returns the array itself, so changes made through it affect this instance.
	 */
	public String[] getParamNames() {
		return paramNames;
	}
	/**
	 * Swapping the array does not change which keys getMap writes.
	 */
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}
	
	/**
	 * Keeps only the last map built, since getMap overwrites it on every call.
	 */
	private Map<String, String> map = null;

	/**
	 * Allocates a new HashMap on each call with 26 entries: the 25 listed names plus sign. A field
	 * that was never set still appears as its key mapped to null. For example, with only bankName
	 * set, bankUserName and bankCardNo come back as keys with null values.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();

		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("orderId", this.getOrderId());
		map.put("userId", this.getUserId());
		map.put("orderState", this.getOrderState());
		
		map.put("operType", this.getOperType());
		map.put("orderTime", this.getOrderTime());
		map.put("orderStateStr", this.getOrderStateStr());
		map.put("productName", this.getProductName());
		map.put("productNum", this.getProductNum());
		map.put("productDesc", this.getProductDesc());
		
		map.put("orderAmt", this.getOrderAmt());
		map.put("payTime", this.getPayTime());
		map.put("payState", this.getPayState());
		map.put("payStateStr", this.getPayStateStr());
		map.put("operTypeStr", this.getOperTypeStr());
		
		map.put("revokeState", this.getRevokeState());
		map.put("revokeStateStr", this.getRevokeStateStr());
			
		map.put("reSucAmt", this.getReSucAmt());

		map.put("rechargeState", this.getRechargeState());
		map.put("rechargeStateStr", this.getRechargeStateStr());
		
		map.put("bankUserName", this.getBankUserName());
		map.put("bankCardNo", this.getBankCardNo());
		map.put("bankName", this.getBankName());
		
		map.put("sign", this.getSign());
		
		return map;
	}

	
}
