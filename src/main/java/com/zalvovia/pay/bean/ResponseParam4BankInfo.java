/*
 * Holds the reply's branch list, each PmsBankInfo pairing an interBankNo with a pmsBankNm, read
 * through getters only. PmsBankInfo is Serializable, so one branch can be passed on by itself.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 0521 reply: the branches of a bank in a city.
 */
public class ResponseParam4BankInfo extends BaseResponseParams {

	private List<PmsBankInfo> pmsBankList;

	public List<PmsBankInfo> getPmsBankList() {
		return pmsBankList;
	}

	public static class PmsBankInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String interBankNo;

		private String pmsBankNm;

		public String getInterBankNo() {
			return interBankNo;
		}

		public String getPmsBankNm() {
			return pmsBankNm;
		}
	}
}
