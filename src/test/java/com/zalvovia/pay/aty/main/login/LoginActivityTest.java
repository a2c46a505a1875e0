/*
 * Robolectric tests of LoginActivity against a StubServer started for each test. One test goes
 * from the launched home screen through "用户中心" to LoginActivity, hits the field errors and a wrong
 * password before logging in, then hands the result back to home and follows it to UserActivity.
 * The other starts LoginActivity directly for a user whose isSetQust is "0". Login state is read
 * from BaseApplication's base bean through app(), which MerchantInfoTest also imports.
 */
package com.zalvovia.pay.aty.main.login;

import static com.calneria.tcpay.AppHost.dialogButton;
import static com.calneria.tcpay.AppHost.text;
import static com.calneria.tcpay.AppHost.toastShown;
import static com.calneria.tcpay.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Log in from a gated tab, land on the tab asked for, log out again. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginOpensTheTabAskedForAndSafeExitLogsOut() throws Exception {
		Activity home = AppHost.launch();
		AppHost.click(home, "用户中心");
		final LoginActivity login = AppHost.follow(home);

		type(login, R.id.email, "138001");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.sign_in_button).performClick();
		// "138001" is too short to be a mobile number, so the error lands on the email field.
		assertEquals("输入正确的手机号码", ((TextView) login.findViewById(R.id.email)).getError().toString());

		type(login, R.id.email, "13800138000");
		type(login, R.id.password, "");
		login.findViewById(R.id.sign_in_button).performClick();
		// An empty password is refused on its own field.
		assertTrue(((TextView) login.findViewById(R.id.password)).getError() != null);

		type(login, R.id.password, "654321");
		login.findViewById(R.id.sign_in_button).performClick();
		// A wrong password reaches the stub and earns a toast; the screen must stay open.
		AppHost.await(toastShown("用户名或密码错误"));
		assertFalse(login.isFinishing());

		type(login, R.id.password, "123456");
		login.findViewById(R.id.sign_in_button).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(app().getBaseBean().isLogin());
		// Delivering the login's result to home is what makes it start the tab that was asked for,
		// UserActivity.
		AppHost.returnResult(home, login);
		final UserActivity user = AppHost.follow(home);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The mobile number is filled in after the screen starts, so it is polled rather
				// than read at once.
				return "13800138000".equals(text(user, R.id.tv_user_mobileNo));
			}
		});
		assertEquals("演示用户", text(user, R.id.tv_user_nickname));

		AppHost.click(user, "安全退出");
		assertFalse(app().getBaseBean().isLogin());
		// "安全退出" must both clear the login and start AppCenterActivity.
		assertEquals(AppCenterActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheLoginScreenLogsOutAndWithoutQuestionsLoginOffersToSetThem() throws Exception {
		// With isSetQust "0", a successful login shows a dialog instead of finishing. Its positive
		// button starts a screen with findType "loginsearch".
		server.state().users.get("13800138000").isSetQust = "0";
		LoginActivity login = AppHost.start(new android.content.Intent(RuntimeEnvironment.getApplication(),
				LoginActivity.class));
		type(login, R.id.email, "13800138000");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.sign_in_button).performClick();
		AppHost.await(AppHost.dialogShown());
		assertTrue(app().getBaseBean().isLogin());
		dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals("loginsearch", shadowOf(login).getNextStartedActivity().getStringExtra("findType"));

		// Back on the login screen logs out even after a successful login.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(app().getBaseBean().isLogin());
	}

	static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}
}
