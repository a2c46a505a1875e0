/*
 * Holds a response whose map and name list carry taccountId beside the inherited seq, funCode and
 * retCode. userName is stored but reaches only its accessors.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 只含用户名信息应答报文域
 */
public class ResponseParamsGetRealName extends BaseResponseParams {
    private String taccountId;
    private String userName;
    
    private	String[] paramNames = {
			"seq"
			,"funCode"
			,"retCode"	
			,"taccountId"	
	};
	/**
	 * Returns the live array, so edits made through it alter this instance.
	 */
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
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	private Map<String, String> map = null;
	/**
	 * Builds a new five-entry map on each call: the four names in paramNames plus sign.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("taccountId", this.getTaccountId());
		map.put("sign", this.getSign());
		return map;
	}
}
