/*
 * Adds only a province id, a String stored as given and not part of the signed map.
 */
package com.zalvovia.pay.bean;

/**
 * 0519: cities of a province.
 */
public class RequestParams4GetCitysInfo extends BaseRequestParams {

	private String provId;

	public String getProvId() {
		return provId;
	}

	public void setProvId(String provId) {
		this.provId = provId;
	}
}
