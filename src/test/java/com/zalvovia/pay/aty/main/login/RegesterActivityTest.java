/*
 * Drives the registration screen end to end under Robolectric, against a StubServer that is
 * started fresh for each test and stopped after it. The single test reaches RegesterActivity from
 * the home screen by way of the login screen. It then checks, in order: the server's refusal of a
 * number already registered, the local password length check, a wrong SMS code, and a correct
 * registration. The correct registration logs the app in and moves on to the merchant-type
 * screens.
 */
package com.zalvovia.pay.aty.main.login;

import static com.calneria.tcpay.AppHost.type;
import static com.zalvovia.pay.aty.main.login.LoginActivityTest.app;
import static com.calneria.tcpay.AppHost.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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

import java.util.concurrent.Callable;

/** Register with phone and SMS code from the login screen, then go on to merchant info. */
@RunWith(RobolectricTestRunner.class)
public class RegesterActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		// A new server per test means its users and sent codes start over each time; it already
		// holds 13800138000, which the first step relies on.
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registersWithTheSmsCodeAndLogsIn() throws Exception {
		Activity home = AppHost.launch();
		AppHost.click(home, "用户中心");
		LoginActivity login = AppHost.follow(home);
		login.findViewById(R.id.register).performClick();
		final RegesterActivity reg = AppHost.follow(login);

		// 13800138000 is already a user, so asking for a code must only bring the
		// already-registered toast.
		type(reg, R.id.register_phone_number, "13800138000");
		reg.findViewById(R.id.register_get_msg_code).performClick();
		AppHost.await(toastShown("该手机号已注册"));

		type(reg, R.id.register_phone_number, "13912345678");
		reg.findViewById(R.id.register_get_msg_code).performClick();
		// The code form appears only after the server accepts the new number and records a code,
		// so waiting on it keeps the lookup below from finding nothing.
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reg.findViewById(R.id.container_register).getVisibility() == View.VISIBLE;
			}
		});
		// The code is read from what the server recorded for this number, since no SMS is
		// received.
		String code = server.state().smsCodes.get("13912345678");
		type(reg, R.id.nickname_et, "新用户");
		type(reg, R.id.loginpw_et, "abc123");
		type(reg, R.id.et_register_input_msg_code, code);
		reg.findViewById(R.id.btn_reg).performClick();
		// abc123 has six characters and is refused on the field itself when clicked, so the error
		// is asserted without waiting.
		assertEquals("密码长度不正确", ((TextView) reg.findViewById(R.id.loginpw_et)).getError().toString());

		type(reg, R.id.loginpw_et, "abc12345");
		// Picks a code sure to differ from the real one: 111111 when the real code is 000000, else
		// 000000.
		type(reg, R.id.et_register_input_msg_code, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.btn_reg).performClick();
		AppHost.await(toastShown("验证码错误"));
		// A wrong code must leave the server without this user.
		assertNull(server.state().users.get("13912345678"));

		type(reg, R.id.et_register_input_msg_code, code);
		reg.findViewById(R.id.btn_reg).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Success shows as the app's base bean turning to logged in; merchant type "4" and
				// the account id must then match the server's new user.
				return app().getBaseBean().isLogin();
			}
		});
		State.User u = server.state().users.get("13912345678");
		assertEquals("新用户", u.userName);
		assertEquals("4", app().getBaseBean().getMerType());
		assertEquals(u.taccountId, app().getBaseBean().getTaccountId());

		// Registration opens RegesterNormalActivity, and choosing the firm-user type there leads
		// to RegesterCompanyActivity, by which time the registration screen must be finishing.
		RegesterNormalActivity next = AppHost.follow(reg);
		next.findViewById(R.id.btn_nextreg).performClick();
		assertEquals(View.VISIBLE, next.findViewById(R.id.nextline).getVisibility());
		next.findViewById(R.id.firmuser).performClick();
		next.findViewById(R.id.btn_typereg).performClick();
		assertNotNull(AppHost.<RegesterCompanyActivity>follow(next));
		assertTrue(reg.isFinishing());
	}
}
