/*
 * Tests wallet top-up by card for each reader family. open sets the bound reader type and serial
 * on the server's user, puts the matching reader and a card in reach through CardReaders, logs in,
 * and opens top-up from the wallet. pay keys the amount on the screen's keypad, waits for the fee,
 * and checks the total in the order dialog. It then confirms and leaves the reader screen to
 * CardReaders.answer, until a RechargeSuccessActivity start is queued or the 付款失败 toast appears.
 * Balances are read from the server in cents.
 */
package com.minotec.ktb.aty.business.userbalance;

import static com.minotec.ktb.aty.business.userbalance.WalletHost.awaitText;
import static com.minotec.ktb.aty.business.userbalance.WalletHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.DeviceToast;
import com.calneria.tcpay.R;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.ktb.finacial.swipcard.FinacialBoxActivity;
import com.minotec.ktb.finacial.swipcard.FinacialI21Activity;
import com.minotec.ktb.finacial.swipcard.FinacialQposActivity;
import com.minotec.ktb.finacial.swipcard.FinacialbbposActivity;
import com.minotec.ktb.finacial.swipcard.FinalcialC821Activity;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.recharge.RechargeSuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Wallet top-up by card: limits (10001), fee (0802), order (0102), the bound reader of each family (0305, 7009), signature, PIN, payment (0304), signature upload (7007). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class) // the audio reader's screen adds its image to the toast's view
public class SwiptoWelletActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the reader and card system properties keeps them from carrying over into the
		// next test.
		CardReaders.clear();
	}

	@Test
	public void topUpThroughTheBoundC821Reader() throws Exception {
		final SwiptoWelletActivity topUp = open("8", "6000000000123456", "123456");
		AppHost.click(topUp, "《充值服务协议》");
		Activity terms = AppHost.follow(topUp);
		assertEquals("业务说明", text(terms, R.id.action_bar_title));
		// The terms screen must load the server's recharge page in its web view.
		assertEquals(server.address() + "/d/recharge.do",
				shadowOf((WebView) terms.findViewById(R.id.server_webview)).getLastLoadedUrl());
		// 0 is refused as invalid, and 60000 is over the single-payment limit of 50,000.00 that
		// open waits for.
		amount(topUp, "0");
		assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
		amount(topUp, "60000");
		assertEquals("不能超出转入限额", ShadowToast.getTextOfLatestToast());
		// 200.5 yuan plus the fee from 0802 must show as 201.51 in the order dialog; the result
		// screen masks the card 6222020200112233446 to 622202******3446.
		Activity done = pay(topUp, "200.5", "201.51", FinalcialC821Activity.class);
		assertEquals("[钱包充值, 622202******3446, 200.50]", String.valueOf(Arrays.asList(text(done, R.id.transtype_tv),
				text(done, R.id.maskedpan_tv), text(done, R.id.orderamt_tv))));
		// The 200.50 top-up leaves the wallet at 20050 cents.
		assertEquals(20050, server.state().user(WalletHost.USER).walletBalance);
	}

	@Test
	public void theOtherReaderFamiliesThenAPinTheIssuerRefuses() throws Exception {
		// Each row holds a hardType, a reader serial, and the reader screen that pay expects for
		// that family.
		Object[][] families = { { "4", "6000000000124444", FinacialQposActivity.class },
				{ "9", "6000000000129999", FinacialbbposActivity.class }, { "6", "6000000000126666", FinacialI21Activity.class },
				{ "2", "6000000000122222", FinacialBoxActivity.class } }; // the last three key the PIN in after the signature
		for (int i = 0; i < families.length; i++) {
			SwiptoWelletActivity topUp = open((String) families[i][0], (String) families[i][1], "123456");
			assertEquals("10.00", text(pay(topUp, "10", "10.05", (Class<?>) families[i][2]), R.id.orderamt_tv));
			// Each 10.00 top-up adds 1000 cents, so after the row with index i the wallet holds
			// 1000 * (i + 1).
			assertEquals(1000 * (i + 1), server.state().user(WalletHost.USER).walletBalance);
		}
		// With 000000 as the card's PIN, the payment ends in 付款失败, pay returns null, and the
		// wallet stays at 4000.
		assertEquals(null, pay(open("2", "6000000000122222", "000000"), "10", "10.05", FinacialBoxActivity.class));
		assertEquals(4000, server.state().user(WalletHost.USER).walletBalance);
	}

	@Test
	public void anAmountWhoseFeeNeverCameIsNotOrdered() throws Exception {
		SwiptoWelletActivity topUp = open("8", "6000000000123456", "123456");
		// The server is stopped after the screen has opened, so the fee request gets no answer and
		// confirming shows 金额输入错误.
		server.stop();
		amount(topUp, "10");
		AppHost.click(topUp, "确认转入");
		assertEquals("金额输入错误", ShadowToast.getTextOfLatestToast());
	}

	/** The wallet's 充值 with this reader bound and the card (with this PIN) in reach, once the limits have come. */
	private SwiptoWelletActivity open(String hardType, String ksn, String pin) throws Exception {
		// The bound reader's type and serial are set on the server's user before login.
		State.User me = server.state().user(WalletHost.USER);
		me.hardType = hardType;
		me.ksn = ksn;
		CardReaders.hold(ksn, "6222020200112233446", "ic", pin);
		// Login gets the user's current balance, so repeated opens in one test keep the balance
		// from earlier top-ups.
		WalletHost.login(server, me.walletBalance);
		MyBalanceActivity wallet = AppHost.start(new Intent("com.calneria.tcpay.action.24"));
		// The expected text is built the way the screen formats it: cents to yuan, thousands
		// separated, then 元 and two spaces.
		awaitText(wallet, R.id.balance_num, AmountUtils.splitAmount(State.yuan(me.walletBalance)) + "元  ");
		AppHost.click(wallet, "充值");
		final SwiptoWelletActivity topUp = AppHost.follow(wallet);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The limits (10001) have arrived once limit_tv starts with the single limit.
				return text(topUp, R.id.limit_tv).startsWith("单笔限额50,000.00");
			}
		});
		return topUp;
	}

	/**
	 * Enters the amount, checks the fee-inclusive total, confirms the order and pays it at the reader
	 * screen of this family (card, signature, PIN as a person would): the result screen, or null when the
	 * payment failed ("付款失败").
	 */
	private static Activity pay(final Activity topUp, String yuan, String total, Class<?> readerScreen) throws Exception {
		amount(topUp, yuan);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !text(topUp, R.id.freet).isEmpty(); // the fee (0802)
			}
		});
		AppHost.click(topUp, "确认转入");
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals(total, ((TextView) order.findViewById(R.id.paymoney_tv)).getText().toString());
		while (shadowOf(topUp).getNextStartedActivity() != null) {
			// starts of earlier screens (the queue is the whole app's): the next one is the reader's
		}
		// The order dialog takes two confirmations in turn: yes_bt, then twoyes_bt.
		order.findViewById(R.id.yes_bt).performClick();
		order.findViewById(R.id.twoyes_bt).performClick();
		// The reader screen is started only after the order (0102) is answered, so this waits for
		// a queued start.
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(topUp).peekNextStartedActivity() != null;
			}
		});
		final Activity reader = AppHost.follow(topUp);
		// The screen started must be the one for the bound hardType.
		assertEquals(readerScreen, reader.getClass());
		final Callable<Boolean> done = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeking leaves the success screen's start queued, so follow can still open it
				// when done holds.
				Intent next = shadowOf(reader).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(RechargeSuccessActivity.class.getName())
						|| "付款失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		};
		CardReaders.answer(reader, done);
		// answer stops after at most ten rounds, so this wait still requires done to hold before
		// the result is read.
		AppHost.await(done);
		// The toast is checked again here because done holds for failure as well as success; only
		// success has a result screen to follow.
		return "付款失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? null : AppHost.follow(reader);
	}

	/** Types the amount on the screen's own keypad and confirms it. */
	private static void amount(Activity topUp, String yuan) {
		topUp.findViewById(R.id.get_amount_et).performClick();
		// The amount field opens a keypad as the latest popup window; the keypad's buttons are
		// then looked up by resource name.
		View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Each character maps to keyboard_btn plus the digit, or keyboard_btnpoint for the dot, so
		// "200.5" presses 2, 0, 0, point, 5.
		for (char c : yuan.toCharArray()) {
			String name = c == '.' ? "keyboard_btnpoint" : "keyboard_btn" + c;
			keys.findViewById(topUp.getResources().getIdentifier(name, "id", topUp.getPackageName())).performClick();
		}
		keys.findViewById(R.id.keyboard_btn_conf).performClick();
		// Idling after confirming lets the screen handle the amount, for example the fee request
		// that pay then waits for.
		AppHost.idle();
	}
}
