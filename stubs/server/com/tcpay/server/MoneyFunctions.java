// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * User-center money: the trading account's ledger (0503), balances (0508), bank cards for withdrawal
 * (0505 list, 0506 apply: a micro-deposit is "paid" to the card and printed to the log, 0509 confirm
 * it), withdrawals (0507), the user's transactions (0510), account top-up by card (0304, also the
 * wallet top-up order's card payment), fees (0801 card transfer / credit repayment, 0802 wallet
 * top-up) and wallet top-up limits (10001). The trading account moves through State.post.
 */
final class MoneyFunctions {

	/** operType of an account top-up order (0304 from the user center). */
	static final int TOPUP = 12;

	/** The largest top-up or wallet top-up at a time (yuan; 10001 reports it). */
	static final String SINGLE_LIMIT = "50000.00";

	/** Withdrawals a day from the trading account. */
	static final int DRAWS_A_DAY = 3;

	private static final Random RANDOM = new Random();

	private static int nextCard = 1;

	static void register(StubServer server) {
		server.register("0508", StubServer.names("taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				// UserActivity asks with RequestParams4TaccountInfo, whose JSON carries its paramNames: the trading
				// account; the wallet screens ask with RequestParams4QueryAccountBlance, which has none: the wallet
				long fen = r.json.has("paramNames") ? u.balance : u.walletBalance;
				return Reply.ok(r, "查询成功").putE("freezeAmt", "0.00").putE("balance", State.yuan(fen))
						.putE("balanceCash", State.yuan(fen))
						.putE("limitNum", String.valueOf(Math.max(0, DRAWS_A_DAY - drawsToday(u))))
						.sign("seq", "funCode", "retCode", "freezeAmt", "balance", "balanceCash", "limitNum");
			}
		});
		server.register("0505", StubServer.names("taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				int waiting = 0;
				synchronized (s) {
					for (State.BankCard c : u.bankCards) {
						Map<String, String> m = new LinkedHashMap<String, String>();
						m.put("tmerDrawId", r.key.encrypt(c.tmerDrawId));
						m.put("bankName", r.key.encrypt(c.bankName));
						m.put("drawName", r.key.encrypt(c.drawName));
						m.put("bankAccount", r.key.encrypt(c.bankAccount));
						m.put("state", r.key.encrypt(c.state));
						m.put("stateStr", "1".equals(c.state) ? "认证成功" : "2".equals(c.state) ? "待确认打款金额" : "认证失败");
						m.put("applyTime", c.applyTime);
						list.add(m);
						waiting += "2".equals(c.state) ? 1 : 0;
					}
				}
				return Reply.ok(r, "查询成功").putE("taccountId", u.taccountId).put("canRealNameNum", String.valueOf(waiting))
						.put("bankList", list).put("pageCount", String.valueOf(list.size()))
						.sign("seq", "funCode", "retCode", "taccountId", "canRealNameNum");
			}
		});
		server.register("0506", StubServer.names("taccountId", "bankAccount", "bankId", "bankName", "drawName", "certType",
				"certCode"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				String account = r.plain("bankAccount");
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				if (account == null || !account.trim().matches("\\d{16,19}")) {
					return Reply.fail(r, "0002", "银行卡号不正确");
				}
				if (empty(r.plain("drawName")) || empty(r.plain("certCode"))) {
					return Reply.fail(r, "0003", "持卡人姓名和证件号码不能为空");
				}
				synchronized (s) {
					for (State.BankCard c : u.bankCards) {
						if (c.bankAccount.equals(account.trim()) && !"3".equals(c.state)) {
							return Reply.fail(r, "0004", "该银行卡已提交认证");
						}
					}
					State.BankCard c = new State.BankCard();
					c.tmerDrawId = String.format("D%08d", nextCard++);
					c.bankAccount = account.trim();
					c.bankId = r.plain("bankId");
					c.bankName = r.plain("bankName");
					c.drawName = r.plain("drawName");
					c.certType = r.plain("certType");
					c.certCode = r.plain("certCode");
					c.applyTime = now("yyyy-MM-dd HH:mm:ss");
					c.deposit = 1 + RANDOM.nextInt(99);
					u.bankCards.add(c);
					System.out.println("[stub server] micro-deposit to card " + c.bankAccount + ": " + State.yuan(c.deposit)
							+ " yuan (" + c.tmerDrawId + ")");
				}
				return Reply.ok(r, "认证申请已提交，请在到账后确认打款金额");
			}
		});
		server.register("0509", StubServer.names("tmerDrawId", "verufyAmt"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				long fen = State.fen(String.valueOf(r.plain("verufyAmt")));
				synchronized (s) {
					State.BankCard c = card(s, r.get("tmerDrawId"));
					if (c == null || !"2".equals(c.state)) {
						return Reply.fail(r, "0001", "没有待确认的认证申请");
					}
					if (fen != c.deposit) {
						c.state = ++c.tries >= 3 ? "3" : c.state;
						return Reply.fail(r, "0002", "3".equals(c.state) ? "打款金额三次不正确，认证失败" : "打款金额不正确");
					}
					c.state = "1";
				}
				return Reply.ok(r, "银行卡认证成功");
			}
		});
		server.register("0507", StubServer.names("taccountId", "balance", "tmerDrawId", "payPwd"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				long fen = State.fen(String.valueOf(r.plain("balance")));
				String drawId = r.plain("tmerDrawId");
				synchronized (s) {
					State.User u = s.user(r.plain("taccountId"));
					if (u == null) {
						return Reply.fail(r, "0001", "账户不存在");
					}
					if (u.payPwd.isEmpty() || !u.payPwd.equals(r.plain("payPwd"))) {
						return Reply.fail(r, "0005", "支付密码错误");
					}
					if (fen <= 0) {
						return Reply.fail(r, "0003", "提现金额不正确");
					}
					if (drawId == null) {
						// the wallet's withdrawal (MentionNow) goes to the wallet's card
						if (u.drawCard.isEmpty()) {
							return Reply.fail(r, "0002", "尚未绑定提现银行卡");
						}
						if (fen > u.walletBalance) {
							return Reply.fail(r, "0006", "余额不足");
						}
						Reply overLimit = WalletFunctions.drawLimit(r, u, fen); // the limits 0206 reports
						if (overLimit != null) {
							return overLimit;
						}
						s.postWallet(u, -fen, "提现", "提现至尾号" + u.drawCard.substring(u.drawCard.length() - 4));
						return Reply.ok(r, "提现申请已受理");
					}
					State.BankCard c = card(s, drawId);
					if (c == null || !u.bankCards.contains(c) || !"1".equals(c.state)) {
						return Reply.fail(r, "0002", "提现账户未通过认证");
					}
					if (drawsToday(u) >= DRAWS_A_DAY) {
						return Reply.fail(r, "0007", "今日提现次数已用完");
					}
					if (fen > u.balance) {
						return Reply.fail(r, "0006", "提现金额超过可提现余额");
					}
					s.post(u, -fen, "提现", "提现至尾号" + c.bankAccount.substring(c.bankAccount.length() - 4));
				}
				return Reply.ok(r, "提现申请已受理");
			}
		});
		server.register("0503", StubServer.names("taccountId", "endDate"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				int page = page(r.get("pageNum"));
				String type = r.get("queryType");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				// the wallet's statement (BalanceDetailActivity) sends a month and no end date
				List<State.Entry> ledger = empty(r.get("endDate")) ? u.walletLedger : u.ledger;
				synchronized (s) {
					for (int i = ledger.size() - 1; i >= 0; i--) {
						State.Entry e = ledger.get(i);
						if (inRange(e.time, r.get("startDate"), r.get("endDate"))
								&& (empty(type) || "0".equals(type) || type.equals(e.type))) {
							Map<String, String> m = new LinkedHashMap<String, String>();
							m.put("acountSeq", e.seq);
							m.put("memo", e.memo);
							m.put("ttransactionTypeStr", e.typeStr);
							m.put("ttransactionType", e.type);
							m.put("ttransactionDate", e.time);
							m.put("amt", (e.amt > 0 ? "+" : "") + State.yuan(e.amt));
							m.put("freeAmt", "0.00");
							m.put("balance", State.yuan(e.balance));
							rows.add(m);
						}
					}
				}
				return Reply.ok(r, "查询成功").put("pageCount", String.valueOf(rows.size()))
						.put("pageNum", String.valueOf(page)).put("accountList", page(rows, page));
			}
		});
		server.register("0510", StubServer.names("torderId", "taccountId", "orderState", "startDate", "endDate", "type"),
				new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				int page = page(r.get("pageNo"));
				String id = r.get("torderId"), state = r.get("orderState"), type = r.get("type");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				synchronized (s) {
					for (int i = s.orders.size() - 1; i >= 0; i--) {
						State.Order o = s.orders.get(i);
						String time = o.time.replaceAll("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)", "$1-$2-$3 $4:$5:$6");
						String t = o.operType == TOPUP || o.operType == 8 ? "2" : "3".equals(o.state) ? "1" : "0";
						if (u.mobile.equals(o.userId) && (empty(id) || id.equals(o.orderId))
								&& (empty(state) || state.equals(o.state)) && (empty(type) || type.equals(t))
								&& inRange(time, r.get("startDate"), r.get("endDate"))) {
							Map<String, String> m = new LinkedHashMap<String, String>();
							m.put("torderId", o.orderId);
							m.put("orderState", o.state);
							m.put("orderStateStr", OrderFunctions.STATES[Integer.parseInt(o.state)]);
							m.put("type", t);
							m.put("typeStr", (o.operType == TOPUP ? "账户充值" : o.operType < OrderFunctions.OPER_TYPES.length
									? OrderFunctions.OPER_TYPES[o.operType] : "交易") + ("1".equals(t) ? "退款" : ""));
							m.put("orderTime", time);
							m.put("orderAmt", State.yuan(o.amount));
							rows.add(m);
						}
					}
				}
				return Reply.ok(r, "查询成功").put("pageCount", String.valueOf(rows.size()))
						.put("pageNo", String.valueOf(page)).put("orderList", page(rows, page));
			}
		});
		// two forms: the user center's account top-up (chargeType...) and a wallet top-up order's card payment (torderId...)
		server.register("0304", null, new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return r.get("torderId") == null ? topUp(r, s) : payWalletOrder(r, s);
			}
		});
		server.register("0802", StubServer.names("userId", "orderAmt", "operType", "rechargeAmt"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				long fen = State.fen(String.valueOf(r.plain("rechargeAmt")));
				if (fen <= 0) {
					return Reply.fail(r, "0003", "充值金额不正确");
				}
				// wallet top-up: 0.5%, in yuan
				return Reply.ok(r, "查询成功").put("rechargeAmt", r.get("rechargeAmt")).putE("feeAmt", State.yuan(percent(fen, 5)))
						.sign("seq", "funCode", "retCode", "rechargeAmt", "feeAmt");
			}
		});
		server.register("0801", StubServer.names("userId", "orderAmt", "operType", "rechargeAmt"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				long fen = State.fen(String.valueOf(r.plain("orderAmt")));
				String card = r.plain("receiveCardNo");
				// a repayment's limits are asked before its amount is typed (CommonManRechargeActivity): no amount yet
				boolean limits = "6".equals(r.get("operType")) && String.valueOf(r.plain("orderAmt")).isEmpty();
				if (fen < 0 && !limits || card == null || card.trim().isEmpty()) {
					return Reply.fail(r, "0003", "金额或收款卡号不正确");
				}
				Reply reply = Reply.ok(r, "查询成功").put("orderAmt", r.get("orderAmt"));
				if ("6".equals(r.get("operType"))) {
					// credit-card repayment: a flat 2 yuan, 1 yuan to 50,000 yuan a time (all in fen)
					reply.putE("feeAmt", "200").put("downCount", "100").put("upCount", "5000000");
				} else {
					// card transfer: 0.5%, at least 2 yuan (fen)
					reply.putE("feeAmt", String.valueOf(Math.max(200, percent(fen, 5))));
				}
				return reply.sign("seq", "funCode", "retCode", "orderAmt", "feeAmt");
			}
		});
		server.register("10001", StubServer.names("riskType", "taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				if (s.user(r.plain("taccountId")) == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				return Reply.ok(r, "查询成功").putE("limitAmt", "200000.00").putE("limitAccount", "10")
						.putE("singleLimit", SINGLE_LIMIT).put("limitAmtMin", "10.00")
						.sign("seq", "funCode", "retCode", "limitAmt", "limitAccount", "singleLimit");
			}
		});
	}

	/** Account top-up by the card the bound reader read: the balance rises by chargeAmt; a refused card fails the order. */
	private static Reply topUp(Request r, State s) {
		if (!signed(r, "chargeType", "chargeAmt", "userId", "formatID", "ksn", "encTracks", "track1Length", "track2Length",
				"track3Length", "randomNumber", "maskedPAN", "expiryDate", "cardHolderName", "currencyCode", "cardPwd",
				"taccountId", "psamNo", "psamPin", "psamTrack", "terSerialNo")) {
			return Reply.fail(r, "9998", "验签失败");
		}
		State.User u = s.user(r.plain("taccountId"));
		long fen = State.fen(String.valueOf(r.plain("chargeAmt")));
		if (u == null || !u.mobile.equals(r.get("userId"))) {
			return Reply.fail(r, "0001", "账户不存在");
		}
		if (u.ksn.isEmpty()) {
			return Reply.fail(r, "0002", "请先绑定刷卡器");
		}
		if (fen <= 0 || fen > State.fen(SINGLE_LIMIT)) {
			return Reply.fail(r, "0003", "充值金额须在0.01至" + SINGLE_LIMIT + "元之间");
		}
		synchronized (s) {
			State.Order o = s.newOrder(u.mobile, TOPUP, fen);
			Reply refused = cardRefusal(r, s, fen);
			if (refused != null) {
				o.state = "2";
				return refused;
			}
			String pan = ReaderFunctions.pan(r)[0];
			o.state = "1";
			o.fields.put("maskedPAN", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4));
			s.post(u, fen, "充值", "刷卡充值 尾号" + pan.substring(pan.length() - 4));
		}
		return Reply.ok(r, "充值成功").put("paySta", "1").put("chargeAmt", r.get("chargeAmt")).put("userId", r.get("userId"))
				.put("chargeType", r.get("chargeType")).sign("seq", "funCode", "retCode", "paySta", "chargeAmt", "userId", "chargeType");
	}

	/** A wallet top-up order (0102 operType 8) paid by card: the wallet rises by the order's amount. */
	private static Reply payWalletOrder(Request r, State s) {
		if (!signed(r, "torderId", "userId", "taccountId", "formatID", "ksn", "encTracks", "track1Length", "track2Length",
				"track3Length", "randomNumber", "maskedPAN", "expiryDate", "cardHolderName", "currencyCode", "cardPwd",
				"chkmac", "track2", "track3", "field55")) {
			return Reply.fail(r, "9998", "验签失败");
		}
		State.User u = s.user(r.plain("taccountId"));
		synchronized (s) {
			State.Order o = s.order(r.get("torderId"));
			if (u == null || o == null || o.operType != 8 || !u.mobile.equals(o.userId)) {
				return Reply.fail(r, "0001", "订单不存在");
			}
			if (!"0".equals(o.state)) {
				return Reply.fail(r, "0004", "订单已支付或已撤销");
			}
			Reply refused = cardRefusal(r, s, o.amount);
			if (refused != null) {
				o.state = "2";
				return refused;
			}
			o.state = "1";
			o.fields.put("payType", "1");
			String pan = ReaderFunctions.pan(r)[0];
			String[] card = ProductFunctions.row(s, "card", 0, pan);
			s.postWallet(u, o.amount, "充值", "刷卡充值 尾号" + pan.substring(pan.length() - 4));
			// RechargeSuccessActivity shows the card payment's details (it reads transType first)
			return Reply.ok(r, "充值成功").put("torderId", o.orderId).put("paySta", "1").put("orderAmt", State.yuan(o.amount))
					.put("channelid", "M0001").putE("userId", u.mobile).put("orderId", o.orderId)
					.put("dateTime", now("yyyy-MM-dd HH:mm:ss")).put("transType", "钱包充值")
					.put("maskedPAN", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4))
					.put("issuingBank", card == null ? "银联" : card[1]).put("terSerialNo", r.get("ksn")).put("referenceNo", o.orderId)
					.sign("seq", "funCode", "retCode", "torderId", "paySta", "orderAmt", "channelid", "userId", "orderId");
		}
	}

	/** The card's refusal as the reader functions judge it (with its PIN), or its balance too low; else fen is taken off it. */
	private static Reply cardRefusal(Request r, State s, long fen) {
		Reply refused = ReaderFunctions.checkCard(r, s, true);
		if (refused != null) {
			return refused;
		}
		return s.debitCard(ReaderFunctions.pan(r)[0], fen) ? null : Reply.fail(r, "0051", "卡内余额不足");
	}

	/** Whether the request's sign covers BASE and these names. */
	private static boolean signed(Request r, String... names) {
		String[] all = StubServer.names(names);
		String[] values = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			values[i] = r.get(all[i]);
		}
		return r.key != null && r.key.sign(values).equals(r.get("sign"));
	}

	/** fen * permille / 1000, rounded up to the fen. */
	private static long percent(long fen, int permille) {
		return BigDecimal.valueOf(fen * permille).divide(BigDecimal.valueOf(1000), 0, RoundingMode.UP).longValue();
	}

	private static State.BankCard card(State s, String tmerDrawId) {
		for (State.User u : s.users.values()) {
			for (State.BankCard c : u.bankCards) {
				if (c.tmerDrawId.equals(tmerDrawId)) {
					return c;
				}
			}
		}
		return null;
	}

	private static int drawsToday(State.User u) {
		int n = 0;
		String today = now("yyyy-MM-dd");
		for (State.Entry e : u.ledger) {
			n += "提现".equals(e.typeStr) && e.time.startsWith(today) ? 1 : 0;
		}
		return n;
	}

	/** Whether "yyyy-MM-dd ..." lies in [start, end] (days); without an end, start is a prefix (a month). */
	private static boolean inRange(String time, String start, String end) {
		if (empty(end)) {
			return empty(start) || time.startsWith(start);
		}
		String day = time.substring(0, 10);
		return (empty(start) || day.compareTo(start) >= 0) && day.compareTo(end) <= 0;
	}

	private static int page(String text) {
		try {
			return Math.max(1, Integer.parseInt(text));
		} catch (RuntimeException e) {
			return 1;
		}
	}

	private static <T> List<T> page(List<T> rows, int page) {
		int from = Math.min((page - 1) * 10, rows.size());
		return rows.subList(from, Math.min(from + 10, rows.size()));
	}

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
