/*
 * Adds the orderId of the order being paid to the common order values of BaseOrderRequestParams.
 * paramNames lists ten keys, and getMap fills a new HashMap with the same ten on each call. Fields
 * that were never set appear in the map with null values.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

//支付订单的请求参数bean
public class PayOrderRequestParams extends BaseOrderRequestParams {

	private String orderId;
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
			"mobKey", "userId", "orderAmt", "operType", "orderId" };
	private Map<String, String> map = null;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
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
		map.put("userId", getUserId());
		map.put("orderAmt", getOrderAmt());
		map.put("operType", getOperType());
		map.put("orderId", getOrderId());
		return map;
	}
}
