/*
 * Holds ksn, userId and taccountId on top of the inherited request fields. Unlike the map-building
 * classes beside it, it has no getMap or paramNames, only accessors.
 */
package com.zalvovia.pay.bean;

public class RequestParams4BindBox extends BaseRequestParams{
		private String ksn;
		private String userId;
		private String taccountId;
		
		
		public String getKsn() {
			return ksn;
		}
		public void setKsn(String ksn) {
			this.ksn = ksn;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getTaccountId() {
			return taccountId;
		}
		public void setTaccountId(String taccountId) {
			this.taccountId = taccountId;
		}

}
