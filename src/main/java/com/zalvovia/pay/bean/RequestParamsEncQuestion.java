/*
 * Holds a request for security questions of a trading account and flattens it. params gives the
 * key order, and getMap gives the six shared header values plus taccountId and type.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsEncQuestion extends BaseRequestParams {
  private String taccountId;// 交易账户id
  private String type;// 问题类型 必填

  private String[] params =
      new String[] {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountId", "type"};
  private Map<String, String> map;

  public RequestParamsEncQuestion() {
    super();
  }

  public String getTaccountId() {
    return taccountId;
  }

  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String[] getParams() {
    return params;
  }

  /**
   * Returns a raw Map even though it holds only String values, so callers need an unchecked
   * conversion to treat it as Map<String, String>. Each call creates a fresh HashMap.
   */
  public Map getMap() {
    map = new HashMap<String, String>();
    map.put("seq", getSeq());
    map.put("funCode", getFunCode());
    map.put("IMEI", getIMEI());
    map.put("MAC", getMAC());
    map.put("IP", getIP());
    map.put("mobKey", getMobKey());
    map.put("taccountId", getTaccountId());
    map.put("type", getType());
    return map;
  }

}
