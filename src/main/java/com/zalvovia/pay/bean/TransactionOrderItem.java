/*
 * Describes one transaction order as a Serializable bean whose annotated fields ORMLite maps to
 * database columns. Each order keeps both raw codes and display names for its type and state, plus
 * time and amount, all as strings.
 */
package com.zalvovia.pay.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 交易详情
 */
public class TransactionOrderItem implements Serializable {
    /**
     * Fixed at 1L, so serialized forms stay readable as long as the field set is compatible.
     */
    private static final long serialVersionUID = 1L;
    @DatabaseField(generatedId = true)
    private String torderId;//订单编号
    @DatabaseField
    private String orderState; //订单状态
    @DatabaseField
    private String type; //订单类型
    @DatabaseField
    private String orderTime;//订单生成时间
    /**
     * Display names stored beside the type and state codes, so a row read back can be shown
     * without mapping codes to names.
     */
    @DatabaseField
    private String typeStr;//订单类型名称
    @DatabaseField
    private String orderStateStr;//订单状态名称
    /**
     * The amount is stored as text in its column, so sorting or summing by it needs conversion
     * first.
     */
    @DatabaseField
    private String orderAmt;//交易金额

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
}
