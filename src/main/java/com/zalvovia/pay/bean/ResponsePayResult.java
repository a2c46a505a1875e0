/*
 * Plain holder for a payment result reply on top of the inherited response fields. It holds card
 * transaction details, the electronic signature state and URL, the merchant identity and customer
 * fields. Unlike the map-building replies beside it, it has no key list or getMap, and offers only
 * getters and setters.
 */
package com.zalvovia.pay.bean;

public class ResponsePayResult extends BaseResponseParams {
	private String terSerialNo;//商家终端号
	private String orderAmt;//订单金额，单位：分，不少于1分钱
	private String payState;// 0-未支付; 1-交易等待; 2-已支付; 3-交易失败
	private String torderId;//订单号
	private String signState;//电子签名：0-无需电子签字；1-需要电子签字；2-电子签字成功；3-电子签字失败
	private String signUrl;//签名保存的URL
	private String issuingBank;// 发卡行
	private String transType;// 交易类型
	private String maskedPAN;// 卡号
	private String dateTime;// 交易日期（yyyyMMddHHmmss）
	private String referenceNo;// 交易参考号
	private String merchantNo;// 商户号
	private String merchantName;// 商户名称
	private String taccountId;//商家自我标识
	
 
	
	/**
	 * type, cus_no and cus_name are declared at the bottom of the class. Java lets methods use
	 * fields declared later, so these accessors work where they sit.
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTaccountId() {
		return taccountId;
	}
	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}
	public String getTorderId() {
		return torderId;
	}
	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}
	public String getPayState() {
		return payState;
	}
	/**
	 * Stores the code as given, with no check that it is one of the four states listed on the
	 * field.
	 */
	public void setPayState(String payState) {
		this.payState = payState;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getMerchantNo() {
		return merchantNo;
	}
	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}
	public String getIssuingBank() {
		return issuingBank;
	}
	public void setIssuingBank(String issuingBank) {
		this.issuingBank = issuingBank;
	}
	public String getMaskedPAN() {
		return maskedPAN;
	}
	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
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
	public String getOrderAmt() {
		return orderAmt;
	}
	/**
	 * Kept as a String, so a value such as "0" or "1.5" is stored unchanged despite the one-fen
	 * minimum noted on the field.
	 */
	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}
	public String getTerSerialNo() {
		return terSerialNo;
	}
	public void setTerSerialNo(String terSerialNo) {
		this.terSerialNo = terSerialNo;
	}
	public String getSignState() {
		return signState;
	}
	public void setSignState(String signState) {
		// No check is made against the four signature codes; any string is accepted.
		this.signState = signState;
	}
	public String getSignUrl() {
		return signUrl;
	}
	public void setSignUrl(String signUrl) {
		this.signUrl = signUrl;
	}
	public String getCus_no() {
		return cus_no;
	}
	public void setCus_no(String cus_no) {
		this.cus_no = cus_no;
	}
	public String getCus_name() {
		return cus_name;
	}
	public void setCus_name(String cus_name) {
		this.cus_name = cus_name;
	}
	private String cus_no;//综合缴费:客户号
	private String cus_name;//综合缴费:客户姓名
	private String type;
}
