/*
 * Carries the response fields of a QQ recharge order on top of those inherited from
 * ResponseParams4MerOrder, and flattens them into a string map. paramNames gives a fixed, ordered
 * list of the 25 keys that getMap writes besides sign. getMap reads both the inherited getters and
 * this class's own fields each time it is called. The card and transaction fields from torderId
 * through payType are reachable only through their accessors and appear in neither the list nor
 * the map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParams4MerOrderQqRecharge extends ResponseParams4MerOrder{
	private String	torderId;
	private String	issuingBank;
	private String	transType;
	private String	maskedPAN;
	private String	dateTime;
	private String	referenceNo;
	private String	payType;
	private String	qqNo;
	private String	prodContent;
	private String	merName;
	private String	rechargeState;
	private String	reSucAmt;
	
	/**
	 * The order here is fixed, unlike the HashMap built by getMap, whose iteration order does not
	 * follow insertion order. A caller that needs a stable key sequence must walk this array
	 * instead of the map.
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
			,"qqNo"
			,"prodContent"	
			,"reSucAmt" 
			,"merName" 

			,"rechargeState"	
			,"rechargeStateStr" 
	};
	
	public String getTorderId() {
		return torderId;
	}
	public void setTorderId(String torderId) {
		this.torderId = torderId;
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
	public String getQqNo() {
		return qqNo;
	}
	public void setQqNo(String qqNo) {
		this.qqNo = qqNo;
	}
	public String getProdContent() {
		return prodContent;
	}
	public void setProdContent(String prodContent) {
		this.prodContent = prodContent;
	}
	public String getMerName() {
		return merName;
	}
	public void setMerName(String merName) {
		this.merName = merName;
	}
	public String getRechargeState() {
		return rechargeState;
	}
	public void setRechargeState(String rechargeState) {
		this.rechargeState = rechargeState;
	}
	public String getReSucAmt() {
		return reSucAmt;
	}
	public void setReSucAmt(String reSucAmt) {
		this.reSucAmt = reSucAmt;
	}
	/**
	 * Returns the live array, not a copy, so writing into it changes what later callers of this
	 * instance see.
	 */
	public String[] getParamNames() {
		return paramNames;
	}
	/**
	 * Replaces the whole list, but getMap keeps writing its own fixed keys whatever this array
	 * holds.
	 */
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}
	/**
	 * Holds only the map from the latest getMap call and is reassigned on each call.
	 */
	private Map<String, String> map = null;

	/**
	 * Each call allocates a new HashMap, so a map returned earlier is not refreshed by later
	 * setter calls. Every key is put unconditionally, so an unset field such as qqNo still yields
	 * "qqNo" mapped to null, which HashMap allows. The result has 26 entries: the 25 names in
	 * paramNames plus sign.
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
		map.put("qqNo", this.getQqNo());
		map.put("prodContent", this.getProdContent());
			
		map.put("reSucAmt", this.getReSucAmt());

		map.put("merName", this.getMerName());
		map.put("rechargeState", this.getRechargeState());
		map.put("rechargeStateStr", this.getRechargeStateStr());
		map.put("sign", this.getSign());
		
		return map;
	}

	
}
