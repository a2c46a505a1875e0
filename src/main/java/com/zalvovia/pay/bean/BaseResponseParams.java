/*
 * Holds the sequence, function code, result code, message and sign that every reply carries, and
 * exposes the signed names and a map of their values.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields every reply carries. The sign covers seq, funCode and retCode (getResParamNames); retMsg is
 * not signed.
 */
public class BaseResponseParams implements Serializable {

	private String seq;

	private String funCode;

	private String retCode;

	private String retMsg;

	private String sign;

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getFunCode() {
		return funCode;
	}

	public void setFunCode(String funCode) {
		this.funCode = funCode;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String[] getResParamNames() {
		return new String[] { "seq", "funCode", "retCode" };
	}

	/**
	 * The map holds four keys: the three signed names plus sign itself. A lookup that walks
	 * getResParamNames never reaches sign. retMsg is absent, and unset fields map to null.
	 */
	public Map<String, String> getResMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("retCode", getRetCode());
		map.put("sign", getSign());
		return map;
	}

	/**
	 * A subclass may override getMap alone and leave getResMap unchanged, so the two can differ.
	 */
	public Map<String, String> getMap() {
		return getResMap();
	}
}
