/*
 * Adds a bank id and a city id, both Strings with plain getters and setters. Neither is part of
 * the signed map.
 */
package com.zalvovia.pay.bean;

/**
 * 0521: branches of a bank in a city.
 */
public class RequestParams4GetBankInfo extends BaseRequestParams {

	private String bankId;

	private String cityId;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
