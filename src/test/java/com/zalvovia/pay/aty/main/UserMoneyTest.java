/*
 * Drives the user centre's money screens against a stub server whose `State.User` balance and
 * ledger are asserted in fen. The screens covered are the account statement, transaction records,
 * withdrawal, bank-card authentication, top-up and account pay. `setUp` gives the user a pay
 * password digest, a bound reader and a card number through a system property, then logs in.
 * `open` reaches the centre and waits until no dialog shows, and `next` waits for a started
 * activity before following it. `swipe` plays each reader screen in turn and hands every result
 * back to its starter. `pick` and `pickDate` answer list and date pickers, and most waits go
 * through `AppHost.await` with a Callable condition.
 */
package com.zalvovia.pay.aty.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation.ActivityResult;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.C821.AtyDeviceList;
import com.zalvovia.pay.aty.main.more.AuthenticationConfirmResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** The user center's money: statement, transactions, withdrawal, bank-card authentication, top-up. */
@RunWith(RobolectricTestRunner.class)
public class UserMoneyTest {

	private static final String MOBILE = "13800138000";

	private StubServer server;

	private State.User user;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		user = server.state().user(MOBILE);
		// Stored in the Base64-of-MD5 form that `md5` below produces.
		user.payPwd = md5("112233");
		user.hardType = "8";
		user.ksn = "6000000000123456";
		// Card number for the swiped card. Its last four digits, 3446, appear later in the ledger
		// memo, and its server balance is checked after a top-up.
		System.setProperty("tcpay.card.pan", "6222020200112233446");
		AppHost.login(MOBILE, "123456");
	}

	@After
	public void tearDown() {
		server.stop();
		CardReaders.clear();
	}

	@Test
	public void statementPagesThroughTheLedgerOfOneMonth() throws Exception {
		// Twelve credits of 100 to 1200 fen. The first page shows ten, and the newest, 1200 fen,
		// shows as "+12.00元" in row 0.
		for (int i = 1; i <= 12; i++) {
			server.state().post(user, i * 100, "充值", "刷卡充值" + i);
		}
		Activity form = open("账户信息");
		Calendar c = Calendar.getInstance();
		// An end date in the previous month is refused on the form before any request is sent.
		pickDate(form, R.id.tv_user_endtime, c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 1, 1);
		AppHost.click(form, "查询");
		assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());

		// Today as the end date is accepted.
		pickDate(form, R.id.tv_user_endtime, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		AppHost.click(form, "查询");
		final Activity detail = next(form);
		final ListView list = (ListView) detail.findViewById(R.id.lv_account);
		awaitRows(list, 10);
		assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).contains("+12.00元"));
		AppHost.click(detail, "更多");
		// The second page brings the total to 12; a third "更多" finds nothing.
		awaitRows(list, 12);
		AppHost.click(detail, "更多");
		assertEquals("没有更多记录了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void transactionsFilteredByStateAndMonth() throws Exception {
		// Three orders: two in state "1" and one in state "2". The filter at list position 2 then
		// leaves two rows.
		server.state().newOrder(MOBILE, 0, 5000).state = "1";
		server.state().newOrder(MOBILE, 3, 2000).state = "2";
		server.state().newOrder(MOBILE, 12, 10000).state = "1";
		Activity form = open("交易记录");
		AppHost.click(form, "全部");
		pick(form, 2);
		Calendar c = Calendar.getInstance();
		// The first day of next year is more than a month away, so the range check refuses it.
		pickDate(form, R.id.tr_user_endtime, c.get(Calendar.YEAR) + 1, 0, 1);
		AppHost.click(form, "查询");
		assertEquals("查询时间范围不能超过一个月，请重新选择", ShadowToast.getTextOfLatestToast());

		pickDate(form, R.id.tr_user_endtime, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		AppHost.click(form, "查询");
		Activity list = next(form);
		ListView rows = (ListView) list.findViewById(R.id.lv_account);
		awaitRows(rows, 2);
		// Row 0 is the 10000-fen order (100.00元), created last.
		assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).containsAll(
				java.util.Arrays.asList("账户充值", "支付成功", "100.00元")));
		assertTrue(AppHost.texts(rows.getAdapter().getView(1, null, rows)).contains("话费充值"));
	}

	@Test
	public void withdrawalRefusesTooMuchAndAWrongPasswordThenLowersTheBalance() throws Exception {
		// A card in state "1" makes "我的提现" open the withdrawal form. Without a card, the same
		// button opens authentication (see the micro-deposit test).
		State.BankCard card = new State.BankCard();
		card.tmerDrawId = "D00000042";
		card.bankName = "中国银行北京分行";
		card.drawName = "演示用户";
		card.bankAccount = "6216610100001234567";
		card.state = "1";
		user.bankCards.add(card);
		user.payPwd = md5("wd2024pay"); // set on PaypwdActivity, which takes letters
		Activity center = open(null);
		AppHost.click(center, "我的提现");
		// With a zero balance, the button only toasts; the 10000-fen credit then makes it open the
		// form showing 100.00.
		awaitToast("您的可提现金额为 0");
		server.state().post(user, 10000, "充值", "刷卡充值");
		AppHost.click(center, "我的提现");
		Activity withdraw = next(center);
		await(withdraw, R.id.tv_tmerDrawId, "6216610100001234567");
		assertEquals("100.00", text(withdraw, R.id.tv_balanceCash));

		// The password check comes first: "000000" is refused even though 150.00 also exceeds the
		// balance.
		Activity confirm = confirm(withdraw, "150.00", "000000");
		awaitToast("支付密码错误");
		// With the right password, 150.00 against a 100.00 balance is refused.
		confirm(withdraw, "150.00", "wd2024pay");
		awaitToast("提现金额超过可提现余额");
		// 30.00 is accepted: 10000 − 3000 = 7000 fen left. The ledger holds the top-up at 0 and
		// the −3000 withdrawal at 1.
		confirm = confirm(withdraw, "30.00", "wd2024pay");
		Activity result = next(confirm);
		assertEquals("提现申请已提交", text(result, R.id.tv_user_pwd_update_reuslt));
		assertEquals(7000, user.balance);
		assertEquals(-3000, user.ledger.get(1).amt);
	}

	@Test
	public void withdrawalAmountKeepsEveryDigitTypedAroundTheYuanSign() throws Exception {
		State.BankCard card = new State.BankCard();
		card.tmerDrawId = "D00000042";
		card.bankAccount = "6216610100001234567";
		card.state = "1";
		user.bankCards.add(card);
		server.state().post(user, 100000, "充值", "刷卡充值");
		Activity center = open(null);
		AppHost.click(center, "我的提现");
		Activity withdraw = next(center);
		await(withdraw, R.id.tv_tmerDrawId, "6216610100001234567");
		EditText field = (EditText) withdraw.findViewById(R.id.et_balance);
		// Keys 1, 2, 3, 4 typed one by one give "￥12.34", so the field shifts digits in from the
		// right with two decimals.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("1234".toCharArray())) {
			field.dispatchKeyEvent(key);
		}
		assertEquals("￥12.34", field.getText().toString());
		// Backspace right after the ￥ leaves the text unchanged.
		field.setSelection(1); // after the ￥, then backspace
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("￥12.34", field.getText().toString());
		// A digit typed before the ￥ is still kept as the leading digit: "￥512.34".
		field.setSelection(0); // before the ￥, then a digit
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		assertEquals("￥512.34", field.getText().toString());
		AppHost.click(withdraw, "下一步");
		// The next screen shows the amount without the sign.
		assertEquals("512.34", text(AppHost.follow(withdraw), R.id.tv_balance));
	}

	@Test
	public void bankCardIsAuthenticatedByTheMicroDeposit() throws Exception {
		// A balance but no bank card, so "我的提现" opens the authentication form.
		server.state().post(user, 10000, "充值", "刷卡充值");
		Activity center = open(null);
		AppHost.click(center, "我的提现");
		Activity auth = next(center);
		type(auth, R.id.et_user_chinese_name, "演示用户");
		type(auth, R.id.et_referenzen_number, "11010519491231002X");
		type(auth, R.id.et_bank_name, "中国农业银行北京分行");
		// Eight digits are rejected as a malformed card number.
		type(auth, R.id.et_bank_card_num, "62284800");
		// Opens the bank chooser; `pick` takes position 1 and hands the choice back to the form.
		AppHost.click(auth, "中国工商银行");
		pick(auth, 1);
		AppHost.click(auth, "验证");
		assertEquals("银行卡号格式不正确", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.et_bank_card_num, "6228480012345678901");
		AppHost.click(auth, "验证");
		Activity result = next(auth);
		assertEquals("认证申请已提交", text(result, R.id.tv_title_msg));
		State.BankCard card = user.bankCards.get(0);
		assertEquals("103", card.bankId);

		AppHost.click(center, "我的提现");
		Activity list = next(center);
		ListView rows = (ListView) list.findViewById(R.id.lv_auth_bank);
		awaitRows(rows, 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity confirm = AppHost.follow(list);
		assertEquals(card.tmerDrawId, text(confirm, R.id.tv_tmerDrawId));
		// `deposit % 99 + 1` never equals `deposit` for a non-negative value; for example, 42
		// gives 43. That makes the first answer wrong, and the check is refused.
		type(confirm, R.id.et_verufyAmt, "￥" + State.yuan(card.deposit % 99 + 1));
		AppHost.click(confirm, "确认");
		awaitToast("打款金额不正确");
		type(confirm, R.id.et_verufyAmt, "￥" + State.yuan(card.deposit));
		AppHost.click(confirm, "确认");
		// The right amount marks the card state "1".
		assertEquals("实名认证申请已提交", text(next(confirm), R.id.tv_user_pwd_update_reuslt));
		assertEquals("1", card.state);

		// Starts the result screen directly with a success flag in the "bundle" extra to check its
		// success text.
		Bundle b = new Bundle();
		b.putBoolean("isSuccess", true);
		Activity host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(),
				AuthenticationConfirmResultActivity.class).putExtra("bundle", b));
		assertEquals("实名认证成功", text(host, R.id.tv_user_pwd_update_reuslt));
	}

	@Test
	public void topUpByCardThroughTheBoundReaderRaisesTheBalance() throws Exception {
		Activity recharge = open("我的充值");
		// A zero amount is refused before the swipe step.
		type(recharge, R.id.et_recharge_amt, "0");
		AppHost.click(recharge, "下一步");
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.et_recharge_amt, "200.50");
		AppHost.click(recharge, "下一步");
		// 200.50 becomes 20050 fen on the balance and is taken from the card's server balance of
		// 123456 fen.
		assertEquals("200.50元", text(recharge, R.id.tv_2_amt));
		assertEquals("付款成功", swipe(recharge));
		assertEquals(20050, user.balance);
		assertEquals("刷卡充值 尾号3446", user.ledger.get(0).memo);
		assertEquals(Long.valueOf(123456 - 20050), server.state().cardBalances.get("6222020200112233446"));

		// again through a bound QPOS, which hands the card back by its tracks
		user.hardType = "4";
		// Switches the user to a QPOS reader that hands back a different card with its tracks and
		// PIN.
		user.ksn = "6000000000124444";
		CardReaders.hold(user.ksn, "6217000098765432107", "mag", "654321");
		Activity qpos = open("我的充值");
		type(qpos, R.id.et_recharge_amt, "8");
		AppHost.click(qpos, "下一步");
		AppHost.click(qpos, "刷卡充值");
		// Here the reader is run through `CardReaders.run` rather than `swipe`. Plain starts are
		// then drained before its result is handed back to the top-up screen.
		IntentForResult request = shadowOf(qpos).getNextStartedActivityForResult();
		ActivityResult read = CardReaders.run(request.intent);
		while (shadowOf(qpos).getNextStartedActivity() != null) {
			// the reader's screens
		}
		shadowOf(qpos).receiveResult(request.intent, read.getResultCode(), read.getResultData());
		assertEquals("付款成功", text(next(qpos), R.id.tv_result));
		// 20050 + 800 fen from the 8-yuan top-up.
		assertEquals(20850, user.balance);
	}

	@Test
	public void accountPayShortOfMoneyTopsUpAndAWrongPinIsRefused() throws Exception {
		// The PIN entered for this card is refused, so the top-up fails with "密码错误".
		System.setProperty("tcpay.card.pin", "000000");
		State.Order o = server.state().newOrder(MOBILE, 0, 5000);
		com.zalvovia.pay.bean.RechargeOrderReponseParams order = new com.zalvovia.pay.bean.RechargeOrderReponseParams();
		order.setTorderId(o.orderId);
		order.setOrderId(o.orderId);
		order.setPayAmt("50.00");
		final Activity pay = AppHost.start(new Intent(RuntimeEnvironment.getApplication(),
				com.zalvovia.pay.aty.business.order.Pay4AccountActivity.class).putExtra("_order", order));
		// A balance of 0 against 50.00 turns the pay button into the top-up button.
		await(pay, R.id.btn_pay, "余额不足，请充值");
		AppHost.click(pay, "余额不足，请充值");
		Activity recharge = AppHost.follow(pay);
		type(recharge, R.id.et_recharge_amt, "50");
		AppHost.click(recharge, "下一步");
		assertEquals("密码错误", swipe(recharge));
		assertEquals(0, user.balance);
		// The second order, created by the top-up, ends in state "2" and the balance stays 0.
		assertEquals("2", server.state().orders.get(1).state);
	}

	/** The user center from the home screen's tab after 0008 has answered; then its row, if any. */
	private Activity open(String row) throws Exception {
		Activity home = AppHost.launch();
		AppHost.click(home, "用户中心");
		Activity center = AppHost.follow(home);
		// Waits until the latest dialog is gone or dismissed, so the user info load has finished
		// before a row is clicked.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
		if (row == null) {
			return center;
		}
		AppHost.click(center, row);
		return AppHost.follow(center);
	}

	/**
	 * Presses "刷卡充值" and answers the bound C821 reader's screens as a person does (reader list, card,
	 * signature, no phone number); the result screen's message, or its title when there is none.
	 */
	private static String swipe(Activity recharge) throws Exception {
		AppHost.click(recharge, "刷卡充值");
		// The newest for-result start is the reader request; the loop then drains the older
		// entries.
		IntentForResult request = shadowOf(recharge).getNextStartedActivityForResult();
		while (shadowOf(recharge).getNextStartedActivityForResult() != null) {
			// the starts before it (the queue is the whole app's, newest first)
		}
		// Robolectric does not start activities itself, so the reader is built from its intent by
		// hand.
		final Activity reader = AppHost.start(request.intent);
		// Serves at most five child screens and stops early once the reader finishes or starts
		// nothing more.
		for (int i = 0; i < 5 && !reader.isFinishing(); i++) {
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return reader.isFinishing() || shadowOf(reader).peekNextStartedActivityForResult() != null;
				}
			});
			IntentForResult next = shadowOf(reader).getNextStartedActivityForResult();
			if (next == null) {
				break;
			}
			final Activity screen = AppHost.start(next.intent);
			// The device list fills asynchronously, so it waits for a first device and picks
			// position 0.
			if (screen instanceof AtyDeviceList) {
				final ListView devices = (ListView) screen.findViewById(R.id.list_view1);
				await(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return devices.getCount() > 0;
					}
				});
				shadowOf(devices).performItemClick(0);
			} else {
				// Draws one stroke (down, move, up) so the signature is not empty, confirms it,
				// then cancels the dialog that follows.
				View pad = screen.findViewById(R.id.dv_signature);
				pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
				pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
				pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 60, 40, 0));
				AppHost.click(screen, "确认签名");
				ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
			}
			AppHost.idle();
			// Each child screen's result goes back to the reader as its activity result, which
			// drives the reader to its next step.
			shadowOf(reader).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		while (shadowOf(recharge).getNextStartedActivity() != null) {
			// the reader's screens, still on the plain list: the result screen is started only after the reply
		}
		// The reader's own result goes back to the top-up screen, which then starts the result
		// screen.
		shadowOf(recharge).receiveResult(request.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		Activity result = next(recharge);
		String msg = text(result, R.id.tv_ret_msg);
		// Uses the message view, or the result view when the message is empty.
		return msg.isEmpty() ? text(result, R.id.tv_result) : msg;
	}

	private Activity confirm(Activity withdraw, String amount, String payPwd) throws Exception {
		// Sets the amount text directly, including the ￥ sign the field displays.
		type(withdraw, R.id.et_balance, "￥" + amount);
		AppHost.click(withdraw, "下一步");
		Activity confirm = AppHost.follow(withdraw);
		TextView field = (TextView) confirm.findViewById(R.id.et_payPwd);
		// Focus comes first so the key events go through the field's input type, as typing would.
		field.requestFocus();
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(payPwd.toCharArray())) {
			field.dispatchKeyEvent(key); // the field keeps what its input type takes
		}
		AppHost.click(confirm, "确认");
		return confirm;
	}

	/** Picks a row of the list screen the form started for a result and hands the result back. */
	private static void pick(Activity form, int position) throws Exception {
		// Follows the list screen the form started, clicks the row, then hands the picker's result
		// intent back as RESULT_OK, since Robolectric delivers no results itself.
		Activity picker = AppHost.follow(form);
		ListView list = (ListView) picker.findViewById(R.id.lv_content);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());
	}

	private static void pickDate(Activity form, int field, int year, int month, int day) {
		form.findViewById(field).performClick();
		AppHost.idle();
		// Clicking the field shows a DatePickerDialog. The month is zero-based as in Calendar, and
		// the positive button applies the date.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** The activity the given one starts once the network reply has come. */
	private static Activity next(final Activity from) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeks, so the intent stays queued for `AppHost.follow`.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return AppHost.follow(from);
	}

	private static void awaitRows(final ListView list, final int n) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is null until the first reply arrives, so both checks are needed.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	private static void await(final Activity a, final int id, final String text) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	private static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		AppHost.await(condition);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String md5(String text) throws Exception {
		// Base64 of the MD5 digest of the UTF-8 bytes; it matches what `setUp` stores as the pay
		// password.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}
}
