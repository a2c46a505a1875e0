/*
 * Holds a trading account id and a verification code, randNum, and flattens them. params gives the
 * key order, and getMap gives the six shared header values followed by taccountId and randNum.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsyzcode extends BaseRequestParams {
  private String taccountId;// 交易账户id
  private String randNum;// 验证码


  private String[] params =
      new String[] {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountId", "randNum"};
  private Map<String, String> map;

  public RequestParamsyzcode() {
    super();
  }

  public String getTaccountId() {
    return taccountId;
  }

  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }

  public String getRandNum() {
    return randNum;
  }

  public void setRandNum(String randNum) {
    this.randNum = randNum;
  }

  public String[] getParams() {
    return params;
  }

  /**
   * Returns a raw Map, newly created on each call, with keys in the order of params. If randNum
   * was never set, the map still has a randNum key, with a null value.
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
    map.put("randNum", getRandNum());
    return map;
  }

}
