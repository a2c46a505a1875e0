/*
 * Carries a registration entry: an identity number, a name and the userId it belongs to. getMap
 * writes the six inherited header values and these three fields into a new HashMap, and paramNames
 * names the same nine keys.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4AddRegister extends BaseRequestParams{
	private String identityId;//身份证号码
	private String registerName;
	private String userId;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getIdentityId() {
		return identityId;
	}
	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}
	public String getRegisterName() {
		return registerName;
	}
	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}
	private String[] paramNames={"seq","funCode","IMEI","MAC","IP","mobKey",
			"identityId","registerName","userId"};

	public String[] getParamNames() {
		return paramNames;
	}


	private Map<String,String> map = null;
	
	/**
	 * Rebuilt on every call from the current values, replacing the stored map; a field that was
	 * never set is sent as a null value under its key.
	 */
	public Map<String,String> getMap(){
		map  = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", getUserId());
		map.put("identityId", getIdentityId());
		map.put("registerName", getRegisterName());

		
		return map;
	} 
	
}
