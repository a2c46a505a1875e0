/*
 * Carries a merchant order reply and flattens it into a string map through getMap. The reply
 * extends the order fields inherited from ResponseParams4MerOrder with mobile recharge, customer
 * and card authorization data. paramNames holds 25 keys in fixed order. getMap writes those same
 * 25 plus sign, cityName, type, custName and custNo, for 30 keys in all. payType and the card
 * authorization fields from torderId to referenceNo are kept only through their accessors and
 * appear in neither list.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParamsmerOrderMobileRechargeSucess extends
		ResponseParams4MerOrder {
	private String custNo;// 客户号
	private String cityName;
	private String custName;
	private String type;
	//交易类别:PY001:手机号码转自有账户PY002:手机号码转理财PY003:二维码自有账户
	private String payType;
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	//手机充值
	private String mobileNo;//手机号
	private String prodContent;//充值金额
	private String merName;//运营商名称
	private String rechargeState;//充值状态:02失败;03成功;04审核中
	private String reSucAmt;//充值成功金额
	public String getCustNo() {
		return custNo;
	}
	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getProdContent() {
		return prodContent;
	}
	public void setProdContent(String prodContent) {
		this.prodContent = prodContent;
	}
	public String getMerName() {
		return merName;
	}
	public void setMerName(String merName) {
		this.merName = merName;
	}
	public String getRechargeState() {
		return rechargeState;
	}
	public void setRechargeState(String rechargeState) {
		this.rechargeState = rechargeState;
	}
	public String getReSucAmt() {
		return reSucAmt;
	}
	public void setReSucAmt(String reSucAmt) {
		this.reSucAmt = reSucAmt;
	}

 
	
	//直付通授权接口
	
	private String torderId;// 交易订单号
    private String issuingBank;// 发卡行
    private String transType;// 交易类型
    private String maskedPAN;// 卡号
    private String dateTime;// 交易日期（yyyyMMddHHmmss）
    private String referenceNo;// 交易参考号
    
    public String getTorderId() {
		return torderId;
	}
	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}
	public String getIssuingBank() {
		return issuingBank;
	}
	public void setIssuingBank(String issuingBank) {
		this.issuingBank = issuingBank;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getMaskedPAN() {
		return maskedPAN;
	}
	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getReferenceNo() {
		return referenceNo;
	}
	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}
	/**
	 * Fixed-order list of 25 reply keys. It leaves out sign, cityName, type, custName and custNo,
	 * which getMap still writes.
	 */
	private String[] paramNames = {"seq", "funCode", "retCode", "orderId",
			"userId", "orderState", "operType", "orderTime", "orderStateStr",
			"productName", "productNum","productDesc","orderAmt","payTime",
			"payState", "payStateStr", "operTypeStr", "revokeState",
			"revokeStateStr", "mobileNo", "prodContent", "reSucAmt", "merName",
			"rechargeState", "rechargeStateStr"};

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	private Map<String, String> map;

	/**
	 * Rebuilds the map from scratch on each call and replaces whatever the map field held before.
	 * Every value is read through a getter, so the inherited order fields come from the parent's
	 * state. A getter that returns null stores a null value, which HashMap accepts.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("retCode", getRetCode());
		map.put("orderId", getOrderId());
		map.put("userId", getUserId());

		map.put("orderState", getOrderState());
		// operType is the only value converted with toString. getMap therefore throws
		// NullPointerException when getOperType() returns null, so operType must be set before
		// getMap is called.
		map.put("operType", getOperType().toString());
		map.put("orderTime", getOrderTime());
		map.put("orderStateStr", getOrderStateStr());
		map.put("productName", getProductName());

		map.put("productNum", getProductNum());
		map.put("productDesc", getProductDesc());
		map.put("orderAmt", getOrderAmt());
		map.put("payTime", getPayTime());
		map.put("payState", getPayState());

		map.put("payStateStr", getPayStateStr());
		map.put("operTypeStr", getOperTypeStr());
		map.put("revokeState", getRevokeState());
		map.put("revokeStateStr", getRevokeStateStr());

		map.put("mobileNo", getMobileNo());
		map.put("prodContent", getProdContent());
		map.put("reSucAmt", getReSucAmt());
		map.put("merName", getMerName());
		map.put("rechargeState", getRechargeState());
		map.put("rechargeStateStr", getRechargeStateStr());
		// sign and the four customer keys that follow are written to the map but are not listed in
		// paramNames.
		map.put("sign", getSign());
		map.put("cityName", getCityName());
		map.put("type", getType());
		map.put("custName", getCustName());
		
		map.put("custNo", getCustNo());
		
		return map;
	}
}
