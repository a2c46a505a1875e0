/*
 * Response bean for order creation that carries the order ids, pay state, amount, and merchant and
 * user ids. Its getMap returns the nine paramNames keys plus sign and rebuilds the map on every
 * call. The class declares Serializable with a fixed serialVersionUID.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建订单信息
 */
public class ResponseParams4BuyOrder extends BaseResponseParams implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 参与签名参数
	 */
	private String paramNames[] = new String[] { "seq", "funCode", "retCode", "torderId", "paySta", "orderAmt", "merId", "userId", "orderId" };

	/**
	 * 交易订单号
	 */
	private String torderId;

	/**
	 * 支付状态
	 */
	private String paySta;


	private String orderAmt;
	
	private String merId;
	
	private String userId;
	
	/**
	 * 订单号
	 */
	private String orderId;
	
	/**
	 * operType is outside both paramNames and getMap, so it is not among the mapped values.
	 */
	private String operType;	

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

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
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

	public String[] getParamNames() {
		return paramNames;
	}

	private Map<String, String> map=null;
	@Override
	public Map<String, String> getMap() {
		// A HashMap does not keep the order of paramNames, so code that needs that order must walk
		// paramNames instead.
		map = new HashMap<String,String >();
		map.put("seq",getSeq());
		map.put("funCode",getFunCode());
		map.put("retCode",getRetCode());
		map.put("torderId",getTorderId());
		map.put("paySta",getPaySta());
		map.put("orderAmt",getOrderAmt());
		map.put("merId",getMerId());
		map.put("userId",getUserId());
		map.put("orderId",getOrderId());
		map.put("sign",getSign());
		return map;
	}
}
