/*
 * Holds only a trading account id beside the inherited BaseRequestParams values, with no map of
 * its own.
 */
package com.zalvovia.pay.bean;

public class RequestParamsmyFinacialInfo extends BaseRequestParams {
  private String taccountId;// 交易账户id

  public String getTaccountId() {
    return taccountId;
  }

  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }
}
