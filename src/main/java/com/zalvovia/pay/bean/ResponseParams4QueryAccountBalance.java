/*
 * Holds a balance query response, with userId and balance on top of the inherited fields, and
 * exposes it both as an ordered name list and as a freshly built map. The map carries the five
 * listed names plus sign, six entries in all.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParams4QueryAccountBalance extends BaseResponseParams {
	private	String	userId;
	private	String	balance;
	
	private	String[] paramNames = {
			"seq"
			,"funCode"
			,"retCode"	
			,"userId"	
			,"balance"	
	};

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
	
	
	public String[] getParamNames() {
		return paramNames;
	}

	
	private Map<String, String> map = null;

	/**
	 * Rebuilt on every call, and any unset field maps to null.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();

		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("userId", this.getUserId());
		map.put("balance", this.getBalance());
		map.put("sign", this.getSign());
		
		return map;
	}

}
