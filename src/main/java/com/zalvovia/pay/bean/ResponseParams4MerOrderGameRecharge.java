/*
 * Carries a game recharge order detail reply: the merchant-order fields inherited from
 * ResponseParams4MerOrder plus game user id, area, server, item count, recharge result text and
 * recharge amount. getMap copies the inherited fields, gameUserId, itemNum and sign into a new
 * HashMap keyed by parameter name. paramNames lists the same keys except sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏充值订单详情
 * <p>
 * 返回参数：
 * Seq
 * 交易流程序号
 * 应用标识
 * 应答码 000 成功 其它 错误码 / 取值说明
 * 商户订单号
 * 用户ID号/手机号
 * 订单状态 0-待审核 1-审核通过 2-审核不通过 3-已支付
 * 退单状态类型 0-全部退款 1-部份退款 2-未退款
 * 下单时间 格式yyyyMMddHHmmss
 * 订单推广
 * 订单名称
 * 订单描述
 * 订单金额
 * 支付时间 格式yyyyMMddHHmmss
 * 支付状态:0-未支付 1-已支付 2-不通过
 * 退款标志 0-不可退款 1-可退款
 * 退款状态 0：未做退款申请 1-申请已经发出 2-退款成功 3-退款失败
 * 用户ID号
 * 充值区
 * 充值服
 * 充值数量
 * 签名
 *
 */
public class ResponseParams4MerOrderGameRecharge extends ResponseParams4MerOrder {

    private String gameUserId;//用户ID号(游戏)
    /**
     * gameArea, gameSrv, recStateStr and gameRechargeAmt have accessors only. Neither getMap nor
     * paramNames includes them, so code that reads the map never sees them.
     */
    private String gameArea;//充值区
    private String gameSrv;//充值服
    private String itemNum;//充值数量
    private String recStateStr;//充值结果
    private String gameRechargeAmt;//充值金额
    /**
     * 21 names in getMap's put order, ending with gameUserId and itemNum; sign is not listed.
     */
    private String[] paramNames = new String[]{
            "seq", "funCode", "retCode", "orderId", "userId", "orderState", "operType",
            "orderTime", "orderStateStr", "productName", "productNum", "productDesc", "orderAmt",
            "payTime", "payState", "payStateStr", "operTypeStr", "revokeState", "revokeStateStr",
            "gameUserId", "itemNum"
    };
    /**
     * Holds only the latest getMap result and is rebuilt on each call.
     */
    private Map<String, String> map = null;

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

    public String getItemNum() {
        return itemNum;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public String getRecStateStr() {
        return recStateStr;
    }

    public void setRecStateStr(String recStateStr) {
        this.recStateStr = recStateStr;
    }

    public String getGameRechargeAmt() {
        return gameRechargeAmt;
    }

    public void setGameRechargeAmt(String gameRechargeAmt) {
        this.gameRechargeAmt = gameRechargeAmt;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    /**
     * Replaces the array as given; getMap's keys are fixed in code and do not follow it.
     */
    public void setParamNames(String[] paramNames) {
        this.paramNames = paramNames;
    }

    public Map<String, String> getMap() {
        // A fresh HashMap on each call, so maps returned earlier are unaffected by later setter
        // calls. Unset values are stored as null, and iteration order does not follow the put
        // order.
        map = new HashMap<String, String>();
        map.put("seq", getSeq());
        map.put("funCode", getFunCode());
        map.put("retCode", getRetCode());
        map.put("orderId", getOrderId());
        map.put("userId", getUserId());
        map.put("orderState", getOrderState());
        map.put("operType", getOperType());
        map.put("orderTime", getOrderTime());
        map.put("orderStateStr", getOrderStateStr());
        map.put("productName", getProductName());
        map.put("productNum", getProductNum());
        map.put("productDesc", getProductDesc());
        map.put("orderAmt", getOrderAmt());
        map.put("payTime", getPayTime());
        map.put("payState", getPayState());
        map.put("payStateStr", getPayStateStr());
        map.put("operTypeStr", getOperTypeStr());
        map.put("revokeState", getRevokeState());
        map.put("revokeStateStr", getRevokeStateStr());
        map.put("gameUserId", getGameUserId());
        map.put("itemNum", getItemNum());
        // Added last, giving 22 keys in total.
        map.put("sign", getSign());
        return map;
    }
}
