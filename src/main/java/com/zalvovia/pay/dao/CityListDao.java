package com.zalvovia.pay.dao;

/**
 * A city of the bill-payment list (4012): its code, its name and the bills it serves, as codes
 * joined by "|" (1 water, 2 electricity).
 */
public class CityListDao {

	private String cityCode;

	private String cityName;

	private String serviceList;

	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getServiceList() {
		return serviceList;
	}
}
