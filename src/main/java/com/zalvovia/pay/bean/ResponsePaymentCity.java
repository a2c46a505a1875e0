/*
 * Carries a city list reply as CityListDao entries beside the inherited response fields. The
 * setter keeps the caller's list reference rather than a copy.
 */
package com.zalvovia.pay.bean;

import com.zalvovia.pay.dao.CityListDao;

import java.util.List;

public class ResponsePaymentCity extends BaseResponseParams {
	private List<CityListDao> cityList;

	public List<CityListDao> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityListDao> cityList) {
		this.cityList = cityList;
	}
	
}
