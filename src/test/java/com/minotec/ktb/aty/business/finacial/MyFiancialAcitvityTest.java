/*
 * Drives the wealth screens against the stub server for one logged-in user. The user's wallet
 * holds 600000 cents, shown as 6,000.00, and the stored pay password is the Base64 of the MD5 of
 * 12345678. The single test opens holdings, then buys the remaining 5,000.00 of the product after
 * the amount-rule and wrong-password refusals. It then checks the holdings, the investment record
 * for the purchase's month, and a fresh buy screen that reports the product sold out. Every check
 * waits for a text or a toast first, because the screens fill in only after the server answers.
 */
package com.minotec.ktb.aty.business.finacial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.Callable;

/** My wealth (9002), records (9003), buying the product (9001, 9004) until it is sold out ("0071"). */
@RunWith(RobolectricTestRunner.class)
public class MyFiancialAcitvityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		State.User u = server.state().user("13800138000");
		u.walletBalance = 600000;
		// The pay password is stored as the MD5 of "12345678" in UTF-8, Base64-encoded, so pay()
		// succeeds with 12345678 and is refused with 87654321.
		u.payPwd = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest("12345678".getBytes("UTF-8")));
		AppHost.login("13800138000", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void buyTheRemainderThenHoldingsRecordAndSoldOut() throws Exception {
		MyFiancialAcitvity mine = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MyFiancialAcitvity.class));
		awaitText(mine, R.id.hold_assets, "0.00");
		AppHost.click(mine, "立即购买");
		BuyFinacina buy = AppHost.follow(mine);
		// 5,000.00 is what remains of the product, and the purchase below buys all of it.
		awaitText(buy, R.id.surplus_amount, "5,000.00");
		assertEquals("卡通宝理财1号", text(buy, R.id.fina_name));
		assertEquals("6,000.00", text(buy, R.id.user_balance));

		((TextView) buy.findViewById(R.id.buyamount_et)).setText("105");
		// The amount set just above is 105: over 100 but not a multiple of 10, so the screen
		// refuses it with a toast before any password dialog appears.
		AppHost.click(buy, "确认购买");
		assertEquals("起购100并且是10的整数倍", ShadowToast.getTextOfLatestToast());
		// A refused password returns null and leaves the wallet untouched.
		assertTrue(pay(buy, "5000", "87654321") == null);
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		Activity done = pay(buy, "5000", "12345678");
		assertEquals("购买成功", text(done, R.id.buy_state));
		// 600000 cents minus 5000 yuan (500000 cents) leaves 100000, which the later buy screen
		// shows as 1,000.00.
		assertEquals(100000, server.state().user("13800138000").walletBalance);

		mine = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MyFiancialAcitvity.class));
		awaitText(mine, R.id.hold_assets, "5,000.00");
		AppHost.click(mine, "投资记录");
		RecordOfInvestmentActivity record = AppHost.follow(mine);
		final ListView list = (ListView) record.findViewById(R.id.record_detaile_lv);
		// the month of the purchase, picked in the month dialog (the emulated clock starts in 1970)
		String time = server.state().orders.get(0).time;
		record.findViewById(R.id.selectdate_et).performClick();
		Dialog months = ShadowDialog.getLatestDialog();
		((DatePicker) months.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(time.substring(0, 4)),
				Integer.parseInt(time.substring(4, 6)) - 1, 1);
		months.findViewById(R.id.setdate).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 2; // header and footer of the pull list
			}
		});
		// The assertion message prints all the list's texts, so a failure shows what the record
		// held instead of -5,000.00.
		assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("-5,000.00"));

		buy = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BuyFinacina.class));
		awaitText(buy, R.id.user_balance, "1,000.00");
		// Sold out means the amount field is disabled and a toast is shown; there is no remainder
		// left to buy.
		assertFalse(buy.findViewById(R.id.buyamount_et).isEnabled());
		assertEquals("理财产品已售罄", ShadowToast.getTextOfLatestToast());
	}

	/** Enters the amount and pay password; the result screen, or null when the purchase was refused. */
	private Activity pay(final BuyFinacina buy, String amount, String pwd) throws Exception {
		((TextView) buy.findViewById(R.id.buyamount_et)).setText(amount);
		AppHost.click(buy, "确认购买");
		// The password dialog opened by the confirm click is the latest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.paypwd)).setText(pwd);
		d.findViewById(R.id.yes_bt).performClick();
		// The toast text is compared by reference, so any new toast counts as an answer.
		final CharSequence before = ShadowToast.getTextOfLatestToast();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return buy.isFinishing() || ShadowToast.getTextOfLatestToast() != before;
			}
		});
		// A finishing buy screen means the purchase went through, and follow returns the result
		// screen it started.
		return buy.isFinishing() ? AppHost.follow(buy) : null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view's text equals the expected one exactly, so values that are formatted
	 * differently never match.
	 */
	private static void awaitText(final Activity a, final int id, final String expected) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}
}
