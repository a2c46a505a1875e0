/*
 * Carries a request about one taccountId; getMap puts the six header values and taccountId into a
 * fresh map using paramNames positions 0 to 6.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4TaccountInfo extends BaseRequestParams{
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountId" };

	private String taccountId;

	public String getTaccountId()
	{
		return taccountId;
	}

	public void setTaccountId(String taccountId)
	{
		this.taccountId = taccountId;
	}


	private Map<String, String> map = null;


	public String[] getParamNames()
	{
		return paramNames;
	}

	/**
	 * A taccountId left unset goes in as a null value under the "taccountId" key, and the map
	 * field is replaced on each call.
	 */
	public Map<String, String> getMap()
	{
		map = new HashMap<String, String>();
		map.put(paramNames[0], this.getSeq());
		map.put(paramNames[1], this.getFunCode());
		map.put(paramNames[2], this.getIMEI());
		map.put(paramNames[3], this.getMAC());
		map.put(paramNames[4], this.getIP());
		map.put(paramNames[5], this.getMobKey());
		map.put(paramNames[6], this.getTaccountId());
		return map;
	}

}
