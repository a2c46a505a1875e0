/*
 * Carries a real-price request for a mobileNo and orderAmt; the Gson SerializedName annotations
 * fix the JSON keys of these two fields.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

public class RequestParams4RealPrice extends BaseRequestParams {
    @SerializedName("mobileNo")
    private String mobileNo;
    @SerializedName("orderAmt")
    private String orderAmt;

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    /**
     * Prints only the two fields declared here, not the inherited header values; a null field
     * prints as null.
     */
    @Override
    public String toString() {
        return "RequestParams4RealPrice{" +
                "mobileNo='" + mobileNo + '\'' +
                ", orderAmt='" + orderAmt + '\'' +
                '}';
    }
}
