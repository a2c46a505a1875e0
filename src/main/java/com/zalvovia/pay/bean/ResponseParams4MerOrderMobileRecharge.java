/*
 * Carries a mobile recharge order detail reply: the merchant-order fields inherited from
 * ResponseParams4MerOrder plus mobile number, recharge content, success amount, merchant name,
 * recharge state, custNo, cityName, custName, type and torderId. getMap copies the inherited
 * fields, the recharge fields, sign and custNo, cityName, custName and type into a new HashMap
 * keyed by parameter name. paramNames covers the inherited and recharge keys but not sign or those
 * last four.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回参数：
 * Seq
 * 交易流程序号
 * 应用标识
 * 应答码 000成功 其它校验失败
 * 商户订单号
 * 用户标志：注册用户
 * 订单状态 0-待审核 1-审核通过 2-审核不通过 3-已支付 4-结束订单
 * 退单状态类型 0-全部退款 1-部份退款 2-未退款
 * 下单时间 格式yyyyMMddHHmmss
 * 订单推广
 * 订单名称
 * 订单描述
 * 订单金额  单位为分
 * 支付时间 格式yyyyMMddHHmmss
 * 支付状态:0-未支付 1-已支付 2-不通过
 * 退款标志 0-不可退款 1-可退款
 * 退款状态 0：未做退款申请 1-申请已经发出 2-退款成功 3-退款失败
 * 手机号
 * 充值内容
 * 成功额 （优惠价格）
 * 商户名称
 */
public class ResponseParams4MerOrderMobileRecharge extends ResponseParams4MerOrder {
    /*手机号*/
    private String mobileNo;
    /*充值内容  130元话费*/
    private String prodContent;
    /*成功额    130*/
    private String reSucAmt;
    /*商户名称*/
    private String merName;
    /*充值状态:0-初始状态,1-正在充值,2-充值成功,3-充值失败')*/
    private String rechargeState;

    /**
     * custNo, cityName, custName and type go into getMap's result but are absent from paramNames.
     */
    private String custNo;
    private String cityName;
    private String custName;
    private String type;

    /**
     * torderId has accessors only and appears neither in the map nor in paramNames.
     */
    private String torderId;


    /**
     * 25 names, matching the first 25 puts in getMap in order; sign and the four keys from custNo
     * to type come after them in the map.
     */
    private String[] paramNames = new String[]{
            "seq", "funCode", "retCode", "orderId", "userId", "orderState", "operType",
            "orderTime", "orderStateStr", "productName", "productNum", "productDesc", "orderAmt",
            "payTime", "payState", "payStateStr", "operTypeStr", "revokeState", "revokeStateStr",
            "mobileNo", "prodContent", "reSucAmt", "merName", "rechargeState", "rechargeStateStr"
    };
    private Map<String, String> map = null;

    public String getCustNo() {
        return custNo;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTorderId() {
        return torderId;
    }

    public void setTorderId(String torderId) {
        this.torderId = torderId;
    }

    /**
     * Sets the cached field, but getMap replaces it with a new map on its next call, so a map
     * passed here is never what getMap returns.
     */
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getProdContent() {
        return prodContent;
    }

    public void setProdContent(String prodContent) {
        this.prodContent = prodContent;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getRechargeState() {
        return rechargeState;
    }

    public void setRechargeState(String rechargeState) {
        this.rechargeState = rechargeState;
    }

    public String getReSucAmt() {
        return reSucAmt;
    }

    public void setReSucAmt(String reSucAmt) {
        this.reSucAmt = reSucAmt;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    public void setParamNames(String[] paramNames) {
        this.paramNames = paramNames;
    }

    public Map<String, String> getMap() {
        // A new map on each call; unset values become null entries.
        map = new HashMap<String, String>();
        map.put("seq", getSeq());
        map.put("funCode", getFunCode());
        map.put("retCode", getRetCode());
        map.put("orderId", getOrderId());
        map.put("userId", getUserId());
        map.put("orderState", getOrderState());
        // Unlike the other keys, operType goes through toString(), so a null operType throws
        // NullPointerException here instead of being stored as null.
        map.put("operType", getOperType().toString());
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
        map.put("mobileNo", getMobileNo());
        map.put("prodContent", getProdContent());
        map.put("reSucAmt", getReSucAmt());
        map.put("merName", getMerName());
        map.put("rechargeState", getRechargeState());
        map.put("rechargeStateStr", getRechargeStateStr());
        // sign is put before the four keys from cityName to custNo. This order carries no meaning,
        // since HashMap keeps no insertion order. The map ends with 30 keys in all.
        map.put("sign", getSign());


        map.put("cityName", getCityName());
        map.put("type", getType());
        map.put("custName", getCustName());
        map.put("custNo", getCustNo());
        return map;
    }
}
