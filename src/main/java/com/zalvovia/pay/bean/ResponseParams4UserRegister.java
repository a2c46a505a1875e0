/*
 * Holds a user registration response whose map and name list carry only the inherited seq, funCode
 * and retCode, with sign added in the map. taccountId is reachable only through its accessors.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParams4UserRegister extends BaseResponseParams {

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
	 * Returns a new four-entry map on each call.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();

		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("sign", this.getSign());
		return map;
	}
	
    private String taccountId;

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}
}
