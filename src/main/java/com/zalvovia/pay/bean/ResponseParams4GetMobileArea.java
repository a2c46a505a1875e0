/*
 * Holds the province name, city code, ispType and detail text returned for a mobile number lookup,
 * on top of the base reply fields. Setters fill these four fields, and getMap copies them together
 * with seq, funCode, retCode and sign into a new HashMap. paramNames lists the same keys except
 * sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取手机区域
 * 根据手机号获取所在省份、城市与对应运营商信息
 */
public class ResponseParams4GetMobileArea extends BaseResponseParams {

  private String ispType;
  private String provinceName;
  private String cityCode;
  private String detail;
  private String[] paramNames = new String[]{
      "seq", "funCode", "retCode", "ispType",
      "provinceName", "cityCode", "detail"
  };

  private Map<String, String> map = null;

  public String getIspType() {
    return ispType;
  }

  public void setIspType(String ispType) {
    this.ispType = ispType;
  }

  public String getProvinceName() {
    return provinceName;
  }

  public void setProvinceName(String provinceName) {
    this.provinceName = provinceName;
  }

  public String getCityCode() {
    return cityCode;
  }

  public void setCityCode(String cityCode) {
    this.cityCode = cityCode;
  }

  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public String[] getParamNames() {
    return paramNames;
  }

  public Map<String, String> getMap() {
    // A fresh map on every call; fields never set are stored as null values rather than left out.
    map = new HashMap<String, String>();
    map.put("seq", this.getSeq());
    map.put("funCode", this.getFunCode());
    map.put("retCode", this.getRetCode());
    map.put("ispType", this.getIspType());
    map.put("provinceName", this.getProvinceName());
    map.put("cityCode", this.getCityCode());
    map.put("detail", this.getDetail());
    map.put("sign", this.getSign());
    return map;
  }
}
