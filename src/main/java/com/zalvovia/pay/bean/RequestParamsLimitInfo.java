/*
 * Holds a taccountId and a riskType next to the inherited BaseRequestParams values. riskType is
 * marked required, but nothing here enforces it, and there is no key list or map.
 */
package com.zalvovia.pay.bean;

public class RequestParamsLimitInfo extends BaseRequestParams {
  private String taccountId;// 交易账户id
  private String riskType;// 账户类型 必填

  public RequestParamsLimitInfo() {
    super();
  }

  public String getRiskType() {
    return riskType;
  }

  public void setRiskType(String riskType) {
    this.riskType = riskType;
  }


  public String getTaccountId() {
    return taccountId;
  }

  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }

}
