/*
 * Checks that the WeChat entry screen turns each share result code into a toast and then finishes.
 * Each code goes in an intent addressed to the package's .wxapi.WXEntryActivity. The intent is
 * resolved through the package manager to the alias's target class, and Robolectric builds and
 * runs that class with it.
 */
package com.minotec.ktb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.calneria.tcpay.AppHost;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's share result, sent to &lt;package&gt;.wxapi.WXEntryActivity, is told and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

	@Test
	public void shareResultShowsToastAndFinishes() throws Exception {
		assertResult(0, "分享成功");
		assertResult(-2, "取消分享");
		assertResult(-4, "分享失败");
		// -3 has no message of its own, so it falls to the unknown-error text.
		assertResult(-3, "未知错误");
	}

	private void assertResult(int errCode, String toast) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent resp = new Intent().setComponent(new ComponentName(app, app.getPackageName() + ".wxapi.WXEntryActivity"))
				.putExtra(WXAPIFactory.EXTRA_RESP_ERRCODE, errCode);
		// The system runs the alias's target, as it would for WeChat's explicit intent.
		ActivityInfo info = app.getPackageManager().getActivityInfo(resp.getComponent(), 0);
		// buildActivity needs a real class, so the target's name is loaded by reflection. setup()
		// carries the activity through create, start and resume with the result intent.
		Activity entry = Robolectric.buildActivity(Class.forName(info.targetActivity).asSubclass(Activity.class), resp)
				.setup().get();
		// Lets posted work run so the toast exists before it is read.
		AppHost.idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}
}
