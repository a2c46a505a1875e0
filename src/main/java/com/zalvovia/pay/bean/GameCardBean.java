/*
 * Carries one game card's id, name, amounts and prices as strings and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the seven fields in a fixed order, and the
 * private constructor, reached only through CREATOR, reads them back in that same order.
 */
package com.zalvovia.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GameCardBean implements Parcelable {

	private String cardId;
	private String cardName;
	private String amounts;
	private String perValue;
	private String inprice;
	private String memberPrice;
	private String classtype;

	/**
	 * This is the only constructor and it is private, so new instances come only from a Parcel
	 * through CREATOR. Reads must follow the order of writeToParcel exactly; swapping two lines in
	 * either method puts values into the wrong fields.
	 */
	private GameCardBean(Parcel in) {
		cardId = in.readString();
		cardName = in.readString();
		amounts = in.readString();
		perValue = in.readString();
		inprice = in.readString();
		memberPrice = in.readString();
		classtype = in.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardId);
		dest.writeString(cardName);
		dest.writeString(amounts);
		dest.writeString(perValue);
		dest.writeString(inprice);
		dest.writeString(memberPrice);
		dest.writeString(classtype);
	}

	/**
	 * Rebuilds cards from a parcel; GameProduct's constructor passes this to readTypedList to
	 * restore its card list.
	 */
	public static final Parcelable.Creator<GameCardBean> CREATOR = new Parcelable.Creator<GameCardBean>() {
		@Override
		public GameCardBean createFromParcel(Parcel source) {
			return new GameCardBean(source);
		}

		@Override
		public GameCardBean[] newArray(int size) {
			return new GameCardBean[size];
		}
	};

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}

	public String getPerValue() {
		return perValue;
	}

	public void setPerValue(String perValue) {
		this.perValue = perValue;
	}

	public String getInprice() {
		return inprice;
	}

	public void setInprice(String inprice) {
		this.inprice = inprice;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(String memberPrice) {
		this.memberPrice = memberPrice;
	}

	public String getClasstype() {
		return classtype;
	}

	public void setClasstype(String classtype) {
		this.classtype = classtype;
	}

}
