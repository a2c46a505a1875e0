// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's memory: accounts (with their merchant info, readers, ledgers and bank cards), orders, card acceptances, bank card balances, SMS codes and uploaded files. */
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
		/** The bound card reader's serial (KSN), empty when none is bound. */
		public String ksn = "";
		/** Whether the bound reader got its work keys (7009) since it was bound: 0305's loginState "1". */
		public boolean readerKeysIssued;
		/** Pay password, the app's form of it as sent (empty until set). */
		public String payPwd = "";
		/** Trading-account and wallet balances, in fen. */
		public long balance;
		public long walletBalance;
		/** When the account last logged in (0004), yyyy-MM-dd HH:mm:ss; empty before that. */
		public String lastLoginTime = "";
		/** Security answers by question ID (0526), in the order set. */
		public final Map<String, String> answers = new LinkedHashMap<String, String>();
		/** Set by a right security answer (0527): the next password reset (0524) may go through. */
		public boolean answerVerified;
		/** The submitted merchant info (0012/0013 fields, decrypted, plus merinfoid and review comments). */
		public final Map<String, String> merchant = new HashMap<String, String>();
		/** The referrer's mobile (registration's recommendedNo, empty when none) and the registration date. */
		public String recommendedNo = "";
		public String regTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		/** The bank card wallet withdrawals go to (0206; 0507 without tmerDrawId): bank, number, holder; empty when none. */
		public String drawBank = "", drawCard = "", drawName = "";

		/** The trading account's ledger (0503), oldest first: written by post(). */
		public final List<Entry> ledger = new ArrayList<Entry>();
		/** The wallet's ledger (the wallet screens' 0503), oldest first: written by postWallet(). */
		public final List<Entry> walletLedger = new ArrayList<Entry>();
		/** Bank cards applied for withdrawal (0506), oldest first. */
		public final List<BankCard> bankCards = new ArrayList<BankCard>();

		/** Flight passengers {registerId, identityId, registerName} (5003-5005) and contacts {contactsId, name, mobile, email, other} (5006-5008). */
		public final List<String[]> passengers = new ArrayList<String[]>(), contacts = new ArrayList<String[]>();

		User(String mobile) {
			this.mobile = mobile;
		}
	}

	public final Catalog catalog;

	public final Map<String, User> users = new HashMap<String, User>();

	/**
	 * One order of any product (operType as 0102 gives it: 0 mobile, 1 bill order, 2 QQ, 3 game, 4 flight,
	 * 5 landline, 6 credit card, 7 card transfer, 8 wallet top-up, 9 water/electricity; 10 wallet transfer
	 * (0310), 11 wealth purchase (9004): these two are paid when made). Amounts in fen;
	 * state "0" unpaid, "1" paid, "2" failed, "3" revoked; fields holds what the order request carried
	 * and what payment added (card number, signature file...).
	 */
	public static final class Order {
		public String orderId;
		public String userId;
		public int operType;
		public long amount;
		public String state = "0";
		public String time;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
	}

	/** One ledger line: amt in fen, + in / - out; balance after it; type "1" income, "-1" expense. */
	public static final class Entry {
		public String seq, time, type, typeStr, memo;
		public long amt, balance;
	}

	/** A card for withdrawals: state "2" until the micro-deposit (fen) is confirmed, "1" then, "3" failed. */
	public static final class BankCard {
		public String tmerDrawId, bankId, bankName, drawName, bankAccount, certType, certCode, applyTime;
		public String state = "2";
		public long deposit;
		public int tries;
	}

	private int nextEntry = 1;

	/** Moves the user's trading-account balance by amt fen and writes the ledger line. */
	public synchronized Entry post(User u, long amt, String typeStr, String memo) {
		u.balance += amt;
		Entry e = new Entry();
		e.seq = String.format("L%08d", nextEntry++);
		e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		e.type = amt < 0 ? "-1" : "1";
		e.typeStr = typeStr;
		e.memo = memo;
		e.amt = amt;
		e.balance = u.balance;
		u.ledger.add(e);
		return e;
	}

	/** Moves the user's wallet balance by amt fen and writes the wallet's ledger line. */
	public synchronized Entry postWallet(User u, long amt, String typeStr, String memo) {
		u.walletBalance += amt;
		Entry e = new Entry();
		e.seq = String.format("W%08d", nextEntry++);
		e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		e.type = amt < 0 ? "-1" : "1";
		e.typeStr = typeStr;
		e.memo = memo;
		e.amt = amt;
		e.balance = u.walletBalance;
		u.walletLedger.add(e);
		return e;
	}

	/** Every order, oldest first. */
	public final List<Order> orders = new ArrayList<Order>();

	/** The issuers' bank card balances in fen by card number, seeded from the catalog's "card" rows. */
	public final Map<String, Long> cardBalances = new java.util.concurrent.ConcurrentHashMap<String, Long>();

	/** Takes fen off the card's balance (a negative fen puts it back); false, leaving it, when the card holds less. */
	public synchronized boolean debitCard(String pan, long fen) {
		Long balance = cardBalances.get(pan);
		if (balance == null || balance < fen) {
			return false;
		}
		cardBalances.put(pan, balance - fen);
		return true;
	}

	/** Card acceptances (7001, AcquiringFunctions), oldest first. */
	public final List<Order> acceptances = new ArrayList<Order>();

	private int nextOrder = 1;

	/** A new unpaid order of the user, numbered by date and sequence. */
	public synchronized Order newOrder(String userId, int operType, long amount) {
		Order o = new Order();
		o.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		o.orderId = o.time.substring(0, 8) + String.format("%06d", nextOrder++);
		o.userId = userId;
		o.operType = operType;
		o.amount = amount;
		orders.add(o);
		return o;
	}

	public synchronized Order order(String orderId) {
		for (Order o : orders) {
			if (o.orderId.equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	/** A user by mobile number or trading-account id. */
	public synchronized User user(String id) {
		if (id == null) {
			return null;
		}
		if (users.containsKey(id)) {
			return users.get(id);
		}
		for (User u : users.values()) {
			if (id.equals(u.taccountId)) {
				return u;
			}
		}
		return null;
	}

	/** Yuan text ("12.50", "12.5", "12") as fen; -1 when it is not an amount. */
	public static long fen(String yuan) {
		try {
			return new java.math.BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Fen as yuan text with two decimals. */
	public static String yuan(long fen) {
		return java.math.BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/** The last SMS code sent to each mobile number. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();

	/** Uploaded files by the name the server gave them (0523 pictures...), served at /files/NAME. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private int nextAccount = 1;

	State(Catalog catalog) {
		this.catalog = catalog;
		for (String[] u : catalog.rows("user")) {
			addUser(u[0], SessionKey.md5Base64(u[1]), u[2]);
		}
		for (String[] c : catalog.rows("card")) {
			cardBalances.put(c[0], fen(c[3]));
		}
	}

	/** A new account with a fresh trading-account id; password is the app's Base64 MD5 of it. */
	public synchronized User addUser(String mobile, String passwd, String userName) {
		User u = new User(mobile);
		u.passwd = passwd;
		u.userName = userName;
		u.taccountId = String.format("88%08d", nextAccount++);
		users.put(mobile, u);
		return u;
	}
}
