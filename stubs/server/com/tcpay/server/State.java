package com.tcpay.server;

import java.util.HashMap;
import java.util.Map;

/** The server's memory: accounts and SMS codes (later issues add merchants, readers, orders...). */
public final class State {

	/** One account; passwd is the app's Base64 MD5 of the login password. */
	public static final class User {
		public final String mobile;
		public String passwd;
		public String userName;
		public String taccountId;
		public String merType = "0";
		public String isSetQust = "1";
		public String isSetPwd = "1";
		public String progressAudit = "0";
		public String hardType = "";

		User(String mobile) {
			this.mobile = mobile;
		}
	}

	public final Catalog catalog;

	public final Map<String, User> users = new HashMap<String, User>();

	/** The last SMS code sent to each mobile number. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();

	private int nextAccount = 1;

	State(Catalog catalog) {
		this.catalog = catalog;
		for (String[] u : catalog.rows("user")) {
			addUser(u[0], SessionKey.md5Base64(u[1]), u[2]);
		}
	}

	/** A new account with a fresh trading-account id; password is the app's Base64 MD5 of it. */
	public synchronized User addUser(String mobile, String passwd, String userName) {
		User u = new User(mobile);
		u.passwd = passwd;
		u.userName = userName;
		u.taccountId = String.format("T%09d", nextAccount++);
		users.put(mobile, u);
		return u;
	}
}
