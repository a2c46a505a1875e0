/*
 * Request bean for a contract or protocol call that holds two party names, a fee rate, a cap, a
 * type and a file modification time as strings. getMap copies eight values into a new map, some of
 * them inherited from BaseRequestParams. The map's keys equal the entries of the params array.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestProtocolParams extends BaseRequestParams {

	private String firstParty;
	private String secondParty;
	private String feeRate;//费率
	private String cap;//封顶
	private String type; //合约类型
	private String fileModifyTime;//文件修改日期
	private Map<String, String> map=null;
	
	/**
	 * The spelling of these names must stay in step with the keys put in getMap. firstParty,
	 * secondParty and fileModifyTime appear in neither.
	 */
	private String[] params = new String[] { "type", "funCode", "IMEI", "MAC", "IP", "mobKey", "feeRate", "cap" };
	
	@Override
	public String toString() {
		// Unset fields print as the text null. The labels mix full-width and ASCII colons.
		return "firstParty："+getFirstParty()+" secondParty :"+getSecondParty()+" feeRate："+getFeeRate()+" cap:"+getCap()+" type："+getType()+" fileModifyTime："+getFileModifyTime();
	}
	
	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public String getFirstParty() {
		return firstParty;
	}
	public void setFirstParty(String firstParty) {
		this.firstParty = firstParty;
	}
	public String getSecondParty() {
		return secondParty;
	}
	public void setSecondParty(String secondParty) {
		this.secondParty = secondParty;
	}
	public String getFeeRate() {
		return feeRate;
	}
	public void setFeeRate(String feeRate) {
		this.feeRate = feeRate;
	}
	public String getCap() {
		return cap;
	}
	public void setCap(String cap) {
		this.cap = cap;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFileModifyTime() {
		return fileModifyTime;
	}
	public void setFileModifyTime(String fileModifyTime) {
		this.fileModifyTime = fileModifyTime;
	}

	/**
	 * Builds a fresh HashMap on every call and stores it in the map field, so the bean no longer
	 * refers to an earlier returned map. Null values are kept as null entries.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("type", getType());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("feeRate", getFeeRate());
		map.put("cap", getCap());
		return map;
	}

}
