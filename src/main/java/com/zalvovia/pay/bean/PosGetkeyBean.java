/*
 * Builds the request for fetching POS keys for one terminal, adding taccountId and posId to the
 * common request values. getMap also puts "sign" from getSign, which paramNames does not list, so
 * the map has nine keys against eight names. setParamNames replaces the list, but getMap does not
 * read it and always writes the same keys.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class PosGetkeyBean extends BaseRequestParams {

	private String taccountId;
	private String posId;

	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
			"mobKey", "taccountId", "posId" };

	private Map<String, String> map = null;

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	public String getPosId() {
		return posId;
	}

	public void setPosId(String posId) {
		this.posId = posId;
	}

	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("taccountId", getTaccountId());
		map.put("posId", getPosId());
		// sign is the only key in the map that is missing from paramNames.
		map.put("sign",getSign());
		return map;
	}

}
