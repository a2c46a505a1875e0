/*
 * Holds the order status reply for a WeChat or card payment. On top of the base reply fields it
 * adds the order ids, payment state, merchant, card, transaction and sales slip data. Each field
 * carries a Gson @SerializedName equal to its own name, so the JSON keys match the field names.
 * toString prints all fourteen of these fields. No map or parameter name list is built in this
 * class.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付，刷卡支付
 * 订单状态
 */
public class ResponseParams4M_POSDetail extends BaseResponseParams {

    /**
     * The annotation fixes the JSON key Gson reads and writes. A field can therefore be renamed
     * without changing the wire name, and a Gson field naming policy does not change the key.
     */
    @SerializedName("taccountId")
    private String taccountId;//商户订单号
    @SerializedName("torderId")
    private String torderId;//商户订单号 订单号接口返回的
    /**
     * Kept as a string. The codes 1, 2 and 3 are not checked or converted here, so callers compare
     * the text.
     */
    @SerializedName("payState")
    private String payState;//支付状态 1-支付中（M-POS支付状态需要做重复下单处理）2-代表支付成功 3-支付失败
    @SerializedName("merchantName")
    private String merchantName;//商家名称
    @SerializedName("merchantNo")
    private String merchantNo;//商家号
    @SerializedName("issuingBank")
    private String issuingBank;//发卡银行
    /**
     * Stored and printed by toString exactly as held, with no further masking here.
     */
    @SerializedName("maskedPAN")
    private String maskedPAN;//主账号
    @SerializedName("transType")
    private String transType;//交易类型
    @SerializedName("dateTime")
    private String dateTime;//交易日期时间
    @SerializedName("referenceNo")
    private String referenceNo;//交易参考号
    @SerializedName("orderAmt")
    private String orderAmt;//交易金额
    @SerializedName("terSerialNo")
    private String terSerialNo;//批次号、流水号
    @SerializedName("signState")
    private String signState;//订单签购单状态	1=未生成;2=已生成
    @SerializedName("signUrl")
    private String signUrl;//签购单URL地址

    /**
     * These accessors store and return values as they are, with no trimming, parsing or
     * validation, so formats such as dateTime and orderAmt stay as set.
     */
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
        this.signState = signState;
    }

    public String getSignUrl() {
        return signUrl;
    }

    public void setSignUrl(String signUrl) {
        this.signUrl = signUrl;
    }

    @Override
    public String toString() {
        // Joins the fields in declaration order, each inside single quotes. A null field prints as
        // the text null inside the quotes, for example payState='null'. Inherited base fields such
        // as retCode are not included.
        return "ResponseParams4M_POSDetail{" +
                "taccountId='" + taccountId + '\'' +
                ", torderId='" + torderId + '\'' +
                ", payState='" + payState + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", merchantNo='" + merchantNo + '\'' +
                ", issuingBank='" + issuingBank + '\'' +
                ", maskedPAN='" + maskedPAN + '\'' +
                ", transType='" + transType + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", referenceNo='" + referenceNo + '\'' +
                ", orderAmt='" + orderAmt + '\'' +
                ", terSerialNo='" + terSerialNo + '\'' +
                ", signState='" + signState + '\'' +
                ", signUrl='" + signUrl + '\'' +
                '}';
    }
}
