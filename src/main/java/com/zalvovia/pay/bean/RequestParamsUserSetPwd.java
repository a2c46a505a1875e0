/*
 * Holds a request that sets a new password of a given type on a trading account, and flattens it
 * for sending. params fixes the key order, and getMap supplies the six shared header values, then
 * taccountId, pwdType and newPwd.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 会员 设置密码类
 *
 */
public class RequestParamsUserSetPwd extends BaseRequestParams {
  private String taccountId;// 交易账户id
  private String pwdType;// 密码类型
  private String newPwd;// 新密码


  private Map<String, String> map = null;

  /**
   * Same keys in the same order as the puts in getMap. A new field has to be listed here and put
   * there.
   */
  private String[] params = new String[] {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey",
      "taccountId", "pwdType", "newPwd"};


  public RequestParamsUserSetPwd() {
    super();
  }

  /**
   * Typed as Map<String, String>, unlike the raw-Map siblings. Each call makes a new HashMap, and
   * an unset newPwd appears as a null value.
   */
  public Map<String, String> getMap() {
    map = new HashMap<String, String>();
    map.put("seq", getSeq());
    map.put("funCode", getFunCode());
    map.put("IMEI", getIMEI());
    map.put("MAC", getMAC());
    map.put("IP", getIP());
    map.put("mobKey", getMobKey());
    map.put("taccountId", getTaccountId());
    map.put("pwdType", getPwdType());
    map.put("newPwd", getNewPwd());
    return map;
  }

  public String getTaccountId() {
    return taccountId;
  }


  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }


  public String getPwdType() {
    return pwdType;
  }


  public void setPwdType(String pwdType) {
    this.pwdType = pwdType;
  }


  public String getNewPwd() {
    return newPwd;
  }


  public void setNewPwd(String newPwd) {
    this.newPwd = newPwd;
  }

  public String[] getParams() {
    return params;
  }


}
