/*
 * Carries an unbind request: the constructor fixes funCode to "0307", and userId, taccountId and
 * ksn are held for the caller; this class builds no map, so how the values are sent is decided
 * outside it.
 */
package com.zalvovia.pay.bean;

public class RequestParams4UnbindBox extends BaseRequestParams {
    public RequestParams4UnbindBox() {
        setFunCode("0307");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTaccountId() {
        return taccountId;
    }

    public void setTaccountId(String taccountId) {
        this.taccountId = taccountId;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    private String userId;
    private String taccountId;
    private String ksn;
}
