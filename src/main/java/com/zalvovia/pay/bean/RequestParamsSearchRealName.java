/*
 * Holds a taccountId and a phone number next to the inherited BaseRequestParams values. It has no
 * constructor, key list or map of its own, so the default constructor applies.
 */
package com.zalvovia.pay.bean;

public class RequestParamsSearchRealName extends BaseRequestParams {
  private String taccountId;// 交易账户id
  private String phoneNum;// 手机号

  public String getTaccountId() {
    return taccountId;
  }

  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }

  public String getPhoneNum() {
    return phoneNum;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

}
