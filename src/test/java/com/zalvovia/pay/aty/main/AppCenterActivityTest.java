/*
 * Checks the start screen. While logged out, it checks the tiles and tabs shown and that a gated
 * tile or tab sends the user to login. With a stub server and a login, it checks that the More
 * tab's version check reports no update.
 */
package com.zalvovia.pay.aty.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.main.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The start: the home screen's tiles and tabs, the login gate while logged out, the More tab's version check. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterActivityTest {

	@Test
	public void homeShowsNineTilesAndFourTabs() throws Exception {
		Activity home = AppHost.launch();
		assertTrue(home instanceof AppCenterActivity);
		List<String> texts = AppHost.texts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("便民缴费", "银行卡余额", "收款", "收款明细", "收款撤销",
				"签购单上传", "手机充值", "转账", "信用卡还款", "首页", "交易日志", "用户中心", "更多")));
	}

	@Test
	public void gatedTileAndTabOpenLoginWhileLoggedOut() throws Exception {
		Activity home = AppHost.launch();
		AppHost.click(home, "收款");
		// getNextStartedActivity consumes the intent, so the tab click below is checked on its
		// own.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		AppHost.click(home, "交易日志");
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login intent carries the tab to open afterward, here the trade log tab.
		assertEquals(R.id.trade_log_tab_index, next.getIntExtra("checkView", 0));
	}

	@Test
	public void moreTabChecksForANewVersion() throws Exception {
		StubServer server = StubServer.start();
		try {
			AppHost.login("13800138000", "123456");
			Activity home = AppHost.launch();
			AppHost.click(home, "更多");
			Activity more = AppHost.follow(home);
			AppHost.click(more, "检查新版本");
			AppHost.await(AppHost.toastShown("当前已是最新版本")); // the catalog's newest is this build's 1.0
		} finally {
			// Stopped in finally so a failed wait does not leave the server running into other
			// tests.
			server.stop();
		}
	}
}
