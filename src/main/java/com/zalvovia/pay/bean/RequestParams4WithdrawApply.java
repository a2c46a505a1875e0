/*
 * Holds a withdrawal application and flattens it for sending. paramNames gives the key order, and
 * getMap gives the values: the six shared header values, then taccountId, balance, tmerDrawId and
 * payPwd. transCount has a getter and setter but is in neither the list nor the map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4WithdrawApply extends BaseRequestParams {
  private String transCount;// 申请笔数
  private String taccountId;// 交易账户ID
  /**
   * The amount is a String. It is not parsed or range-checked here and goes into the map exactly
   * as set.
   */
  private String balance;// 申请金额
  private String tmerDrawId;// 提现账户ID
  private String payPwd;// 支付密码

  private String[] paramNames =
      new String[] {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountId", "balance",
          "tmerDrawId", "payPwd"};
  private Map<String, String> map = null;

  public RequestParams4WithdrawApply() {
    super();
  }


  public String getTransCount() {
    return transCount;
  }


  public void setTransCount(String transCount) {
    this.transCount = transCount;
  }


  public String getTaccountId() {
    return taccountId;
  }



  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }



  public String getBalance() {
    return balance;
  }



  public void setBalance(String balance) {
    this.balance = balance;
  }



  public String getTmerDrawId() {
    return tmerDrawId;
  }



  public void setTmerDrawId(String tmerDrawId) {
    this.tmerDrawId = tmerDrawId;
  }



  public String getPayPwd() {
    return payPwd;
  }



  public void setPayPwd(String payPwd) {
    this.payPwd = payPwd;
  }



  public String[] getParamNames() {
    return paramNames;
  }

  /**
   * Makes a new HashMap on each call and replaces the field, with keys matching paramNames one for
   * one. A field never set, for example tmerDrawId, appears as a key with a null value.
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
    map.put("balance", getBalance());
    map.put("tmerDrawId", getTmerDrawId());
    map.put("payPwd", getPayPwd());
    return map;
  }


}
