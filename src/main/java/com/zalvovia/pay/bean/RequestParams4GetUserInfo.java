/*
 * Builds a request that carries a userId in encrypted form. getMap writes the six inherited header
 * values into a new HashMap. Under userId it puts the value that encryptManager.getEncryptDES
 * returns for its userId argument. paramNames lists the same seven keys.
 */
package com.zalvovia.pay.bean;

import com.minotec.framework.utils.EncryptManager;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4GetUserInfo extends BaseRequestParams {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
			"mobKey", "userId" };
	
	public String[] getParamNames() {
		return paramNames;
	}

	private Map<String, String> map = null;

	/**
	 * The userId argument, not the field, is what gets encrypted, so callers pass the id here even
	 * if setUserId was called.
	 */
	public Map<String, String> getMap(EncryptManager encryptManager, String userId) {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", encryptManager
				.getEncryptDES(userId));
		return map;
	}
}
