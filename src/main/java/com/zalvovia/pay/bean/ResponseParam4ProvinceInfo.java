/*
 * Holds the reply's province list, each ProvinceInfo a provId with its provName, read through
 * getters only. A list never filled reads as null, and ProvinceInfo is Serializable.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 0518 reply: all provinces.
 */
public class ResponseParam4ProvinceInfo extends BaseResponseParams {

	private List<ProvinceInfo> provList;

	public List<ProvinceInfo> getProvList() {
		return provList;
	}

	public static class ProvinceInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String provId;

		private String provName;

		public String getProvId() {
			return provId;
		}

		public String getProvName() {
			return provName;
		}
	}
}
