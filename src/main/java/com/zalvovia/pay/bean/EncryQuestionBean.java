package com.zalvovia.pay.bean;

/**
 * A security question (0525); the reply names its fields in upper case.
 */
public class EncryQuestionBean {

	private String ID;

	private String NAME;

	public String getID() {
		return ID;
	}

	public String getNAME() {
		return NAME;
	}
}
