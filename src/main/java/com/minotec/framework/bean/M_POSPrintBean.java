/*
 * Holds nine slip fields as Strings and flattens them to and from a Parcel so the bean can ride in
 * an Intent. writeToParcel and the private Parcel constructor must walk the fields in the same
 * order, since a Parcel carries no field names; CREATOR is what Android calls to rebuild one.
 */
package com.minotec.framework.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The lines of a sales slip printed on an FSK reader (BoxManager.printData), passed to the reader
 * screen as the Parcelable extra "printDate".
 */
public class M_POSPrintBean implements Parcelable {

	private String merchantName;
	private String merchantNo;
	private String terSerialNo;
	private String issuingBank;
	private String maskedPAN;
	private String transType;
	private String dateTime;
	private String referenceNo;
	private String orderAmt;

	/**
	 * Builds an empty slip to fill through the setters; the Parcel constructor is private and only
	 * CREATOR uses it.
	 */
	public M_POSPrintBean() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a field added to one and not the other
	 * shifts every later value. A null written comes back null.
	 */
	private M_POSPrintBean(Parcel in) {
		merchantName = in.readString();
		merchantNo = in.readString();
		terSerialNo = in.readString();
		issuingBank = in.readString();
		maskedPAN = in.readString();
		transType = in.readString();
		dateTime = in.readString();
		referenceNo = in.readString();
		orderAmt = in.readString();
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getTerSerialNo() {
		return terSerialNo;
	}

	public void setTerSerialNo(String terSerialNo) {
		this.terSerialNo = terSerialNo;
	}

	public String getIssuingBank() {
		return issuingBank;
	}

	public void setIssuingBank(String issuingBank) {
		this.issuingBank = issuingBank;
	}

	public String getMaskedPAN() {
		return maskedPAN;
	}

	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	/**
	 * 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(merchantName);
		dest.writeString(merchantNo);
		dest.writeString(terSerialNo);
		dest.writeString(issuingBank);
		dest.writeString(maskedPAN);
		dest.writeString(transType);
		dest.writeString(dateTime);
		dest.writeString(referenceNo);
		dest.writeString(orderAmt);
	}

	/**
	 * Android finds this through the public static final field named CREATOR, so renaming it
	 * breaks unparceling.
	 */
	public static final Parcelable.Creator<M_POSPrintBean> CREATOR = new Parcelable.Creator<M_POSPrintBean>() {
		@Override
		public M_POSPrintBean createFromParcel(Parcel source) {
			return new M_POSPrintBean(source);
		}

		@Override
		public M_POSPrintBean[] newArray(int size) {
			// Only allocates; every slot is null until filled.
			return new M_POSPrintBean[size];
		}
	};
}
