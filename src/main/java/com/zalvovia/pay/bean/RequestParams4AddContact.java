/*
 * Carries the fields for adding a contact: a name, a mobile number, an email, a free-text other
 * value and the owning userId. getMap writes the six inherited header values plus these five
 * fields into a new HashMap. These are the same eleven keys that paramNames lists.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4AddContact extends BaseRequestParams{
	private String userId;
	private String contactsName;//联系人
	private String contactsMobile;//手机
	private String contactsEmail;//邮箱
	private String other;//其它
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getContactsName() {
		return contactsName;
	}
	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}
	public String getContactsMobile() {
		return contactsMobile;
	}
	public void setContactsMobile(String contactsMobile) {
		this.contactsMobile = contactsMobile;
	}
	public String getContactsEmail() {
		return contactsEmail;
	}
	public void setContactsEmail(String contactsEmail) {
		this.contactsEmail = contactsEmail;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}

	/**
	 * paramNames puts userId last while getMap puts it earlier; the result is a HashMap, so the
	 * put order does not set the key order there.
	 */
	private String[] paramNames={"seq","funCode","IMEI","MAC","IP","mobKey",
			"contactsName","contactsMobile","contactsEmail","other","userId"};



	public String[] getParamNames() {
		return paramNames;
	}

	

	private Map<String,String> map = null;
	
	/**
	 * Each call builds a new map from the current field values and overwrites the map field, and
	 * unset fields become null values.
	 */
	public Map<String,String> getMap(){
		map  = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", getUserId());
		map.put("contactsName", getContactsName());
		map.put("contactsMobile", getContactsMobile());
		map.put("contactsEmail", getContactsEmail());
		map.put("other", getOther());

		
		return map;
	} 
	
}
