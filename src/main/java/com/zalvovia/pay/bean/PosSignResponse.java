/*
 * Holds the working keys returned by POS sign-in, on top of BaseResponseParams. There are three
 * keys, PIN, MAC and TDK, each held as ciphertext together with its check value. The class only
 * stores these strings; nothing here decrypts a key or compares it against its check value.
 */
package com.zalvovia.pay.bean;

/**
 * POS签到返回的工作密钥
 */
public class PosSignResponse extends BaseResponseParams {
	/**
	 * Each key field pairs with the check-value field right after it, so a change to one of the
	 * pair needs a matching change to the other.
	 */
	private String pinKey;// PIN工作密钥密文
	private String pinKeyCheckValue;// PIN工作密钥校验值
	private String macKey;// MAC工作密钥密文
	private String macKeyCheckValue;// MAC工作密钥校验值
	private String tdkKey;// TDK工作密钥密文
	private String tdkKeyCheckValue;// TDK工作密钥校验值

	public PosSignResponse() {
	}

	public String getPinKey() {
		return pinKey;
	}

	public void setPinKey(String pinKey) {
		this.pinKey = pinKey;
	}

	public String getPinKeyCheckValue() {
		return pinKeyCheckValue;
	}

	public void setPinKeyCheckValue(String pinKeyCheckValue) {
		this.pinKeyCheckValue = pinKeyCheckValue;
	}

	public String getMacKey() {
		return macKey;
	}

	public void setMacKey(String macKey) {
		this.macKey = macKey;
	}

	public String getMacKeyCheckValue() {
		return macKeyCheckValue;
	}

	public void setMacKeyCheckValue(String macKeyCheckValue) {
		this.macKeyCheckValue = macKeyCheckValue;
	}

	public String getTdkKey() {
		return tdkKey;
	}

	public void setTdkKey(String tdkKey) {
		this.tdkKey = tdkKey;
	}

	public String getTdkKeyCheckValue() {
		return tdkKeyCheckValue;
	}

	public void setTdkKeyCheckValue(String tdkKeyCheckValue) {
		this.tdkKeyCheckValue = tdkKeyCheckValue;
	}
}
