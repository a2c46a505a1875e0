/*
 * Request parameters for buying a product: product id, purchase amount, trading account id and pay
 * password, all as strings, added to the inherited request fields.
 */
package com.zalvovia.pay.bean;

public class ResquestParamsBuyFinalcial extends BaseRequestParams {

    /**
     * Amount kept as text; nothing here checks that it is numeric.
     */
    private String buyAmt;
    private String payPwd;
    private String taccountId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    private String productId;

    public String getBuyAmt() {
        return buyAmt;
    }

    public void setBuyAmt(String buyAmt) {
        this.buyAmt = buyAmt;
    }

    public String getTaccountId() {
        return taccountId;
    }

    public void setTaccountId(String taccountId) {
        this.taccountId = taccountId;
    }

    public String getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }

}
