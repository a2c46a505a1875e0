/*
 * Holds the reply to an SMS verification code request. taccountId and isSetQust have accessors but
 * getMap does not write them; it returns only seq, funCode, retCode and sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送短信验证码
 */
public class ResponseParams4GetMsgVerfy extends BaseResponseParams {


    private String taccountId;

    private String isSetQust;

    /**
     * Lists three keys; sign, which getMap adds, is not among them.
     */
    private String[] paramNames = new String[]{
            "seq", "funCode", "retCode"
    };

    private Map<String, String> map = null;

    public String getTaccountId() {
        return taccountId;
    }

    public void setTaccountId(String taccountId) {
        this.taccountId = taccountId;
    }

    public String getIsSetQust() {
        return isSetQust;
    }

    public void setIsSetQust(String isSetQust) {
        this.isSetQust = isSetQust;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    public Map<String, String> getMap() {
        // Rebuilt and cached again on every call.
        map = new HashMap<String, String>();
        map.put("seq", this.getSeq());
        map.put("funCode", this.getFunCode());
        map.put("retCode", this.getRetCode());
        map.put("sign", this.getSign());
        return map;
    }
}
