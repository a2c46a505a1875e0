/*
 * Adds osType, userType and appName to the base request fields for the version check. All three
 * are plain strings set through setters, and only the first two have getters.
 */
package com.zalvovia.pay.bean;

/**
 * 0001: version check.
 */
public class RequestParams4Update extends BaseRequestParams {

	private String osType;

	private String userType;

	private String appName;

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
