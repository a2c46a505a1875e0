/*
 * Response bean holding a list of ContactItem. getMap returns only seq, funCode, retCode and sign,
 * so the list itself falls outside the three paramNames keys.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用联系人相关参数.
 */
public class ResponseParams4ContactsList extends BaseResponseParams {


	/**
	 * 参与签名参数
	 */
	private String paramNames[] = new String[] { "seq", "funCode", "retCode"};
    
	public String[] getParamNames() {
		return paramNames;
	}

	
	private List<ContactItem> contactsList;
	
	private Map<String, String> map=null;

	@Override
	public Map<String, String> getMap() {
		// The map is rebuilt on each call and replaces the map field; contactsList never enters
		// it.
		map = new HashMap<String,String >();
		map.put("seq",getSeq());
		map.put("funCode",getFunCode());
		map.put("retCode",getRetCode());
		map.put("sign",getSign());
		return map;
	}

	public List<ContactItem> getContactsList() {
		return contactsList;
	}

	public void setContactsList(List<ContactItem> contactsList) {
		this.contactsList = contactsList;
	}

}
