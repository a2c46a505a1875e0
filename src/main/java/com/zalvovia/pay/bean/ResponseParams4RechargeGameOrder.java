package com.zalvovia.pay.bean;

/**
 * Game card order as shown for confirmation: the 0102 order reply, which GameRechargeOrderActivity
 * hands on to Pay4AccountActivity, where it is read as a RechargeOrderReponseParams.
 */
public class ResponseParams4RechargeGameOrder extends RechargeOrderReponseParams {

	private static final long serialVersionUID = 1L;
}
