/*
 * Holds taccountId and torderId on top of the inherited request fields. Both carry @SerializedName
 * with their own names, so Gson writes them under those keys. It builds no map.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

public class RequestParams4M_POSDetail extends BaseRequestParams{
	
	@SerializedName("taccountId")
	private String taccountId;
	
	@SerializedName("torderId")
	private String torderId;

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	public String getTorderId() {
		return torderId;
	}

	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}
	
}
