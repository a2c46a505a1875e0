package com.zalvovia.pay.bean;

/**
 * A city of the flight or landline pickers.
 */
public class City {

	private String cityId;

	private String cityName;

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}
}
