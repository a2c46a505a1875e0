/*
 * Carries five strings for a picture upload, taccountId, torderId, merId, transTime and
 * signFileName, each given a same-named JSON key by Gson SerializedName; there is no map-building
 * method.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

public class RequestParams4UploadPicture extends BaseRequestParams {
    @SerializedName("taccountId")
    private String taccountId ;
    @SerializedName("torderId")
    private String torderId ;
    @SerializedName("merId")
    private String merId ;
    @SerializedName("transTime")
    private String transTime ;
    /**
     * signFileName is only a name string; no picture bytes are held by this class.
     */
    @SerializedName("signFileName")
    private String signFileName ;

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

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    /**
     * transTime is stored as given, with no format check.
     */
    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getSignFileName() {
        return signFileName;
    }

    public void setSignFileName(String signFileName) {
        this.signFileName = signFileName;
    }
}
