package com.zalvovia.pay.bean;

/**
 * 0530: banks a transfer can go to.
 */
public class TrasfedBankListResuqestParams extends BaseRequestParams {

	private String productId;

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
