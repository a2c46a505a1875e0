/*
 * Carries a phone-recharge request with ispType, provCode and areaCode; getMap copies these and
 * the inherited header values into a nine-entry map keyed by paramNames, and this class sets no
 * funCode of its own.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4PhoneRecharge extends BaseRequestParams {
	private String[] paramNames = {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "ispType","provCode","areaCode"};

	public String getIspType() {
		return ispType;
	}

	public void setIspType(String ispType) {
		this.ispType = ispType;
	}

	public String getProvCode() {
		return provCode;
	}

	public void setProvCode(String provCode) {
		this.provCode = provCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	private String ispType;

	private String provCode;

	private String areaCode;

	private Map<String, String> map = null;

	public String[] getParamNames() {
		return paramNames;
	}

	/**
	 * Example: with ispType "1" and provCode and areaCode unset, the map holds "ispType" to "1"
	 * plus "provCode" and "areaCode" mapped to null, since HashMap keeps null values.
	 */
	public Map<String,String> getMap(){
		map = new HashMap<String,String>();
		map.put(paramNames[0], this.getSeq() );
		map.put(paramNames[1], this.getFunCode() );
		map.put(paramNames[2], this.getIMEI() );
		map.put(paramNames[3], this.getMAC() );
		map.put(paramNames[4], this.getIP() );
		map.put(paramNames[5], this.getMobKey() );
		map.put(paramNames[6], this.getIspType() );
		map.put(paramNames[7], this.getProvCode() );
		map.put(paramNames[8], this.getAreaCode() );
		return map;
	}
}
