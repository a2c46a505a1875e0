/*
 * Drives the transaction-log screen against a stub server. Each test seeds orders dated the 15th
 * of last month, launches the home screen, opens the "交易日志" tab, and turns the month picker to
 * that month before it reads the list. The helpers share the server and the `lastMonth` calendar.
 * `order` must run after `setUp` has shifted that calendar, and `month` needs a log screen that is
 * already shown. Rows are read through their backing maps by key, and `open` taps the row whose
 * order id matches, then follows the activity that tap started.
 */
package com.zalvovia.pay.aty.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.order.OrderFlow;
import com.zalvovia.pay.aty.business.order.OrderStateViewActivity;
import com.zalvovia.pay.aty.business.order.QqOrderDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** The 交易日志 tab lists the user's orders by month, six a page; a row opens its order's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TransactionActivityTest {

	/**
	 * The login used in setUp and the owner of every seeded order, so all orders land in this
	 * user's log.
	 */
	private static final String MOBILE = "13800138000";

	private StubServer server;

	/**
	 * JUnit builds a new test instance for each test method, so this calendar is shifted exactly
	 * once per test, in setUp.
	 */
	private final Calendar lastMonth = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Going back a month and then pinning day 15 keeps the seeded time inside one month. From
		// the 31st, `add` clamps to the last day of the shorter previous month, and `set` then
		// moves it to the 15th.
		lastMonth.add(Calendar.MONTH, -1);
		lastMonth.set(Calendar.DAY_OF_MONTH, 15);
		AppHost.login(MOBILE, "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsLastMonthsOrdersInPagesAndOpensTheirDetails() throws Exception {
		// Paid ("1") order whose extra fields are what the detail screen is asserted to show
		// later; 5000 is in fen.
		State.Order mobile = order(0, 5000, "1");
		mobile.fields.put("mobileNo", "13912345678");
		mobile.fields.put("maskedPAN", "622202******3446");
		// Five more paid orders of 1003 to 1009 fen. With the other two, seven orders share the
		// month: six fill the first page and the seventh needs "更多".
		for (int op : new int[] { 3, 5, 6, 7, 9 }) {
			order(op, 1000 + op, "1");
		}
		// State "0" gets no payTime from `order`, and its detail screen shows the closed button
		// instead of a pay one.
		State.Order qq = order(2, 1500, "0");
		qq.fields.put("qqNo", "10001");

		Activity home = AppHost.launch();
		AppHost.click(home, "交易日志");
		TransactionActivity log = AppHost.follow(home);
		// Waits for the current month's empty load to finish before the month is changed, so the
		// later row counts belong to last month.
		AppHost.await(AppHost.toastShown("暂无交易记录")); // this month: nothing
		month(log, lastMonth);
		// Six data rows plus the header and footer give 8 list positions.
		ListView rows = OrderFlow.rows(log, R.id.lt_transaction, 6 + 2); // header and footer rows
		// Position 0 is the header, so position 1 is the first order, read by its view key.
		assertEquals("QQ币充值", row(rows, 1).get("tv_type_str"));
		AppHost.click(log, "更多");
		// The second page adds the seventh order: 7 + 2 = 9 positions.
		OrderFlow.rows(log, R.id.lt_transaction, 7 + 2);

		// `rows` is the same ListView, now holding both pages, so `open` can find orders from
		// either page.
		Activity qqDetail = open(log, rows, qq.orderId);
		assertEquals(QqOrderDetailsActivity.class, qqDetail.getClass());
		assertEquals("10001", OrderFlow.text(qqDetail, R.id.rechargephone));
		assertEquals("交易关闭", AppHost.text(qqDetail, R.id.repay_bt)); // unpaid for 48 hours

		Activity detail = open(log, rows, mobile.orderId);
		assertEquals("622202******3446", OrderFlow.text(detail, R.id.paycard_tv));
		assertEquals("13912345678", AppHost.text(detail, R.id.rechargephone));
		AppHost.click(detail, "查看小票"); // no signature yet: sign it
		// Pressing the neutral button of the receipt dialog is what starts the signature screen
		// for a result.
		AppHost.dialogButton(DialogInterface.BUTTON_NEUTRAL);
		IntentForResult sign = shadowOf(detail).getNextStartedActivityForResult();
		// Robolectric queues a plain `startActivity` in the same list with request code -1, so the
		// loop skips those entries until it reaches the real for-result start.
		while (sign.requestCode < 0) { // the screens started plainly before it
			sign = shadowOf(detail).getNextStartedActivityForResult();
		}
		// The reader helper runs the signature screen's intent, and its result is handed back as
		// the detail screen's activity result.
		ActivityResult signed = CardReaders.run(sign.intent);
		shadowOf(detail).receiveResult(sign.intent, signed.getResultCode(), signed.getResultData());
		AppHost.await(AppHost.toastShown("持卡人签名上传成功"));
		// The server recorded an uploaded image path named after the order id.
		assertTrue(mobile.fields.get("upPosImg").endsWith("sign_" + mobile.orderId + ".png"));

		// Clicked by id rather than by text because the row is not visible.
		detail.findViewById(R.id.stately).performClick(); // the state row (hidden by the screen)
		Activity states = AppHost.follow(detail);
		assertEquals(OrderStateViewActivity.class, states.getClass());
		assertEquals("支付成功", AppHost.text(states, R.id.rechargeing_tv));
	}

	@Test
	public void aRowWithNoDetailScreenOpensNothingAndAnEmptyMonthClearsTheRows() throws Exception {
		// One paid order of a type that has no detail screen.
		order(8, 1000, "1"); // a wallet top-up
		Activity home = AppHost.launch();
		AppHost.click(home, "交易日志");
		TransactionActivity log = AppHost.follow(home);
		month(log, lastMonth);
		// One data row plus header and footer.
		final ListView rows = OrderFlow.rows(log, R.id.lt_transaction, 1 + 2);
		// Drains earlier starts so that the assertNull below sees only what the row click started.
		while (shadowOf(log).getNextStartedActivity() != null) {
			// the screens started before
		}
		// Position 1 is the only data row.
		rows.performItemClick(null, 1, 1);
		assertNull(shadowOf(log).getNextStartedActivity());

		// The current month has no orders, so once it loads, the adapter holds just the header and
		// footer.
		month(log, Calendar.getInstance());
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 2; // header and footer alone
			}
		});
	}

	/**
	 * Creates the order through the server state and dates it to `lastMonth` in yyyyMMddHHmmss
	 * form. Only paid ("1") orders also get a payTime.
	 */
	private State.Order order(int op, long fen, String state) {
		State.Order o = server.state().newOrder(MOBILE, op, fen);
		o.state = state;
		o.time = new SimpleDateFormat("yyyyMMddHHmmss").format(lastMonth.getTime());
		if ("1".equals(state)) {
			o.fields.put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastMonth.getTime()));
		}
		return o;
	}

	/** Turns the month picker's year and month wheels to the month and confirms. */
	private static void month(Activity log, Calendar when) {
		// Opens the month picker dialog, whose container holds the year wheel first and the month
		// wheel second.
		log.findViewById(R.id.selectdate_et).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		ViewGroup wheels = (ViewGroup) slider.findViewById(R.id.dateSliderContainer);
		// The month comes straight from Calendar, which counts from zero.
		int[] values = { when.get(Calendar.YEAR), when.get(Calendar.MONTH) };
		for (int i = 0; i < 2; i++) {
			NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
			int old = wheel.getValue();
			wheel.setValue(values[i]);
			// `NumberPicker.setValue` does not notify the listener, so the listener is called by
			// hand with the old and new values so the dialog takes the change.
			shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
		}
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		// Lets the reload that follows the confirmation run.
		AppHost.idle();
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> row(ListView rows, int position) {
		// Each list item is a map keyed by view names such as "tv_type_str" and "tv_order_id"; the
		// cast is unchecked.
		return (HashMap<String, Object>) rows.getItemAtPosition(position);
	}

	/** Taps the row of the order and returns its detail screen. */
	private static Activity open(Activity log, ListView rows, String orderId) throws Exception {
		// Starts at 1 and stops before `getCount() - 1` to skip the header at 0 and the footer at
		// the last position.
		for (int i = 1; i < rows.getCount() - 1; i++) {
			if (orderId.equals(row(rows, i).get("tv_order_id"))) {
				rows.performItemClick(null, i, i);
				return AppHost.follow(log);
			}
		}
		throw new AssertionError("no row of " + orderId);
	}
}
