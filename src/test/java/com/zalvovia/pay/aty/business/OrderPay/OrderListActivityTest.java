/*
 * Exercises the order-pay list against a stub server. Before each test the user gets 10000 fen of
 * balance and the pay password 112233, stored as Base64 of its MD5, and is logged in. Orders are
 * added with bill as operType 1 in a chosen state. The tests walk the list, detail, order and pay
 * screens through OrderFlow and AppHost. They check the screens as well as the server's order
 * state and balance.
 */
package com.zalvovia.pay.aty.business.OrderPay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.order.OrderFlow;
import com.zalvovia.pay.aty.business.order.PayOrderDetailsActivity;
import com.zalvovia.pay.aty.result.ResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;

/** The order-pay list (started by the host): pay a pending bill order from the balance, or revoke a paid one. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

	private static final String MOBILE = "13800138000";

	private StubServer server;

	private State.User user;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		user = server.state().user(MOBILE);
		user.balance = 10000;
		// This is the same Base64-of-MD5 form WalletHost uses. Typing 112233 matches it, and the
		// first attempt with 123456 does not.
		user.payPwd = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest("112233".getBytes("UTF-8")));
		AppHost.login(MOBILE, "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void paysAPendingBillOrderFromTheBalance() throws Exception {
		// States 0 and 2 both appear as pending rows and state 1 does not, which is why two rows
		// are expected below.
		bill(5680, "0").fields.put("merName", "物业费");
		bill(2000, "2");
		bill(990, "1");
		Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
		ListView rows = OrderFlow.rows(list, R.id.lv_order_list, 2);
		// 5680 fen is shown as 56.80元.
		assertEquals("56.80元", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_order_amt)).getText().toString());
		Activity detail = open(list, 0);
		AppHost.click(detail, "支付");
		Activity order = OrderFlow.next(detail);
		assertEquals("物业费", ((TextView) order.findViewById(R.id.prod_name)).getText().toString());
		Activity pay = OrderFlow.choose(order);
		// The 10000 fen balance, shown in yuan.
		assertEquals("100.00", ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());

		OrderFlow.pay(pay, "123456");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		OrderFlow.pay(pay, "112233");
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(PayOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		// 10000 - 5680 = 4320 fen left after paying the 物业费 order.
		assertEquals(4320, user.balance);
	}

	@Test
	public void revokesAPaidOrderAndRefundsIt() throws Exception {
		State.Order paid = bill(990, "1");
		paid.fields.put("payType", "0");
		Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
		// Switches to the revocable tab so the paid order is the row listed.
		AppHost.click(list, "可撤销");
		Activity detail = open(list, 0);
		AppHost.click(detail, "撤销订单");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity result = OrderFlow.next(detail);
		assertEquals(ResultActivity.class, result.getClass());
		assertEquals("撤销成功", ((TextView) result.findViewById(R.id.tv_title_msg)).getText().toString());
		assertEquals("3", paid.state);
		// The 990 fen go back to the balance: 10000 + 990 = 10990.
		assertEquals(10990, user.balance);
	}

	@Test
	public void pendingOrdersComeInPagesOfSix() throws Exception {
		for (int i = 1; i <= 7; i++) {
			// Orders of 100 to 700 fen; the 700 fen one is in state 2, which is still listed as
			// pending. The 800 fen paid order added next must not appear.
			bill(i * 100, i == 7 ? "2" : "0");
		}
		bill(800, "1");
		Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
		// The first page holds six of the seven pending orders.
		assertEquals(6, OrderFlow.rows(list, R.id.lv_order_list, 6).getCount());
		AppHost.click(list, "更多");
		ListView rows = OrderFlow.rows(list, R.id.lv_order_list, 7);
		assertEquals(7, rows.getCount());
		// Index 6 is the seventh row: 700 fen is 7.00元.
		assertEquals("7.00元", ((TextView) rows.getAdapter().getView(6, null, rows).findViewById(R.id.tv_order_amt)).getText().toString());
		AppHost.click(list, "刷新");
		OrderFlow.settle();
		// Refresh starts over from the first page, so the count drops back to six.
		assertEquals(6, rows.getCount());
	}

	/**
	 * Adds an operType 1 order of fen for MOBILE in the given state and returns it so a test can
	 * add fields or check its state.
	 */
	private State.Order bill(long fen, String state) {
		State.Order o = server.state().newOrder(MOBILE, 1, fen);
		o.state = state;
		return o;
	}

	/** Clicks row i of the list once it is there and returns the detail screen with its order shown. */
	private Activity open(Activity list, int i) throws Exception {
		ListView rows = OrderFlow.rows(list, R.id.lv_order_list, i + 1);
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		Activity detail = AppHost.follow(list);
		// The id is read only so that the detail's order is in place before the caller clicks; the
		// value is not used.
		OrderFlow.text(detail, R.id.tv_orderId);
		return detail;
	}
}
