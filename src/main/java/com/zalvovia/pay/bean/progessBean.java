/*
 * Parcelable pair of time and memo. writeToParcel writes time, then memo, and CREATOR reads them
 * back in that same order.
 */
package com.zalvovia.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of an order's progress: its time and what happened.
 */
public class progessBean implements Parcelable {

	private String time;

	private String memo;

	public String getTime() {
		return time;
	}

	public String getMemo() {
		return memo;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(memo);
	}

	/**
	 * createFromParcel must read the fields in the order writeToParcel wrote them; swapping either
	 * side swaps time and memo.
	 */
	public static final Parcelable.Creator<progessBean> CREATOR = new Parcelable.Creator<progessBean>() {
		public progessBean createFromParcel(Parcel source) {
			progessBean bean = new progessBean();
			bean.time = source.readString();
			bean.memo = source.readString();
			return bean;
		}

		public progessBean[] newArray(int size) {
			return new progessBean[size];
		}
	};
}
