/*
 * Carries a recharge request of twenty string fields: chargeType and chargeAmt, userId and
 * taccountId, formatID, ksn, encTracks with track1Length to track3Length, randomNumber, maskedPAN,
 * expiryDate, cardHolderName, currencyCode, cardPwd, and psamNo, psamPin, psamTrack and
 * terSerialNo. Each field's JSON key is fixed by a Gson SerializedName annotation of the same
 * text, and the class has no map-building method, so Gson decides the wire keys from these
 * annotations. toString reports all twenty own fields but none of the inherited ones.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

public class RequestParams4UserRecharge extends BaseRequestParams {
    /**
     * chargeType and chargeAmt are plain strings; no check on the amount's format or sign is made
     * in this class.
     */
    @SerializedName("chargeType")
    private String chargeType;
    @SerializedName("chargeAmt")
    private String chargeAmt;
    @SerializedName("userId")
    private String userId;
    /**
     * The key is "formatID" with upper-case ID; Gson matches keys case-sensitively, so the
     * spelling must stay exactly as written.
     */
    @SerializedName("formatID")
    private String formatID;
    @SerializedName("ksn")
    private String ksn;
    /**
     * encTracks is held beside track1Length to track3Length; nothing here checks that the lengths
     * agree with the encTracks content.
     */
    @SerializedName("encTracks")
    private String encTracks;
    @SerializedName("track1Length")
    private String track1Length;
    @SerializedName("track2Length")
    private String track2Length;
    @SerializedName("track3Length")
    private String track3Length;
    /**
     * randomNumber is stored as supplied; this class neither creates nor checks it.
     */
    @SerializedName("randomNumber")
    private String randomNumber;
    @SerializedName("maskedPAN")
    private String maskedPAN;
    /**
     * expiryDate is kept as a string in whatever format the caller supplies.
     */
    @SerializedName("expiryDate")
    private String expiryDate;
    @SerializedName("cardHolderName")
    private String cardHolderName;
    /**
     * currencyCode is stored as given, with no lookup or conversion.
     */
    @SerializedName("currencyCode")
    private String currencyCode;
    @SerializedName("cardPwd")
    private String cardPwd;
    @SerializedName("taccountId")
    private String taccountId;
    /**
     * psamNo, psamPin, psamTrack and terSerialNo are serialized like the rest, as plain strings
     * under same-named keys.
     */
    @SerializedName("psamNo")
    private String psamNo;
    @SerializedName("psamPin")
    private String psamPin;
    @SerializedName("psamTrack")
    private String psamTrack;
    @SerializedName("terSerialNo")
    private String terSerialNo;

    /**
     * The getters and setters below follow no field order and only store or return the value, with
     * no validation, trimming or copying.
     */
    public String getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public String getTaccountId() {
        return taccountId;
    }

    public void setTaccountId(String taccountId) {
        this.taccountId = taccountId;
    }

    public String getTrack3Length() {
        return track3Length;
    }

    public void setTrack3Length(String track3Length) {
        this.track3Length = track3Length;
    }

    public String getEncTracks() {
        return encTracks;
    }

    public void setEncTracks(String encTracks) {
        this.encTracks = encTracks;
    }

    public String getFormatID() {
        return formatID;
    }

    public void setFormatID(String formatID) {
        this.formatID = formatID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getChargeAmt() {
        return chargeAmt;
    }

    public void setChargeAmt(String chargeAmt) {
        this.chargeAmt = chargeAmt;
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

    public String getTrack2Length() {
        return track2Length;
    }

    public void setTrack2Length(String track2Length) {
        this.track2Length = track2Length;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCardPwd() {
        return cardPwd;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    public String getTrack1Length() {
        return track1Length;
    }

    public void setTrack1Length(String track1Length) {
        this.track1Length = track1Length;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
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

    public String getTerSerialNo() {
        return terSerialNo;
    }

    public void setTerSerialNo(String terSerialNo) {
        this.terSerialNo = terSerialNo;
    }

    /**
     * Joins each own field as name='value' in declaration order; a null field prints as null, and
     * inherited fields are not included.
     */
    @Override
    public String toString() {
        return "RequestParams4UserRecharge{" +
                "chargeType='" + chargeType + '\'' +
                ", chargeAmt='" + chargeAmt + '\'' +
                ", userId='" + userId + '\'' +
                ", formatID='" + formatID + '\'' +
                ", ksn='" + ksn + '\'' +
                ", encTracks='" + encTracks + '\'' +
                ", track1Length='" + track1Length + '\'' +
                ", track2Length='" + track2Length + '\'' +
                ", track3Length='" + track3Length + '\'' +
                ", randomNumber='" + randomNumber + '\'' +
                ", maskedPAN='" + maskedPAN + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", cardPwd='" + cardPwd + '\'' +
                ", taccountId='" + taccountId + '\'' +
                ", psamNo='" + psamNo + '\'' +
                ", psamPin='" + psamPin + '\'' +
                ", psamTrack='" + psamTrack + '\'' +
                ", terSerialNo='" + terSerialNo + '\'' +
                '}';
    }
}
