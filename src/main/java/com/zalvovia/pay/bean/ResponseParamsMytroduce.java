/*
 * Holds a response with a user count stored as a string, set separately from the ArrayList of
 * MytroBean entries and not derived from that list's size.
 */
package com.zalvovia.pay.bean;

import java.util.ArrayList;

public class ResponseParamsMytroduce extends BaseResponseParams {
	private String userCount;

	private ArrayList<MytroBean> userList;
	public ArrayList<MytroBean> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<MytroBean> userList) {
		this.userList = userList;
	}

	public String getUserCount() {
		return userCount;
	}

	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}
}
