package com.zalvovia.pay.aty.business.bankbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.C821.AtyDeviceList;
import com.zalvovia.pay.aty.business.box.BoxSwiperGetPinActivity;
import com.zalvovia.pay.aty.business.box.BoxSwiperResultActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.receiver.BoxReceiverTest;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J12, a bank card's balance (home grid action 9), through the reader screen of each of the five
 * reader families the user may hold: the shared card-reading chain (reader, PIN, server) for each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoxReceiverTest.TextToast.class)
public class BankBalanceConfirmActivityTest {

	private static final String[] PROPS = { "tcpay.reader.ksn", "tcpay.card.pan", "tcpay.card.type", "tcpay.card.pin" };

	private StubServer server;
	private String pin;
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		server = StubServer.start();
		System.setOut(new PrintStream(out, true));
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
	}

	@After
	public void tearDown() {
		server.stop();
		System.setOut(stdout);
		for (String p : PROPS) {
			System.clearProperty(p);
		}
	}

	@Test
	public void c821IcCardGetsItsBalanceAndTheIssuerAnswerIsWrittenToTheChip() throws Exception {
		assertEquals("[余额查询成功, 银行卡余额：1234.56]", balance("8", "6000000000120821", "6222020200112233446", "ic", "123456"));
		awaitOut("执行二次授权成功");
	}

	@Test
	public void qposMagneticCard() throws Exception {
		assertEquals("[余额查询成功, 银行卡余额：88.00]", balance("4", "6000000000124444", "6217000098765432107", "mag", "654321"));
	}

	@Test
	public void audioBoxCardWithWrongPinIsRefused() throws Exception {
		assertEquals("[余额查询失败, 密码错误]", balance("2", "6000000000122222", "6217000098765432107", "mag", "123456"));
	}

	@Test
	public void bbposIcCardPinKeyedInTheReaderDialog() throws Exception {
		assertEquals("[余额查询成功, 银行卡余额：5000.00]", balance("9", "6000000000129999", "6258880011223345", "ic", "123456"));
	}

	@Test
	public void bbposMagneticCardWithANumberFailingLuhnIsRefused() throws Exception {
		assertEquals("[余额查询失败, 无效卡号]", balance("9", "6000000000129999", "6222020200112233445", "mag", "123456"));
	}

	@Test
	public void i21IcCardGetsItsBalanceAndTheIssuerAnswerIsWrittenToTheChip() throws Exception {
		assertEquals("[余额查询成功, 银行卡余额：1234.56]", balance("6", "6000000000126666", "6222020200112233446", "ic", "123456"));
		awaitOut("回写成功");
	}

	@Test
	public void lostCardIsRefusedByItsIssuer() throws Exception {
		assertEquals("[余额查询失败, 该卡已挂失]", balance("4", "6000000000124444", "6228480012345678903", "mag", "123456"));
	}

	@Test
	public void withoutABoundReaderTheUserIsSentToBindOne() throws Exception {
		AppHost.login("13800138000", "123456");
		Activity confirm = AppHost.start(new Intent("com.calneria.tcpay.action.9"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定设备，请去用户中心绑定", shadowOf(d).getMessage().toString());
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(UserActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Logs in the user holding this reader, asks for the balance and answers the screens the reader
	 * opens with the card (number, "ic" or "mag") and the PIN; the result screen's title and message.
	 */
	private String balance(String hardType, String ksn, String pan, String type, String pin) throws Exception {
		State.User u = server.state().users.get("13800138000");
		u.hardType = hardType;
		u.ksn = ksn;
		System.setProperty("tcpay.reader.ksn", ksn);
		System.setProperty("tcpay.card.pan", pan);
		System.setProperty("tcpay.card.type", type);
		System.setProperty("tcpay.card.pin", pin);
		this.pin = pin;
		AppHost.login("13800138000", "123456");
		final Activity confirm = AppHost.start(new Intent("com.calneria.tcpay.action.9"));
		IntentForResult reader = shadowOf(confirm).getNextStartedActivityForResult();
		shadowOf(confirm).receiveResult(reader.intent, Activity.RESULT_OK, run(reader.intent));
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return confirm.isFinishing();
			}
		});
		Activity result = AppHost.follow(confirm);
		assertTrue(result instanceof BoxSwiperResultActivity);
		List<String> texts = AppHost.texts(result.findViewById(R.id.tv_result).getRootView());
		return texts.subList(texts.size() - 3, texts.size() - 1).toString();
	}

	/** Waits for the reader SDK's log line (the chip's write-back runs after the result has shown). */
	private void awaitOut(final String line) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return out.toString().contains(line);
			}
		});
	}

	/**
	 * Opens a screen started for a result and runs it until it finishes, answering what it opens
	 * (reader lists, PIN pads); then it is destroyed, as a device does with a finished screen.
	 */
	@SuppressWarnings("unchecked")
	private Intent run(Intent intent) throws Exception {
		ActivityController<Activity> screen = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		final Activity a = screen.get();
		if (a instanceof AtyDeviceList) {
			AppHost.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ((ListView) a.findViewById(R.id.list_view1)).getCount() > 0;
				}
			});
			shadowOf((ListView) a.findViewById(R.id.list_view1)).performItemClick(0);
		} else if (a instanceof BoxSwiperGetPinActivity) {
			AppHost.keyIn(a.findViewById(R.id.tv_get_pin), pin);
			a.findViewById(R.id.btn_confirm).performClick();
		}
		for (int i = 0; i < 10 && !a.isFinishing(); i++) {
			AppHost.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return a.isFinishing() || shadowOf(a).peekNextStartedActivityForResult() != null || answerDialog();
				}
			});
			IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
			if (next != null) {
				shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, run(next.intent));
			}
		}
		Intent result = shadowOf(a).getResultIntent();
		screen.pause().stop().destroy();
		return result;
	}

	/** The QPOS reader list and the BBPOS PIN dialog, answered; true if one was showing. */
	private boolean answerDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return false;
		}
		ListView readers = (ListView) d.findViewById(R.id.select_listview);
		if (readers != null && readers.getAdapter() != null && readers.getCount() > 0) {
			shadowOf(readers).performItemClick(0);
			return true;
		}
		View pinField = d.findViewById(R.id.pinEditText);
		if (pinField != null) {
			AppHost.keyIn(pinField, pin);
			d.findViewById(R.id.confirmButton).performClick();
			return true;
		}
		return false;
	}
}
