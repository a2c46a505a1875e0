/*
 * Holds one order identifier, tOrderid, on top of the inherited request fields, and builds no map.
 */
package com.zalvovia.pay.bean;

public class RequestParams4CheckOrder  extends BaseRequestParams{
	private String tOrderid;

	public String gettOrderid() {
		return tOrderid;
	}

	public void settOrderid(String tOrderid) {
		this.tOrderid = tOrderid;
	}

	
}
