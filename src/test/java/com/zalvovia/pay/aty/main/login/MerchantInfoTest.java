package com.zalvovia.pay.aty.main.login;

import static com.calneria.tcpay.AppHost.type;
import static com.zalvovia.pay.aty.main.login.LoginActivityTest.app;
import static com.zalvovia.pay.aty.main.login.LoginActivityTest.dialogButton;
import static com.zalvovia.pay.aty.main.login.LoginActivityTest.text;
import static com.zalvovia.pay.aty.main.login.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.ListView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.minotec.framework.utils.EncryptManager;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.tcpay.stub.SimCard;
import com.zalvovia.pay.aty.business.qpos.GetQposKsnActivity;
import com.zalvovia.pay.aty.device.SelectDecviceActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.more.BankOpenningListActivity;
import com.zalvovia.pay.custom.DefaultListView;
import com.zalvovia.pay.encrypted.PaypwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/** J3, J4, J6: merchant info from the user centre, with photos, bank branch, contract and the reader's KSN. */
@RunWith(RobolectricTestRunner.class)
public class MerchantInfoTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.mediaStore();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void personalInfoGoesToAuditThenToTheFirstPayPassword() throws Exception {
		State.User u = merchantToBe("13911112222");
		RegesterNormalActivity normal = moreInfo(u);
		normal.findViewById(R.id.btn_typereg).performClick();
		final RegestPersonActivity form = AppHost.follow(normal);
		type(form, R.id.et_realname, "张三");
		type(form, R.id.et_certificatesid, "11010519491231002X");
		type(form, R.id.et_banckid, "6222021001115555551");
		type(form, R.id.et_customer_manager_id, "KM001");
		form.findViewById(R.id.et_banckhostname).performClick();
		photo(form, R.id.btn_uploaid, R.id.tv_uploaid, "上传(完成)");
		photo(form, R.id.btn_uploaidback, R.id.tv_uploaidback, "上传(完成)");
		photo(form, R.id.btn_uploadbankcard, R.id.tv_uploadbankcard, "上传(完成)");
		photo(form, R.id.btn_uploawith, R.id.tv_uploawith, "上传(完成)");
		form.findViewById(R.id.btn_submitinfo).performClick();
		AppHost.await(toast("请获取设备号"));

		readKsn(form);
		bank(form, "中国工商银行", "北京市", "北京市", "中国工商银行北京朝阳支行");
		form.findViewById(R.id.checkbox_agree_preson).performClick();
		form.findViewById(R.id.btn_submitinfo).performClick();
		AppHost.await(toast("银行卡号错误"));

		type(form, R.id.et_banckid, "6222021001115555556");
		form.findViewById(R.id.btn_submitinfo).performClick();
		AppHost.await(dialogShown());
		assertEquals("0", u.progressAudit);
		assertEquals("1", u.merType);
		assertEquals("6222021001115555556", u.merchant.get("card_no"));
		assertEquals("102100000458", u.merchant.get("card_branch_bank"));
		assertEquals(SimCard.ksn(), u.merchant.get("terminal_id"));
		assertEquals("张三", u.merchant.get("bank_user_name"));
		assertTrue(server.state().files.containsKey(u.merchant.get("cred_img_c")));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(PaypwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("findType"));
	}

	/** An account that has still to complete its merchant info, logged in. */
	private State.User merchantToBe(String mobile) throws Exception {
		State.User u = server.state().addUser(mobile, new EncryptManager().encryptByMd5AndBASE64("abcd1234"), "新商户");
		u.merType = "4";
		u.progressAudit = "5";
		u.isSetPwd = "0";
		AppHost.login(mobile, "abcd1234");
		return u;
	}

	/** The user centre's "完善信息" row. */
	private <T extends Activity> T moreInfo(State.User u) throws Exception {
		UserActivity user = AppHost.start(new Intent(app(), UserActivity.class));
		AppHost.click(user, "完善信息");
		return AppHost.follow(user);
	}

	private static void photo(final Activity form, int button, final int label, final String done) throws Exception {
		form.findViewById(button).performClick();
		AppHost.takePhoto(form);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done.equals(text(form, label));
			}
		});
	}

	/** Reads the QPOS reader's serial through the device list, as the bind button leads. */
	private static void readKsn(Activity form) throws Exception {
		form.findViewById(R.id.btn_bindbox).performClick();
		SelectDecviceActivity select = AppHost.follow(form);
		AppHost.pick((ListView) select.findViewById(R.id.dialog_lv), "型号：支付通 PSC-043-A");
		final GetQposKsnActivity reader = AppHost.follow(select);
		AppHost.await(dialogShown());
		ListView devices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.select_listview);
		devices.performItemClick(null, 0, 0);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reader.isFinishing();
			}
		});
		AppHost.returnResult(select, reader);
		AppHost.returnResult(form, select);
	}

	/** Picks bank, province, city and branch in the bank picker, each once its list has come. */
	private static void bank(Activity form, String... rows) throws Exception {
		form.findViewById(R.id.btn_banckinfo).performClick();
		BankOpenningListActivity picker = AppHost.follow(form);
		final ListView list = ((DefaultListView) picker.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		String shown = "";
		for (String row : rows) {
			final String before = shown;
			AppHost.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return rows(list).length() > 0 && !rows(list).equals(before);
				}
			});
			shown = rows(list);
			AppHost.pick(list, row);
		}
		AppHost.returnResult(form, picker);
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			sb.append(a.getItem(i)).append('|');
		}
		return sb.toString();
	}

	private static Callable<Boolean> dialogShown() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		};
	}
}
