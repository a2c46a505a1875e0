// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common payees of card transfer and credit-card repayment: the list (0531) and deleting one (0532).
 * A payee is saved with its order: 0102 operType 7 (productId 2) or 6 (productId 1) with isUserCard
 * "1" ("保存为常用联系人"); the entry's id is that order's id. Deleting clears the mark on the user's
 * orders to that card.
 */
final class TransferFunctions {

	private TransferFunctions() {
	}

	static void register(StubServer server) {
		server.register("0531", StubServer.names("taccountId", "productId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				String productId = OrderFunctions.orEmpty(r.plain("productId"));
				Map<String, Map<String, String>> payees = new LinkedHashMap<String, Map<String, String>>();
				synchronized (s) {
					for (int i = s.orders.size() - 1; i >= 0; i--) {
						State.Order o = s.orders.get(i);
						String card = OrderFunctions.orEmpty(o.fields.get("bankCardNO"));
						if (saved(o, u, productId) && card.length() > 4 && !payees.containsKey(card)) {
							Map<String, String> m = new LinkedHashMap<String, String>();
							m.put("id", o.orderId);
							m.put("bankId", "");
							m.put("bankName", OrderFunctions.orEmpty(o.fields.get("bankCardName")));
							m.put("bankNo", r.key.encrypt(card.substring(card.length() - 4)));
							m.put("bankUserName", OrderFunctions.orEmpty(o.fields.get("bankCard_user_name")));
							m.put("bankcard", card);
							m.put("productId", productId);
							payees.put(card, m);
						}
					}
				}
				return Reply.ok(r, "查询成功").put("userCardList", new ArrayList<Map<String, String>>(payees.values()));
			}
		});
		server.register("0532", StubServer.names("taccountId", "id"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				State.Order entry = s.order(OrderFunctions.orEmpty(r.plain("id")));
				String productId = OrderFunctions.orEmpty(r.get("productId"));
				if (u == null || entry == null || !saved(entry, u, productId)) {
					return Reply.fail(r, "0001", "常用联系人不存在");
				}
				List<State.Order> same = new ArrayList<State.Order>();
				synchronized (s) {
					for (State.Order o : s.orders) {
						if (saved(o, u, productId) && o.fields.get("bankCardNO").equals(entry.fields.get("bankCardNO"))) {
							same.add(o);
						}
					}
					for (State.Order o : same) {
						o.fields.put("isUserCard", "0");
					}
				}
				return Reply.ok(r, "删除成功");
			}
		});
	}

	/** Whether the order saved its payee card as a common payee of this user and product (1 repayment, 2 transfer). */
	private static boolean saved(State.Order o, State.User u, String productId) {
		return o.userId.equals(u.mobile) && "1".equals(o.fields.get("isUserCard")) && o.fields.get("bankCardNO") != null
				&& o.operType == ("1".equals(productId) ? 6 : 7);
	}
}
