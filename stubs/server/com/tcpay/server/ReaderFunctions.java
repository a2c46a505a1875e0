package com.tcpay.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Card readers and bank cards: reader bind check (0305), bind (0306) and bind-replacing-the-old-one
 * (0367), unbind (0307), reader work keys (7009), swiped-card status (2001), balance enquiry (2002),
 * card number from a swipe (2003) and card BIN (0529).
 * <p>
 * A reader is known by its serial (KSN); the readers the server issued, with their family (hard_type
 * 8 C821, 4 QPOS, 2 audio box, 9 BBPOS, 6 i21), are the catalog's "reader" rows; which user holds
 * which reader is State.User.ksn / hardType. Bank cards are the catalog's "card" rows (bank, type,
 * balance, PIN, refusal), their balances kept in State.cardBalances; the issuer refuses a card not
 * listed there when it is asked (PIN checked), and a card read only for its number or type (2001,
 * 2003, 0529) is taken as a debit card when its number passes the Luhn check. Readers give the
 * card in clear (the stand-in SDKs do no cryptography): track 2 as text ("=") or hex ("D"), the
 * PIN as digits or as a clear ISO 9564 format 0 block.
 */
final class ReaderFunctions {

	private static final Random RANDOM = new SecureRandom();

	private static final Pattern TRACK2 = Pattern.compile("^;?(\\d{12,19})[=D](\\d{4})");

	private ReaderFunctions() {
	}

	static void register(StubServer server) {
		server.register("0305", StubServer.names("ksn"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String ksn = r.get("ksn");
				if (ksn == null || ksn.isEmpty()) {
					return Reply.fail(r, "0002", "未读到设备号");
				}
				State.User owner = owner(s, ksn);
				Reply reply = Reply.ok(r, "查询成功").put("ksn", ksn).put("bindState", owner == null ? "0" : "1");
				if (owner != null) {
					reply.putE("userId", owner.mobile).putE("taccountId", owner.taccountId)
							.put("loginState", owner.readerKeysIssued ? "1" : "0").put("hard_type", owner.hardType);
				}
				return reply.sign("seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState");
			}
		});
		server.register("0306", StubServer.names("ksn", "userId", "taccountId"), bind(false));
		server.register("0367", StubServer.names("ksn", "userId", "taccountId"), bind(true));
		server.register("0307", StubServer.names("userId", "taccountId", "ksn"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = user(r, s);
				if (u == null) {
					return Reply.fail(r, "0001", "用户信息不符");
				}
				synchronized (s) {
					if (u.ksn.isEmpty() || !u.ksn.equals(r.get("ksn"))) {
						return Reply.fail(r, "0006", "该设备未与您绑定");
					}
					u.ksn = "";
					u.hardType = "";
					u.readerKeysIssued = false;
				}
				return Reply.ok(r, "解绑成功").putE("userId", u.mobile).putE("taccountId", u.taccountId)
						.sign("seq", "funCode", "retCode", "userId", "taccountId");
			}
		});
		server.register("7009", StubServer.names("taccountId", "posId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				String ksn = r.plain("posId");
				if (u == null || ksn == null || !ksn.equals(u.ksn)) {
					return Reply.fail(r, "0006", "该设备未与您绑定");
				}
				u.readerKeysIssued = true;
				// keys under the reader's master key, each with its check value
				return Reply.ok(r, "签到成功").put("tdkKey", hex(16)).put("tdkKeyCheckValue", hex(4))
						.put("pinKey", hex(16)).put("pinKeyCheckValue", hex(4)).put("macKey", hex(8))
						.put("macKeyCheckValue", hex(4));
			}
		});
		server.register("2001", StubServer.names("formatID", "ksn", "encTracks", "track1Length", "track2Length",
				"track3Length", "randomNumber", "maskedPAN", "expiryDate", "cardHolderName", "currencyCode"),
				new Function() {
					@Override
					public Reply handle(Request r, State s) {
						Reply refused = checkCard(r, s, false);
						if (refused != null) {
							return refused;
						}
						String[] card = card(s, pan(r)[0]);
						return Reply.ok(r, "查询成功").putE("bankCardType", card[2]).putE("bank", card[1])
								.sign("seq", "funCode", "retCode", "bankCardType", "bank");
					}
				});
		server.register("2002", StubServer.names("taccountId", "userId", "psamNo", "psamPin", "psamTrack",
				"randomNumber", "terSerialNo", "formatID", "ksn", "encTracks", "track1Length", "track2Length",
				"track3Length", "maskedPAN", "expiryDate", "cardHolderName", "cardPwd", "distinguish", "chkmac",
				"track2", "track3", "field55"), new Function() {
					@Override
					public Reply handle(Request r, State s) {
						State.User u = user(r, s);
						if (u == null) {
							return Reply.fail(r, "0001", "用户信息不符");
						}
						if (u.ksn.isEmpty() || !u.ksn.equals(r.get("ksn"))) {
							return Reply.fail(r, "0006", "该设备未与您绑定");
						}
						Reply refused = checkCard(r, s, true);
						if (refused != null) {
							return refused;
						}
						String[] card = card(s, pan(r)[0]);
						Reply reply = Reply.ok(r, "查询成功").putE("balance", State.yuan(s.cardBalances.get(card[0])));
						String f55 = r.get("field55");
						if (f55 != null && !f55.isEmpty()) {
							// the issuer's answer for the chip: authorisation response code "00"
							reply.put("field55", "910A" + hex(10) + "8A023030");
						}
						return reply.sign("seq", "funCode", "retCode", "balance");
					}
				});
		server.register("2003", StubServer.names("psamNo", "psamPin", "psamTrack", "terSerialNo", "randomNumber",
				"formatID", "ksn", "encTracks", "track1Length", "track2Length", "track3Length", "maskedPAN",
				"expiryDate", "cardHolderName", "cardPwd", "distinguish", "track2", "track3"), new Function() {
					@Override
					public Reply handle(Request r, State s) {
						Reply refused = checkCard(r, s, false);
						return refused != null ? refused : Reply.ok(r, "读卡成功").put("bankNo", pan(r)[0]);
					}
				});
		server.register("0529", StubServer.names("bankCardNO"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String no = r.plain("bankCardNO");
				if (no == null || !no.matches("\\d{12,19}")) {
					return Reply.fail(r, "0005", "无法识别卡号");
				}
				String[] card = card(s, no);
				return Reply.ok(r, "查询成功").put("CARD_BIN_ST", no.substring(0, 6))
						.put("CARD_TYPE", "贷记卡".equals(card[2]) ? "02" : "01").put("BANK_CODE", "")
						.put("ISS_INS_CD", "").put("ISS_INS_NM", card[1]).put("CARD_NM", card[2]);
			}
		});
	}

	/** 0306 binds a free reader to the user; 0367 (replace) also lets it take the place of the user's old one. */
	private static Function bind(final boolean replace) {
		return new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = user(r, s);
				if (u == null) {
					return Reply.fail(r, "0001", "用户信息不符");
				}
				String ksn = r.get("ksn");
				synchronized (s) {
					State.User owner = owner(s, ksn);
					String type = null;
					for (String[] reader : s.catalog.rows("reader")) {
						type = reader[0].equals(ksn) ? reader[1] : type;
					}
					if (owner != null && owner != u) {
						return Reply.fail(r, "0003", "该设备已被其他用户绑定");
					}
					if (owner == null && type == null) {
						return Reply.fail(r, "0002", "设备未登记：" + ksn);
					}
					if (!replace && owner == null && !u.ksn.isEmpty()) {
						return Reply.fail(r, "0004", "您已绑定其他设备，请先解绑");
					}
					if (owner == null) {
						u.ksn = ksn;
						u.hardType = type;
						u.readerKeysIssued = false;
					}
				}
				return Reply.ok(r, "设备绑定成功").put("ksn", ksn).putE("userId", u.mobile)
						.putE("taccountId", u.taccountId).put("hard_type", u.hardType).put("bindState", "1")
						.sign("seq", "funCode", "retCode", "ksn", "userId", "taccountId");
			}
		};
	}

	/**
	 * The refusal of the card a request carries (track 2 or the full number; cardPwd when pin), or
	 * null when the card may be used: it must be readable, pass the Luhn check, with pin be known to
	 * its issuer (catalog), not be refused by it, not be expired and, with pin, be given its PIN.
	 */
	static Reply checkCard(Request r, State s, boolean pin) {
		String[] pan = pan(r);
		if (pan == null) {
			return Reply.fail(r, "0005", "无法读取卡号，请重新刷卡");
		}
		if (!luhn(pan[0])) {
			return Reply.fail(r, "0014", "无效卡号");
		}
		String[] card = card(s, pan[0]);
		if (pin && !s.cardBalances.containsKey(pan[0])) {
			return Reply.fail(r, "0056", "无此卡记录");
		}
		if (!card[5].isEmpty()) {
			return Reply.fail(r, "0062", card[5]);
		}
		String expiry = pan[1] != null ? pan[1] : r.get("expiryDate");
		if (expiry != null && expiry.matches("\\d{4}")
				&& expiry.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
			return Reply.fail(r, "0054", "过期的卡");
		}
		if (pin && !card[4].isEmpty() && !card[4].equals(pin(r.plain("cardPwd"), pan[0]))) {
			return Reply.fail(r, "0055", "密码错误");
		}
		return null;
	}

	/** {number, expiry YYMM or null} from track 2 (track2, encTracks) or a full maskedPAN; null if none. */
	static String[] pan(Request r) {
		for (String name : new String[] { "track2", "encTracks" }) {
			String v = r.get(name);
			Matcher m = TRACK2.matcher(v == null ? "" : v.toUpperCase());
			if (m.find()) {
				return new String[] { m.group(1), m.group(2) };
			}
		}
		String masked = r.get("maskedPAN");
		return masked != null && masked.matches("\\d{12,19}") ? new String[] { masked, null } : null;
	}

	/** The catalog's card: {pan, bank, type, balance yuan, PIN, refusal}; an unlisted card is a debit card. */
	private static String[] card(State s, String pan) {
		for (String[] c : s.catalog.rows("card")) {
			if (c[0].equals(pan)) {
				return c;
			}
		}
		return new String[] { pan, "银联", "借记卡", "0.00", "", "" };
	}

	/** The PIN as keyed (digits), or taken out of a clear ISO 9564 format 0 block over the number. */
	private static String pin(String cardPwd, String pan) {
		if (cardPwd == null || !cardPwd.matches("[0-9A-Fa-f]{16}")) {
			return cardPwd;
		}
		String field = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		StringBuilder block = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			block.append(Integer.toHexString(Character.digit(cardPwd.charAt(i), 16) ^ Character.digit(field.charAt(i), 16)));
		}
		int n = Character.digit(block.charAt(1), 16);
		return block.charAt(0) == '0' && n >= 4 && n <= 12 ? block.substring(2, 2 + n) : cardPwd;
	}

	private static boolean luhn(String pan) {
		int sum = 0;
		for (int i = 0; i < pan.length(); i++) {
			int d = pan.charAt(pan.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		return sum % 10 == 0;
	}

	/** The user a request names by userId (encrypted mobile) and taccountId, or null if they disagree. */
	private static State.User user(Request r, State s) {
		State.User u = s.users.get(r.plain("userId"));
		return u != null && u.taccountId.equals(r.plain("taccountId")) ? u : null;
	}

	/** The user holding the reader, or null. */
	private static State.User owner(State s, String ksn) {
		synchronized (s) {
			for (State.User u : s.users.values()) {
				if (!u.ksn.isEmpty() && u.ksn.equals(ksn)) {
					return u;
				}
			}
		}
		return null;
	}

	private static String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			b.append(String.format("%02X", RANDOM.nextInt(256)));
		}
		return b.toString();
	}
}
