/*
 * Adds res and the page size and page number, all Strings. The two page fields have setters but no
 * getters.
 */
package com.zalvovia.pay.bean;

/**
 * 4008: one page of game card products.
 */
public class RequestParams4CheckGames extends BaseRequestParams {

	private String res;

	private String pageSize;

	private String pageNo;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
}
