// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Merchant card acceptance (M-POS): take a card payment (7001), void it (7002), the merchant's
 * acceptances (7004) and one acceptance (7005). The signature of an acceptance comes with 7007
 * (OrderFunctions), which finds it through acceptance().
 * <p>
 * Acceptances are State.acceptances: amount in fen; state "1" paid, "2" refused, "3" voided; a
 * paid one of an earlier day is settled ("4") and can no longer be voided. fields holds the card
 * (maskedPAN, issuingBank), the reader (terSerialNo), referenceNo, dateTime, the merchant and the
 * signature (upPosImg). A payment credits the merchant's trading account, a void takes it back.
 */
final class AcquiringFunctions {

	private static final Random RANDOM = new SecureRandom();

	/** The card fields 7001 and 7002 sign after the business field (orderAmt or torderId) ... */
	private static final String[] CARD = { "terSerialNo", "formatID", "ksn", "encTracks", "track1Length",
			"track2Length", "track3Length", "maskedPAN", "expiryDate", "cardHolderName", "cardPwd", "distinguish",
			"chkmac", "track2", "track3", "field55" };

	/** ... and the reply both answer with (ResponseParams4CustomerPay). */
	private static final String[] REPLY = { "seq", "funCode", "retCode", "merchantName", "merchantNo", "issuingBank",
			"maskedPAN", "transType", "referenceNo", "orderAmt", "terSerialNo" };

	private static final Map<String, String> STATES = new HashMap<String, String>();

	static {
		STATES.put("1", "支付成功");
		STATES.put("2", "支付失败");
		STATES.put("3", "已撤销");
		STATES.put("4", "交易完成");
	}

	private AcquiringFunctions() {
	}

	static void register(StubServer server) {
		server.register("7001", StubServer.names(head("orderAmt")), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return pay(r, s);
			}
		});
		server.register("7002", StubServer.names(head("torderId")), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return revoke(r, s);
			}
		});
		server.register("7004", StubServer.names("taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return list(r, s);
			}
		});
		server.register("7005", StubServer.names("taccountId", "torderId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				State.Order o = acceptance(s, r.get("torderId"));
				if (u == null || o == null || !o.userId.equals(u.mobile)) {
					return Reply.fail(r, "0001", "交易不存在");
				}
				String img = o.fields.get("upPosImg");
				return card(Reply.ok(r, "查询成功"), o).putE("taccountId", u.taccountId).put("torderId", o.orderId)
						.put("payState", state(o)).put("signState", img == null ? "0" : "1")
						.put("signUrl", img == null ? "" : img).put("orderStateStr", STATES.get(state(o)))
						.sign(OrderFunctions.concat(Arrays.copyOf(REPLY, 3), "taccountId", "torderId", "merchantName",
								"merchantNo", "issuingBank", "maskedPAN", "transType", "referenceNo", "orderAmt",
								"terSerialNo"));
			}
		});
	}

	/** The acceptance with this id, or null. */
	static State.Order acceptance(State s, String id) {
		synchronized (s) {
			for (State.Order o : s.acceptances) {
				if (o.orderId.equals(id)) {
					return o;
				}
			}
		}
		return null;
	}

	/** 7001: the card the merchant's bound reader read pays the amount to the merchant. */
	private static Reply pay(Request r, State s) {
		State.User u = merchant(r, s);
		Reply refused = u == null ? Reply.fail(r, "0001", "用户信息不符") : reader(r, u);
		long amount = State.fen(OrderFunctions.orEmpty(r.plain("orderAmt")));
		if (refused == null && amount <= 0) {
			refused = Reply.fail(r, "0002", "交易金额不正确");
		}
		if (refused == null && ReaderFunctions.pan(r) == null) {
			refused = Reply.fail(r, "0005", "无法读取卡号，请重新刷卡");
		}
		if (refused != null) {
			return refused;
		}
		State.Order o = new State.Order();
		o.userId = u.mobile;
		o.operType = 100;
		o.amount = amount;
		o.time = OrderFunctions.now("yyyyMMddHHmmss");
		String pan = ReaderFunctions.pan(r)[0];
		String[] card = ProductFunctions.row(s, "card", 0, pan);
		Map<String, String> f = o.fields;
		f.put("maskedPAN", OrderFunctions.mask(pan));
		f.put("issuingBank", card == null ? "银联" : card[1]);
		f.put("terSerialNo", r.get("ksn"));
		f.put("merchantName", name(u));
		f.put("merchantNo", merchantNo(u));
		f.put("dateTime", o.time);
		f.put("type", "0");
		synchronized (s) {
			o.orderId = o.time.substring(0, 8) + String.format("8%05d", s.acceptances.size() + 1);
			s.acceptances.add(o);
			refused = ReaderFunctions.checkCard(r, s, true);
			if (refused == null && !s.debitCard(pan, amount)) {
				refused = Reply.fail(r, "0051", "卡内余额不足");
			}
			if (refused != null) {
				o.state = "2";
				return refused;
			}
			o.state = "1";
			f.put("referenceNo", String.format("%012d", (System.nanoTime() & Long.MAX_VALUE) % 1000000000000L));
			s.post(u, amount, "收款", "刷卡收款 " + o.orderId + " " + f.get("maskedPAN"));
		}
		Reply reply = card(Reply.ok(r, "收款成功"), o).put("torderId", o.orderId).putE("signFileName",
				"sign_" + o.orderId + ".png");
		if (!OrderFunctions.orEmpty(r.get("field55")).isEmpty()) {
			// the issuer's answer for the chip (authorisation response code "00"), written back by the reader
			reply.put("field55", "910A" + hex(10) + "8A023030");
		}
		return reply.sign(REPLY);
	}

	/** 7002: voids a paid acceptance of today, read again from the same card with its PIN. */
	private static Reply revoke(Request r, State s) {
		State.User u = merchant(r, s);
		State.Order o = acceptance(s, r.get("torderId"));
		if (u == null || o == null || !o.userId.equals(u.mobile)) {
			return Reply.fail(r, "0001", "交易不存在");
		}
		Reply refused = reader(r, u);
		if (refused != null) {
			return refused;
		}
		String[] pan = ReaderFunctions.pan(r);
		synchronized (s) {
			if ("3".equals(o.state)) {
				return Reply.fail(r, "0012", "该交易已撤销");
			}
			if (!"1".equals(state(o))) {
				return Reply.fail(r, "0012", "只能撤销当日成功的交易");
			}
			if (pan == null || !OrderFunctions.mask(pan[0]).equals(o.fields.get("maskedPAN"))) {
				return Reply.fail(r, "0025", "请刷原交易的银行卡");
			}
			refused = ReaderFunctions.checkCard(r, s, true);
			if (refused != null) {
				return refused;
			}
			s.debitCard(pan[0], -o.amount);
			o.state = "3";
			o.fields.put("revokeTime", OrderFunctions.now("yyyyMMddHHmmss"));
			s.post(u, -o.amount, "收款撤销", "撤销收款 " + o.orderId);
		}
		return card(Reply.ok(r, "撤销成功"), o).put("torderId", o.orderId).sign(REPLY);
	}

	/** 7004: the merchant's acceptances, newest first, filtered by date, state and type; one page. */
	private static Reply list(Request r, State s) {
		State.User u = s.user(r.plain("taccountId"));
		if (u == null) {
			return Reply.fail(r, "0001", "用户信息不符");
		}
		String from = digits(r.get("startDate")), to = digits(r.get("endDate"));
		List<String> states = split(r.get("orderState")), types = split(r.get("type"));
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		synchronized (s) {
			for (State.Order o : s.acceptances) {
				String day = o.time.substring(0, 8);
				if (!o.userId.equals(u.mobile) || !from.isEmpty() && day.compareTo(from) < 0
						|| !to.isEmpty() && day.compareTo(to) > 0 || states != null && !states.contains(state(o))
						|| types != null && !types.contains(o.fields.get("type"))) {
					continue;
				}
				Map<String, String> row = new HashMap<String, String>();
				row.put("torderId", o.orderId);
				row.put("orderState", state(o));
				row.put("orderStateStr", STATES.get(state(o)));
				row.put("type", o.fields.get("type"));
				row.put("typeStr", "消费");
				row.put("orderTime", OrderFunctions.time(o.time));
				row.put("orderAmt", State.yuan(o.amount));
				row.put("signState", o.fields.containsKey("upPosImg") ? "1" : "0");
				row.put("retrievalReferenceNumber", OrderFunctions.orEmpty(o.fields.get("referenceNo")));
				all.add(0, row);
			}
		}
		int size = Math.max(1, number(r.get("pageSize"), 10)), page = Math.max(1, number(r.get("pageNo"), 1));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(all.subList(
				Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
		return Reply.ok(r, "查询成功").putE("taccountId", u.taccountId).put("startDate", r.get("startDate"))
				.put("endDate", r.get("endDate")).put("pageCount", String.valueOf(all.size()))
				.put("pageNo", String.valueOf(page)).put("orderList", rows).sign("seq", "funCode", "retCode", "taccountId");
	}

	/** The acceptance's state as the merchant sees it: a paid one of an earlier day is settled ("4"). */
	private static String state(State.Order o) {
		return "1".equals(o.state) && !o.time.startsWith(OrderFunctions.now("yyyyMMdd")) ? "4" : o.state;
	}

	/** The reply fields of an acceptance every M-POS reply carries (amount and terminal encrypted). */
	private static Reply card(Reply reply, State.Order o) {
		Map<String, String> f = o.fields;
		return reply.put("merchantName", f.get("merchantName")).put("merchantNo", f.get("merchantNo"))
				.put("issuingBank", f.get("issuingBank")).put("maskedPAN", f.get("maskedPAN")).put("transType", "消费")
				.put("referenceNo", OrderFunctions.orEmpty(f.get("referenceNo"))).putE("orderAmt", State.yuan(o.amount))
				.putE("terSerialNo", f.get("terSerialNo")).put("dateTime", f.get("dateTime"));
	}

	/** The merchant a request names (userId, taccountId); an unaudited merchant may not take cards. */
	private static State.User merchant(Request r, State s) {
		State.User u = s.users.get(r.plain("userId"));
		return u != null && u.taccountId.equals(r.plain("taccountId")) && "3".equals(u.progressAudit) ? u : null;
	}

	/** The refusal of a reader the merchant does not hold, or null. */
	private static Reply reader(Request r, State.User u) {
		return u.ksn.isEmpty() || !u.ksn.equals(r.get("ksn")) ? Reply.fail(r, "0006", "该设备未与您绑定") : null;
	}

	private static String[] head(String business) {
		String[] names = { "taccountId", "userId", "psamNo", "psamPin", "psamTrack", "randomNumber", business };
		return OrderFunctions.concat(names, CARD);
	}

	private static String name(State.User u) {
		String name = u.merchant.get("merchant_name");
		return name == null || name.isEmpty() ? u.userName : name;
	}

	private static String merchantNo(State.User u) {
		String no = u.merchant.get("merinfoid");
		return no == null || no.isEmpty() ? "M" + u.taccountId : no;
	}

	private static List<String> split(String values) {
		return values == null || values.isEmpty() ? null : Arrays.asList(values.split(","));
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			b.append(String.format("%02X", RANDOM.nextInt(256)));
		}
		return b.toString();
	}
}
