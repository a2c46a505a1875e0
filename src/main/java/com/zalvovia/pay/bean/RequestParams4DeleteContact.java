/*
 * Carries the contact to delete, by contactsId, with the owning userId. getMap writes the six
 * inherited header values and those two fields into a new HashMap, matching the eight keys in
 * paramNames.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除常用联系人参数
 */
public class RequestParams4DeleteContact extends BaseRequestParams{
	private String userId;
	private String contactsId;
	

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getContactsId() {
		return contactsId;
	}
	public void setContactsId(String contactsId) {
		this.contactsId = contactsId;
	}

	private String[] paramNames={"seq","funCode","IMEI","MAC","IP","mobKey",
			"contactsId","userId"};

	public String[] getParamNames() {
		return paramNames;
	}

	private Map<String,String> map = null;
	
	/**
	 * Rebuilt from the current values on each call, replacing the stored map; a missing id is sent
	 * as a null value.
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
		map.put("contactsId", getContactsId());

		
		return map;
	} 	
}
