/*
 * Builds the parameters of an order-information request: six common values from BaseRequestParams
 * plus orderId and userId. getMap returns them as a fresh key-to-value map whose keys match
 * paramNames. res is set to "0" by the constructor but goes into neither paramNames nor the map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

//获取订单信息的请求参数bean
public class OrderRequestParams extends BaseRequestParams {

	private String res;
	private String orderId; // 订单号
	private String userId; // 用户ID
	/**
	 * These are the same eight keys that getMap puts.
	 */
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
			"mobKey", "orderId", "userId" };
	private Map<String, String> map = null;

	/**
	 * Every new instance starts with res "0"; setRes can change it afterwards.
	 */
	public OrderRequestParams() {
		setRes("0");
	}

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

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

	public String[] getParamNames() {
		return paramNames;
	}

	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("orderId", getOrderId());
		map.put("userId", getUserId());
		return map;
	}
}
