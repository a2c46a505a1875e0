/*
 * Holds a product list reply of QqProd items on top of the base reply fields. getMap returns only
 * seq, funCode, retCode and sign, so prodList can be read only through getProdList.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回参数：
 * List
 * prodCode
 * prodName
 * prodPrice
 * 签名
 */
public class ResponseParams4GetQqProdect extends BaseResponseParams {

    private List<QqProd> prodList;
    /**
     * Names the three keys of getMap other than sign.
     */
    private String[] paramNames = new String[]{
            "seq", "funCode", "retCode"
    };

    private Map<String, String> map = null;

    public List<QqProd> getProdList() {
        return prodList;
    }

    public void setProdList(List<QqProd> prodList) {
        this.prodList = prodList;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    public Map<String, String> getMap() {
        map = new HashMap<String, String>();
        map.put("seq", this.getSeq());
        map.put("funCode", this.getFunCode());
        map.put("retCode", this.getRetCode());
        map.put("sign", this.getSign());
        return map;
    }
}
