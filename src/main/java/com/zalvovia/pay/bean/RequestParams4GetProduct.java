/*
 * Carries one mobile number alongside the inherited header values. getMap writes the six header
 * values plus mobileNo as given, with no encryption step, into a new HashMap. These are the same
 * seven keys that paramNames lists.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4GetProduct extends BaseRequestParams{
	
	private String mobileNo;

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
			"mobKey", "mobileNo" };

	public String[] getParamNames() {
		return paramNames;
	}

	private Map<String, String> map = null;

	/**
	 * Rebuilt on each call; an unset mobileNo becomes a null value.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("mobileNo", getMobileNo());

		return map;
	}
}
