/*
 * Builds an account-paid order request on top of RequestParams4PayOrderBase: the constructor sets
 * payType to "0", callers add payPwd and the inherited ids, and getMap lays all ten values out
 * under the paramNames keys.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4PayOrderAccount extends RequestParams4PayOrderBase
{
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "torderId", "payType", "userId", "payPwd" };

	public String getPayPwd()
	{
		return payPwd;
	}

	public void setPayPwd(String payPwd)
	{
		this.payPwd = payPwd;
	}

	private String payPwd;

	private Map<String, String> map = null;

	/**
	 * 账户余额，付款类型set为“0”
	 */
	public RequestParams4PayOrderAccount()
	{
		super.setPayType("0");
	}

	public String[] getParamNames()
	{
		return paramNames;
	}

	/**
	 * Index i in paramNames must match the getter put at step i; torderId, payType and userId come
	 * from inherited getters, and the new map also replaces the map field until the next call.
	 */
	public Map<String, String> getMap()
	{
		map = new HashMap<String, String>();
		map.put(paramNames[0], this.getSeq());
		map.put(paramNames[1], this.getFunCode());
		map.put(paramNames[2], this.getIMEI());
		map.put(paramNames[3], this.getMAC());
		map.put(paramNames[4], this.getIP());
		map.put(paramNames[5], this.getMobKey());
		map.put(paramNames[6], this.getTorderId());
		map.put(paramNames[7], this.getPayType());
		map.put(paramNames[8], this.getUserId());
		map.put(paramNames[9], this.getPayPwd());
		return map;
	}

}
