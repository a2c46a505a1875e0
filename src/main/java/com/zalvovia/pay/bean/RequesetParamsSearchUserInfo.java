/*
 * Carries a user-info search request: the six shared keys plus taccountId. getMap copies them into
 * a new map under the keys listed in params.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequesetParamsSearchUserInfo extends BaseRequestParams {
	/**
	 * The key is spelled taccountId here but taccountid in the registration requests, and map keys
	 * are case-sensitive.
	 */
	private String[] params = {"seq","funCode","IMEI","MAC","IP","mobKey","taccountId"};
	private String taccountId;
	
	private Map<String,String> map;
	
	public String getTaccountId() {
		return taccountId;
	}
	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}
	public String[] getParams() {
		return params;
	}
	public Map getMap() {
		
		map = new HashMap<String,String> ();
		
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("taccountId", getTaccountId());
		return map;
	}

}
