/*
 * Covers a merchant still pending audit who views the profile they submitted. The stub server is
 * given the merchant's fields and picture files, and the user screen waits for its audit label.
 * The info screen is then checked for the fields, one picture that fails to load, one that opens
 * in a dialog, and the store photos unpacked into a fixed folder and listed. Teardown empties and
 * removes that folder so each run starts without it.
 */
package com.zalvovia.pay.aty.main;

import static com.calneria.tcpay.AppHost.text;
import static com.calneria.tcpay.AppHost.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.file.FileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

/** The submitted merchant info and its audit state, the pictures and the store photos. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserInfoActicityTest {

	/** Where the profile screen unpacks the store photos (its own fixed folder). */
	private static final File STORE = new File("/mnt/sdcard/storePic");

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		File[] left = STORE.listFiles();
		// listFiles returns null when the folder is absent, and the loop condition guards against
		// that.
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
		STORE.delete();
		STORE.getParentFile().delete(); // when the test made it
	}

	@Test
	public void pendingMerchantSeesInfoPicturesAndStorePhotos() throws Exception {
		State.User u = server.state().users.get("13800138000");
		// Audit state "0" is what the user screen shows as 待审核, which the test waits for below.
		u.progressAudit = "0";
		server.state().files.put("id1.jpg", new byte[] { 1 });
		server.state().files.put("shop1.jpg", new byte[] { 2 });
		server.state().files.put("shop2.jpg", new byte[] { 3 });
		Map<String, String> m = u.merchant;
		m.put("real_name", "李四");
		m.put("idcard_no", "11010519491231002X");
		m.put("card_no", "6222021001115555556");
		// Only a code is stored for the branch, and the info screen shows a branch name for it,
		// asserted below.
		m.put("card_branch_bank", "308584000013");
		m.put("user_category", "2");
		m.put("merchant_name", "某某餐厅");
		m.put("cred_img_a", "id1.jpg");
		// Two store photos are joined by '|', and both are expected unpacked into the folder.
		m.put("head_img", "shop1.jpg|shop2.jpg");
		AppHost.login("13800138000", "123456");
		final UserActivity user = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting on the label makes sure the profile reply has arrived before the test
				// goes on.
				return "待审核".equals(text(user, R.id.tv_user_lastlo));
			}
		});

		AppHost.click(user, "完善信息");
		final SearchUserInfoActicity info = AppHost.follow(user);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "李四".equals(text(info, R.id.info_relname));
			}
		});
		assertEquals("6222021001115555556", text(info, R.id.info_cardid));
		assertEquals("招商银行深圳分行营业部", text(info, R.id.info_bankinfo));
		assertEquals("某某餐厅", text(info, R.id.info_bussename));

		info.findViewById(R.id.see_idback_bt).performClick();
		// Only cred_img_a is set on the merchant, and the back-of-card button ends in a failure
		// toast.
		AppHost.await(toastShown("获取图片失败"));
		info.findViewById(R.id.see_id_bt).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check comes first because no alert dialog may exist yet while the
				// picture loads.
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.showpic) != null;
			}
		});

		info.findViewById(R.id.see_store_bt).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The button's own text changes to 解压成功 when unpacking ends, which is the signal
				// to follow to the photo list.
				return "解压成功".equals(text(info, R.id.see_store_bt));
			}
		});
		FileActivity photos = AppHost.follow(info);
		ListView list = (ListView) photos.findViewById(R.id.listview);
		assertTrue(new File(STORE, "shop1.jpg").isFile() && new File(STORE, "shop2.jpg").isFile());
		assertEquals(STORE.listFiles().length, list.getAdapter().getCount()); // the photos and their zip
	}
}
