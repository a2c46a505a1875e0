/*
 * Exercises binding, replacing and unbinding a card reader from the user centre, against a stub
 * server whose `State.User` fields are asserted after each flow. `setUp` sets progressAudit on the
 * test user before any screen opens. `bind` puts a reader in reach with `CardReaders.hold` and
 * walks user centre, model list and bind screen. It then answers the reader until a message dialog
 * shows or the bind screen finishes. `tearDown` stops the server and clears the held readers, so
 * no reader carries into the next test.
 */
package com.zalvovia.pay.aty.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.box.BoxSwiperResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Bind or replace my card reader and unbind it, from the user centre's buttons. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityReaderTest {

	/**
	 * Reader serials (ksn values). `bind` pairs C821 with model position 0 and QPOS with position
	 * 1.
	 */
	private static final String C821 = "6000000000120821";
	private static final String QPOS = "6000000000124444";

	private StubServer server;
	private State.User user;

	@Before
	public void setUp() {
		server = StubServer.start();
		user = server.state().users.get("13800138000");
		// Set on the server's user before any login, so every user-centre load reads it.
		user.progressAudit = "3";
	}

	@After
	public void tearDown() {
		server.stop();
		CardReaders.clear();
	}

	@Test
	public void bindAC821ThenReplaceItWithAQpos() throws Exception {
		assertEquals("绑定设备成功", bind(0, C821));
		// A C821 bind stores its ksn, hardType "8" and issued reader keys together.
		assertEquals(C821 + " 8 true", user.ksn + " " + user.hardType + " " + user.readerKeysIssued);
		// Closes the success dialog and idles, so the second bind's dialog search does not find
		// this one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();

		// The user now has a ksn, so `bind` presses "更换设备". The replacement ends with its own
		// message and hardType "4".
		assertEquals("设备绑定成功", bind(1, QPOS));
		assertEquals(QPOS + " 4", user.ksn + " " + user.hardType);
		Activity centre = userCentre("更换设备");
		assertEquals(QPOS, ((TextView) centre.findViewById(R.id.tv_user_bind_ksn)).getText().toString());
	}

	@Test
	public void aReaderHeldByAnotherUserIsNotBound() throws Exception {
		// Another user already holds QPOS. The bind screen then finishes (null) with a toast, and
		// this user's ksn stays empty.
		server.state().addUser("13900139000", "x", "他人").ksn = QPOS;
		assertEquals(null, bind(1, QPOS));
		assertEquals("此刷卡器已被其他用户绑定", ShadowToast.getTextOfLatestToast());
		assertEquals("", user.ksn);
	}

	@Test
	public void aReaderTheServerNeverIssuedIsRefused() throws Exception {
		// A serial the server never issued gives a failure dialog, and its ksn is named in the
		// toast.
		assertEquals("设备绑定失败,请返回重试", bind(0, "6000000000999999"));
		assertEquals("设备未登记：6000000000999999", ShadowToast.getTextOfLatestToast());
		assertEquals("", user.ksn);
	}

	@Test
	public void unbindMyReader() throws Exception {
		// The user starts bound to QPOS, so the centre shows "更换设备" and an unbind button.
		user.ksn = QPOS;
		user.hardType = "4";
		Activity centre = userCentre("更换设备");
		centre.findViewById(R.id.btn_unbind_box).performClick();
		awaitStarted(centre);
		Activity result = AppHost.follow(centre);
		assertTrue(result instanceof BoxSwiperResultActivity);
		assertEquals("解绑成功", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
		assertEquals("", user.ksn);
	}

	@Test
	public void unbindingAReaderNoLongerMineIsRefused() throws Exception {
		user.ksn = QPOS;
		Activity centre = userCentre("更换设备");
		// The server-side ksn changes after the centre has shown QPOS, so the unbind request names
		// a reader the server no longer links to this user.
		user.ksn = C821;
		centre.findViewById(R.id.btn_unbind_box).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "该设备未与您绑定".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Refused: no result screen was started, and the server keeps C821.
		assertFalse(shadowOf(centre).getNextStartedActivity() != null);
		assertEquals(C821, user.ksn);
	}

	/** The user centre once the user info (0008) has shown the bind button with this text. */
	private Activity userCentre(final String bindButton) throws Exception {
		// Logs in on every call; each `bind` or lookup starts a fresh user centre.
		AppHost.login("13800138000", "123456");
		final Activity centre = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		// The bind button's text appears only after the user info reply, so waiting on it ensures
		// the centre reflects the server state.
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bindButton.equals(((Button) centre.findViewById(R.id.btn_bind_box)).getText().toString());
			}
		});
		return centre;
	}

	/**
	 * Chooses the reader model (0 C821, 1 QPOS) from the user centre and binds the reader in reach;
	 * the message the bind screen ends with, or null if it closed.
	 */
	private String bind(int model, String ksn) throws Exception {
		// Only the reader with this ksn is in reach for the bind screen.
		CardReaders.hold(ksn, "", "mag", "");
		// The button text depends on whether the user already has a reader: empty ksn gives the
		// first-bind text.
		Activity centre = userCentre(user.ksn.isEmpty() ? "选择设备绑定" : "更换设备");
		AppHost.click(centre, ((Button) centre.findViewById(R.id.btn_bind_box)).getText().toString());
		Activity select = AppHost.follow(centre);
		// The model index is the list position in the model chooser.
		shadowOf((ListView) select.findViewById(R.id.dialog_lv)).performItemClick(model);
		final Activity band = AppHost.follow(select);
		// ProgressDialog is an AlertDialog subclass, so it is excluded to skip waiting spinners.
		// The answer ends only on a showing dialog with a non-empty message, or on the screen
		// finishing.
		CardReaders.answer(band, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return band.isFinishing() || d != null && d.isShowing() && !(d instanceof ProgressDialog)
						&& !TextUtils.isEmpty(shadowOf(d).getMessage());
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when the bind screen closed itself; otherwise it returns the final dialog's
		// message.
		return band.isFinishing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void awaitStarted(final Activity a) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeks so the started intent stays queued for `AppHost.follow`.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
	}
}
