/*
 * Carries a merchant-order request: the constructor fixes funCode to "0502", callers set orderId
 * and the inherited fields, and getMap flattens them into key/value form, taking each key from
 * paramNames by position.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4MerOrder extends BaseRequestParams {
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "orderId" };

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	private String orderId;
	
	private Map<String, String> map = null;

	public RequestParams4MerOrder() {
		super.setFunCode("0502");
	}

	public String[] getParamNames() {
		return paramNames;
	}
	
	/**
	 * Builds a fresh HashMap on each call, so setters called after one call show up in the next; a
	 * value never set goes in as a null entry.
	 */
	public Map<String,String> getMap(){
		map = new HashMap<String,String>();
		map.put(paramNames[0], this.getSeq() );
		map.put(paramNames[1], this.getFunCode() );
		map.put(paramNames[2], this.getIMEI() );
		map.put(paramNames[3], this.getMAC() );
		map.put(paramNames[4], this.getIP() );
		map.put(paramNames[5], this.getMobKey() );
		map.put(paramNames[6], this.getOrderId() );
		return map;
	}

}
