/*
 * Robolectric tests that drive RegisterActivity, RegActivity and RegionListActivity against a
 * StubServer that is started before each test and stopped after it. The tests type into fields and
 * click buttons through AppHost, and wait on conditions polled as Callables by AppHost.await. Both
 * registration tests first go through smsCode, which reads the code the stub recorded, and end by
 * checking the user record in server.state(). setUp also marks external storage as mounted and
 * calls AppHost.mediaStore() before any activity starts, since RegActivity takes an ID photo.
 */
package com.zalvovia.pay.aty.main.login;

import static com.calneria.tcpay.AppHost.text;
import static com.calneria.tcpay.AppHost.toastShown;
import static com.calneria.tcpay.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.minotec.framework.utils.EncryptManager;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/** The legacy registration screens nothing in the app starts, as the host starts them. */
@RunWith(RobolectricTestRunner.class)
public class LegacyRegistrationTest {

	/**
	 * A fresh stub for each test; the assertions read its state after the screens have talked to
	 * it.
	 */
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
	public void registerActivityOpensAnAccountWithItsOwnPayPassword() throws Exception {
		final RegisterActivity reg = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		String code = smsCode(reg, "13955556666");
		type(reg, R.id.et_register_input_msg_code, code);
		type(reg, R.id.et_register_input_user_name, "赵六");
		type(reg, R.id.et_pwd, "secret123");
		// The first submit uses mismatched passwords, so only the verify field gets an error.
		type(reg, R.id.et_pwd_verify, "secret124");
		reg.findViewById(R.id.register_button).performClick();
		assertTrue(((TextView) reg.findViewById(R.id.et_pwd_verify)).getError() != null);
		type(reg, R.id.et_pwd, "secret123");
		type(reg, R.id.et_pwd_verify, "secret123");
		// The second submit uses pay password "1234", which is rejected on et_pay_pwd. Only the
		// third, with "135790", is expected to finish the screen.
		type(reg, R.id.et_pay_pwd, "1234");
		type(reg, R.id.et_pay_pwd_verify, "1234");
		reg.findViewById(R.id.register_button).performClick();
		assertTrue(((TextView) reg.findViewById(R.id.et_pay_pwd)).getError() != null);
		type(reg, R.id.et_pay_pwd, "135790");
		type(reg, R.id.et_pay_pwd_verify, "135790");
		reg.findViewById(R.id.register_button).performClick();
		AppHost.await(finished(reg));
		State.User u = server.state().users.get("13955556666");
		// Passwords are stored as the digest md5() produces. Joining three fields with "|" lets a
		// single assertion report all of them at once.
		assertEquals(md5("secret123") + "|" + md5("135790") + "|赵六", u.passwd + "|" + u.payPwd + "|" + u.userName);
	}

	@Test
	public void regActivityRegistersAMerchantInOneGo() throws Exception {
		final RegActivity reg = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RegActivity.class));
		filled((Spinner) reg.findViewById(R.id.sp_merchant_province_region)); // before a person types
		String code = smsCode(reg, "13977778888"); // the form, and its region lists, show from here on
		final Spinner market = (Spinner) reg.findViewById(R.id.sp_merchant_cmcc);
		filled(market);
		// Picks the third entry of the market list once it has loaded.
		market.setSelection(2);
		reg.findViewById(R.id.btn_upload_id_front).performClick();
		AppHost.takePhoto(reg);
		// The upload button's label turns to "身份证正面(完成)" only after the photo is handled, so
		// waiting here keeps the submit from racing the upload.
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "身份证正面(完成)".equals(text(reg, R.id.btn_upload_id_front));
			}
		});
		// Uses the bank picker helper from MerchantInfoTest; the rows are bank, province, city and
		// branch, in that order.
		MerchantInfoTest.bank(reg, R.id.btn_get_bank_info, "中国工商银行", "北京市", "北京市", "中国工商银行北京市分行营业部");
		type(reg, R.id.et_register_input_msg_code, code);
		type(reg, R.id.et_pwd, "merchant1");
		type(reg, R.id.et_pwd_verify, "merchant1");
		type(reg, R.id.et_user_real_name, "孙七");
		type(reg, R.id.et_bank_user_name, "孙七");
		type(reg, R.id.et_bank_num, "6222021001115555556");
		type(reg, R.id.et_merchant_name, "孙记小卖部");
		type(reg, R.id.et_merchant_adress, "北京市东城区一号");
		reg.findViewById(R.id.register_button).performClick();
		// The first submit leaves et_box_id empty, so it is refused with this error. The second
		// submit, below, carries a box id.
		assertEquals("设备号为空", ((TextView) reg.findViewById(R.id.et_box_id)).getError().toString());
		type(reg, R.id.et_box_id, "6000000000777777");
		reg.findViewById(R.id.register_button).performClick();
		AppHost.await(toastShown(RuntimeEnvironment.getApplication().getString(R.string.register_succeed)));
		assertTrue(reg.isFinishing());
		State.User u = server.state().users.get("13977778888");
		assertEquals("0", u.progressAudit);
		assertEquals("11|1101|5411|102100099996|6000000000777777", u.merchant.get("prov_code") + "|"
				+ u.merchant.get("area_code") + "|" + u.merchant.get("business_scope") + "|"
				+ u.merchant.get("card_branch_bank") + "|" + u.merchant.get("terminal_id"));
		// cred_img_a must name a key in the stub's files map, which shows the uploaded photo was
		// stored and then referenced by the merchant record.
		assertTrue(server.state().files.containsKey(u.merchant.get("cred_img_a")));
	}

	@Test
	public void regionListAsksForTheRegionsAndGoesBackEmptyHanded() throws Exception {
		RegionListActivity regions = AppHost.start(new Intent(RuntimeEnvironment.getApplication(),
				RegionListActivity.class));
		AppHost.await(new Callable<Boolean>() { // its request's progress dialog has come and gone
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
						&& !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		// Nothing was picked, so leaving through the action bar must finish the screen with
		// RESULT_CANCELED.
		regions.findViewById(R.id.action_bar_left).performClick();
		assertTrue(regions.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(regions).getResultCode());
	}

	/** Asks for an SMS code for the number (a registered one first, which is refused); the code sent. */
	private String smsCode(final Activity reg, String mobile) throws Exception {
		type(reg, R.id.register_phone_number, "13800138000");
		reg.findViewById(R.id.register_get_msg_code).performClick();
		// Waiting for the refusal toast before retyping keeps the two code requests in order.
		AppHost.await(toastShown("该手机号已注册"));
		type(reg, R.id.register_phone_number, mobile);
		reg.findViewById(R.id.register_get_msg_code).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The register container becoming visible is how a successful code request shows.
				return reg.findViewById(R.id.container_register).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(text(reg, R.id.tv_show_user).endsWith(mobile));
		// The code the stub recorded for this number; a map lookup, so null if none was sent.
		return server.state().smsCodes.get(mobile);
	}

	private static void filled(final Spinner list) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Ready only when an adapter is set and holds at least one row.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static String md5(String text) {
		// Hashes with EncryptManager's MD5-and-Base64, the form the first test expects the stub to
		// hold passwords in.
		return new EncryptManager().encryptByMd5AndBASE64(text);
	}
}
