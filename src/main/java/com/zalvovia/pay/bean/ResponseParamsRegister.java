/*
 * Holds a registration response with a hard_type field beside the inherited fields. getMap and
 * paramNames both carry only seq, funCode and retCode, so hard_type travels only through its
 * accessors.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParamsRegister extends BaseResponseParams {

	private	String[] paramNames = {
			"seq"
			,"funCode"
			,"retCode"	
	};
   private String hard_type;
	
	public String getHard_type() {
		return hard_type;
	}
	public void setHard_type(String hard_type) {
		this.hard_type = hard_type;
	}
	public String[] getParamNames() {
		return paramNames;
	}
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}
	private Map<String, String> map = null;
	/**
	 * Returns a new three-entry map on each call, with keys matching paramNames one to one.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		return map;
	}
}
