/*
 * A flight order response that extends BaseResponseParams with order, payment, route, passenger,
 * ticket-count, delivery and contact fields. getMap puts the inherited seq, funCode, retCode and
 * sign together with this class's fields into a fresh map. paramNames holds the same names minus
 * "sign". startTime and arriveTime have accessors but appear in neither the array nor the map. The
 * class implements Serializable.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FlightOrderReponseParams extends BaseResponseParams implements Serializable {
	/**
	 * Fixed stream version: serialized forms written under one value cannot be read back by a
	 * class declaring another.
	 */
	private static final long serialVersionUID = 1L;
	
	private String orderId;
	private String userId;
	private String orderAmt;
	private String channelId;
	private String torderId;
	private String payAmt;
	private String merName;
	private String orderTime;
	private String startTime;
	private String arriveTime;
	private String lineStartName;
	private String lineArriveName;
	private String registerinfo;
	private String airTicketNum;
	private String sendAdress;
	/**
	 * Each field holds a plain string, with no parsing or validation.
	 */
	private String contactsInfo;
	
	
	
	/**
	 * Lists seventeen names. getMap writes these seventeen plus "sign", so the map has eighteen
	 * keys. Unlike the other beans, this class has no setter for this array.
	 */
	private String[] paramNames = { "seq", "funCode", "retCode", "orderId", 
			"userId", "orderAmt", "channelId", "torderId", "payAmt", "merName", 
			"orderTime", "lineStartName", "lineArriveName", "registerinfo", 
			"airTicketNum", "sendAdress", "contactsInfo"};
	/**
	 * Reassigned by every getMap call, so it only ever holds the most recently built map.
	 */
	private Map<String, String> map = null;
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getTorderId() {
		return torderId;
	}

	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}

	public String getPayAmt() {
		return payAmt;
	}

	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getLineStartName() {
		return lineStartName;
	}

	public void setLineStartName(String lineStartName) {
		this.lineStartName = lineStartName;
	}

	public String getLineArriveName() {
		return lineArriveName;
	}

	public void setLineArriveName(String lineArriveName) {
		this.lineArriveName = lineArriveName;
	}

	public String getRegisterinfo() {
		return registerinfo;
	}

	public void setRegisterinfo(String registerinfo) {
		this.registerinfo = registerinfo;
	}

	public String getAirTicketNum() {
		return airTicketNum;
	}

	public void setAirTicketNum(String airTicketNum) {
		this.airTicketNum = airTicketNum;
	}

	public String getSendAdress() {
		return sendAdress;
	}

	public void setSendAdress(String sendAdress) {
		this.sendAdress = sendAdress;
	}

	public String getContactsInfo() {
		return contactsInfo;
	}

	public void setContactsInfo(String contactsInfo) {
		this.contactsInfo = contactsInfo;
	}

	/**
	 * Returns the array itself, so a caller that changes an element changes it for every later
	 * caller too.
	 */
	public String[] getParamNames() {
		return paramNames;
	}

	public Map<String, String> getMap() {
		// A new HashMap is built on each call. HashMap accepts null values, so with only orderId
		// set the result still has eighteen keys, seventeen of them null.
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("retCode", getRetCode());
		map.put("orderId", getOrderId());
		map.put("userId", getUserId());
		map.put("orderAmt", getOrderAmt());
		map.put("channelId", getChannelId());
		map.put("torderId", getTorderId());
		map.put("payAmt", getPayAmt());
		map.put("merName", getMerName());
		map.put("orderTime", getOrderTime());
		map.put("lineStartName", getLineStartName());
		map.put("lineArriveName", getLineArriveName());
		map.put("registerinfo", getRegisterinfo());
		map.put("airTicketNum", getAirTicketNum());
		map.put("sendAdress", getSendAdress());
		map.put("contactsInfo", getContactsInfo());
		// "sign" comes from the inherited getter and is the one key not listed in paramNames.
		map.put("sign", getSign());
		return map;
	}

	
}
