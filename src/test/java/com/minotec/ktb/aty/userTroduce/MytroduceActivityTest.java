/*
 * Checks the referral list screen against a stub server. Three users are seeded whose referrer
 * numbers point either at the logged-in user or at another user, and only the direct referrals
 * must be listed and counted. With no login, the server's refusal must be shown as a toast.
 */
package com.minotec.ktb.aty.userTroduce;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** My referrals (0016), started by the host. */
@RunWith(RobolectricTestRunner.class)
public class MytroduceActivityTest {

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
	public void listsTheUsersIReferredOnly() throws Exception {
		server.state().addUser("13900000001", "x", "张三").recommendedNo = "13800138000";
		server.state().addUser("13900000002", "x", "李四").recommendedNo = "13800138000";
		// 王五 was referred by 张三, not by the logged-in user, so this entry must not appear in the
		// list.
		server.state().addUser("13900000003", "x", "王五").recommendedNo = "13900000001";
		AppHost.login("13800138000", "123456");
		final MytroduceActivity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MytroduceActivity.class));
		final ListView list = (ListView) a.findViewById(R.id.mytroduce_lv);
		// The list has no adapter until the screen sets one from the reply, so the test waits for
		// that before reading rows.
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals("2", ((TextView) a.findViewById(R.id.mytrodu_num)).getText().toString());
		// Both rows are joined, so the check holds whatever order they come in. Each name carries
		// the phone masked to its first three and last four digits.
		String rows = AppHost.texts(list.getAdapter().getView(0, null, list)).toString()
				+ AppHost.texts(list.getAdapter().getView(1, null, list));
		assertEquals(true, rows.contains("张三(139****0001)") && rows.contains("李四(139****0002)") && !rows.contains("王五"));
	}

	@Test
	public void notLoggedInShowsTheServersRefusal() throws Exception {
		// Without a login, the request goes out for no known user and the server refuses it.
		AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MytroduceActivity.class));
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}
}
