// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders: placing (0102, every operType), fetching for payment (0105), paying from the account
 * balance or by card (0301), the balance (0303), the order list (0501) and detail (0502), revoking
 * (1001), the signature upload (7007) and the bill-pay detail (47005). The platform order id
 * (torderId) of an order is its orderId. Catalog codes are in ProductFunctions.
 */
final class OrderFunctions {

	/** The business names 0102's sign covers after userId, orderAmt, operType, by operType (6-8 share one). */
	private static final String[][] ORDER_SIGNED = { { "mobileNo", "payAmt", "payInfo", "isSendSms" }, { "orderId" },
			{ "qqNo" }, { "gameId", "itemNum", "gameUserId" },
			{ "lineNumber", "className", "lineStartCode", "lineArriveCode", "lineStartName", "lineArriveName",
					"startDate", "contactsId", "needDocument", "sendAdress" },
			{ "fixedTelCode", "fixedTelNum", "ispType", "provCode", "areaCode" },
			{ "bankCardNO", "bankCardName", "bankCard_user_name", "isUserCard", "isSendSms", "taccountId", "feeAmt" },
			null, null, { "isSendSms" } };

	static final String[] OPER_TYPES = { "话费充值", "缴费", "QQ币充值", "游戏点卡", "机票", "固话充值", "信用卡还款", "卡卡转账",
			"钱包充值", "水电缴费", "钱包转账", "理财" };

	static final String[] STATES = { "未支付", "支付成功", "支付失败", "已撤销" };

	private static final String[] DETAIL_HEAD = { "seq", "funCode", "retCode", "orderId", "userId", "orderState",
			"operType", "orderTime", "orderStateStr", "productName", "productNum", "productDesc", "orderAmt", "payTime",
			"payState", "payStateStr", "operTypeStr", "revokeState", "revokeStateStr" };

	private static final String[] ORDER_REPLY = { "seq", "funCode", "retCode", "orderId", "userId", "orderAmt",
			"channelId", "torderId", "payAmt", "merName", "orderTime" };

	static void register(StubServer server) {
		ProductFunctions.register(server);
		server.register("0102", null, new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return place(r, s);
			}
		});
		server.register("0105", StubServer.names("orderId", "userId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.Order o = s.order(r.get("orderId"));
				if (o == null || !o.userId.equals(r.plain("userId"))) {
					return Reply.fail(r, "0001", "订单不存在");
				}
				if (!payable(o)) {
					return Reply.fail(r, "0002", "订单已支付或已撤销");
				}
				return orderReply(r, o, false);
			}
		});
		server.register("0301", null, new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return "0".equals(r.get("payType")) ? payByAccount(r, s) : payByCard(r, s);
			}
		});
		server.register("0303", StubServer.names("userId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("userId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				return Reply.ok(r, "查询成功").putE("userId", u.mobile).putE("balance", State.yuan(u.balance))
						.sign("seq", "funCode", "retCode", "userId", "balance");
			}
		});
		server.register("0501", StubServer.names("userId", "orderId", "orderState", "startDate", "endDate", "operType"),
				new Function() {
					@Override
					public Reply handle(Request r, State s) {
						return list(r, s);
					}
				});
		server.register("0502", StubServer.names("orderId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.Order o = s.order(r.get("orderId"));
				return o == null ? Reply.fail(r, "0001", "订单不存在") : detail(r, o);
			}
		});
		server.register("1001", StubServer.names("orderId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.Order o = s.order(r.get("orderId"));
				if (o == null || !"1".equals(o.state)) {
					return Reply.fail(r, "0001", "订单未支付或已撤销，不能撤销");
				}
				synchronized (s) {
					o.state = "3";
					o.fields.put("revokeTime", now("yyyy-MM-dd HH:mm:ss"));
					State.User u = s.user(o.userId);
					if ("0".equals(o.fields.get("payType")) && u != null) {
						s.post(u, payAmount(o), "订单撤销", "撤销订单 " + o.orderId + " 退款");
					}
				}
				return Reply.ok(r, "撤销成功");
			}
		});
		server.register("7007", StubServer.names("taccountId", "torderId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String torderId = r.plain("torderId");
				if (torderId == null || r.file == null || r.file.length == 0) {
					return Reply.fail(r, "0001", "签名图片为空");
				}
				String name = "sign_" + torderId + ".png";
				s.files.put(name, r.file);
				State.Order o = s.order(torderId) != null ? s.order(torderId) : AcquiringFunctions.acceptance(s, torderId);
				if (o != null) {
					o.fields.put("upPosImg", System.getProperty("tcpay.server", "") + "files/" + name);
				}
				return Reply.ok(r, "上传成功");
			}
		});
		server.register("47005", StubServer.names("taccountId", "torderId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.Order o = s.order(r.get("torderId"));
				if (o == null) {
					return Reply.fail(r, "0001", "交易不存在");
				}
				Map<String, String> f = o.fields;
				String img = f.get("upPosImg");
				return Reply.ok(r, "查询成功").putE("cus_no", orEmpty(f.get("query_no"))).putE("cus_name", orEmpty(f.get("custName")))
						.put("issuingBank", orEmpty(f.get("issuingBank"))).put("maskedPAN", orEmpty(f.get("maskedPAN")))
						.put("transType", o.operType == 9 ? merName(o) : "消费").put("dateTime", orEmpty(f.get("dateTime")))
						.put("referenceNo", orEmpty(f.get("referenceNo"))).putE("orderAmt", State.yuan(o.amount))
						.put("type", orEmpty(f.get("type"))).put("torderId", o.orderId).put("payState", payState(o))
						.put("signState", img == null ? "0" : "1").put("signUrl", orEmpty(img));
			}
		});
	}

	/** 0102: a new order of the signed-in user, or for operType 1 the bill order it names. */
	private static Reply place(Request r, State s) {
		int op;
		try {
			op = Integer.parseInt(r.get("operType"));
		} catch (RuntimeException e) {
			return Reply.fail(r, "0001", "不支持的业务类型");
		}
		String[] business = op >= 0 && op < ORDER_SIGNED.length ? ORDER_SIGNED[op >= 6 && op <= 8 ? 6 : op] : null;
		if (business == null) {
			return Reply.fail(r, "0001", "不支持的业务类型");
		}
		String[] names = new String[business.length + 3];
		names[0] = "userId";
		names[1] = "orderAmt";
		names[2] = "operType";
		System.arraycopy(business, 0, names, 3, business.length);
		if (!signed(r, names)) {
			return Reply.fail(r, "9998", "验签失败");
		}
		State.User u = s.user(r.plain("userId"));
		long amount = State.fen(orEmpty(r.plain("orderAmt")));
		if (u == null) {
			return Reply.fail(r, "0001", "请先登录");
		}
		if (op == 1) {
			State.Order o = s.order(r.get("orderId"));
			if (o == null || o.operType != 1 || !o.userId.equals(u.mobile)) {
				return Reply.fail(r, "0002", "订单不存在");
			}
			return payable(o) ? orderReply(r, o, false) : Reply.fail(r, "0003", "订单已支付或已撤销");
		}
		if (amount <= 0) {
			return Reply.fail(r, "0002", "订单金额不正确");
		}
		Map<String, String> f = new HashMap<String, String>();
		for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
			// the request beans' own getMap/paramNames come along as objects and lists: plain values only
			if (!Arrays.asList(StubServer.BASE).contains(e.getKey()) && e.getValue().isJsonPrimitive()
					&& !Arrays.asList("sign", "userId", "orderAmt", "operType").contains(e.getKey())) {
				f.put(e.getKey(), r.get(e.getKey()));
			}
		}
		String refused = ProductFunctions.complete(op, f, r, u, s);
		if (refused != null) {
			return Reply.fail(r, "0003", refused);
		}
		State.Order o = s.newOrder(u.mobile, op, amount);
		o.fields.putAll(f);
		long fee = State.fen(orEmpty(f.get("feeAmt")));
		if (fee > 0) {
			o.fields.put("payAmt", State.yuan(amount + fee));
		} else {
			o.fields.remove("payAmt");
		}
		return orderReply(r, o, op == 4);
	}

	/** The order reply (RechargeOrderReponseParams; a new flight's is FlightOrderReponseParams). */
	private static Reply orderReply(Request r, State.Order o, boolean flight) {
		Map<String, String> f = o.fields;
		Reply reply = Reply.ok(r, "下单成功").put("orderId", o.orderId).putE("userId", o.userId)
				.putE("orderAmt", State.yuan(o.amount)).put("channelId", "01").put("torderId", o.orderId)
				.putE("payAmt", State.yuan(payAmount(o))).put("merName", merName(o)).put("orderTime", time(o.time))
				.put("mobileNo", orEmpty(f.get("mobileNo")));
		if (!flight) {
			return reply.sign(ORDER_REPLY);
		}
		reply.put("lineStartName", f.get("lineStartName")).put("lineArriveName", f.get("lineArriveName"))
				.put("registerinfo", f.get("registerinfo")).put("airTicketNum", f.get("airTicketNum"))
				.put("sendAdress", orEmpty(f.get("sendAdress"))).put("contactsInfo", f.get("contactsInfo"))
				.put("startTime", f.get("startTime")).put("arriveTime", f.get("arriveTime"));
		return reply.sign(concat(ORDER_REPLY, "lineStartName", "lineArriveName", "registerinfo", "airTicketNum",
				"sendAdress", "contactsInfo"));
	}

	/** 0301 payType 0: from the trading-account balance, after the pay password. */
	private static Reply payByAccount(Request r, State s) {
		if (!signed(r, "torderId", "payType", "userId", "payPwd")) {
			return Reply.fail(r, "9998", "验签失败");
		}
		State.User u = s.user(r.plain("userId"));
		State.Order o = s.order(r.get("torderId"));
		String pwd = orEmpty(r.plain("payPwd"));
		if (u == null || o == null || !o.userId.equals(u.mobile)) {
			return Reply.fail(r, "0001", "订单不存在");
		}
		if (u.payPwd.isEmpty()) {
			return Reply.fail(r, "0002", "请先设置支付密码");
		}
		if (!u.payPwd.equals(pwd) && !u.payPwd.equals(SessionKey.md5Base64(pwd))) {
			return Reply.fail(r, "0003", "支付密码错误");
		}
		synchronized (s) {
			if (!payable(o)) {
				return Reply.fail(r, "0004", "订单已支付或已撤销");
			}
			long amount = payAmount(o);
			if (u.balance < amount) {
				return Reply.fail(r, "0005", "账户余额不足，请充值");
			}
			s.post(u, -amount, OPER_TYPES[o.operType], merName(o) + " 订单 " + o.orderId);
			paid(o, "0");
		}
		return Reply.ok(r, "支付成功").put("torderId", o.orderId).put("paySta", "1").put("orderAmt", State.yuan(o.amount))
				.put("merId", "M0001").putE("userId", o.userId).put("orderId", o.orderId)
				.put("operType", String.valueOf(o.operType))
				.sign("seq", "funCode", "retCode", "torderId", "paySta", "orderAmt", "merId", "userId", "orderId");
	}

	/** 0301 payType 1: by the card the reader read (checked as ReaderFunctions does, with its PIN); a card refused leaves the order unpaid. */
	private static Reply payByCard(Request r, State s) {
		if (!signed(r, "torderId", "userId", "formatID", "ksn", "encTracks", "track1Length", "track2Length",
				"track3Length", "randomNumber", "maskedPAN", "expiryDate", "cardHolderName", "currencyCode", "cardPwd",
				"chkmac", "track2", "track3", "field55")) {
			return Reply.fail(r, "9998", "验签失败");
		}
		State.Order o = s.order(r.get("torderId"));
		if (o == null) {
			return Reply.fail(r, "0001", "订单不存在");
		}
		// failures name the order's operType: the C821/QPOS signature screen opens that order's detail by it
		String op = String.valueOf(o.operType);
		if (!payable(o)) {
			return Reply.fail(r, "0004", "订单已支付或已撤销").put("operType", op);
		}
		if (ReaderFunctions.pan(r) == null) { // nothing read: the order stays as it was
			return Reply.fail(r, "0005", "无法读取卡号，请重新刷卡").put("operType", op);
		}
		if (ReaderFunctions.pan(r)[0].equals(o.fields.get("bankCardNO"))) { // transfer/repayment to the paying card
			return Reply.fail(r, "0006", "转账银行卡与支付银行卡不能是同一张").put("operType", op);
		}
		Reply refused = ReaderFunctions.checkCard(r, s, true);
		String pan = refused == null ? ReaderFunctions.pan(r)[0] : null;
		String[] card = pan == null ? null : ProductFunctions.row(s, "card", 0, pan);
		if (refused == null && !s.debitCard(pan, payAmount(o))) {
			refused = Reply.fail(r, "0051", "卡内余额不足");
		}
		if (refused != null) {
			return refused.put("operType", op);
		}
		String bank = card == null ? "银联" : card[1];
		Map<String, String> f = o.fields;
		f.put("maskedPAN", mask(pan));
		f.put("issuingBank", bank);
		f.put("terSerialNo", orEmpty(r.get("ksn")));
		f.put("referenceNo", String.format("%012d", System.nanoTime() % 1000000000000L));
		paid(o, "1");
		// a phone top-up is "支付/消费" (RechargeSuccessActivity shows it as 手机充值); other products by name
		String transType = o.operType == 0 ? "支付/消费" : merName(o);
		return Reply.ok(r, "支付成功").put("torderId", o.orderId).put("paySta", "1")
				.put("orderAmt", State.yuan(payAmount(o))).put("channelid", "M0001").putE("userId", o.userId)
				.put("orderId", o.orderId).put("dateTime", f.get("dateTime")).put("terSerialNo", f.get("terSerialNo"))
				.put("issuingBank", bank).put("transType", transType).put("maskedPAN", f.get("maskedPAN"))
				.put("referenceNo", f.get("referenceNo")).put("operType", String.valueOf(o.operType))
				.put("signFileName", "sign_" + o.orderId + ".png")
				.sign("seq", "funCode", "retCode", "torderId", "paySta", "orderAmt", "channelid", "userId", "orderId");
	}

	private static void paid(State.Order o, String payType) {
		o.state = "1";
		o.fields.put("payType", payType);
		o.fields.put("payTime", now("yyyy-MM-dd HH:mm:ss"));
		o.fields.put("dateTime", now("yyyyMMddHHmmss"));
	}

	/** 0501: the user's orders filtered as asked, one page; pageCount is the number of all matching. */
	private static Reply list(Request r, State s) {
		String user = r.plain("userId");
		String states = r.get("orderState"), op = r.get("operType"), id = r.get("orderId");
		String from = digits(r.get("startDate")), to = digits(r.get("endDate"));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		synchronized (s) {
			for (State.Order o : s.orders) {
				if (!o.userId.equals(user) || id != null && !id.isEmpty() && !id.equals(o.orderId)
						|| states != null && !states.isEmpty() && !Arrays.asList(states.split(",")).contains(shownState(o))
						|| op != null && !op.isEmpty() && !op.equals(String.valueOf(o.operType))
						|| !from.isEmpty() && o.time.compareTo(from) < 0
						|| !to.isEmpty() && o.time.substring(0, Math.min(to.length(), 14)).compareTo(to) > 0) {
					continue;
				}
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("orderId", o.orderId);
				item.put("operType", o.operType);
				item.put("operTypeStr", o.operType == 9 ? merName(o) : OPER_TYPES[o.operType]);
				item.put("orderState", Integer.parseInt(shownState(o)));
				item.put("orderStateStr", stateStr(o));
				item.put("orderAmt", State.yuan(o.amount));
				item.put("supplyAmt", State.yuan(payAmount(o)));
				item.put("orderTime", time(o.time));
				item.put("userId", o.userId);
				all.add(item);
			}
		}
		if ("DESC".equalsIgnoreCase(r.get("orderBy"))) {
			java.util.Collections.reverse(all);
		}
		int size = Math.max(1, parse(r.get("pageSize"), 10)), page = Math.max(1, parse(r.get("pageNo"), 1));
		List<Map<String, Object>> rows = all.subList(Math.min(all.size(), (page - 1) * size),
				Math.min(all.size(), page * size));
		return Reply.ok(r, "查询成功").put("pageCount", String.valueOf(all.size())).put("pageNo", String.valueOf(page))
				.put("orderList", rows).sign("seq", "funCode", "retCode", "pageCount", "pageNo");
	}

	/** 0502: the order with the fields of every detail screen, signed with the names its operType's bean lists. */
	private static Reply detail(Request r, State.Order o) {
		Map<String, String> f = o.fields;
		boolean paid = "1".equals(o.state) || "3".equals(o.state);
		Reply reply = Reply.ok(r, "查询成功");
		for (Map.Entry<String, String> e : f.entrySet()) {
			if (!Arrays.asList("userId", "orderAmt", "payAmt", "query_no").contains(e.getKey())) {
				reply.put(e.getKey(), e.getValue());
			}
		}
		String amt = State.yuan(o.amount);
		reply.put("orderId", o.orderId).putE("userId", o.userId).put("orderState", shownState(o))
				.put("operType", String.valueOf(o.operType)).put("orderTime", time(o.time))
				.put("orderStateStr", stateStr(o)).put("productName", merName(o))
				.put("productNum", orEmpty(f.get("itemNum")).isEmpty() ? "1" : f.get("itemNum")).put("productDesc", merName(o))
				.putE("orderAmt", amt).put("payTime", orEmpty(f.get("payTime"))).put("payState", payState(o))
				.put("payStateStr", paid ? "已支付" : STATES[Integer.parseInt(o.state)])
				.put("operTypeStr", o.operType == 9 ? merName(o) : OPER_TYPES[o.operType])
				.put("revokeState", "3".equals(o.state) ? "1" : "0")
				.put("revokeStateStr", "3".equals(o.state) ? "已撤销" : "未撤销").put("merName", merName(o))
				// a paid bill's detail (BMJFOrderDetailsActivity) reads prodContent in fen
				.put("prodContent", o.operType == 9 && paid ? String.valueOf(o.amount)
						: orEmpty(f.get("prodContent")).isEmpty() ? amt : f.get("prodContent"))
				.put("mobileNo", orEmpty(f.get("mobileNo"))).put("torderId", o.orderId).put("merId", "M0001")
				.put("closeTime", closeTime(o.time)).put("rechargeState", "3".equals(o.state) ? "2" : paid ? "1" : "0")
				.put("rechargeStateStr", paid ? "充值成功" : "待支付").putE("reSucAmt", amt)
				.put("transType", o.operType == 9 ? merName(o) : "消费")
				.put("payType", "0".equals(f.get("payType")) ? "账户余额" : "1".equals(f.get("payType")) ? "刷卡" : "")
				.put("upPosImg", orEmpty(f.get("upPosImg"))).put("gameRechargeAmt", amt).put("custNo", orEmpty(f.get("query_no")))
				.put("bankCardNo", orEmpty(f.get("bankCardNO"))).put("bankcard", orEmpty(f.get("bankCardNO")))
				.put("bankName", orEmpty(f.get("bankCardName"))).put("bankUserName", orEmpty(f.get("bankCard_user_name")));
		List<Map<String, String>> memo = new ArrayList<Map<String, String>>();
		memo.add(memo(time(o.time), "订单已提交"));
		if (paid) {
			memo.add(memo(f.get("payTime"), "支付成功"));
		}
		if ("3".equals(o.state)) {
			memo.add(memo(f.get("revokeTime"), "订单已撤销，款项已退回"));
		}
		reply.put("mobOrderMemoList", memo);
		if (f.containsKey("registerList")) {
			reply.put("registerList", new Gson().fromJson(f.get("registerList"), List.class));
		}
		switch (o.operType) {
		case 2:
			return reply.sign(concat(DETAIL_HEAD, "qqNo", "prodContent", "reSucAmt", "merName", "rechargeState",
					"rechargeStateStr"));
		case 3:
			return reply.sign(concat(DETAIL_HEAD, "gameUserId", "itemNum"));
		case 4:
			return reply.sign(concat(DETAIL_HEAD, "startDate", "endDate", "lineStartName", "lineArriveName",
					"airTicketNum", "lineNumber"));
		case 6:
		case 7:
			return reply.sign(concat(DETAIL_HEAD, "reSucAmt", "rechargeState", "rechargeStateStr", "bankUserName",
					"bankCardNo", "bankName"));
		default:
			return reply.sign(concat(DETAIL_HEAD, "mobileNo", "prodContent", "reSucAmt", "merName", "rechargeState",
					"rechargeStateStr"));
		}
	}

	private static Map<String, String> memo(String time, String text) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("time", time);
		m.put("memo", text);
		return m;
	}

	/** Whether the request's sign covers BASE and these names. */
	static boolean signed(Request r, String... names) {
		String[] all = StubServer.names(names);
		String[] values = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			values[i] = r.get(all[i]);
		}
		return r.key != null && r.key.sign(values).equals(r.get("sign"));
	}

	static boolean payable(State.Order o) {
		return ("0".equals(o.state) || "2".equals(o.state)) && !"99".equals(shownState(o));
	}

	/** The state the screens see: an order still unpaid at its close time (48 hours on) is closed, "99". */
	static String shownState(State.Order o) {
		return "0".equals(o.state) && closeTime(o.time).compareTo(now("yyyy-MM-dd HH:mm:ss")) < 0 ? "99" : o.state;
	}

	private static String stateStr(State.Order o) {
		return "99".equals(shownState(o)) ? "已关闭" : STATES[Integer.parseInt(o.state)];
	}

	/** What the payer pays: the order amount, plus the fee where the order has one. */
	static long payAmount(State.Order o) {
		long pay = State.fen(orEmpty(o.fields.get("payAmt")));
		return pay > 0 ? pay : o.amount;
	}

	static String merName(State.Order o) {
		String name = o.fields.get("merName");
		if (name != null) {
			return name;
		}
		return o.operType == 9 ? ("1".equals(o.fields.get("type")) ? "自来水缴费" : "电费缴费")
				: o.operType < OPER_TYPES.length ? OPER_TYPES[o.operType] : "订单";
	}

	private static String payState(State.Order o) {
		return "3".equals(o.state) ? "1" : shownState(o);
	}

	static String mask(String pan) {
		return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
	}

	/** yyyyMMddHHmmss as yyyy-MM-dd HH:mm:ss. */
	static String time(String t) {
		return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":"
				+ t.substring(10, 12) + ":" + t.substring(12, 14);
	}

	private static String closeTime(String t) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
			return time(f.format(new Date(f.parse(t).getTime() + 48L * 3600 * 1000)));
		} catch (java.text.ParseException e) {
			return time(t);
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	private static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	static String[] concat(String[] head, String... tail) {
		String[] all = Arrays.copyOf(head, head.length + tail.length);
		System.arraycopy(tail, 0, all, head.length, tail.length);
		return all;
	}
}
