/*
 * Holds one contact's id, name, mobile number, email and other field. It has getters but no
 * setters, so nothing in this class changes them.
 */
package com.zalvovia.pay.bean;

/**
 * A flight contact (5006).
 */
public class ContactItem {

	private String contactsId;

	private String contactsName;

	private String contactsMobile;

	private String contactsEmail;

	private String other;

	public String getContactsId() {
		return contactsId;
	}

	public String getContactsName() {
		return contactsName;
	}

	public String getContactsMobile() {
		return contactsMobile;
	}

	public String getContactsEmail() {
		return contactsEmail;
	}

	public String getOther() {
		return other;
	}
}
