/*
 * Holds one referred user's phone number, registration time and name. It has getters but no
 * setters.
 */
package com.zalvovia.pay.bean;

/**
 * A user this user referred (0016).
 */
public class MytroBean {

	private String phoneNo;

	private String regTime;

	private String userName;

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getRegTime() {
		return regTime;
	}

	public String getUserName() {
		return userName;
	}
}
