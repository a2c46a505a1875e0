/*
 * Carries the registration entry to delete, by registerId, with the owning userId. getMap writes
 * the six inherited header values and those two fields into a new HashMap, matching the eight keys
 * in paramNames.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4DeleteRegister extends BaseRequestParams{
	/**
	 * 删除注册卡参数
	 */
	private String userId;
	private String registerId;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getRegisterId() {
		return registerId;
	}
	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	private String[] paramNames={"seq","funCode","IMEI","MAC","IP","mobKey",
			"registerId","userId"};

	public String[] getParamNames() {
		return paramNames;
	}



	private Map<String,String> map = null;
	
	/**
	 * Each call makes a new map from the current field values and stores it in the map field;
	 * fields that were never set map to null.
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
		map.put("registerId", getRegisterId());


		
		return map;
	} 
	
}
