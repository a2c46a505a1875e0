/*
 * Carries an application for bank-account authentication: the user key, the bank account, the bank
 * type and name, the withdrawer's name, and an identity document type and number. Setters fill the
 * seven fields. getMap then copies the six inherited header values and all seven fields into a new
 * HashMap. These are the same thirteen keys that paramNames lists.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4Authentifizierung extends BaseRequestParams{
	/**
	 * 提交申请认证参数
	 */
	private String taccountId;//用户标识
	private String bankAccount;//银行账号
	private String bankId;//银行类型
	private String bankName;//银行名称
	private String drawName;//提现人姓名
	/**
	 * Nothing here checks that certCode fits certType; both are sent as given.
	 */
	private String certType;//证件类型
	private String certCode;//证件类型对应的证件编号
	
	
	public String getTaccountId() {
		return taccountId;
	}
	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}
	public String getBankAccount() {
		return bankAccount;
	}
	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getDrawName() {
		return drawName;
	}
	public void setDrawName(String drawName) {
		this.drawName = drawName;
	}
	public String getCertType() {
		return certType;
	}
	public void setCertType(String certType) {
		this.certType = certType;
	}
	public String getCertCode() {
		return certCode;
	}
	public void setCertCode(String certCode) {
		this.certCode = certCode;
	}
	
	private String[] paramNames={"seq","funCode","IMEI","MAC","IP","mobKey",
			"taccountId","bankAccount","bankId","bankName","drawName","certType","certCode"}; 
	
	
 
	public String[] getParamNames() {
		return paramNames;
	}


	private Map<String,String> map = null;
	
	/**
	 * Builds a fresh map on every call and stores it in the map field, so it reflects only setters
	 * called before the call. Unset fields appear with null values.
	 */
	public Map<String,String> getMap(){
		map  = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("taccountId", getTaccountId());
		map.put("bankAccount", getBankAccount());
		map.put("bankId", getBankId());
		map.put("bankName", getBankName());
		map.put("drawName", getDrawName());
		map.put("certType", getCertType());
		map.put("certCode", getCertCode());
		
		return map;
	} 
	
}
