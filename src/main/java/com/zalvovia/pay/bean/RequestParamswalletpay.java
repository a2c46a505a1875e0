/*
 * Gathers the fields of a wallet top-up paid by card: order and account ids, card data such as
 * ksn, encTracks, the track lengths, maskedPAN, expiryDate and field55, and the chkmac value.
 * Callers fill it through setters, then read getParams for the order of the names and getMap for
 * the values under those names. The two methods must list the same names.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 0304: wallet top-up paid by a swiped card. getParams lists the signed names in order (those of
 * the card payment 0301 plus taccountId).
 */
public class RequestParamswalletpay extends BaseRequestParams {

	private String userId;

	/**
	 * taccountId is the one name this request adds to the card payment's names. It sits ninth in
	 * getParams, right after torderId and userId.
	 */
	private String taccountId;

	private String feeAmt;

	private String torderId;

	private String payType;

	private String randomNumber;

	private String currencyCode;

	private String formatID;

	private String ksn;

	private String encTracks;

	/**
	 * track1Length, track2Length and track3Length are strings, like every field here, and go into
	 * the map exactly as set. Nothing in this class derives them from encTracks.
	 */
	private String track1Length;

	private String track2Length;

	private String track3Length;

	private String maskedPAN;

	private String expiryDate;

	private String cardHolderName;

	private String cardPwd;

	private String track2;

	private String track3;

	private String field55;

	private String cardSeqNum;

	private String distinguish;

	private String chkmac;

	private String orderAmt;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	public void setFeeAmt(String feeAmt) {
		this.feeAmt = feeAmt;
	}

	public String getTorderId() {
		return torderId;
	}

	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getFormatID() {
		return formatID;
	}

	public void setFormatID(String formatID) {
		this.formatID = formatID;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public String getEncTracks() {
		return encTracks;
	}

	public void setEncTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	public String getTrack1Length() {
		return track1Length;
	}

	public void setTrack1Length(String track1Length) {
		this.track1Length = track1Length;
	}

	public String getTrack2Length() {
		return track2Length;
	}

	public void setTrack2Length(String track2Length) {
		this.track2Length = track2Length;
	}

	public String getTrack3Length() {
		return track3Length;
	}

	public void setTrack3Length(String track3Length) {
		this.track3Length = track3Length;
	}

	public String getMaskedPAN() {
		return maskedPAN;
	}

	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public String getField55() {
		return field55;
	}

	public void setField55(String field55) {
		this.field55 = field55;
	}

	public void setCardSeqNum(String cardSeqNum) {
		this.cardSeqNum = cardSeqNum;
	}

	public void setDistinguish(String distinguish) {
		this.distinguish = distinguish;
	}

	public String getChkmac() {
		return chkmac;
	}

	public void setChkmac(String chkmac) {
		this.chkmac = chkmac;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	/**
	 * Returns a new array of twenty-five names on each call: the six base names first, then
	 * torderId, userId and taccountId, then the card fields ending with track2, track3 and
	 * field55. A HashMap keeps no order, so only this array carries the sequence of the names.
	 */
	public String[] getParams() {
		return new String[] { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "torderId", "userId", "taccountId", "formatID", "ksn", "encTracks", "track1Length", "track2Length", "track3Length", "randomNumber", "maskedPAN", "expiryDate", "cardHolderName", "currencyCode", "cardPwd", "chkmac", "track2", "track3", "field55" };
	}

	/**
	 * Puts the same twenty-five names that getParams lists, each taken from its own getter; a
	 * field left unset goes in as null. A new field must be added both here and in getParams, or
	 * the two lists stop matching.
	 */
	public Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("torderId", getTorderId());
		map.put("userId", getUserId());
		map.put("taccountId", getTaccountId());
		map.put("formatID", getFormatID());
		map.put("ksn", getKsn());
		map.put("encTracks", getEncTracks());
		map.put("track1Length", getTrack1Length());
		map.put("track2Length", getTrack2Length());
		map.put("track3Length", getTrack3Length());
		map.put("randomNumber", getRandomNumber());
		map.put("maskedPAN", getMaskedPAN());
		map.put("expiryDate", getExpiryDate());
		map.put("cardHolderName", getCardHolderName());
		map.put("currencyCode", getCurrencyCode());
		map.put("cardPwd", getCardPwd());
		map.put("chkmac", getChkmac());
		map.put("track2", getTrack2());
		map.put("track3", getTrack3());
		map.put("field55", getField55());
		return map;
	}
}
