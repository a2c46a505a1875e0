/*
 * Holds the reply's city list, each CityInfo a cityId with its cityName, read through getters
 * only. CityInfo is Serializable, so a picked city can be passed on alone.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 0519 reply: the cities of a province.
 */
public class ResponseParam4CityInfo extends BaseResponseParams {

	private List<CityInfo> cityList;

	public List<CityInfo> getCityList() {
		return cityList;
	}

	public static class CityInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String cityId;

		private String cityName;

		public String getCityId() {
			return cityId;
		}

		public String getCityName() {
			return cityName;
		}
	}
}
