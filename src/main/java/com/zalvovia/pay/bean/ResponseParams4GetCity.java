/*
 * Holds a city list reply on top of the base reply fields. getMap returns only seq, funCode,
 * retCode and sign and leaves cityList out; paramNames lists the same three keys without sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回参数：
 * List
 * cityName
 * cityCode
 * 签名
 *
 */
public class ResponseParams4GetCity extends BaseResponseParams {

  private List<City> cityList;
  private String[] paramNames = new String[]{
      "seq", "funCode", "retCode"
  };

  private Map<String, String> map = null;

  public List<City> getCityList() {
    return cityList;
  }

  public void setCityList(List<City> cityList) {
    this.cityList = cityList;
  }

  public String[] getParamNames() {
    return paramNames;
  }

  public Map<String, String> getMap() {
    // Rebuilt on each call, replacing the cached field.
    map = new HashMap<String, String>();
    map.put("seq", this.getSeq());
    map.put("funCode", this.getFunCode());
    map.put("retCode", this.getRetCode());
    map.put("sign", this.getSign());
    return map;
  }
}
