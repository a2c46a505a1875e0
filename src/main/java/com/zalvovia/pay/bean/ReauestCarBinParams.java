/*
 * Carries a bank-card lookup request: the six shared request keys plus bankCardNO. getMap copies
 * them into a fresh map whose keys match paramNames.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ReauestCarBinParams extends BaseRequestParams {
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
	"mobKey", "bankCardNO" };
	/**
	 * operType has a getter and a setter, but getMap leaves it out, so a value set here does not
	 * appear in the map.
	 */
	private String operType;
	private String bankCardNO;

	private Map<String,String> map=null;
	
	public String getBankCardNO() {
		return bankCardNO;
	}

	public void setBankCardNO(String bankCardNO) {
		this.bankCardNO = bankCardNO;
	}


	public String[] getParamNames() {
		return paramNames;
	}

	public String getOperType() {
		return operType;
	}


	public void setOperType(String operType) {
		this.operType = operType;
	}

	/**
	 * Replacing the array does not change which keys getMap puts, because that list is fixed
	 * inside getMap.
	 */
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}


	public Map<String,String> getMap() {
		
		map = new HashMap<String,String> ();
		
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("bankCardNO", getBankCardNO());
		return map;
	}
	
}
