/*
 * Carries an account-balance query: the constructor fixes funCode to "0303", and getMap writes the
 * header values plus userId and taccountId under literal keys.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4QueryAccountBlance extends BaseRequestParams {

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	private String taccountId;

	public RequestParams4QueryAccountBlance() {
		super.setFunCode("0303");
	}

	private String userId;

	private Map<String, String> map = null;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * There is no paramNames array here, so a key that must change has to be edited in these
	 * string literals; a fresh map is built on every call.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", getUserId());
		map.put("taccountId", getTaccountId());
		return map;
	}

}
