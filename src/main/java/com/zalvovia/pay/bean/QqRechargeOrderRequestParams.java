/*
 * Carries a Q-coin recharge order request: the inherited order fields plus qqNo. getMap copies
 * them into a new map under the ten keys that paramNames lists, in the same order.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯Q币钱包类
 * 
 * @ClassName: QqRechargeOrderRequestParams 
 */
public class QqRechargeOrderRequestParams extends BaseOrderRequestParams {
	
	private String qqNo;
	
	
	/**
	 * Any key added here also needs a matching put in getMap, because getMap does not read this
	 * array.
	 */
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "userId", "orderAmt", "operType",
			"qqNo" };
	
	private Map<String,String> map=null;
	
	

	public String getQqNo() {
		return qqNo;
	}

	public void setQqNo(String qqNo) {
		this.qqNo = qqNo;
	}




	public String[] getParamNames() {
		return paramNames;
	}
	
	
	public Map<String,String> getMap() {
		
		map = new HashMap<String,String> ();
		
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", getUserId());
		map.put("orderAmt", getOrderAmt());
		map.put("operType", getOperType());
		map.put("qqNo", getQqNo());
		return map;
	}

}
