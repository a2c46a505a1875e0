/*
 * Carries a transaction-list query with filters (torderId, taccountId, orderState, a startDate to
 * endDate range, type) and paging values; getMap writes the header values and the six filters into
 * a twelve-entry map keyed by paramNames.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4TransactionList extends BaseRequestParams {
    /**
     * Positions 6 to 11 are read by getMap in the order listed here; adding a key means adding a
     * matching put at the same index.
     */
    private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "torderId", "taccountId","orderState","startDate","endDate","type" };

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getTaccountId() {
        return taccountId;
    }

    public void setTaccountId(String taccountId) {
        this.taccountId = taccountId;
    }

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

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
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

    /**
     * pageSize and pageNo, like every field here, are strings; neither has a name in paramNames,
     * so getMap leaves them on the object only.
     */
    private String pageSize;

    private String taccountId;

    private String startDate;

    private String endDate;

    private String pageNo;

    private String torderId;

    private String orderState;

    private String type;

    private Map<String, String> map = null;

    public String[] getParamNames() {
        return paramNames;
    }

    /**
     * Example: with torderId "A1" and type "2" set and the rest unset, the map has twelve keys,
     * "torderId" to "A1", "type" to "2", and null for taccountId, orderState, startDate and
     * endDate.
     */
    public Map<String, String> getMap()
    {
        map = new HashMap<String, String>();
        map.put(paramNames[0], this.getSeq());
        map.put(paramNames[1], this.getFunCode());
        map.put(paramNames[2], this.getIMEI());
        map.put(paramNames[3], this.getMAC());
        map.put(paramNames[4], this.getIP());
        map.put(paramNames[5], this.getMobKey());
        map.put(paramNames[6], this.getTorderId());
        map.put(paramNames[7], this.getTaccountId());
        map.put(paramNames[8], this.getOrderState());
        map.put(paramNames[9], this.getStartDate());
        map.put(paramNames[10], this.getEndDate());
        map.put(paramNames[11], this.getType());
        return map;
    }

}
