/*
 * Adds three string fields to the inherited response fields, with no map or name list. Callers
 * read field59, custName and exchgAmt only through the getters, and none of them is parsed or
 * checked here.
 */
package com.zalvovia.pay.bean;

/*收款单查询*/
public class ResponseParamsPaymentSearch extends BaseResponseParams {
	/*账务标志*/
	private String field59;
	/*账户姓名*/
	private String custName;
	/*交易金额*/
	private String exchgAmt;

	public String getField59() {
		return field59;
	}

	public void setField59(String field59) {
		this.field59 = field59;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getExchgAmt() {
		return exchgAmt;
	}

	public void setExchgAmt(String exchgAmt) {
		this.exchgAmt = exchgAmt;
	}

}
