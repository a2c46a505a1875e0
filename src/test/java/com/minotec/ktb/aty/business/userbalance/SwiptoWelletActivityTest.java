package com.minotec.ktb.aty.business.userbalance;

import static com.minotec.ktb.aty.business.userbalance.WalletHost.awaitText;
import static com.minotec.ktb.aty.business.userbalance.WalletHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.DeviceToast;
import com.calneria.tcpay.R;
import com.minotec.ktb.finacial.swipcard.FinacialBoxActivity;
import com.minotec.ktb.finacial.swipcard.FinacialSwiperGetPinActivity;
import com.minotec.ktb.finacial.swipcard.FinalcialC821Activity;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;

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

/** J38: wallet top-up by card: limits (10001), fee (0802), order (0102), the bound reader, signature, payment (0304). */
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
		CardReaders.clear();
	}

	@Test
	public void topUpThroughTheBoundC821Reader() throws Exception {
		final SwiptoWelletActivity topUp = open("8", "6000000000123456");
		AppHost.click(topUp, "《充值服务协议》");
		Activity terms = AppHost.follow(topUp);
		assertEquals("业务说明", text(terms, R.id.action_bar_title));
		assertEquals(server.address() + "/d/recharge.do",
				shadowOf((WebView) terms.findViewById(R.id.server_webview)).getLastLoadedUrl());
		amount(topUp, "0");
		assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
		amount(topUp, "60000");
		assertEquals("不能超出转入限额", ShadowToast.getTextOfLatestToast());
		Activity reader = order(topUp, "200.5", "201.51");
		assertEquals(FinalcialC821Activity.class, reader.getClass());
		Activity done = sign(reader);
		assertEquals("[钱包充值, 622202******3446, 200.50]", String.valueOf(Arrays.asList(text(done, R.id.transtype_tv),
				text(done, R.id.maskedpan_tv), text(done, R.id.orderamt_tv))));
		assertEquals(20050, server.state().user(WalletHost.USER).walletBalance);
	}

	@Test
	public void anAudioReaderAsksForThePinAfterTheSignature() throws Exception {
		Activity reader = order(open("2", "6000000000122222"), "100", "100.50");
		assertEquals(FinacialBoxActivity.class, reader.getClass());
		Activity pin = sign(reader);
		assertEquals(FinacialSwiperGetPinActivity.class, pin.getClass());
		AppHost.keyIn(pin.findViewById(R.id.tv_get_pin), "12345");
		AppHost.click(pin, "确定");
		assertEquals(pin.getString(R.string.pay_pwd_error), ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.keyboard_btn_clear).performClick(); // the pad keeps what was keyed
		AppHost.keyIn(pin.findViewById(R.id.tv_get_pin), "123456");
		AppHost.click(pin, "确定");
		assertEquals("100.00", text(next(pin), R.id.orderamt_tv));
		assertEquals(10000, server.state().user(WalletHost.USER).walletBalance);
	}

	/** The wallet's 充值 with this reader bound and the card in reach, once the limits have come. */
	private SwiptoWelletActivity open(String hardType, String ksn) throws Exception {
		State.User me = server.state().user(WalletHost.USER);
		me.hardType = hardType;
		me.ksn = ksn;
		CardReaders.hold(ksn, "6222020200112233446", "ic", "123456");
		WalletHost.login(server, 0);
		MyBalanceActivity wallet = AppHost.start(new Intent("com.calneria.tcpay.action.24"));
		awaitText(wallet, R.id.balance_num, "0.00元  ");
		AppHost.click(wallet, "充值");
		final SwiptoWelletActivity topUp = AppHost.follow(wallet);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(topUp, R.id.limit_tv).startsWith("单笔限额50,000.00");
			}
		});
		return topUp;
	}

	/** Enters the amount, checks the fee-inclusive total, confirms the order and pays by card: the reader screen. */
	private static Activity order(Activity topUp, String yuan, String total) throws Exception {
		amount(topUp, yuan);
		AppHost.click(topUp, "确认转入");
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals(total, ((TextView) order.findViewById(R.id.paymoney_tv)).getText().toString());
		order.findViewById(R.id.yes_bt).performClick();
		order.findViewById(R.id.twoyes_bt).performClick();
		final Activity reader = next(topUp);
		CardReaders.answer(reader, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reader.isFinishing();
			}
		});
		return reader;
	}

	/** Signs on the signature screen the reader opened and confirms: the screen that comes next. */
	private static Activity sign(Activity reader) throws Exception {
		Activity signature = AppHost.follow(reader);
		View pad = signature.findViewById(R.id.dv_signature);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 60, 40, 0));
		AppHost.click(signature, "确认签名");
		return next(signature);
	}

	private static Activity next(final Activity from) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return AppHost.follow(from);
	}

	/** Types the amount on the screen's own keypad and confirms it. */
	private static void amount(Activity topUp, String yuan) {
		topUp.findViewById(R.id.get_amount_et).performClick();
		View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (char c : yuan.toCharArray()) {
			String name = c == '.' ? "keyboard_btnpoint" : "keyboard_btn" + c;
			keys.findViewById(topUp.getResources().getIdentifier(name, "id", topUp.getPackageName())).performClick();
		}
		keys.findViewById(R.id.keyboard_btn_conf).performClick();
		AppHost.idle();
	}
}
