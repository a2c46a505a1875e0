/*
 * Carries a phone recharge order request: inherited order fields plus mobile number, payment
 * amount, payment info and an SMS flag. getMap copies them into a new map under the thirteen keys
 * listed in paramNames. The constructor presets operType to "0" before any setter runs.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/*
 * 手机充值的类
 */
public class RechargeOrderRequestParams extends BaseOrderRequestParams {

	
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "userId", "orderAmt", "operType",
			"mobileNo", "payAmt", "payInfo", "isSendSms"};
	
	/**
	 * 手机号
	 */
	private String mobileNo;
	
	
	/**
	 * 支付金额
	 */
	private String payAmt;

	/**
	 * 支付信息
	 */
	private String payInfo;
	
	
	/**
	 * 是否发送短信
	 */
	private String isSendSms;
	
	
	/**
	 * mobileNum is a separate field from mobileNo, and only mobileNo goes into getMap, so setting
	 * mobileNum alone leaves the map's mobileNo null.
	 */
	private String mobileNum;
	
	
	private Map<String,String> map=null;





	/**
	 * Because of this, getMap puts "0" for operType unless it is set again afterwards.
	 */
	public RechargeOrderRequestParams(){
		super.setOperType("0");
	}



	
	/**
	 * 是否发送短信
	 * @return
	 */
	public String getIsSendSms() {
		return isSendSms;
	}

	public void setIsSendSms(String isSendSms) {
		this.isSendSms = isSendSms;
	}
	


	
	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}
	

	public String getMobileNo() {
		return mobileNo;
	}


	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}


	public String[] getParamNames() {
		return paramNames;
	}
	

	public String getPayAmt() {
		return payAmt;
	}

	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}


	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public Map<String,String> getMap() {
		
		// Unset fields go in as null values, which HashMap accepts.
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
		map.put("mobileNo", getMobileNo());
		map.put("payAmt", getPayAmt());
		map.put("payInfo", getPayInfo());
		map.put("isSendSms", getIsSendSms());
		return map;
	}	
}
