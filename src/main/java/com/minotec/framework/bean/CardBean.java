/*
 * Carries one card's read results as plain properties: track data and lengths, masked PAN, expiry,
 * holder name, sequence number, IC data, PIN and PSAM values, and reader and command fields. It
 * does no checks or conversions, so each field holds exactly what its setter was given. Being
 * Serializable it can travel in an Intent.
 */
package com.minotec.framework.bean;

import java.io.Serializable;

/**
 * One card read by a reader (magnetic swipe or IC card), passed from the reader managers to the
 * screens (as a Serializable extra "cardBean") and on into the payment requests.
 */
public class CardBean implements Serializable {

	/**
	 * While this stays 1, adding or removing fields keeps older serialized forms readable; fields
	 * a stream lacks come back as null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String formatID; // card data format; later reused for the MAC
	private String ksn; // reader serial / key serial number
	private String encTracks; // encrypted tracks
	/**
	 * The three lengths are ints and read 0 when never set, which cannot be told apart from an
	 * empty track.
	 */
	private int track1Length;
	private int track2Length;
	private int track3Length;
	/**
	 * There is no track1 field; only its length is kept, beside the track2 and track3 content.
	 */
	private String track2;
	private String track3;
	private String randomNumber;
	private String maskedPAN;
	private String expiryDate;
	private String cardHolderName;
	private String cardSeqNum;
	private String field55; // IC card data (TLV, hex)
	private String pinLen;
	private String psamNo; // PSAM number; some screens reuse it for the amount
	private String psamPin; // PIN block
	private String psamTrack;
	private String psamMac;
	private String encCardNo;
	private String terSerialNo;
	private String cmd;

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

	public int getTrack1Length() {
		return track1Length;
	}

	public void setTrack1Length(int track1Length) {
		this.track1Length = track1Length;
	}

	public int getTrack2Length() {
		return track2Length;
	}

	public void setTrack2Length(int track2Length) {
		this.track2Length = track2Length;
	}

	public int getTrack3Length() {
		return track3Length;
	}

	public void setTrack3Length(int track3Length) {
		this.track3Length = track3Length;
	}

	public String getTrack2() {
		return track2;
	}

	/**
	 * Track content is stored as given; its length lives separately in track2Length and is not
	 * checked against it.
	 */
	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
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

	public String getCardSeqNum() {
		return cardSeqNum;
	}

	public void setCardSeqNum(String cardSeqNum) {
		this.cardSeqNum = cardSeqNum;
	}

	/**
	 * Held as hex text; to split its items with TlvUtil.tlvToMap, turn it into bytes first, for
	 * example with StringUtil.hexStr2Bytes.
	 */
	public String getField55() {
		return field55;
	}

	public void setField55(String field55) {
		this.field55 = field55;
	}

	public String getPinLen() {
		return pinLen;
	}

	public void setPinLen(String pinLen) {
		this.pinLen = pinLen;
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

	public void setPsamMac(String psamMac) {
		this.psamMac = psamMac;
	}

	public void setEncCardNo(String encCardNo) {
		this.encCardNo = encCardNo;
	}

	public String getTerSerialNo() {
		return terSerialNo;
	}

	public void setTerSerialNo(String terSerialNo) {
		this.terSerialNo = terSerialNo;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * Leaves out track2, track3, encTracks, field55, the PIN block, the random number and the
	 * holder name, so a logged card shows none of them; psamNo is printed whatever it holds.
	 */
	@Override
	public String toString() {
		return "CardBean [formatID=" + formatID + ", ksn=" + ksn + ", maskedPAN=" + maskedPAN
				+ ", expiryDate=" + expiryDate + ", track1Length=" + track1Length
				+ ", track2Length=" + track2Length + ", track3Length=" + track3Length
				+ ", cardSeqNum=" + cardSeqNum + ", psamNo=" + psamNo + ", terSerialNo="
				+ terSerialNo + ", cmd=" + cmd + "]";
	}
}
