/*
 * Carries the confirmation step of bank authentication: an order serial and a verification amount.
 * getMap writes the six inherited header values plus tmerDrawId and verufyAmt into a new HashMap.
 * paramNames lists the same eight keys.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4AuthBankConfirm extends BaseRequestParams{
	
	

	private String tmerDrawId;//订单流水
	private String verufyAmt;//验证金额
	
	public String getTmerDrawId() {
		return tmerDrawId;
	}
	public void setTmerDrawId(String tmerDrawId) {
		this.tmerDrawId = tmerDrawId;
	}
	public String getVerufyAmt() {
		return verufyAmt;
	}
	public void setVerufyAmt(String verufyAmt) {
		this.verufyAmt = verufyAmt;
	}
	/**
	 * verufyAmt is the literal key string both here and in getMap, so renaming the field does not
	 * change the key that the map uses.
	 */
	private String[] paramNames={"seq","funCode","IMEI","MAC","IP","mobKey",
			"tmerDrawId","verufyAmt"};
	
	public String[] getParamNames() {
		return paramNames;
	}

	private Map<String,String> map = null;
	
	public Map<String,String> getMap(){
		map  = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("tmerDrawId", getTmerDrawId());
		map.put("verufyAmt", getVerufyAmt());

		
		
		return map;
	} 
		
}
