/*
 * Carries a flight order detail reply: the merchant-order fields inherited from
 * ResponseParams4MerOrder plus flight dates, start and arrival places, ticket count, flight
 * number, merchant name and a list of Register items. Setters fill the fields. getMap then copies
 * the inherited fields, the six flight fields and the signature into a new string map keyed by
 * parameter name. paramNames lists the same keys as getMap except sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机票 订单详情
 * <p>
 * 返回参数：
 * 交易流程序号
 * 应用标识
 * 应答码 000成功 其它校验失败
 * 商户订单号
 * 用户标志：注册用户
 * 订单状态 0-待审核 1-审核通过 2-审核不通过 3-已支付
 * 退单状态类型 0-全部退款 1-部份退款 2-未退款
 * 下单时间 格式yyyyMMddHHmmss
 * 订单推广
 * 订单价格
 * 商家名字
 * 产品数量
 * 产品描述
 * 订单金额
 * 支付时间 格式yyyyMMddHHmmss
 * 支付状态:0-未支付 1-已支付2-不通过
 * 退款标志 0-不可退款 1-可退款
 * 退款状态 0：未做退款申请 1-申请已经发出 2-退款成功 3-退款失败
 * 出发日期
 * 航班日期
 * 始发地
 * 到达地
 * 机票数量
 * 航班号
 * 签名
 */
public class ResponseParams4FlightOrderDetail extends ResponseParams4MerOrder {

    private String startDate;//出发日期
    private String endDate;//航班日期
    private String lineStartName;//始发地
    private String lineArriveName;//到达地
    private String airTicketNum;//机票数量
    private String lineNumber;//航班号
    private String merName;//商家名字
    /**
     * Held by reference only and never copied into getMap's result; merName is also left out of
     * the map.
     */
    private List<Register> registerList;
    /**
     * Lists 25 keys in the same order as getMap's first 25 puts, with no entry for sign, merName
     * or registerList. setParamNames can replace it, but getMap never reads it.
     */
    private String[] paramNames = new String[]{
            "seq", "funCode", "retCode", "orderId", "userId", "orderState", "operType",
            "orderTime", "orderStateStr", "productName", "productNum", "productDesc", "orderAmt",
            "payTime", "payState", "payStateStr", "operTypeStr", "revokeState", "revokeStateStr",
            "startDate", "endDate", "lineStartName", "lineArriveName", "airTicketNum", "lineNumber"
    };
    /**
     * Caches only the most recent getMap result and stays null until the first call, since getMap
     * rebuilds it on every call.
     */
    private Map<String, String> map = null;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLineStartName() {
        return lineStartName;
    }

    public void setLineStartName(String lineStartName) {
        this.lineStartName = lineStartName;
    }

    public String getLineArriveName() {
        return lineArriveName;
    }

    public void setLineArriveName(String lineArriveName) {
        this.lineArriveName = lineArriveName;
    }

    public String getAirTicketNum() {
        return airTicketNum;
    }

    public void setAirTicketNum(String airTicketNum) {
        this.airTicketNum = airTicketNum;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public List<Register> getRegisterList() {
        return registerList;
    }

    public void setRegisterList(List<Register> registerList) {
        this.registerList = registerList;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    /**
     * Stores the array as passed; this does not change which keys getMap writes.
     */
    public void setParamNames(String[] paramNames) {
        this.paramNames = paramNames;
    }

    public Map<String, String> getMap() {
        // Each call makes a new HashMap, so a map returned earlier is not changed by later setter
        // calls. HashMap keeps no insertion order and accepts null values, so an unset field
        // appears as a key mapped to null.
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
        map.put("startDate", getStartDate());
        map.put("endDate", getEndDate());
        map.put("lineStartName", getLineStartName());
        map.put("lineArriveName", getLineArriveName());
        map.put("airTicketNum", getAirTicketNum());
        map.put("lineNumber", getLineNumber());
        // The signature goes in after all data fields, giving 26 keys in total.
        map.put("sign", getSign());
        return map;
    }
}
