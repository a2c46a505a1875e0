/*
 * Holds a province list reply on top of the base reply fields. getMap returns only seq, funCode,
 * retCode and sign, so provList can be read only through getProvList.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回参数：
 * List
 * provName
 * proCode
 * 签名
 *
 */
public class ResponseParams4GetPhoneProvince extends BaseResponseParams {

    private List<Province> provList;
    private String[] paramNames = new String[]{
            "seq", "funCode", "retCode"
    };

    private Map<String, String> map = null;

    public List<Province> getProvList() {
        return provList;
    }

    public void setProvList(List<Province> provList) {
        this.provList = provList;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    public Map<String, String> getMap() {
        // Each call makes a new HashMap and overwrites the cached map field.
        map = new HashMap<String, String>();
        map.put("seq", this.getSeq());
        map.put("funCode", this.getFunCode());
        map.put("retCode", this.getRetCode());
        map.put("sign", this.getSign());
        return map;
    }
}
