/*
 * Wraps a list of commonCardInfoBean entries together with the inherited response fields. getMap
 * builds a key/value view of those inherited fields.
 */
package com.zalvovia.pay.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonCardList extends BaseResponseParams {
    /**
     * Lists three names, but getMap also writes "sign", so the map holds four keys.
     */
    private String[] paramNames = { "seq", "funCode", "retCode" };
    private Map<String, String> map = null;
	private ArrayList<commonCardInfoBean> userCardList;

	public ArrayList<commonCardInfoBean> getUserCardList() {
		return userCardList;
	}

	public void setUserCardList(ArrayList<commonCardInfoBean> userCardList) {
		this.userCardList = userCardList;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public Map<String, String> getMap() {
        // A new HashMap replaces the field on every call. Values come straight from the inherited
        // getters and may be null, and userCardList is never included.
        map = new HashMap<String, String>();
        map.put("seq", getSeq());
        map.put("funCode", getFunCode());
        map.put("retCode", getRetCode());
        map.put("sign", getSign());
        return map;
    }
}
