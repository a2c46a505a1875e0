/*
 * Carries a fixed-line phone recharge order, adding line code, number, ISP type, province and area
 * codes to the inherited order values. paramNames lists fourteen keys, and getMap fills a new
 * HashMap with those same fourteen on every call. It reads each value through its getter, so a
 * field that was never set maps to null.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络电话生成订单的请求参数bean
 */
public class PhoneRechargeOrderRequestParams extends BaseOrderRequestParams {

	private String fixedTelCode;
	private String fixedTelNum;
	private String ispType;
	private String provCode;
	private String areaCode;
	/**
	 * The first nine keys are the shared order fields, in the same order as the other order
	 * request classes; the last five are this class's own fields.
	 */
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
			"mobKey", "userId", "orderAmt", "operType", "fixedTelCode",
			"fixedTelNum", "ispType", "provCode", "areaCode" };
	private Map<String, String> map = null;

	public String getFixedTelCode() {
		return fixedTelCode;
	}

	public void setFixedTelCode(String fixedTelCode) {
		this.fixedTelCode = fixedTelCode;
	}

	public String getFixedTelNum() {
		return fixedTelNum;
	}

	public void setFixedTelNum(String fixedTelNum) {
		this.fixedTelNum = fixedTelNum;
	}

	public String getIspType() {
		return ispType;
	}

	public void setIspType(String ispType) {
		this.ispType = ispType;
	}

	public String getProvCode() {
		return provCode;
	}

	public void setProvCode(String provCode) {
		this.provCode = provCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	/**
	 * Assigns a new map to the field on every call, so the field keeps only the latest one, and
	 * maps returned earlier are left unchanged.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("userId", getUserId());
		map.put("orderAmt", getOrderAmt());
		map.put("operType", getOperType());
		map.put("fixedTelCode", getFixedTelCode());
		map.put("fixedTelNum", getFixedTelNum());
		map.put("ispType", getIspType());
		map.put("provCode", getProvCode());
		map.put("areaCode", getAreaCode());
		return map;
	}

}
