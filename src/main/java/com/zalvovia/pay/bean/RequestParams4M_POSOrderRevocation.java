/*
 * Adds to the base request what revoking a card transaction sends. That is the account and user
 * ids, the psam values, a random number, torderId, serial number, the encrypted tracks with their
 * three lengths, masked number, expiry, holder name, card password, distinguish, field55, raw
 * tracks 2 and 3, card sequence number, chkmac and pinLen. Each value is a String stored as given,
 * with no checks. getResParamNames and getResMap are not overridden, so none of these fields,
 * torderId included, go into the signed map.
 */
package com.zalvovia.pay.bean;

/**
 * 7002: revocation of an M-POS transaction, with the card swiped again.
 */
public class RequestParams4M_POSOrderRevocation extends BaseRequestParams {

	private String taccountId;

	private String userId;

	private String psamNo;

	private String psamPin;

	private String psamTrack;

	private String randomNumber;

	/**
	 * Unlike the 7001 request, this class has torderId and no orderAmt, currencyCode,
	 * notifyMobile, latitude or longitude. Code that fills both classes must treat these fields
	 * separately.
	 */
	private String torderId;

	private String terSerialNo;

	private String formatID;

	private String ksn;

	private String encTracks;

	/**
	 * The three lengths are Strings, for example "37", and nothing here ties them to encTracks.
	 * Set all four together.
	 */
	private String track1Length;

	private String track2Length;

	private String track3Length;

	private String maskedPAN;

	private String expiryDate;

	private String cardHolderName;

	/**
	 * The password is stored exactly as given. This class neither masks nor clears it.
	 */
	private String cardPwd;

	private String distinguish;

	private String field55;

	/**
	 * track2 and track3 are held beside encTracks, and nothing here keeps the raw and encrypted
	 * forms in step.
	 */
	private String track2;

	private String track3;

	/**
	 * cardSeqNum and pinLen have setters but no getters, so nothing here reads them back.
	 */
	private String cardSeqNum;

	/**
	 * chkmac is not derived here from the other fields. If it depends on them, set it after they
	 * are filled.
	 */
	private String chkmac;

	private String pinLen;

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPsamNo() {
		return psamNo;
	}

	public void setPsamNo(String psamNo) {
		this.psamNo = psamNo;
	}

	public String getPsamPin() {
		return psamPin;
	}

	public void setPsamPin(String psamPin) {
		this.psamPin = psamPin;
	}

	public String getPsamTrack() {
		return psamTrack;
	}

	public void setPsamTrack(String psamTrack) {
		this.psamTrack = psamTrack;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	public String getTorderId() {
		return torderId;
	}

	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}

	public String getTerSerialNo() {
		return terSerialNo;
	}

	public void setTerSerialNo(String terSerialNo) {
		this.terSerialNo = terSerialNo;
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

	public String getDistinguish() {
		return distinguish;
	}

	public void setDistinguish(String distinguish) {
		this.distinguish = distinguish;
	}

	public String getField55() {
		return field55;
	}

	public void setField55(String field55) {
		this.field55 = field55;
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

	public void setCardSeqNum(String cardSeqNum) {
		this.cardSeqNum = cardSeqNum;
	}

	public String getChkmac() {
		return chkmac;
	}

	public void setChkmac(String chkmac) {
		this.chkmac = chkmac;
	}

	public void setPinLen(String pinLen) {
		this.pinLen = pinLen;
	}
}
