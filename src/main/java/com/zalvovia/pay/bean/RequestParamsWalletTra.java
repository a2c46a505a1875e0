/*
 * Holds a wallet transfer between two accounts, each side given by an account id and a phone
 * number, plus the paying side's pay password and the amount. All values are strings stored as
 * set. There is no key list or map here, and orderAmt is not parsed, so its format is up to the
 * caller.
 */
package com.zalvovia.pay.bean;

public class RequestParamsWalletTra extends BaseRequestParams {
  private String taccountIdOut;// 转账方id
  private String taccountIdIn;// 转入方id
  private String phoneNumOut;// 转账手机号
  private String phoneNumIn;// 转入方手机号
  private String payPwd;// 支付密码
  private String orderAmt;// 转入金额

  public RequestParamsWalletTra() {
    super();
  }

  /**
   * The "In" accessors refer to the receiving side and the "Out" accessors to the paying side.
   * Mixing them up swaps the direction of the transfer the values describe.
   */
  public String getPhoneNumIn() {
    return phoneNumIn;
  }

  public void setPhoneNumIn(String phoneNumIn) {
    this.phoneNumIn = phoneNumIn;
  }

  public String getPhoneNumOut() {
    return phoneNumOut;
  }

  public void setPhoneNumOut(String phoneNumOut) {
    this.phoneNumOut = phoneNumOut;
  }

  public String getTaccountIdOut() {
    return taccountIdOut;
  }


  public void setTaccountIdOut(String taccountIdOut) {
    this.taccountIdOut = taccountIdOut;
  }


  public String getTaccountIdIn() {
    return taccountIdIn;
  }

  public void setTaccountIdIn(String taccountIdIn) {
    this.taccountIdIn = taccountIdIn;
  }


  public String getOrderAmt() {
    return orderAmt;
  }

  public void setOrderAmt(String orderAmt) {
    this.orderAmt = orderAmt;
  }

  public String getPayPwd() {
    return payPwd;
  }

  public void setPayPwd(String payPwd) {
    this.payPwd = payPwd;
  }


}
