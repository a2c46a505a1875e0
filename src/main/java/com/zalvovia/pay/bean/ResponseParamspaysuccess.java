/*
 * Holds a payment success reply on top of the inherited response fields and flattens part of it
 * into a string map through getMap. paramNames and getMap carry the same nine keys, and getMap
 * adds sign for ten entries. operType, terSerialNo, signFileName and the card fields from
 * issuingBank to referenceNo are reachable only through their accessors. Every field declared here
 * is a String, a String array or a HashMap, all of which Java serialization can handle.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResponseParamspaysuccess extends BaseResponseParams implements
		Serializable {
	private String channelid;
	private String operType;
	private String terSerialNo;
	private String orderId;
	private String userId;
	private String orderAmt;//订单金额，单位：分，必须是整数
	private String paySta;//订单支付状态：0未支付；2支付成功 ；3支付失败
	private String torderId;//订单号
	private String issuingBank;// 发卡行
	private String transType;// 交易类型
	private String maskedPAN;// 卡号
	private String dateTime;// 交易日期（yyyyMMddHHmmss）
	private String referenceNo;// 交易参考号
	private String signFileName;//签名图片key
	
	public String getSignFileName() {
		return signFileName;
	}
	public void setSignFileName(String signFileName) {
		this.signFileName = signFileName;
	}
	public String getTorderId() {
		return torderId;
	}
	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}
	public String getPaySta() {
		return paySta;
	}
	public void setPaySta(String paySta) {
		this.paySta = paySta;
	}
	public String getOrderAmt() {
		return orderAmt;
	}
	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}
	public String getChannelid() {
		return channelid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
	
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOperType() {
		return operType;
	}
	public void setOperType(String operType) {
		this.operType = operType;
	}
	public String getTerSerialNo() {
		return terSerialNo;
	}
	public void setTerSerialNo(String terSerialNo) {
		this.terSerialNo = terSerialNo;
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
	/**
	 * Nine keys in fixed order. The values stay Strings, so orderAmt goes out exactly as set, with
	 * no check that it is a whole number of fen.
	 */
	private String[] paramNames = { "seq", "funCode", "retCode","torderId",
			"paySta","orderAmt","channelid", "userId", "orderId"};

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	private Map<String, String> map;

	/**
	 * Creates a new HashMap on each call and overwrites the map field, and fields never set go in
	 * as null. For example, a reply with paySta "2" and orderAmt "100" yields the entries paySta=2
	 * and orderAmt=100, alongside the other eight keys including sign.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("retCode", getRetCode());
		map.put("torderId", getTorderId());
		map.put("paySta", getPaySta());
		map.put("orderAmt", getOrderAmt());
		map.put("channelid", getChannelid());
		map.put("userId", getUserId());
		map.put("orderId", getOrderId());
		map.put("sign", getSign());
		return map;
	}

}
