/*
 * Sends push-service broadcasts to the app by action and package, so the manifest's receiver
 * handles them, and checks the results. A message with pushType 1, a title and a content posts one
 * notification. What that notification opens depends on the task list that topActivity fakes:
 * BuyFinacina with notify=yes when an app activity is on top, and AppCenterActivity with CLEAR_TOP
 * when the launcher is on top. A bind broadcast stores the push user and channel ids for later
 * use.
 */
package com.minotec.ktb.aty.baidu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calneria.tcpay.AppHost;
import com.minotec.ktb.aty.business.finacial.BuyFinacina;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import java.util.Collections;
import java.util.List;

/** Push broadcasts, delivered through the manifest's receiver, become notifications. */
@RunWith(RobolectricTestRunner.class)
public class BaiduReciverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void messageBecomesNotificationOpeningBuyOrLauncher() throws Exception {
		AppHost.launch();
		// With one of the app's own activities on top of the task, the notification is expected to
		// open BuyFinacina.
		topActivity(new ComponentName(app, AppCenterActivity.class));
		push("{\"type\":\"1\",\"pushType\":\"1\",\"title\":\"理财到期\",\"content\":\"您的理财已到期\"}");
		// onlyNotification fails unless exactly one notification is held, so this also proves the
		// broadcast posted one.
		Notification n = onlyNotification();
		ShadowNotification shadow = shadowOf(n);
		assertEquals("理财到期", shadow.getContentTitle().toString());
		assertEquals("您的理财已到期", shadow.getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BuyFinacina.class.getName(), open.getComponent().getClassName());
		assertEquals("yes", open.getStringExtra("notify"));

		// The app in the background: the next notification replaces this one and opens the launcher.
		topActivity(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		push("{\"type\":\"2\",\"pushType\":\"1\",\"title\":\"系统通知\",\"content\":\"系统维护\"}");
		n = onlyNotification();
		assertEquals("系统通知", shadowOf(n).getContentTitle().toString());
		open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppCenterActivity.class.getName(), open.getComponent().getClassName());
		// The flag is tested with a bit mask because other flags may be set on the intent as well.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void plainMessageOrNonJsonShowsNothing() {
		// None of these three broadcasts may post a notification: the first has pushType 0, the
		// second is not JSON, and the third has no title or content.
		push("{\"type\":\"1\",\"pushType\":\"0\",\"title\":\"t\",\"content\":\"c\"}");
		push("hello");
		push("{\"type\":\"1\",\"pushType\":\"1\"}");
		assertEquals(0, notifications().size());
	}

	@Test
	public void bindStoresPushIdsForLogin() {
		// A RECEIVE broadcast with method_bind carries the ids. After idling, they must be on the
		// application's base bean, and bind_flag must be true in the "push" preferences.
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
				.putExtra("method", "method_bind").putExtra("user_id", "u42").putExtra("channel_id", "c42");
		app.sendBroadcast(bind);
		AppHost.idle();
		assertEquals("u42", ((BaseApplication) app).getBaseBean().getPushUserId());
		assertEquals("c42", ((BaseApplication) app).getBaseBean().getChannelId());
		assertTrue(app.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("bind_flag", false));
	}

	/**
	 * setPackage limits the broadcast to this app, and the idle that follows lets the receiver's
	 * work finish before the caller asserts.
	 */
	private void push(String message) {
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", message));
		AppHost.idle();
	}

	private void topActivity(ComponentName top) {
		// Replaces the shadowed ActivityManager's task list with a single task whose top activity
		// is the given component; getRunningTasks then reports that task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.id = 1;
		task.topActivity = top;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private List<Notification> notifications() {
		// Returns every notification the shadowed NotificationManager holds for the app.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification onlyNotification() {
		List<Notification> all = notifications();
		assertEquals(1, all.size());
		return all.get(0);
	}
}
