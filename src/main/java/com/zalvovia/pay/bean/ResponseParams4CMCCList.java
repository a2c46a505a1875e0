/*
 * Response bean wrapping a list of CMCC entries. It declares Serializable without a
 * serialVersionUID, so Java computes one from the class shape.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseParams4CMCCList extends BaseResponseParams  implements Serializable{
	@SerializedName("mccList")
	private ArrayList<CMCC> mccList;


	public ArrayList<CMCC> getMccList() {
		return mccList;
	}

	public void setMccList(ArrayList<CMCC> mccList) {
		this.mccList = mccList;
	}
}
