/*
 * Request bean for a payment query. It adds a city code, a query number, an industry type and a
 * receivable month to the fields inherited from BaseRequestParams, all held as plain strings.
 */
package com.zalvovia.pay.bean;

public class RequestPayementSearchBean extends BaseRequestParams {
	private String city_code;
	private String query_no; //户號
	private String type;	//缴费行业
	private String rcvbl_ym; //欠费时间
	public String getCity_code() {
		return city_code;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public String getQuery_no() {
		return query_no;
	}
	public void setQuery_no(String query_no) {
		this.query_no = query_no;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRcvbl_ym() {
		return rcvbl_ym;
	}
	public void setRcvbl_ym(String rcvbl_ym) {
		this.rcvbl_ym = rcvbl_ym;
	}
	
	
}
