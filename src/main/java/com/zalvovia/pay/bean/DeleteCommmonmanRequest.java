/*
 * A request bean that extends BaseRequestParams with an account id and a contact id. getMap
 * combines them with the inherited device fields into a fresh map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description: 删除常用联系人请求实体
 */
public class DeleteCommmonmanRequest extends BaseRequestParams {
	private String taccountId;//	账户ID
	private String id;//					常用联系人ID
	/**
	 * productId has accessors only; it is in neither params nor the map.
	 */
	private String productId;
	/**
	 * The eight names here are exactly the keys getMap writes, in the same order.
	 */
	private String[] params = { "seq", "funCode","IMEI","MAC","IP","mobKey", "taccountId", "id" };
	private  Map<String,String> map;												  
	
	public String getTaccountId() {
		return taccountId;
	}
	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String[] getParams() {
		return params;
	}
	public void setParams(String[] params) {
		this.params = params;
	}
	
	public Map<String, String> getMap() {
		// Creates a new map on every call. Unset fields give null values, so a request with only
		// id set still yields eight keys, seven of them null.
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("taccountId", getTaccountId());
		map.put("id", getId());
		return map;
	}
}
