/*
 * Payment response bean holding the transaction time, reference number, amount, order id, merchant
 * name and number, terminal serial number, issuing bank, maskedPAN, transaction type, field55 and
 * a signature file name. Each field has a Gson SerializedName equal to its own name, so the JSON
 * keys stay fixed even if a field is renamed. The class has no getMap or paramNames and does no
 * parsing; every value stays the string Gson read.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 支付接口返回参数实体类
 */
public class ResponseParams4CustomerPay extends BaseResponseParams {

	@SerializedName("dateTime")
	private String dateTime;
	@SerializedName("referenceNo")
	private String referenceNo;
	/**
	 * orderAmt is text, so its unit and format come from the sender.
	 */
	@SerializedName("orderAmt")
	private String orderAmt;
	@SerializedName("torderId")
	private String torderId;
	@SerializedName("merchantName")
	private String merchantName;
	@SerializedName("merchantNo")
	private String merchantNo;
	@SerializedName("terSerialNo")
	private String terSerialNo;
	@SerializedName("issuingBank")
	private String issuingBank;
	@SerializedName("maskedPAN")
	private String maskedPAN;
	@SerializedName("transType")
	private String transType;
	/**
	 * field55 is held as one opaque string; nothing here splits or decodes it.
	 */
	@SerializedName("field55")
	private String field55;
	/**
	 * signFileName is only a name; the class does not open or check any file.
	 */
	@SerializedName("signFileName")
	private String signFileName;

	public String getSignFileName() {
		return signFileName;
	}

	public void setSignFileName(String signFileName) {
		this.signFileName = signFileName;
	}

	public String getField55() {
		return field55;
	}

	public void setField55(String field55) {
		this.field55 = field55;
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

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	public String getTerSerialNo() {
		return terSerialNo;
	}

	public void setTerSerialNo(String terSerialNo) {
		this.terSerialNo = terSerialNo;
	}

	public String getTorderId() {
		return torderId;
	}

	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}

}
