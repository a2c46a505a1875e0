/*
 * Drives the flight screens end to end against a stub server. One test searches, picks a fare,
 * adds a passenger and a contact, places the order and pays it from the balance. The other pays an
 * unpaid flight order, made straight in the stub, from the flight order list. setUp gives the stub
 * user a balance, an encoded pay password and one saved contact before logging in, and tearDown
 * stops the stub. Amounts at the stub are in fen, so a ￥850.00 order lowers the balance by 85000.
 */
package com.zalvovia.pay.aty.business.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.order.FlightOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.OrderFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;

/** Book a flight from the grid's action .6 and pay it from the balance; the flight order list. */
@RunWith(RobolectricTestRunner.class)
public class FlightActivityTest {

	private static final String MOBILE = "13800138000";

	private StubServer server;

	private State.User user;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		user = server.state().user(MOBILE);
		// 500000 fen covers either test's order, 85000 or 123000.
		user.balance = 500000;
		// The stub holds the pay password as the Base64 form of the MD5 digest of the UTF-8 bytes
		// of 112233, while the tests key the plain 112233 on the pay screen.
		user.payPwd = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest("112233".getBytes("UTF-8")));
		// One saved contact, so the contact list holds exactly the row the first test selects at
		// position 0.
		user.contacts.add(new String[] { "C1", "王芳", "13900139000", "wf@example.com", "" });
		// Logs in only after the stub user is fully set, so the session sees the balance, password
		// and contact.
		AppHost.login(MOBILE, "123456");
	}

	@After
	public void tearDown() {
		// Stops the stub so the next test starts from fresh server state.
		server.stop();
	}

	@Test
	public void booksAndPaysAFlightForANewPassenger() throws Exception {
		Activity search = AppHost.start(new Intent("com.calneria.tcpay.action.6"));
		// Waits until no progress dialog shows, so the city pickers have data before they are
		// tapped.
		OrderFlow.settle();
		search.findViewById(R.id.tr_from_city).performClick();
		// Departure is the picker's row 0 and arrival is row 1, which the header below shows as
		// 北京-上海.
		OrderFlow.pick(search, 0);
		search.findViewById(R.id.tr_to_city).performClick();
		OrderFlow.pick(search, 1);
		AppHost.click(search, "查询");
		FlightListActivity flights = AppHost.follow(search);
		OrderFlow.settle();
		assertEquals("北京-上海", text(flights, R.id.tv_city));
		assertEquals(2, flights.getExpandableListAdapter().getGroupCount());
		// Each click finds the sort button by the text it shows at that moment.
		AppHost.click(flights, "价格从高到低");
		AppHost.click(flights, "价格从低到高"); // dearest first, then cheapest first again
		AppHost.click(flights, "价格从高到低");
		ExpandableListView list = flights.getExpandableListView();
		list.expandGroup(0);
		// Flat position 1 is the first child row of the expanded group 0, because position 0 is
		// the group header itself.
		list.performItemClick(null, 1, 0); // the cheapest flight (MU5102) at its cheapest fare (740)
		Activity info = AppHost.follow(flights);
		// The fare chosen is 740, but the booking total is ￥850.00, and this total is what the
		// balance is charged below.
		assertEquals("￥850.00", text(info, R.id.tv_sumPrice));

		AppHost.click(info, "支付");
		// Paying with no passenger chosen only shows the select-passenger toast.
		assertEquals(info.getString(R.string.selecte_flighter), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.et_people_boarding).performClick();
		Activity boarding = AppHost.follow(info);
		boarding.findViewById(R.id.btn_add_people_boarding).performClick();
		Activity add = AppHost.follow(boarding);
		AppHost.type(add, R.id.et_name, "李雷");
		AppHost.type(add, R.id.et_identity, "110101199003071234");
		AppHost.click(add, "确定");
		// This ID number differs from the accepted one only in its last digit, and it is refused
		// with the id_invalid toast.
		assertEquals(add.getString(R.string.id_invalid), ShadowToast.getTextOfLatestToast());
		AppHost.type(add, R.id.et_identity, "110101199003071233");
		AppHost.click(add, "确定");
		// Waits out the add request, then hands the add screen's result to the boarding list by
		// hand, because no real activity stack runs here.
		OrderFlow.settle();
		AppHost.returnResult(boarding, add);
		ListView people = OrderFlow.rows(boarding, R.id.lv_people_boarding, 1);
		// The checkbox is clicked on a row view built from the adapter, not on a laid-out child.
		people.getAdapter().getView(0, null, people).findViewById(R.id.list_select).performClick();
		AppHost.click(boarding, "确定");
		AppHost.returnResult(info, boarding);
		info.findViewById(R.id.et_link_name).performClick();
		Activity link = AppHost.follow(info);
		ListView contacts = OrderFlow.rows(link, R.id.lv_people_link, 1);
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.list_selectRadio).performClick();
		AppHost.click(link, "确定");
		AppHost.returnResult(info, link);

		AppHost.click(info, "支付");
		// OrderFlow.next waits until the booking screen finishes after the order reply, then opens
		// what it started.
		Activity booked = OrderFlow.next(info);
		// The booking page shows the passenger line ending in a newline, while the paid detail
		// below adds the ID number to it.
		assertEquals("李雷\n", text(booked, R.id.tv_registerinfo));
		assertEquals("王芳 13900139000", text(booked, R.id.tv_contactsInfo));
		AppHost.click(booked, "查看订单");
		// choose picks balance payment and returns the pay screen once its pay button is enabled.
		Activity pay = OrderFlow.choose(AppHost.follow(booked));
		OrderFlow.pay(pay, "112233");
		Activity detail = AppHost.follow(pay);
		assertTrue(detail instanceof FlightOrderDetailsActivity);
		assertEquals("支付成功", OrderFlow.text(detail, R.id.tv_orderStateStr));
		assertEquals("李雷 110101199003071233\n", text(detail, R.id.tv_registerinfo));
		// 85000 fen is the ￥850.00 total, and nothing else was charged.
		assertEquals(500000 - 85000, user.balance);
	}

	@Test
	public void anUnpaidFlightOrderIsPaidFromTheFlightOrderList() throws Exception {
		// An unpaid order of 123000 fen, with a one-passenger register list in the JSON form the
		// detail screen reads.
		State.Order o = server.state().newOrder(MOBILE, 4, 123000);
		o.fields.put("lineArriveName", "虹桥国际机场");
		o.fields.put("registerList", "[{\"registerId\":\"R1\",\"identityId\":\"110105198505123452\",\"registerName\":\"韩梅梅\"}]");
		// Started by class, not through a grid action.
		Activity orders = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FlightOrderListActivity.class));
		OrderFlow.rows(orders, R.id.lv_flight_order_list, 1).performItemClick(null, 0, 0);
		Activity detail = AppHost.follow(orders);
		assertEquals("未支付", OrderFlow.text(detail, R.id.tv_orderStateStr));
		AppHost.click(detail, "去支付");
		Activity pay = OrderFlow.choose(OrderFlow.next(detail));
		OrderFlow.pay(pay, "112233");
		// The stub marks the order "1" once paid, and its 123000 fen leave the balance.
		assertEquals("1", o.state);
		assertEquals(500000 - 123000, user.balance);
	}

	/**
	 * Reads the text at once without waiting, unlike OrderFlow.text, so it suits views that are
	 * already filled.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
