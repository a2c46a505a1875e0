/*
 * Runs the user centre's password and security-question screens against the stub server. Each test
 * checks the refusal messages first, then the fields stored on `State.User`. Screens are reached
 * through `fromUserCentre`, which logs in only when needed and then clicks the row by its text.
 * Passwords go in as virtual keyboard events so each field's input type filters them. The question
 * tests log in through LoginActivity themselves and press the negative button of the dialog shown
 * after sign-in.
 */
package com.zalvovia.pay.aty.main;

import static com.calneria.tcpay.AppHost.dialogButton;
import static com.calneria.tcpay.AppHost.dialogShown;
import static com.calneria.tcpay.AppHost.text;
import static com.calneria.tcpay.AppHost.toastShown;
import static com.calneria.tcpay.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.minotec.framework.utils.EncryptManager;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.aty.main.user.UserLoginPwdUpdateActivity;
import com.zalvovia.pay.aty.main.user.UserPayPwdConfirmActivity;
import com.zalvovia.pay.aty.main.user.UserPayPwdUpdateActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.encrypted.EncryptedActivity;
import com.zalvovia.pay.encrypted.PaypwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** From the user centre: change the pay and login passwords, set the first pay password and the questions. */
@RunWith(RobolectricTestRunner.class)
public class UserSecurityTest {

	private StubServer server;

	private State.User u;

	@Before
	public void setUp() {
		server = StubServer.start();
		u = server.state().users.get("13800138000");
		// The stored pay password is the app's MD5-and-Base64 form of a password that contains
		// letters.
		u.payPwd = md5("pay4word"); // set on PaypwdActivity, which takes letters
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void changesThePayPassword() throws Exception {
		final UserPayPwdUpdateActivity change = fromUserCentre("支付密码修改");
		// The two new entries differ in their last letter, so the mismatch is caught before the
		// old password is checked.
		passwords(change, "pay4word", "new4word", "new4wore");
		AppHost.await(toastShown("两次密码不一致"));
		// Matching new entries with a wrong old password is refused by the server.
		passwords(change, "pay4wore", "new4word", "new4word");
		AppHost.await(toastShown("原支付密码错误"));
		passwords(change, "pay4word", "new4word", "new4word");
		AppHost.await(starts(UserPayPwdConfirmActivity.class));
		// The server now holds the digest of the new password.
		assertEquals(md5("new4word"), u.payPwd);
		UserPayPwdConfirmActivity done = AppHost.follow(change);
		assertEquals("支付密码修改成功", text(done, R.id.tv_user_pwd_update_reuslt));
		done.findViewById(R.id.bt_update_pay_pwd_confirm).performClick();
		// Confirming returns to the user centre.
		assertEquals(UserActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changesTheLoginPasswordAndLogsInAgainWithIt() throws Exception {
		final UserLoginPwdUpdateActivity change = fromUserCentre("登录密码修改");
		// An empty confirmation gets its own message, not the mismatch one.
		passwords(change, "123456", "login1234", "");
		AppHost.await(toastShown("请再次输入密码"));
		passwords(change, "12345", "login1234", "login1234");
		AppHost.await(toastShown("原登录密码错误"));
		passwords(change, "123456", "login1234", "login1234");
		AppHost.await(starts(UserPayPwdConfirmActivity.class));
		UserPayPwdConfirmActivity done = AppHost.follow(change);
		assertEquals("登录密码修改成功", text(done, R.id.tv_user_pwd_update_reuslt));
		done.findViewById(R.id.bt_update_pay_pwd_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		// The new password is accepted by a fresh login.
		AppHost.login("13800138000", "login1234");
	}

	@Test
	public void setsTheFirstPayPassword() throws Exception {
		// An empty pay password with isSetPwd "0" makes the centre offer "设置支付密码" instead of the
		// change row.
		u.payPwd = "";
		u.isSetPwd = "0";
		PaypwdActivity set = fromUserCentre("设置支付密码");
		type(set, R.id.et_paypwd, "first123");
		type(set, R.id.et_repaypwd, "first124");
		set.findViewById(R.id.submit_paypwdbt).performClick();
		// This screen reports errors on the fields themselves, not as toasts.
		assertEquals("两次密码不一致", ((TextView) set.findViewById(R.id.et_repaypwd)).getError().toString());
		// Six characters fall below the 8-to-32 range.
		type(set, R.id.et_paypwd, "first1");
		set.findViewById(R.id.submit_paypwdbt).performClick();
		assertEquals("请输入8-32位的密码", ((TextView) set.findViewById(R.id.et_paypwd)).getError().toString());
		type(set, R.id.et_paypwd, "first123");
		type(set, R.id.et_repaypwd, "first123");
		set.findViewById(R.id.submit_paypwdbt).performClick();
		AppHost.await(toastShown("设置成功"));
		assertEquals(md5("first123"), u.payPwd);
		// Setting the password also flips isSetPwd to "1".
		assertEquals("1", u.isSetPwd);
		assertEquals(UserActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setsTheSecurityQuestions() throws Exception {
		// With isSetQust "0", the centre offers the question row.
		u.isSetQust = "0";
		final LoginActivity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.email, "13800138000");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.sign_in_button).performClick();
		AppHost.await(dialogShown());
		// Continues past the post-login dialog so the login completes.
		dialogButton(DialogInterface.BUTTON_NEGATIVE); // 直接登录
		EncryptedActivity questions = fromUserCentre("设置密保问题");
		// The same position for the first two questions is refused.
		answer(questions, 1, "张母", 1, "张父", 3, "北京");
		AppHost.await(toastShown("问题不能重复"));
		// An empty answer is flagged on its own field.
		answer(questions, 1, "张母", 2, "", 3, "北京");
		assertEquals("答案不能为空", ((TextView) questions.findViewById(R.id.et_aswer2)).getError().toString());
		answer(questions, 1, "张母", 2, "张父", 3, "北京");
		AppHost.await(dialogShown());
		// Answers are stored keyed by the picked list positions 1, 2 and 3.
		assertEquals("{1=张母, 2=张父, 3=北京}", u.answers.toString());
		assertEquals("1", u.isSetQust);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(UserActivity.class.getName(),
				shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theQuestionsScreenOpensWhenTheServerHasNoQuestions() throws Exception {
		u.isSetQust = "0";
		// The question catalog is emptied, so the spinners hold only their placeholder.
		server.state().catalog.rows("question").clear(); // 0525 answers an empty questionList
		final LoginActivity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.email, "13800138000");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.sign_in_button).performClick();
		AppHost.await(dialogShown());
		dialogButton(DialogInterface.BUTTON_NEGATIVE); // 直接登录
		EncryptedActivity questions = fromUserCentre("设置密保问题");
		final Spinner first = (Spinner) questions.findViewById(R.id.questionone_sp);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return first.getAdapter() != null;
			}
		});
		assertEquals(1, first.getAdapter().getCount()); // the placeholder alone
		questions.findViewById(R.id.btn_remberpwprotec).performClick();
		// Submitting with nothing chosen asks for three questions.
		AppHost.await(toastShown("要设置三个问题哦"));
	}

	/** Logs in (unless logged in) and clicks the user centre's row showing text. */
	private <T extends Activity> T fromUserCentre(String row) throws Exception {
		// Tests that logged in through LoginActivity are not logged in a second time.
		if (!((BaseApplication) RuntimeEnvironment.getApplication()).getBaseBean().isLogin()) {
			AppHost.login("13800138000", "123456");
		}
		UserActivity user = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		AppHost.click(user, row);
		return AppHost.follow(user);
	}

	/** Keys the passwords in on the keyboard (each field keeps what its input type takes), and submits. */
	private static void passwords(Activity screen, String old, String newPassword, String again) {
		int[] ids = { R.id.et_user_old_pwd, R.id.et_user_new_pwd, R.id.et_user_new_pwd1 };
		String[] texts = { old, newPassword, again };
		for (int i = 0; i < 3; i++) {
			TextView field = (TextView) screen.findViewById(ids[i]);
			// Each field is cleared and focused before keying, so earlier attempts leave nothing
			// behind and the keys reach that field.
			field.setText("");
			field.requestFocus();
			for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(texts[i].toCharArray())) {
				field.dispatchKeyEvent(key);
			}
		}
		// The same submit id serves both the pay and the login password screens.
		screen.findViewById(R.id.bt_update_pay_pwd).performClick();
	}

	/** Picks questions (by position in the list, after its placeholder) with their answers, and submits. */
	public static void answer(final Activity screen, int q1, String a1, int q2, String a2, int q3, String a3) throws Exception {
		final Spinner first = (Spinner) screen.findViewById(R.id.questionone_sp);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than three items means the placeholder plus at least three questions, so
				// positions 1 to 3 exist.
				return first.getAdapter() != null && first.getAdapter().getCount() > 3;
			}
		});
		first.setSelection(q1);
		((Spinner) screen.findViewById(R.id.questiontwo_sp)).setSelection(q2);
		((Spinner) screen.findViewById(R.id.questionthree_sp)).setSelection(q3);
		// Lets the spinners' selection handling run before the answers are typed.
		AppHost.idle();
		type(screen, R.id.et_aswer1, a1);
		type(screen, R.id.et_aswer2, a2);
		type(screen, R.id.et_aswer3, a3);
		screen.findViewById(R.id.btn_remberpwprotec).performClick();
	}

	/** Whether the activity started last is of this class. */
	public static Callable<Boolean> starts(final Class<?> screen) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeks the application-wide queue, so the intent stays there for
				// `AppHost.follow`.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next != null && screen.getName().equals(next.getComponent().getClassName());
			}
		};
	}

	public static String md5(String text) {
		// Uses the app's own MD5-and-Base64 helper, so expected values are compared in the same
		// form the server user holds.
		return new EncryptManager().encryptByMd5AndBASE64(text);
	}
}
