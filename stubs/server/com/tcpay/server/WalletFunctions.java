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

/**
 * Wallet and wealth: payee by phone (0015), referrals (0016), withdrawal card and limits (0206),
 * wallet-to-wallet transfer (0310), recent payees (0533), wealth product (9001), holdings (9002),
 * purchase records (9003) and purchase (9004). Money moves on the wallet through State.postWallet; transfers
 * and purchases are also kept as paid orders (operType 10 and 11). Wealth products come from the catalog.
 */
final class WalletFunctions {

	static final int TRANSFER = 10;

	static final int WEALTH = 11;

	/** Wallet withdrawal limits (yuan; count per day) that 0206 reports. */
	static final String DRAW_MIN = "1.00", DRAW_SINGLE = "50000.00", DRAW_DAY = "200000.00", DRAW_COUNT = "5";

	private static final String DAY = "yyyy-MM-dd";

	static void register(StubServer server) {
		server.register("0015", StubServer.names("phoneNum"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User payee = s.users.get(r.plain("phoneNum"));
				if (payee == null) {
					return Reply.fail(r, "0015", "对方账号暂未开通");
				}
				return Reply.ok(r, "查询成功").put("userName", payee.userName).putE("taccountId", payee.taccountId)
						.sign("seq", "funCode", "retCode", "taccountId");
			}
		});
		server.register("0016", StubServer.names("phoneNum"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String mobile = r.plain("phoneNum");
				if (s.users.get(mobile) == null) {
					return Reply.fail(r, "0001", "用户不存在");
				}
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				synchronized (s) {
					for (State.User u : s.users.values()) {
						if (mobile.equals(u.recommendedNo)) {
							Map<String, String> m = new LinkedHashMap<String, String>();
							m.put("userName", u.userName);
							m.put("phoneNo", u.mobile.substring(0, 3) + "****" + u.mobile.substring(7));
							m.put("regTime", u.regTime);
							list.add(m);
						}
					}
				}
				return Reply.ok(r, "查询成功").put("userCount", String.valueOf(list.size())).put("userList", list);
			}
		});
		server.register("0206", StubServer.names("taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				if (u.drawCard.isEmpty()) {
					return Reply.fail(r, "0206", "尚未绑定提现银行卡");
				}
				return Reply.ok(r, "查询成功").put("bankName", u.drawBank).put("userName", u.drawName)
						.putE("cardNum", u.drawCard.substring(u.drawCard.length() - 4)).putE("balance", State.yuan(u.walletBalance))
						.putE("singleLimit", DRAW_SINGLE).putE("limitAccount", DRAW_COUNT).putE("limitAmt", DRAW_DAY)
						.put("limitAmtMin", DRAW_MIN).sign("seq", "funCode", "retCode", "cardNum", "balance", "limitAmt", "limitAccount");
			}
		});
		server.register("0310", StubServer.names("taccountIdOut", "taccountIdIn", "orderAmt", "payPwd"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				synchronized (s) {
					State.User out = s.user(r.plain("taccountIdOut"));
					State.User in = s.user(r.plain("taccountIdIn"));
					String phoneIn = r.plain("phoneNumIn");
					long fen = State.fen(String.valueOf(r.plain("orderAmt")));
					if (out == null || in == null || phoneIn != null && !phoneIn.equals(in.mobile)) {
						return Reply.fail(r, "0001", "收款账户不存在");
					}
					if (in == out) {
						return Reply.fail(r, "0002", "不能转账给自己");
					}
					if (fen <= 0) {
						return Reply.fail(r, "0003", "转账金额不正确");
					}
					Reply refused = refusal(r, out, fen);
					if (refused != null) {
						return refused;
					}
					s.postWallet(out, -fen, "钱包转账", "转给" + in.userName + "(" + in.mobile + ")");
					s.postWallet(in, fen, "钱包转账", "来自" + out.userName + "(" + out.mobile + ")");
					State.Order o = s.newOrder(out.mobile, TRANSFER, fen);
					o.state = "1";
					o.fields.put("taccountIdIn", in.taccountId);
					o.fields.put("phoneNumIn", in.mobile);
					return Reply.ok(r, "转账成功");
				}
			}
		});
		server.register("0533", StubServer.names("taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				Map<String, Map<String, String>> payees = new LinkedHashMap<String, Map<String, String>>();
				synchronized (s) {
					for (int i = s.orders.size() - 1; i >= 0; i--) {
						State.Order o = s.orders.get(i);
						State.User in = s.user(o.fields.get("taccountIdIn"));
						String card = o.fields.get("bankCardNO");
						if (!u.mobile.equals(o.userId) || !"1".equals(o.state)) {
							continue;
						}
						if (o.operType == TRANSFER && in != null && !payees.containsKey(in.mobile)) {
							payees.put(in.mobile, payee(o.orderId, in.taccountId, "卡通宝钱包", r.key.encrypt(in.mobile), in.userName,
									in.mobile, "3"));
						} else if (o.operType == 7 && card != null && card.length() > 4 && !payees.containsKey(card)) {
							// a card transfer (0102 operType 7): CommonManRechargeActivity transfers to the card again
							payees.put(card, payee(o.orderId, "", o.fields.get("bankCardName"),
									r.key.encrypt(card.substring(card.length() - 4)), o.fields.get("bankCard_user_name"), card, "2"));
						}
					}
				}
				return Reply.ok(r, "查询成功").put("userCardList", new ArrayList<Map<String, String>>(payees.values()));
			}
		});
		server.register("9001", StubServer.names("taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				String[] p = onSale(s, null);
				if (p == null) {
					return Reply.fail(r, "0071", "理财产品已售罄").putE("accountBalance", State.yuan(u.walletBalance));
				}
				BigDecimal rate = new BigDecimal(p[2]);
				return Reply.ok(r, "查询成功").put("productNo", p[0]).put("productName", p[1]).putE("yearsProfit", p[2])
						.putE("millionProfit", rate.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(365), 4,
								RoundingMode.HALF_UP).toPlainString())
						.putE("remainingAmt", State.yuan(remaining(s, p))).put("expirationDate", p[4])
						.putE("accountBalance", State.yuan(u.walletBalance))
						.sign("seq", "funCode", "retCode", "productNo", "yearsProfit", "millionProfit", "remainingAmt",
								"expirationDate", "accountBalance");
			}
		});
		server.register("9002", StubServer.names("taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				long held = 0, yesterday = 0, total = 0;
				long now = System.currentTimeMillis();
				synchronized (s) {
					for (State.Order o : wealthOrders(s, u)) {
						String[] p = product(s, o.fields.get("productId"));
						long days = (now - date(o.time, "yyyyMMddHHmmss").getTime()) / 86400000L;
						held += o.amount;
						total += profit(o.amount, p, days);
						yesterday += days > 0 ? profit(o.amount, p, 1) : 0;
					}
				}
				return Reply.ok(r, "查询成功").putE("holdAssets", State.yuan(held + total))
						.putE("yesterdayProfit", State.yuan(yesterday)).putE("cumulativeProfit", State.yuan(total))
						.sign("seq", "funCode", "retCode", "holdAssets", "yesterdayProfit", "cumulativeProfit");
			}
		});
		server.register("9003", StubServer.names("taccountId", "endDate"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				int page;
				try {
					page = Math.max(1, Integer.parseInt(r.get("pageNum")));
				} catch (RuntimeException e) {
					return Reply.fail(r, "0003", "页码不正确");
				}
				String month = r.get("startDate") == null ? "" : r.get("startDate").replace("-", "");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				if (!"1".equals(r.get("queryType"))) {
					// purchases are the only records and they are outgoing ("-1"); income has none yet
					synchronized (s) {
						List<State.Order> bought = wealthOrders(s, u);
						for (int i = bought.size() - 1; i >= 0; i--) {
							State.Order o = bought.get(i);
							if (o.time.startsWith(month)) {
								Map<String, String> m = new LinkedHashMap<String, String>();
								m.put("productName", o.fields.get("productName"));
								m.put("buyAmt", "-" + State.yuan(o.amount));
								m.put("buyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date(o.time, "yyyyMMddHHmmss")));
								m.put("memo", "购买理财");
								rows.add(m);
							}
						}
					}
				}
				int from = Math.min((page - 1) * 10, rows.size());
				return Reply.ok(r, "查询成功").put("pageCount", String.valueOf(rows.size())).put("pageNum", String.valueOf(page))
						.put("orderList", rows.subList(from, Math.min(from + 10, rows.size())));
			}
		});
		server.register("9004", StubServer.names("productId", "buyAmt", "taccountId", "payPwd"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				synchronized (s) {
					State.User u = s.user(r.plain("taccountId"));
					String[] p = product(s, r.plain("productId"));
					long fen = State.fen(String.valueOf(r.plain("buyAmt")));
					if (u == null || p == null) {
						return Reply.fail(r, "0001", "理财产品不存在");
					}
					if (onSale(s, p[0]) == null) {
						return Reply.fail(r, "0071", "理财产品已售罄");
					}
					if (fen < 10000 || fen % 1000 != 0) {
						return Reply.fail(r, "0003", "起购100并且是10的整数倍");
					}
					if (fen > remaining(s, p)) {
						return Reply.fail(r, "0004", "超出了剩余额度");
					}
					Reply refused = refusal(r, u, fen);
					if (refused != null) {
						return refused;
					}
					s.postWallet(u, -fen, "理财购买", p[1]);
					State.Order o = s.newOrder(u.mobile, WEALTH, fen);
					o.state = "1";
					o.fields.put("productId", p[0]);
					o.fields.put("productName", p[1]);
					return Reply.ok(r, "购买成功");
				}
			}
		});
	}

	/** A refusal when a wallet withdrawal of fen breaks the limits 0206 reports (amount, count and sum a day); else null. */
	static Reply drawLimit(Request r, State.User u, long fen) {
		if (fen < State.fen(DRAW_MIN) || fen > State.fen(DRAW_SINGLE)) {
			return Reply.fail(r, "0007", "提现金额须在" + DRAW_MIN + "至" + DRAW_SINGLE + "元之间");
		}
		String today = new SimpleDateFormat(DAY).format(new Date());
		int count = 0;
		long sum = fen;
		for (State.Entry e : u.walletLedger) {
			if ("提现".equals(e.typeStr) && e.time.startsWith(today)) {
				count++;
				sum -= e.amt;
			}
		}
		if (count >= Integer.parseInt(DRAW_COUNT) || sum > State.fen(DRAW_DAY)) {
			return Reply.fail(r, "0008", "超出单日提现笔数或限额");
		}
		return null;
	}

	/** One recent payee as commonCardInfoBean reads it. */
	private static Map<String, String> payee(String id, String bankId, String bankName, String bankNo, String name,
			String card, String productId) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", id);
		m.put("bankId", bankId);
		m.put("bankName", bankName);
		m.put("bankNo", bankNo);
		m.put("bankUserName", name);
		m.put("bankcard", card);
		m.put("productId", productId);
		return m;
	}

	/** A refusal when the pay password is wrong or the wallet holds less than fen; null when it may pay. */
	private static Reply refusal(Request r, State.User u, long fen) {
		if (u.payPwd.isEmpty() || !u.payPwd.equals(r.plain("payPwd"))) {
			return Reply.fail(r, "0005", "支付密码错误");
		}
		if (fen > u.walletBalance) {
			return Reply.fail(r, "0006", "余额不足");
		}
		return null;
	}

	/** Catalog wealth|productNo|productName|yearly rate %|quota yuan|expiration date. */
	private static String[] product(State s, String productNo) {
		for (String[] p : s.catalog.rows("wealth")) {
			if (p[0].equals(productNo)) {
				return p;
			}
		}
		return null;
	}

	/** The product (the first one if productNo is null) when it is unexpired and not sold out. */
	private static String[] onSale(State s, String productNo) {
		String today = new SimpleDateFormat(DAY).format(new Date());
		for (String[] p : s.catalog.rows("wealth")) {
			if ((productNo == null || p[0].equals(productNo)) && p[4].compareTo(today) >= 0 && remaining(s, p) > 0) {
				return p;
			}
		}
		return null;
	}

	private static long remaining(State s, String[] p) {
		long sold = 0;
		synchronized (s) {
			for (State.Order o : s.orders) {
				if (o.operType == WEALTH && p[0].equals(o.fields.get("productId"))) {
					sold += o.amount;
				}
			}
		}
		return State.fen(p[3]) - sold;
	}

	private static List<State.Order> wealthOrders(State s, State.User u) {
		List<State.Order> list = new ArrayList<State.Order>();
		for (State.Order o : s.orders) {
			if (o.operType == WEALTH && u.mobile.equals(o.userId)) {
				list.add(o);
			}
		}
		return list;
	}

	/** Simple interest of fen at the product's yearly rate over whole days, in fen (rounded down). */
	private static long profit(long fen, String[] p, long days) {
		return BigDecimal.valueOf(fen).multiply(new BigDecimal(p[2])).multiply(BigDecimal.valueOf(days))
				.divide(BigDecimal.valueOf(36500), 0, RoundingMode.DOWN).longValue();
	}

	private static Date date(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(text, e);
		}
	}
}
