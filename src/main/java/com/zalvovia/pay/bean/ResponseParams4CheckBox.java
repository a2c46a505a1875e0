/*
 * Response bean for checking a device that carries ksn, userId, taccountId, bindState and
 * loginState. getMap returns seq, funCode, retCode, the first four of those fields, and sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParams4CheckBox extends BaseResponseParams {

	private String ksn;
	private String userId;
	private String taccountId;
	private String bindState;
	/**
	 * loginState can be read but is not placed in getMap, and the class declares no paramNames
	 * list.
	 */
	private String loginState;
	
	public String getLoginState() {
		return loginState;
	}

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	public String getBindState() {
		return bindState;
	}

	public void setBindState(String bindState) {
		this.bindState = bindState;
	}

	private Map<String, String> map=null;

	@Override
	public Map<String, String> getMap() {
		// Each call creates a new map that replaces the field, and unset values become null
		// entries.
		map = new HashMap<String,String >();
		map.put("seq",getSeq());
		map.put("funCode",getFunCode());
		map.put("retCode",getRetCode());
		map.put("ksn",getKsn());
		map.put("userId",getUserId());
		map.put("taccountId",getTaccountId());
		map.put("bindState",getBindState());
		map.put("sign",getSign());
		return map;
	}
}
