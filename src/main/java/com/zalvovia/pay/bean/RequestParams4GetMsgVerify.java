/*
 * Builds a request that carries a mobile number in encrypted form. getMap takes the EncryptManager
 * and the number as arguments. It puts the six inherited header values and, under mobileNo, the
 * value returned by getEncryptDES. paramNames lists the same seven keys.
 */
package com.zalvovia.pay.bean;

import com.minotec.framework.utils.EncryptManager;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4GetMsgVerify extends BaseRequestParams {
	
	private String mobileNo;
	/**
	 * type has accessors but is not written into the map.
	 */
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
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
	 * The mobileNo that gets encrypted is this argument, not the mobileNo field, so calling
	 * setMobileNo does not change what the map holds.
	 */
	public Map<String, String> getMap(EncryptManager encryptManager,String mobileNo) {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("mobileNo", encryptManager
				.getEncryptDES(mobileNo));
		return map;
	}
}
