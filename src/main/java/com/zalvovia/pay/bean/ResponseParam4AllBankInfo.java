/*
 * Holds the reply's bank list, each BankInfo a bankId with its bankName, exposed through getters
 * only. BankInfo is Serializable, so a single entry can be stored or passed on alone.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 0520 reply: all banks.
 */
public class ResponseParam4AllBankInfo extends BaseResponseParams {

	private List<BankInfo> bankList;

	public List<BankInfo> getBankList() {
		return bankList;
	}

	public static class BankInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String bankId;

		private String bankName;

		public String getBankId() {
			return bankId;
		}

		public String getBankName() {
			return bankName;
		}
	}
}
