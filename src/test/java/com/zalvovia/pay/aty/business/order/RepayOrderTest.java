/*
 * Pays unpaid orders again from their detail screens with a bank card through a simulated reader,
 * then checks receipts and order state at the stub. bind gives the stub user a reader type and
 * serial and puts a magnetic card in reach before logging in. detail opens a screen by class with
 * the order id, and repay taps 重新支付, confirms the dialog and builds the reader screen from the
 * started intent. pay answers the reader until the receipt is started. Reader screens built here
 * are kept so tearDown can end them before the stub stops and held cards are cleared.
 */
package com.zalvovia.pay.aty.business.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.DeviceToast;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.recharge.RechargeSuccessActivity;
import com.zalvovia.pay.business.bbpos.OrderPaybbposActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** An unpaid order is paid again from its detail page (as the transaction log opens it), by the bound reader's card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class) // the audio readers add their image to the toast's view
public class RepayOrderTest {

	private static final String MOBILE = "13800138000";

	/**
	 * The card each bind puts in reach, shown on receipts as 622202******3446, its first six and
	 * last four digits.
	 */
	private static final String CARD = "6222020200112233446";

	private StubServer server;

	/**
	 * Controllers of the reader screens built by repay, which are not on an activity stack, so
	 * only tearDown ends them.
	 */
	private final List<ActivityController<?>> readers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		// A fresh stub for each test, with no user set up yet, because bind does that.
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> reader : readers) { // a device's reader screens end, and release the reader
			reader.pause().stop().destroy();
		}
		server.stop();
		// Cleared after the stub stops, so cards held in one test are gone in the next.
		CardReaders.clear();
	}

	@Test
	public void repaysAQqOrderAndAMobileTopUpThroughTheC821() throws Exception {
		// Reader type 8 with its serial, and the same card pays both orders in turn.
		bind("8", "6000000000120821", CARD);
		State.Order qq = order(2, 1500, null);
		qq.fields.put("qqNo", "10001");
		State.Order mobile = order(0, 5000, null);
		mobile.fields.put("mobileNo", "13912345678");
		Activity receipt = pay(repay(detail(QqOrderDetailsActivity.class, qq)));
		// 1500 fen is shown on the receipt as 15.00.
		assertEquals("15.00", AppHost.text(receipt, R.id.orderamt_tv));
		receipt = pay(repay(detail(MerOrderDetailsActivity.class, mobile)));
		assertEquals("50.00", AppHost.text(receipt, R.id.orderamt_tv));
		assertEquals("1", qq.state);
		assertEquals("1", mobile.state);
		// Reopening the paid order shows the card that paid it in masked form.
		assertEquals("622202******3446", AppHost.text(detail(MerOrderDetailsActivity.class, mobile), R.id.paycard_tv));
	}

	@Test
	public void repaysACreditCardBillThroughTheAudioBox() throws Exception {
		bind("2", "6000000000122222", CARD);
		State.Order credit = order(6, 30000, CARD); // repaying the card that would pay it
		credit.fields.put("bankCardName", "工商银行");
		Activity detail = detail(CreditOrderDetials.class, credit);
		assertEquals("工商银行", AppHost.text(detail, R.id.bankname_tv));
		Activity reader = repay(detail);
		// Reading the card ends in a message dialog, not a receipt.
		CardReaders.answer(reader, AppHost.dialogShown());
		assertEquals("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付", message());
		// The order stays "0", unpaid.
		assertEquals("0", credit.state);

		// Pointing the order at another card lets the same reader card repay it.
		credit.fields.put("bankCardNO", "6258880011223345");
		// A fresh detail screen is opened so it loads the changed order.
		Activity receipt = pay(repay(detail(CreditOrderDetials.class, credit)));
		assertEquals("622202******3446", AppHost.text(receipt, R.id.maskedpan_tv));
		assertEquals("1", credit.state);
	}

	@Test
	public void repaysACardTransferThroughTheBbpos() throws Exception {
		bind("9", "6000000000129999", CARD);
		State.Order transfer = order(7, 20000, "6217000098765432107");
		Activity reader = repay(detail(CardtransferCardOrderActivity.class, transfer));
		// Reader type 9 is started as the bbpos reader screen.
		assertEquals(OrderPaybbposActivity.class, reader.getClass());
		// 20000 fen is shown as 200.00.
		assertEquals("200.00", AppHost.text(pay(reader), R.id.orderamt_tv));
		assertEquals("1", transfer.state);
	}

	@Test
	public void aSecondTapOnSaveAfterAChipCardPaidSendsNoSecondPayment() throws Exception {
		bind("9", "6000000000129999", CARD);
		CardReaders.hold("6000000000129999", CARD, "ic", "123456"); // a chip card: its signature screen pays
		State.Order transfer = order(7, 20000, "6217000098765432107");
		final Activity reader = repay(detail(CardtransferCardOrderActivity.class, transfer));
		// A one-slot array, so the callable can store the signature intent it takes.
		final Intent[] signing = new Intent[1];
		CardReaders.answer(reader, new Callable<Boolean>() { // up to the signature screen, kept to go back to
			@Override
			public Boolean call() {
				IntentForResult next = shadowOf(reader).peekNextStartedActivityForResult();
				// Only the first signature request is taken off the queue, and later polls leave
				// the queue alone.
				if (signing[0] == null && next != null
						&& next.intent.getComponent().getClassName().endsWith("UserSignatureActivity")) {
					signing[0] = shadowOf(reader).getNextStartedActivityForResult().intent;
				}
				return signing[0] != null;
			}
		});
		// The signature pad is started by hand from the kept intent.
		Activity pad = AppHost.start(signing[0]);
		pay(pad);
		AppHost.await(AppHost.toastShown("持卡人签名上传成功"));
		View save = pad.findViewById(R.id.btn_save_signature); // back from the receipt, 确认签名 tapped again
		long t = SystemClock.uptimeMillis();
		// The second tap is delivered as a raw touch down and up with one timestamp, not through
		// performClick.
		save.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		save.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// Runs pending work and waits out any progress dialog, so a second payment request, had
		// one been sent, would be answered before the asserts.
		AppHost.idle();
		OrderFlow.settle();
		assertEquals("持卡人签名上传成功", ShadowToast.getTextOfLatestToast()); // no second 0301: 订单已支付或已撤销
		// One debit only: 123456 - 20000 = 103456 at the stub.
		assertEquals(Long.valueOf(123456 - 20000), server.state().cardBalances.get(CARD));
	}

	private void bind(String hardType, String ksn, String pan) throws Exception {
		State.User u = server.state().user(MOBILE);
		u.hardType = hardType;
		u.ksn = ksn;
		// Holds a magnetic card for this reader before login.
		CardReaders.hold(ksn, pan, "mag", "123456");
		AppHost.login(MOBILE, "123456");
	}

	private State.Order order(int op, long fen, String bankCard) {
		State.Order o = server.state().newOrder(MOBILE, op, fen);
		// bankCardNO may be null, because only the credit and transfer orders here carry a card.
		o.fields.put("bankCardNO", bankCard);
		return o;
	}

	/** The order's detail screen as the transaction log starts it, once the order is shown. */
	private static Activity detail(Class<? extends Activity> screen, State.Order o) throws Exception {
		Activity detail = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderId", o.orderId));
		// Waits until water_tv shows text, a sign that the order has loaded.
		OrderFlow.text(detail, R.id.water_tv);
		return detail;
	}

	/** 重新支付, then pay by card in the dialog: the reader screen. */
	@SuppressWarnings("unchecked")
	private Activity repay(Activity detail) throws Exception {
		AppHost.click(detail, "重新支付");
		// Taps twoyes_bt in the latest dialog, which leads to the reader screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.twoyes_bt).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The reader screen's class comes from the started intent, so each reader type gets its
		// own screen without the test naming it.
		ActivityController<Activity> reader = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
		// Kept so tearDown can pause, stop and destroy it.
		readers.add(reader);
		return reader.get();
	}

	/** Reads the card and answers the signature and PIN screens until the receipt is started; returns it. */
	private static Activity pay(final Activity reader) throws Exception {
		CardReaders.answer(reader, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeks without taking the intent off the queue, so AppHost.follow still finds the
				// receipt.
				Intent next = shadowOf(reader).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(RechargeSuccessActivity.class.getName());
			}
		});
		return AppHost.follow(reader);
	}

	private static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message of the latest dialog, and String.valueOf turns a null text into "null".
		return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
	}
}
