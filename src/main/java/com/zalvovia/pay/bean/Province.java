package com.zalvovia.pay.bean;

import java.util.List;

/**
 * A province of the landline picker, with its cities.
 */
public class Province {

	private String provId;

	private String provName;

	private List<City> cityList;

	public String getProvId() {
		return provId;
	}

	public String getProvName() {
		return provName;
	}

	public List<City> getCityList() {
		return cityList;
	}
}
