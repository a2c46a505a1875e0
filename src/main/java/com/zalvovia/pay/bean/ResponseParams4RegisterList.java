/*
 * Holds a register list response: a list of Register entries plus the inherited seq, funCode and
 * retCode. Those three, with sign, are the only values put in the map, and the list itself never
 * enters it.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseParams4RegisterList extends BaseResponseParams {

	private List<Register> registerList;

	public List<Register> getRegisterList() {
		return registerList;
	}

	public void setRegisterList(List<Register> registerList) {
		this.registerList = registerList;
	}
	
	private	String[] paramNames = {
			"seq"
			,"funCode"
			,"retCode"	
	};
	
	public String[] getParamNames() {
		return paramNames;
	}
	
	private Map<String, String> map = null;

	/**
	 * Returns a fresh four-entry map on every call.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();

		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("sign", this.getSign());
		
		return map;
	}

}
