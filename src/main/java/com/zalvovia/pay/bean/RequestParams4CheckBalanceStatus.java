/*
 * Adds the swiped card's reader output to the base request: format id, ksn, encrypted tracks and
 * their three lengths, random number, masked number, expiry, holder name and currency code. It has
 * no account, user, password or raw track fields. Each value has a plain getter and setter with no
 * checks. The signed names and map are the base ones, so none of these fields enter them.
 */
package com.zalvovia.pay.bean;

/**
 * 2001: card type and bank of a swiped card.
 */
public class RequestParams4CheckBalanceStatus extends BaseRequestParams {

	private String formatID;

	private String ksn;

	private String encTracks;

	/**
	 * The lengths are Strings, for example "37", and are not checked against encTracks.
	 */
	private String track1Length;

	private String track2Length;

	private String track3Length;

	private String randomNumber;

	private String maskedPAN;

	private String expiryDate;

	private String cardHolderName;

	/**
	 * Unlike the 2002 and 7001 requests, this class also has a getter for the currency code.
	 */
	private String currencyCode;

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

	public String getRandomNumber() {
		return randomNumber;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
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

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
}
