/*
 * Holds six upper-case string fields next to the inherited BaseRequestParams values, each with a
 * plain getter and setter. There is no key list or map here, and no value is checked.
 */
package com.zalvovia.pay.bean;

public class RequestParamsCardBin extends BaseRequestParams {

	private String CARD_BIN_ST;
	private String CARD_TYPE;
	private String BANK_CODE;
	private String ISS_INS_CD;
	private String ISS_INS_NM;
	private String CARD_NM;

	/**
	 * Because the first two letters after "get" are upper case, JavaBeans introspection keeps the
	 * property name as CARD_BIN_ST rather than lower-casing it.
	 */
	public String getCARD_BIN_ST() {
		return CARD_BIN_ST;
	}

	/**
	 * The parameter differs from the field only by the case of its first letter. Java treats them
	 * as distinct names, so the assignment reaches the field without "this.".
	 */
	public void setCARD_BIN_ST(String cARD_BIN_ST) {
		CARD_BIN_ST = cARD_BIN_ST;
	}

	public String getCARD_TYPE() {
		return CARD_TYPE;
	}

	public void setCARD_TYPE(String cARD_TYPE) {
		CARD_TYPE = cARD_TYPE;
	}

	public String getBANK_CODE() {
		return BANK_CODE;
	}

	public void setBANK_CODE(String bANK_CODE) {
		BANK_CODE = bANK_CODE;
	}

	public String getISS_INS_CD() {
		return ISS_INS_CD;
	}

	public void setISS_INS_CD(String iSS_INS_CD) {
		ISS_INS_CD = iSS_INS_CD;
	}

	public String getISS_INS_NM() {
		return ISS_INS_NM;
	}

	public void setISS_INS_NM(String iSS_INS_NM) {
		ISS_INS_NM = iSS_INS_NM;
	}

	public String getCARD_NM() {
		return CARD_NM;
	}

	public void setCARD_NM(String cARD_NM) {
		CARD_NM = cARD_NM;
	}

}
