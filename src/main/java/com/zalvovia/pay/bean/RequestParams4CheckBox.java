/*
 * Carries a ksn: getMap writes the six inherited header values plus ksn into a new HashMap, and
 * these are the same seven keys that paramNames lists.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4CheckBox extends BaseRequestParams{
	private String ksn;
	/**
	 * userId has accessors but no key in getMap or in paramNames.
	 */
	private String userId;
	private String[] paramNames = {"seq","funCode","IMEI","MAC","IP",
			"mobKey","ksn"};
	
	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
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

	private Map<String,String> map = null;
	
	/**
	 * An unset ksn is stored as a null value, and each call replaces the stored map.
	 */
	public Map<String,String> getMap(){
		map  = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("ksn", getKsn());

		
		return map;
	} 
}
