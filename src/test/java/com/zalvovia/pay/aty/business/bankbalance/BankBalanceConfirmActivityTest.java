/*
 * Runs the bank-balance action through each reader type. balance sets the user's hardType and
 * bound KSN in the stub server and puts a card with its kind and PIN in reach of CardReaders. It
 * then logs in, starts action 9, feeds the reader screen's result back to the confirmation screen
 * and reads the result screen. Standard output is captured for each test so awaitOut can find
 * lines the reader SDK prints after the result shows. The captured output is restored after the
 * test, and the held reader is cleared.
 */
package com.zalvovia.pay.aty.business.bankbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.box.BoxSwiperResultActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.calneria.tcpay.DeviceToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A bank card's balance (home grid action 9), through the reader screen of each of the five
 * reader families the user may hold: the shared card-reading chain (reader, PIN, server) for each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public class BankBalanceConfirmActivityTest {

	private StubServer server;
	private final PrintStream stdout = System.out;
	/**
	 * Collects everything printed while System.out points at it, so awaitOut can search it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		server = StubServer.start();
		// Autoflush makes each printed line visible in out as soon as it is written.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		server.stop();
		System.setOut(stdout);
		CardReaders.clear();
	}

	@Test
	public void c821IcCardGetsItsBalanceAndTheIssuerAnswerIsWrittenToTheChip() throws Exception {
		assertEquals("[余额查询成功, 银行卡余额：1234.56]", balance("8", "6000000000120821", "6222020200112233446", "ic", "123456"));
		awaitOut("执行二次授权成功");
	}

	@Test
	public void qposMagneticCard() throws Exception {
		// 8000 fen is 80.00, the balance the result screen must show.
		server.state().cardBalances.put("6217000098765432107", 8000L); // 8.00 of its 88.00 spent
		assertEquals("[余额查询成功, 银行卡余额：80.00]", balance("4", "6000000000124444", "6217000098765432107", "mag", "654321"));
	}

	@Test
	public void audioBoxCardWithWrongPinIsRefused() throws Exception {
		// This card passes with PIN 654321 in qposMagneticCard, so 123456 is the wrong PIN here.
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
	public void anUnboundAudioBoxInReachIsBoundFromTheReaderScreen() throws Exception {
		// The bound KSN is empty while the reader in reach has one. The screen binds it, as the
		// server's stored ksn then shows.
		assertEquals("[余额查询成功, 银行卡余额：88.00]", balance("2", "", "6000000000122222", "6217000098765432107", "mag", "654321"));
		assertEquals("6000000000122222", server.state().users.get("13800138000").ksn);
	}

	@Test
	public void lostCardIsRefusedByItsIssuer() throws Exception {
		assertEquals("[余额查询失败, 该卡已挂失]", balance("4", "6000000000124444", "6228480012345678903", "mag", "123456"));
		// Two refusals in one test, each going through its own login, start and reader run.
		assertEquals("[余额查询失败, 无此卡记录]", balance("4", "6000000000124444", "6214830000112233447", "mag", "123456"));
	}

	@Test
	public void withoutABoundReaderTheUserIsSentToBindOne() throws Exception {
		AppHost.login("13800138000", "123456");
		// No hardType or KSN is set, so the screen asks to bind a device before anything else.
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
		// The reader in reach is also the one bound.
		return balance(hardType, ksn, ksn, pan, type, pin);
	}

	/** As above, with the reader the user holds (bound) apart from the one in reach. */
	private String balance(String hardType, String bound, String ksn, String pan, String type, String pin) throws Exception {
		State.User u = server.state().users.get("13800138000");
		u.hardType = hardType;
		u.ksn = bound;
		CardReaders.hold(ksn, pan, type, pin);
		AppHost.login("13800138000", "123456");
		final Activity confirm = AppHost.start(new Intent("com.calneria.tcpay.action.9"));
		// The confirm screen starts the reader screen for a result. CardReaders.run plays it with
		// the held card, and the result is handed back to the confirm screen by hand.
		IntentForResult reader = shadowOf(confirm).getNextStartedActivityForResult();
		ActivityResult r = CardReaders.run(reader.intent);
		shadowOf(confirm).receiveResult(reader.intent, r.getResultCode(), r.getResultData());
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the confirm screen finishes; follow then takes the screen it
				// started.
				return confirm.isFinishing();
			}
		});
		Activity result = AppHost.follow(confirm);
		assertTrue(result instanceof BoxSwiperResultActivity);
		List<String> texts = AppHost.texts(result.findViewById(R.id.tv_result).getRootView());
		// Takes the two texts before the last one. For example, of seven texts it returns those at
		// indexes 4 and 5, the title and message compared above.
		return texts.subList(texts.size() - 3, texts.size() - 1).toString();
	}

	/** Waits for the reader SDK's log line (the chip's write-back runs after the result has shown). */
	private void awaitOut(final String line) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Searches all output so far, so a line printed before the wait began is still
				// found.
				return out.toString().contains(line);
			}
		});
	}
}
