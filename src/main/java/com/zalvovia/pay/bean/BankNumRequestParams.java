/*
 * Carries one card read for the 2003 request: the inherited header fields plus eighteen card and
 * reader fields, all plain strings. getParams gives the names to sign, in order, and getMap gives
 * their values under the same keys, so the two are used as a pair, the same shape CommonManList
 * passes to getMobResSign for its own requests. Nothing here validates or transforms a value; what
 * a setter stores is exactly what gets signed.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 2003: the swiped card's data, sent to learn its number. getParams lists the signed names in order.
 */
public class BankNumRequestParams extends BaseRequestParams {

	private String psamNo;

	private String psamPin;

	private String psamTrack;

	private String terSerialNo;

	private String randomNumber;

	private String formatID;

	private String ksn;

	private String encTracks;

	/**
	 * Track lengths are kept as strings like every other field, so the signed text is exactly what
	 * the caller set.
	 */
	private String track1Length;

	private String track2Length;

	private String track3Length;

	private String maskedPAN;

	private String expiryDate;

	private String cardHolderName;

	private String cardPwd;

	private String distinguish;

	private String track2;

	private String track3;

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

	public String getTerSerialNo() {
		return terSerialNo;
	}

	public void setTerSerialNo(String terSerialNo) {
		this.terSerialNo = terSerialNo;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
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

	/**
	 * Twenty-four names: the six header fields from the base class first, then the card fields in
	 * declaration order. The array fixes the order in which names are handed to the signer, so a
	 * new field needs its name here and a matching put in getMap.
	 */
	public String[] getParams() {
		return new String[] { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "psamNo", "psamPin", "psamTrack", "terSerialNo", "randomNumber", "formatID", "ksn", "encTracks", "track1Length", "track2Length", "track3Length", "maskedPAN", "expiryDate", "cardHolderName", "cardPwd", "distinguish", "track2", "track3" };
	}

	public Map<String, String> getMap() {
		// Every name from getParams has exactly one key here; a field that was never set is stored
		// as a null value rather than left out, since HashMap accepts nulls.
		Map<String, String> map = new HashMap<String, String>();
		// The first six values come through inherited getters, so they must be set on the base
		// part of the request before signing.
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("psamNo", getPsamNo());
		map.put("psamPin", getPsamPin());
		map.put("psamTrack", getPsamTrack());
		map.put("terSerialNo", getTerSerialNo());
		map.put("randomNumber", getRandomNumber());
		map.put("formatID", getFormatID());
		map.put("ksn", getKsn());
		map.put("encTracks", getEncTracks());
		map.put("track1Length", getTrack1Length());
		map.put("track2Length", getTrack2Length());
		map.put("track3Length", getTrack3Length());
		map.put("maskedPAN", getMaskedPAN());
		map.put("expiryDate", getExpiryDate());
		map.put("cardHolderName", getCardHolderName());
		map.put("cardPwd", getCardPwd());
		map.put("distinguish", getDistinguish());
		map.put("track2", getTrack2());
		map.put("track3", getTrack3());
		return map;
	}
}
