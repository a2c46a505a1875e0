/*
 * Checks BoxReceiver through a real broadcast of its manifest action, with DeviceToast shadowing
 * toasts. The single test sends one intent flagged isLogin and one without. It tells the two
 * outcomes apart by the toasts recorded and by the activities the application shadow records as
 * started.
 */
package com.zalvovia.pay.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.DeviceToast;
import com.zalvovia.pay.aty.main.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** BoxReceiver, reached through its manifest action: a toast while logged in, else the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public class BoxReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loggedInShowsInfoElseOpensLogin() {
		// Logged in: the info becomes a toast whose custom view begins with an image, and no
		// activity is started.
		send(new Intent("com.zalvovia.pay.box_action.show_info").putExtra("isLogin", true).putExtra("info", "请刷卡"));
		assertEquals("请刷卡", ShadowToast.getTextOfLatestToast());
		assertTrue(((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0) instanceof ImageView);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Without isLogin, the receiver opens LoginActivity and shows no new toast, so the count
		// stays at the one from before.
		send(new Intent("com.zalvovia.pay.box_action.show_info").putExtra("info", "请刷卡"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	private void send(Intent intent) {
		// setPackage limits delivery to this app's receivers, and idle runs the receiver before
		// the caller asserts.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		AppHost.idle();
	}
}
