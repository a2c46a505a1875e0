// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What orders are made of: the catalogs (mobile, QQ, landline and game products, bill cities and
 * bills, flight cities and flights: 0203, 0205, 3001, 4007, 4008, 4010, 4012, 5001, 5002, 6002, 6003)
 * from catalog.txt, the user's flight passengers and contacts (5003-5008), and the check and
 * completion of a new order's fields by product (complete, for 0102).
 */
final class ProductFunctions {

	private static final String[] HEAD = { "seq", "funCode", "retCode" };

	static void register(StubServer server) {
		server.register("0203", StubServer.names("mobileNo"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				if (!OrderFunctions.orEmpty(r.plain("mobileNo")).matches("1\\d{10}")) {
					return Reply.fail(r, "0001", "手机号码格式不正确");
				}
				return Reply.ok(r, "查询成功").put("prodList", prods(s, "mobileprod", null));
			}
		});
		server.register("0205", StubServer.names("mobileNo", "orderAmt"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String amt = OrderFunctions.orEmpty(r.plain("orderAmt"));
				if (State.fen(amt) <= 0) {
					return Reply.fail(r, "0001", "金额不正确");
				}
				return Reply.ok(r, "查询成功").put("mobileNo", r.plain("mobileNo")).putE("orderAmt", amt).putE("payAmt", amt)
						.put("payInfo", "");
			}
		});
		server.register("3001", StubServer.names(), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String[] q : s.catalog.rows("qqprod")) {
					list.add(map("onlineId", q[0], "parValue", q[1]));
				}
				return Reply.ok(r, "查询成功").put("prodList", list);
			}
		});
		server.register("6003", StubServer.names(), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
				for (String[] p : s.catalog.rows("phoneprov")) {
					List<Map<String, String>> cities = new ArrayList<Map<String, String>>();
					for (String[] c : s.catalog.rows("phonecity")) {
						if (c[1].equals(p[0])) {
							cities.add(map("cityId", c[0], "cityName", c[2]));
						}
					}
					Map<String, Object> prov = new LinkedHashMap<String, Object>();
					prov.put("provId", p[0]);
					prov.put("provName", p[1]);
					prov.put("cityList", cities);
					provinces.add(prov);
				}
				return Reply.ok(r, "查询成功").put("provList", provinces);
			}
		});
		server.register("6002", StubServer.names("ispType", "provCode", "areaCode"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return Reply.ok(r, "查询成功").put("prodList", prods(s, "phoneprod", r.get("ispType") + "|" + r.get("provCode")));
			}
		});
		server.register("4007", StubServer.names("gameId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String[] game = row(s, "game", 0, r.get("gameId"));
				if (game == null) {
					return Reply.fail(r, "0001", "游戏不存在");
				}
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String[] a : s.catalog.rows("gamearea")) {
					if (a[0].equals(game[0])) {
						list.add(map("gameId", a[0], "gameName", game[1], "gameArea", a[1], "gameSrv", a[2]));
					}
				}
				return Reply.ok(r, "查询成功").put("proList", list);
			}
		});
		server.register("4008", StubServer.names("res"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				List<String[]> games = s.catalog.rows("game");
				int size = Math.max(1, number(r.get("pageSize"), 10)), page = Math.max(1, number(r.get("pageNo"), 1));
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String[] g : games.subList(Math.min(games.size(), (page - 1) * size), Math.min(games.size(), page * size))) {
					List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
					for (String[] c : s.catalog.rows("gamecard")) {
						if (c[1].equals(g[0])) {
							cards.add(map("cardId", c[0], "cardName", c[2], "amounts", c[3], "perValue", c[4], "inprice",
									c[5], "memberPrice", c[5], "classtype", "1"));
						}
					}
					Map<String, Object> game = new LinkedHashMap<String, Object>(map("gameId", g[0], "gameName", g[1],
							"othername", g[1], "state", g[2], "detail", g[3], "classtype", "1", "proare", "全国", "compty",
							g[3], "usemethod", "", "fullcostsite", "", "picId", ""));
					game.put("gameCards", cards);
					list.add(game);
				}
				return Reply.ok(r, "查询成功").put("gameList", list).put("pageCount", String.valueOf(games.size()));
			}
		});
		server.register("4012", StubServer.names(), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String name = OrderFunctions.orEmpty(r.get("CITY_NAME")).replace("市", "");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String[] c : s.catalog.rows("paycity")) {
					if (c[1].contains(name) || !name.isEmpty() && name.contains(c[1].replace("市", ""))) {
						list.add(map("cityCode", c[0], "cityName", c[1], "serviceList", String.join("|", Arrays.copyOfRange(c, 2, c.length))));
					}
				}
				return Reply.ok(r, "查询成功").put("cityList", list);
			}
		});
		server.register("4010", StubServer.names(), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String[] bill = bill(s, r.get("city_code"), r.get("type"), r.plain("query_no"));
				if (bill == null) {
					return Reply.fail(r, "0001", "未查询到该户号的欠费信息");
				}
				return Reply.ok(r, "查询成功").put("custName", bill[3]).put("exchgAmt", bill[4]).put("field59", bill[5]);
			}
		});
		server.register("5001", StubServer.names(), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String[] c : s.catalog.rows("flightcity")) {
					list.add(map("cityId", c[0], "cityName", c[1]));
				}
				return Reply.ok(r, "查询成功").put("cityList", list);
			}
		});
		server.register("5002", StubServer.names("startDate", "fromCityId", "toCityId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String[] f : s.catalog.rows("flight")) {
					if (f[0].equals(r.get("fromCityId")) && f[1].equals(r.get("toCityId"))) {
						list.add(flight(f));
					}
				}
				return Reply.ok(r, "查询成功").put("startDate", r.get("startDate")).put("fromCityId", r.get("fromCityId"))
						.put("toCityId", r.get("toCityId")).put("total", String.valueOf(list.size())).put("flightList", list)
						.sign("seq", "funCode", "retCode", "startDate", "fromCityId", "toCityId");
			}
		});
		server.register("5003", StubServer.names("userId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("userId"));
				if (u == null) {
					return Reply.fail(r, "0001", "请先登录");
				}
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String[] p : u.passengers) {
					list.add(map("registerId", p[0], "identityId", p[1], "registerName", p[2]));
				}
				return Reply.ok(r, "查询成功").put("registerList", list);
			}
		});
		server.register("5005", StubServer.names("identityId", "registerName", "userId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("userId"));
				String name = OrderFunctions.orEmpty(r.get("registerName")).trim();
				if (u == null || name.isEmpty()) {
					return Reply.fail(r, "0001", "乘机人姓名不能为空");
				}
				u.passengers.add(new String[] { "R" + System.nanoTime(), OrderFunctions.orEmpty(r.get("identityId")), name });
				return Reply.ok(r, "添加成功");
			}
		});
		server.register("5004", StubServer.names("registerId", "userId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return remove(r, s, "registerId", true);
			}
		});
		server.register("5006", StubServer.names("userId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("userId"));
				if (u == null) {
					return Reply.fail(r, "0001", "请先登录");
				}
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (String[] c : u.contacts) {
					list.add(map("contactsId", c[0], "contactsName", c[1], "contactsMobile", c[2], "contactsEmail", c[3],
							"other", c[4]));
				}
				return Reply.ok(r, "查询成功").put("contactsList", list);
			}
		});
		server.register("5008", StubServer.names("contactsName", "contactsMobile", "contactsEmail", "other", "userId"),
				new Function() {
					@Override
					public Reply handle(Request r, State s) {
						State.User u = s.user(r.plain("userId"));
						if (u == null || OrderFunctions.orEmpty(r.get("contactsName")).trim().isEmpty()
								|| !OrderFunctions.orEmpty(r.get("contactsMobile")).matches("1\\d{10}")) {
							return Reply.fail(r, "0001", "联系人姓名或手机号码不正确");
						}
						u.contacts.add(new String[] { "C" + System.nanoTime(), r.get("contactsName").trim(),
								r.get("contactsMobile"), OrderFunctions.orEmpty(r.get("contactsEmail")),
								OrderFunctions.orEmpty(r.get("other")) });
						return Reply.ok(r, "添加成功");
					}
				});
		server.register("5007", StubServer.names("contactsId", "userId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				return remove(r, s, "contactsId", false);
			}
		});
	}

	/**
	 * Checks a new order's product fields against the catalogs and adds what the detail screens
	 * show (fields as sent, encrypted ones already decrypted where needed); returns a refusal or null.
	 */
	static String complete(int op, Map<String, String> f, Request r, State.User u, State s) {
		long amount = State.fen(OrderFunctions.orEmpty(r.plain("orderAmt")));
		switch (op) {
		case 0:
			if (!OrderFunctions.orEmpty(f.get("mobileNo")).matches("1\\d{10}")) {
				return "手机号码格式不正确";
			}
			f.put("prodContent", State.yuan(amount));
			return null;
		case 2:
			return OrderFunctions.orEmpty(f.get("qqNo")).matches("[1-9]\\d{4,11}") ? null : "QQ号码格式不正确";
		case 3:
			String[] card = row(s, "gamecard", 0, f.get("gameId"));
			int items = number(f.get("itemNum"), 0);
			if (card == null || items <= 0 || OrderFunctions.orEmpty(f.get("gameUserId")).isEmpty()) {
				return "游戏点卡或数量不正确";
			}
			if (State.fen(card[4]) * items != amount) {
				return "订单金额与点卡面值不符";
			}
			f.put("merName", row(s, "game", 0, card[1])[1] + " " + card[2]);
			f.put("gameRechargeAmt", State.yuan(amount));
			return null;
		case 4:
			return flightOrder(f, u);
		case 5:
			if (!OrderFunctions.orEmpty(f.get("fixedTelNum")).matches("\\d{7,8}")) {
				return "固定电话号码应为7到8位数字";
			}
			f.put("mobileNo", f.get("fixedTelCode") + "-" + f.get("fixedTelNum"));
			f.put("prodContent", State.yuan(amount));
			return null;
		case 6:
		case 7:
			return OrderFunctions.orEmpty(f.get("bankCardNO")).matches("\\d{12,19}") ? null : "收款卡号不正确";
		case 9:
			String no = r.plain("query_no");
			String[] bill = bill(s, f.get("city_code"), f.get("type"), no);
			if (bill == null) {
				return "未查询到该户号的欠费信息";
			}
			f.put("query_no", no);
			f.put("custName", bill[3]);
			String[] city = row(s, "paycity", 0, f.get("city_code"));
			f.put("cityName", city == null ? "" : city[1]);
			return null;
		default:
			return null;
		}
	}

	/** The passengers and contact of a flight order, from the user's lists (5003-5008). */
	private static String flightOrder(Map<String, String> f, State.User u) {
		List<Map<String, String>> registers = new ArrayList<Map<String, String>>();
		StringBuilder names = new StringBuilder();
		for (String id : OrderFunctions.orEmpty(f.get("personInfoList")).split(",")) {
			for (String[] p : u.passengers) {
				if (p[0].equals(id)) {
					registers.add(map("registerId", p[0], "identityId", p[1], "registerName", p[2]));
					names.append(names.length() == 0 ? "" : "&").append(p[2]);
				}
			}
		}
		String[] contact = null;
		for (String[] c : u.contacts) {
			if (c[0].equals(f.get("contactsId"))) {
				contact = c;
			}
		}
		if (registers.isEmpty() || contact == null) {
			return "请选择乘机人和联系人";
		}
		f.put("registerinfo", names.toString());
		f.put("registerList", new Gson().toJson(registers));
		f.put("airTicketNum", String.valueOf(registers.size()));
		f.put("contactsInfo", contact[1] + " " + contact[2]);
		f.put("merName", "机票 " + f.get("lineNumber"));
		f.put("startDate", f.get("startTime"));
		f.put("endDate", f.get("arriveTime"));
		return null;
	}

	/** One catalog flight: fromCityId|toCityId|lineNumber|airline|type|from|to|start|arrive|startCode|arriveCode|terminals|costs|fares. */
	private static Map<String, Object> flight(String[] f) {
		List<Map<String, String>> fares = new ArrayList<Map<String, String>>();
		for (String fare : f[13].split(";")) {
			String[] p = fare.split(":");
			fares.add(map("className", p[0], "discount", p[1], "price", p[2]));
		}
		String[] terminals = f[11].split("/"), costs = f[12].split("/");
		Map<String, Object> m = new LinkedHashMap<String, Object>(map("lineNumber", f[2], "airlineName", f[3], "type", f[4],
				"fromTime", f[5], "toTime", f[6], "lineStartName", f[7], "lineArriveName", f[8], "lineStartCode", f[9],
				"lineArriveCode", f[10], "startTerminel", terminals[0], "arriveTerminel", terminals[1], "buildCost",
				costs[0], "fuelCost", costs[1]));
		m.put("priceList", fares);
		return m;
	}

	private static Reply remove(Request r, State s, String idName, boolean passenger) {
		State.User u = s.user(r.plain("userId"));
		if (u != null) {
			List<String[]> list = passenger ? u.passengers : u.contacts;
			for (String[] e : list) {
				if (e[0].equals(r.get(idName))) {
					list.remove(e);
					return Reply.ok(r, "删除成功");
				}
			}
		}
		return Reply.fail(r, "0001", "记录不存在");
	}

	/** A bill of the catalog: city_code|type|query_no|custName|amount|field59. */
	static String[] bill(State s, String city, String type, String no) {
		for (String[] b : s.catalog.rows("bill")) {
			if (b[0].equals(city) && b[1].equals(type) && b[2].equals(no)) {
				return b;
			}
		}
		return null;
	}

	/** Amount products (Prod: prodContent, content) of a kind, optionally of one key "a|b" in the first fields. */
	private static List<Map<String, String>> prods(State s, String kind, String key) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String[] p : s.catalog.rows(kind)) {
			String[] head = Arrays.copyOf(p, p.length - 1);
			if (key == null || key.equals(String.join("|", head))) {
				list.add(map("prodContent", p[p.length - 1], "content", p[p.length - 1] + "元"));
			}
		}
		return list;
	}

	static String[] row(State s, String kind, int field, String value) {
		for (String[] row : s.catalog.rows(kind)) {
			if (row[field].equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
