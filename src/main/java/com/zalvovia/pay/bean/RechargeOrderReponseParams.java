/*
 * Holds an order response: the inherited seq, funCode, retCode and sign plus order fields, and
 * getMap rebuilds a map of them on each call. paramNames lists eleven keys while getMap puts
 * twelve, adding sign last. mobileNo is stored but reaches neither list.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Q币 和 手机充值的订单返回
 */
public class RechargeOrderReponseParams extends BaseResponseParams implements Serializable {

	
	
	/**
	 * Fixed at 1 so instances keep deserializing across recompiles; changing it breaks reading any
	 * copy serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	
	private String[] paramNames = { "seq", "funCode", "retCode", "orderId" ,"userId", "orderAmt", "channelId" ,"torderId", "payAmt","merName","orderTime"};
		
	/**
	   * 订单号
	 */
	private String orderId;

	/**
	 * 手机号码
	 */
	private String mobileNo;
	
	/**
	 * 订单金额
	 */
	private String orderAmt;

	/**
	 * 渠道标识
	 */
	private String channelId;

	/*
	   * 交易id
	 */
	private String torderId;

	/**
	 * 实际支付金额
	 */
	private String payAmt;

	/**
	 * 充值时间
	 */
	private String orderTime;

	/**
	 * 商户名称
	 */
	private String merName;
	
	
	private String userId;

	/**
	 * Holds only the most recent getMap result, since each call replaces it; as a plain field it
	 * is also serialized with the object.
	 */
	private Map<String,String> map=null;
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * mobileNo is reachable only through this getter and its setter, because neither paramNames
	 * nor getMap includes it.
	 */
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
	
	
	
	
	public Map<String,String> getMap() {
		
		map = new HashMap<String,String> ();
		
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
		// sign is the one key here that paramNames lacks: eleven names against twelve entries.
		map.put("sign", getSign());
		return map;
	}

	

}
