/*
 * Carries the inputs of a card payment request as plain strings and ints: the amount, the card
 * expiry and sequence number, track data with separate lengths, merchant and terminal ids, pinData
 * and icData. It also carries bill-payment fields such as query number, type and city code. It
 * performs no checks or conversions. Unlike the beans in this package that build a key map, it
 * declares no getMap or params array, so callers read each getter themselves.
 */
package com.zalvovia.pay.bean;

public class RequestPaymentParams extends BaseRequestParams{
	/**
	 * The amount is kept as text, so its format and unit are whatever the caller puts in; nothing
	 * here parses it.
	 */
	private String amountOfTransaction;
	private String dateOfExpire;
	private String cardSeqNum;
	/**
	 * The length of track2 is held apart from the string itself. Nothing in the class keeps the
	 * two consistent, and an unset length stays 0.
	 */
	private int track2Len;
	private String track2;
	/**
	 * Like track2Len, this is a separate int that stays 0 until set and is never checked against
	 * track3.
	 */
	private int track3Len;
	private String track3;
	private String merId;
	private String posId;
	private String phoneNum;
	private String pinData;
	private String icData;
	private String randomNumber;
	private String distinguish;
	private String query_no;
	private String type;
	private String chkmac;
	private String currencyCodeOfTransaction;//缴费接口
	private String city_code;//缴费接口
	/**
	 * maskedPAN is carried alongside the track data; the class never derives one from the other.
	 */
	private String maskedPAN ;//卡号
	/**
	 * isSendSms is a string flag rather than a boolean, so its accepted values rest with the
	 * caller. notifyMobileNo is stored separately and is not checked against phoneNum.
	 */
	private String isSendSms;
	private String notifyMobileNo;
	public String getIsSendSms() {
		return isSendSms;
	}
	public void setIsSendSms(String isSendSms) {
		this.isSendSms = isSendSms;
	}
	public String getNotifyMobileNo() {
		return notifyMobileNo;
	}
	public void setNotifyMobileNo(String notifyMobileNo) {
		this.notifyMobileNo = notifyMobileNo;
	}
	public String getCity_code() {
		return city_code;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getCurrencyCodeOfTransaction() {
		return currencyCodeOfTransaction;
	}
	public void setCurrencyCodeOfTransaction(String currencyCodeOfTransaction) {
		this.currencyCodeOfTransaction = currencyCodeOfTransaction;
	}
	public String getAmountOfTransaction() {	
		return amountOfTransaction;
	}
	public void setAmountOfTransaction(String amountOfTransaction) {	
		this.amountOfTransaction = amountOfTransaction;
	}
	public String getDateOfExpire() {	
		return dateOfExpire;
	}
	public void setDateOfExpire(String dateOfExpire) {	
		this.dateOfExpire = dateOfExpire;
	}
	public String getCardSeqNum() {	
		return cardSeqNum;
	}
	public void setCardSeqNum(String cardSeqNum) {	
		this.cardSeqNum = cardSeqNum;
	}
	/**
	 * Returns the stored int, not track2.length(); callers that need the real length must compute
	 * it.
	 */
	public int getTrack2Len() {	
		return track2Len;
	}
	public void setTrack2Len(int track2Len) {	
		this.track2Len = track2Len;
	}
	public String getTrack2() {	
		return track2;
	}
	public void setTrack2(String track2) {	
		this.track2 = track2;
	}
	public int getTrack3Len() {	
		return track3Len;
	}
	public void setTrack3Len(int track3Len) {	
		this.track3Len = track3Len;
	}
	public String getTrack3() {	
		return track3;
	}
	public void setTrack3(String track3) {	
		this.track3 = track3;
	}
	public String getMerId() {	
		return merId;
	}
	public void setMerId(String merId) {	
		this.merId = merId;
	}
	public String getPosId() {	
		return posId;
	}
	public void setPosId(String posId) {	
		this.posId = posId;
	}
	public String getPinData() {	
		return pinData;
	}
	public void setPinData(String pinData) {	
		this.pinData = pinData;
	}
	public String getIcData() {	
		return icData;
	}
	public void setIcData(String icData) {	
		this.icData = icData;
	}
	public String getRandomNumber() {
		return randomNumber;
	}
	public void setRandomNumber(String randomNumber) {	
		this.randomNumber = randomNumber;
	}
	public String getDistinguish() {	
		return distinguish;
	}
	public void setDistinguish(String distinguish) {	
		this.distinguish = distinguish;
	}
	public String getQuery_no() {	
		return query_no;
	}
	public void setQuery_no(String query_no) {	
		this.query_no = query_no;
	}
	public String getType() {	
		return type;
	}
	public void setType(String type) {	
		this.type = type;
	}
	public String getChkmac() {	
		return chkmac;
	}
	public void setChkmac(String chkmac) {	
		this.chkmac = chkmac;
	}
	public String getMaskedPAN() {
		return maskedPAN;
	}
	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}
}
