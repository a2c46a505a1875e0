/*
 * Carries a game-recharge order as eleven string fields whose JSON keys are pinned by Gson
 * SerializedName annotations. It has no paramNames or getMap, so when Gson serializes it, these
 * annotations and the inherited fields decide the keys written.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

public class RequestParams4RechargeGameOrder extends BaseRequestParams {
    /**
     * Each annotation value equals its field name, so a Java field can be renamed without changing
     * the key Gson writes or reads.
     */
    @SerializedName("gameId")
    private String gameId;
    @SerializedName("itemNum")
    private String itemNum;
    @SerializedName("gameUserId")
    private String gameUserId;
    @SerializedName("gameArea")
    private String gameArea;
    @SerializedName("gameSrv")
    private String gameSrv;
    @SerializedName("userId")
    private String userId;
    /**
     * orderAmt, perValue and inprice are held as strings, so no number parsing, format check or
     * rounding happens in this class.
     */
    @SerializedName("orderAmt")
    private String orderAmt;
    @SerializedName("operType")
    private String operType;
    /**
     * res is carried through exactly as set; nothing in this class reads it.
     */
    @SerializedName("res")
    private String res;
    @SerializedName("perValue")
    private String perValue;
    /**
     * The key for inprice is all lower case, unlike the camel-case perValue above it, and Gson
     * matches keys by exact spelling.
     */
    @SerializedName("inprice")
    private String inprice;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getItemNum() {
        return itemNum;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getGameArea() {
        return gameArea;
    }

    public void setGameArea(String gameArea) {
        this.gameArea = gameArea;
    }

    public String getGameSrv() {
        return gameSrv;
    }

    public void setGameSrv(String gameSrv) {
        this.gameSrv = gameSrv;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getPerValue() {
        return perValue;
    }

    public void setPerValue(String perValue) {
        this.perValue = perValue;
    }

    public String getInprice() {
        return inprice;
    }

    public void setInprice(String inprice) {
        this.inprice = inprice;
    }
}
