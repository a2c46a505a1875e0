/*
 * Response bean for binding a device that holds hard_type, ksn, userId, taccountId and bindState
 * as strings. Unlike most response beans in this package, it declares no getMap or paramNames of
 * its own.
 */
package com.zalvovia.pay.bean;

public class ResponseParams4BindBox extends BaseResponseParams {
	
	
	private String hard_type;
	private String ksn;
	private String userId;
	private String taccountId;
	private String bindState;
	
	
 
	public String getHard_type() {
		return hard_type;
	}

	public void setHard_type(String hard_type) {
		this.hard_type = hard_type;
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

}
