/*
 * Response bean for a fee calculation that carries the order, recharge and fee amounts as strings.
 * getMap exposes the names listed in paramNames plus the received sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponsCounterFeeParams extends BaseResponseParams {
	private String orderAmt;
	/**
	 * rechargeAmt can be read and written but is left out of both paramNames and getMap.
	 */
	private String rechargeAmt;
	public String getRechargeAmt() {
		return rechargeAmt;
	}

	public void setRechargeAmt(String rechargeAmt) {
		this.rechargeAmt = rechargeAmt;
	}
	
	private String feeAmt;
	/**
	 * 参与签名参数
	 */
	private String paramNames[] = new String[] { "seq", "funCode", "retCode", "orderAmt", "feeAmt" };

	
	private Map<String, String> map=null;

	@Override
	public Map<String, String> getMap() {
		// The map holds exactly the five paramNames keys plus sign, and it is rebuilt fresh on
		// each call.
		map = new HashMap<String,String >();
		map.put("seq",getSeq());
		map.put("funCode",getFunCode());
		map.put("retCode",getRetCode());
		map.put("orderAmt",getOrderAmt());
		map.put("feeAmt",getFeeAmt());
		map.put("sign",getSign());
		return map;
	}

	public String getOrderAmt() {
		return orderAmt;
	}


	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}


	public String getFeeAmt() {
		return feeAmt;
	}


	public void setFeeAmt(String feeAmt) {
		this.feeAmt = feeAmt;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}
	
}
