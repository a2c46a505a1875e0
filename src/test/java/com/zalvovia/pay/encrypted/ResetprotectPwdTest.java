/*
 * Tests resetting the security questions and recovering a password through ResetprotectPwd under
 * Robolectric, against a StubServer started for each test. setUp gives the server's user
 * 13800138000 three answers, keyed by question number, that the recovery flows answer against. The
 * smsCode helper requests a code, waits for the countdown, reads the code from server state and
 * submits it, optionally after a wrong one. answerOne and newPassword then drive
 * AnswerProtectActivity and PaypwdActivity. Each test enters ResetprotectPwd by a different route:
 * from UserActivity, from the login screen, or by an intent carrying findType.
 */
package com.zalvovia.pay.encrypted;

import static com.calneria.tcpay.AppHost.dialogButton;
import static com.calneria.tcpay.AppHost.dialogShown;
import static com.calneria.tcpay.AppHost.toastShown;
import static com.calneria.tcpay.AppHost.type;
import static com.zalvovia.pay.aty.main.UserSecurityTest.answer;
import static com.zalvovia.pay.aty.main.UserSecurityTest.md5;
import static com.zalvovia.pay.aty.main.UserSecurityTest.starts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Reset the security questions, recover a forgotten login or pay password by SMS code and answer. */
@RunWith(RobolectricTestRunner.class)
public class ResetprotectPwdTest {

	private StubServer server;

	/**
	 * The server's own record of the user, so the assertions see what the server changes in it,
	 * such as new answers or a new pay password.
	 */
	private State.User u;

	@Before
	public void setUp() {
		server = StubServer.start();
		u = server.state().users.get("13800138000");
		// Questions 1, 2 and 4 are answered, so in the user's list position 0 is question 1,
		// position 1 is question 2 and position 2 is question 4; answerOne selects by position.
		u.answers.put("1", "张母");
		u.answers.put("2", "张父");
		u.answers.put("4", "李老师");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void resetsTheQuestionsAfterTheSmsCode() throws Exception {
		// Logging in first is what lets the reset screen fill in the phone number checked next.
		AppHost.login("13800138000", "123456");
		UserActivity user = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		AppHost.click(user, "重置密保问题");
		ResetprotectPwd reset = AppHost.follow(user);
		assertEquals("13800138000", AppHost.text(reset, R.id.et_phonenumber));
		smsCode(reset, true, EncryptedActivity.class);
		EncryptedActivity questions = AppHost.follow(reset);
		// The expected string lists the keys in the order they were answered, 3, 5, 1, so it
		// checks both that the old answers are gone and that the map keeps insertion order.
		answer(questions, 3, "北京", 5, "游泳", 1, "张母");
		AppHost.await(dialogShown());
		assertEquals("{3=北京, 5=游泳, 1=张母}", u.answers.toString());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.await(starts(UserActivity.class));
	}

	@Test
	public void recoversTheLoginPasswordFromTheLoginScreen() throws Exception {
		LoginActivity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.seapass_tv).performClick();
		ResetprotectPwd reset = AppHost.follow(login);
		// Ten digits, one short; the field error is set on click, so it is asserted straight away.
		type(reset, R.id.et_phonenumber, "1380013800");
		reset.findViewById(R.id.reg_get_msg_code).performClick();
		assertEquals("手机号不合法", ((TextView) reset.findViewById(R.id.et_phonenumber)).getError().toString());
		type(reset, R.id.et_phonenumber, "13800138000");
		smsCode(reset, false, AnswerProtectActivity.class);
		AnswerProtectActivity check = AppHost.follow(reset);
		// Position 1 is question 2, whose stored answer is the second one set up; the wrong text
		// keeps the screen, the right one opens PaypwdActivity.
		answerOne(check, 1, "不知道");
		AppHost.await(toastShown("密保答案错误"));
		answerOne(check, 1, "张父");
		AppHost.await(starts(PaypwdActivity.class));
		PaypwdActivity set = AppHost.follow(check);
		newPassword(set, "login5678");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.await(starts(LoginActivity.class));
		AppHost.login("13800138000", "login5678");
	}

	@Test
	public void recoversThePayPasswordAfterSettingQuestionsFirst() throws Exception {
		// With no answers and isSetQust "0", the user has no questions, so login shows a dialog
		// and the reset screen will not send a code.
		u.answers.clear();
		u.isSetQust = "0";
		LoginActivity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.email, "13800138000");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.sign_in_button).performClick();
		AppHost.await(dialogShown());
		dialogButton(DialogInterface.BUTTON_NEGATIVE); // 直接登录
		// findType "2" leads this flow to set the pay password, which the md5 assertion below
		// checks on the server's record.
		ResetprotectPwd reset = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ResetprotectPwd.class)
				.putExtra("findType", "2"));
		reset.findViewById(R.id.reg_get_msg_code).performClick();
		AppHost.await(dialogShown());
		// The refusal is written into the code button's own text as well as shown in a dialog.
		assertEquals("您还没有设置密保问题", AppHost.text(reset, R.id.reg_get_msg_code));
		dialogButton(DialogInterface.BUTTON_POSITIVE); // 去设置
		EncryptedActivity questions = AppHost.follow(reset);
		answer(questions, 1, "张母", 2, "张父", 3, "北京");
		AppHost.await(dialogShown());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Setting the questions returns to a new ResetprotectPwd, so the variable is rebound to it
		// before the code is requested.
		reset = AppHost.follow(questions);
		smsCode(reset, false, AnswerProtectActivity.class);
		AnswerProtectActivity check = AppHost.follow(reset);
		// The new list is 1, 2, 3, so position 2 is question 3 with its answer set just above.
		answerOne(check, 2, "北京");
		AppHost.await(starts(PaypwdActivity.class));
		PaypwdActivity set = AppHost.follow(check);
		newPassword(set, "24681357");
		// The server stores the pay password in the form the shared md5 helper gives.
		assertEquals(md5("24681357"), u.payPwd);
		assertFalse(u.answerVerified);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.await(starts(UserActivity.class));
	}

	@Test
	public void anUnknownNumberGetsNoCode() throws Exception {
		// With findType "loginsearch" an unknown number must get no code: the code area stays
		// hidden and the server records nothing for it.
		final ResetprotectPwd reset = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ResetprotectPwd.class)
				.putExtra("findType", "loginsearch"));
		type(reset, R.id.et_phonenumber, "13700000000");
		reset.findViewById(R.id.reg_get_msg_code).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The refusal replaces the button's text, so the wait is on that text rather than
				// on a toast.
				return "该手机号尚未注册".equals(AppHost.text(reset, R.id.reg_get_msg_code));
			}
		});
		assertEquals(View.GONE, reset.findViewById(R.id.ll_yzcode).getVisibility());
		assertFalse(server.state().smsCodes.containsKey("13700000000"));
	}

	/** Asks for the SMS code, keys in a wrong one first when asked to, then the one sent; goes on to next. */
	private void smsCode(final ResetprotectPwd reset, boolean wrongFirst, Class<?> next) throws Exception {
		reset.findViewById(R.id.reg_get_msg_code).performClick();
		AppHost.await(new Callable<Boolean>() { // the countdown hides the button
			@Override
			public Boolean call() {
				return reset.findViewById(R.id.reg_get_msg_code).getVisibility() == View.GONE;
			}
		});
		// The number is fixed, so this helper serves only flows for the preloaded user
		// 13800138000.
		String code = server.state().smsCodes.get("13800138000");
		if (wrongFirst) {
			// Same choice as in registration: 111111 only when the real code is 000000, so the
			// wrong code never matches.
			type(reset, R.id.et_phonecode, code.equals("000000") ? "111111" : "000000");
			reset.findViewById(R.id.nextreg_bt).performClick();
			AppHost.await(toastShown("验证码错误"));
		}
		type(reset, R.id.et_phonecode, code);
		reset.findViewById(R.id.nextreg_bt).performClick();
		AppHost.await(starts(next));
	}

	/** Picks the user's question at this position once the list has come, answers it, goes on. */
	private static void answerOne(Activity check, final int question, String text) throws Exception {
		final Spinner list = (Spinner) check.findViewById(R.id.question_sp);
		// The spinner is filled after the screen opens, from the server's reply; waiting for more
		// entries than the position keeps setSelection inside the list, so position 2 needs a
		// count of at least 3.
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > question;
			}
		});
		list.setSelection(question);
		// Runs pending main-thread work so the selection takes effect before the answer is typed.
		AppHost.idle();
		type(check, R.id.et_aswer1, text);
		check.findViewById(R.id.findnext_bt).performClick();
	}

	/**
	 * Types the same password in both fields so they match, submits, and waits for the result
	 * dialog, which it leaves for the caller to confirm.
	 */
	private static void newPassword(PaypwdActivity set, String password) throws Exception {
		type(set, R.id.et_paypwd, password);
		type(set, R.id.et_repaypwd, password);
		set.findViewById(R.id.submit_paypwdbt).performClick();
		AppHost.await(dialogShown());
	}
}
