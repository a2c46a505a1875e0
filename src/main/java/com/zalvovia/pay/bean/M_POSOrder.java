/*
 * Holds one POS transaction record as Gson maps it from JSON; each @SerializedName matches its
 * field name. All nine fields are strings, including the amount and time, so nothing here parses
 * or checks their format. toString prints every field in declaration order as name='value' pairs.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

/**
 * POS交易记录实体类
 */
public class M_POSOrder {
    @SerializedName("torderId")
    private String torderId;
    @SerializedName("orderState")
    private String orderState;
    @SerializedName("type")
    private String type;
    @SerializedName("orderTime")
    private String orderTime;
    @SerializedName("typeStr")
    private String typeStr;//业务类型字符串
    @SerializedName("orderStateStr")
    private String orderStateStr;//订单类型字符串，如支付成功，交易完成，支付失败。。。
    /**
     * Kept as text; code that computes with the amount has to parse it and handle a null or
     * malformed value itself.
     */
    @SerializedName("orderAmt")
    private String orderAmt;//订单金额
    @SerializedName("signState")
    private String signState;//订单签名状态
    @SerializedName("retrievalReferenceNumber")
    private String retrievalReferenceNumber;//系统检索索引号

    /**
     * String concatenation prints a null field as the word null. For example, a record with only
     * torderId set to "A1" gives M_POSOrder{torderId='A1', orderState='null', and so on through
     * retrievalReferenceNumber='null'}.
     */
    @Override
    public String toString() {
        return "M_POSOrder{" +
                "torderId='" + torderId + '\'' +
                ", orderState='" + orderState + '\'' +
                ", type='" + type + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", typeStr='" + typeStr + '\'' +
                ", orderStateStr='" + orderStateStr + '\'' +
                ", orderAmt='" + orderAmt + '\'' +
                ", signState='" + signState + '\'' +
                ", retrievalReferenceNumber='" + retrievalReferenceNumber + '\'' +
                '}';
    }

    /**
     * Sets nothing, so every field starts null until Gson or a setter fills it.
     */
    public M_POSOrder() {
    }

    public String getTorderId() {
        return torderId;
    }

    public void setTorderId(String torderId) {
        this.torderId = torderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getOrderStateStr() {
        return orderStateStr;
    }

    public void setOrderStateStr(String orderStateStr) {
        this.orderStateStr = orderStateStr;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getSignState() {
        return signState;
    }

    public void setSignState(String signState) {
        this.signState = signState;
    }

    public String getRetrievalReferenceNumber() {
        return retrievalReferenceNumber;
    }

    public void setRetrievalReferenceNumber(String retrievalReferenceNumber) {
        this.retrievalReferenceNumber = retrievalReferenceNumber;
    }
}
