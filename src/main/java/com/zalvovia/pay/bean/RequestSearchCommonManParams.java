/*
 * Request bean for a lookup by taccountId and productId. getMap lays out six inherited values plus
 * these two under keys that match the params array.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestSearchCommonManParams extends BaseRequestParams {
	
	private String taccountId;//商户前台账号id
	
	private String productId;
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	/**
	 * 参与签名参数
	 */
	private String[] params = new String[] { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey","taccountId","productId" };


	/**
	 * Returns the live array, so a caller that changes an element also changes which names the
	 * bean reports.
	 */
	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}
	
	private Map<String, String> map=null;

	@Override
	public Map<String, String> getMap() {
		// A new map replaces the field on every call. A null productId or taccountId still becomes
		// a key with a null value.
		map = new HashMap<String,String >();
		map.put("seq",getSeq());
		map.put("funCode",getFunCode());
		map.put("IMEI",getIMEI());
		map.put("MAC",getMAC());
		map.put("IP",getIP());
		map.put("mobKey",getMobKey());
		map.put("taccountId",getTaccountId());
		map.put("productId",getProductId());
		return map;
	}

}
