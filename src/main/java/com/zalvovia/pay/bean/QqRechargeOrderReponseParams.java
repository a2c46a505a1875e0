/*
 * Holds the transaction record returned for a QQ recharge, adding order, user, amount, channel,
 * record id, merchant and time fields to BaseResponseParams, and can be Java-serialized.
 * paramNames lists eleven keys. getMap writes those eleven plus "sign" from getSign into a new
 * HashMap on each call. mobileNo is stored but appears in neither the name list nor the map.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * QQ充值返回交易记录的bean
 */
public class QqRechargeOrderReponseParams extends BaseResponseParams implements Serializable{

	private static final long serialVersionUID = 1L;
	private String orderId; // 订单号
	private String mobileNo;// 手机号
	private String orderAmt; // 下单金额
	private String channelId;// 支付渠道ID
	private String torderId;// 交易记录号
	private String payAmt;// 实际支付金额
	private String orderTime;// 交易时间
	private String merName;// 商户名称
	private String userId; // 用户ID

	/**
	 * This list leaves out "sign", which getMap adds, and mobileNo, which getMap also leaves out.
	 */
	private String[] paramNames = { "seq", "funCode", "retCode", "orderId",
			"userId", "orderAmt", "channelId", "torderId", "payAmt", "merName",
			"orderTime" };
	/**
	 * The field is not transient, so once getMap has run, the last map built is serialized along
	 * with the other fields.
	 */
	private Map<String, String> map = null;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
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

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	/**
	 * HashMap iteration order is not insertion order, so code that needs a fixed key order must
	 * walk paramNames, and that walk never reaches "sign". Unset values, such as a missing sign,
	 * are stored as null.
	 */
	public Map<String, String> getMap() {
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
		map.put("sign", getSign());
		return map;
	}
}
