/*
 * Robolectric tests of completing merchant info from the user centre's "完善信息" row, for a new
 * personal account, a new company account, and a rejected personal account being resubmitted. Each
 * test sets the user's audit fields in the StubServer state, logs in through AppHost, opens the
 * form with moreInfo, and fills it. The helpers used are photo for camera uploads, readKsn for the
 * reader's serial through SelectDecviceActivity, bank for BankOpenningListActivity and storePhotos
 * for the album. Each test then checks what the stub stored in u.merchant and in its files map.
 * bank is also used by LegacyRegistrationTest.
 */
package com.zalvovia.pay.aty.main.login;

import static com.calneria.tcpay.AppHost.type;
import static com.zalvovia.pay.aty.main.login.LoginActivityTest.app;
import static com.calneria.tcpay.AppHost.dialogButton;
import static com.calneria.tcpay.AppHost.dialogShown;
import static com.calneria.tcpay.AppHost.text;
import static com.calneria.tcpay.AppHost.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.minotec.framework.utils.EncryptManager;
import com.tcpay.server.Function;
import com.tcpay.server.Reply;
import com.tcpay.server.Request;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.tcpay.stub.SimCard;
import com.zalvovia.pay.aty.C821.AtyDeviceList;
import com.zalvovia.pay.aty.business.qpos.GetQposKsnActivity;
import com.zalvovia.pay.aty.device.SelectDecviceActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.more.BankOpenningListActivity;
import com.zalvovia.pay.custom.DefaultListView;
import com.zalvovia.pay.encrypted.PaypwdActivity;
import com.zalvovia.pay.photo.PhotoAlblumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Merchant info from the user centre, with photos, bank branch, contract and the reader's KSN. */
@RunWith(RobolectricTestRunner.class)
public class MerchantInfoTest {

	/**
	 * Started fresh in setUp and stopped in tearDown; tests change its user records directly and
	 * may replace its handlers.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		// Storage is marked mounted and the media store prepared before any screen takes a photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.mediaStore();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void personalInfoGoesToAuditThenToTheFirstPayPassword() throws Exception {
		// merchantToBe gives merType "4", progressAudit "5" and isSetPwd "0", and logs the user
		// in.
		State.User u = merchantToBe("13911112222");
		RegesterNormalActivity normal = moreInfo(u);
		// With no type chosen, btn_typereg leads to the personal form; the company test clicks
		// firmuser first.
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
		// This photo is left cancelled on purpose, so that a later submit is refused for missing
		// pictures.
		noPicture(form, R.id.btn_uploawith, Activity.RESULT_CANCELED);
		form.findViewById(R.id.btn_submitinfo).performClick();
		// The first submit stops because no reader has been bound yet.
		AppHost.await(toastShown("请获取设备号"));

		readKsn(form, "型号：支付通 PSC-043-A");
		bank(form, R.id.btn_banckinfo, "中国工商银行", "北京市", "北京市", "中国工商银行北京朝阳支行");
		form.findViewById(R.id.checkbox_agree_preson).performClick();
		form.findViewById(R.id.btn_submitinfo).performClick();
		// The number ending in 1 is refused as a bank card; the one ending in 6, typed next, is
		// accepted.
		AppHost.await(toastShown("银行卡号错误"));

		type(form, R.id.et_banckid, "6222021001115555556");
		form.findViewById(R.id.btn_submitinfo).performClick();
		AppHost.await(toastShown("请上传相关证件图片")); // the camera was cancelled
		photo(form, R.id.btn_uploawith, R.id.tv_uploawith, "上传(完成)");
		form.findViewById(R.id.btn_submitinfo).performClick();
		AppHost.await(dialogShown());
		assertEquals("0", u.progressAudit);
		assertEquals("1", u.merType);
		assertEquals("6222021001115555556", u.merchant.get("card_no"));
		assertEquals("102100000458", u.merchant.get("card_branch_bank"));
		assertEquals(SimCard.ksn(), u.merchant.get("terminal_id"));
		assertEquals("张三", u.merchant.get("bank_user_name"));
		assertTrue(server.state().files.containsKey(u.merchant.get("cred_img_c")));
		// The stub has isSetPwd "0", so the dialog leads on to PaypwdActivity with findType "4".
		// In the company test, where it is "1", the same button leads to AppCenterActivity.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(PaypwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("findType"));
	}

	@Test
	public void companyInfoWithRegionIndustryAndStorePhotosGoesToAudit() throws Exception {
		State.User u = merchantToBe("13933334444");
		// The stub record and the app's cached bean are both set to "1" so that they agree.
		u.isSetPwd = "1";
		app().getBaseBean().setIsSetPwd("1");
		RegesterNormalActivity normal = moreInfo(u);
		normal.findViewById(R.id.firmuser).performClick();
		normal.findViewById(R.id.btn_typereg).performClick();
		final RegesterCompanyActivity form = AppHost.follow(normal);
		final Spinner province = (Spinner) form.findViewById(R.id.provice_sp);
		Spinner industry = (Spinner) form.findViewById(R.id.busiscopidone_sp);
		// Waits until the region and industry lists have loaded; the county list first shows
		// "东城区".
		AppHost.await(shows((Spinner) form.findViewById(R.id.county_sp), "东城区"));
		AppHost.await(shows(industry, "宾馆餐馆、娱乐类"));
		// Picks the second industry, then the second sub-scope once that list reloads, and then
		// the second province. It waits for the county list to show "越秀区" before typing. The
		// stored codes checked below are 44, 4401, 440104 and 7011.
		industry.setSelection(1);
		AppHost.await(shows((Spinner) form.findViewById(R.id.businesscopidtwo_sp), "宾馆"));
		((Spinner) form.findViewById(R.id.businesscopidtwo_sp)).setSelection(1);
		province.setSelection(1);
		AppHost.await(shows((Spinner) form.findViewById(R.id.county_sp), "越秀区"));

		type(form, R.id.et_realname, "李四");
		type(form, R.id.et_certificatesid, "11010519491231002X");
		// The rate "0.6" shows in the contract as "0.6%" and is stored as feerate "0.006", which
		// is 0.6 / 100.
		type(form, R.id.rate_edt, "0.6");
		form.findViewById(R.id.service_protocol_tv).performClick();
		AppHost.await(new Callable<Boolean>() { // the contract comes while its screen opens
			@Override
			public Boolean call() {
				return form.getSharedPreferences("protocol", 0).getString("fileContent", "").contains("乙方：李四");
			}
		});
		// The contract text is first checked in the "protocol" preferences and then read back from
		// the screen that opens.
		ServiceProtocolActivity contract = AppHost.follow(form);
		assertTrue(text(contract, R.id.service_protocol).contains("手续费率：0.6%"));

		form.findViewById(R.id.company_rbtn).performClick();
		type(form, R.id.et_banckhostname, "广州某某餐饮有限公司");
		type(form, R.id.et_banckid, "6222021001115555556");
		type(form, R.id.et_businessname, "某某餐厅");
		type(form, R.id.detailAdress_et, "越秀区中山路1号");
		type(form, R.id.buliid_et, "440104000012345");
		type(form, R.id.customerManager, "KM002");
		form.findViewById(R.id.rb_yes).performClick();
		// rb_yes comes first; the cap "2.10" is stored as upperlimits "210", which is in
		// hundredths.
		type(form, R.id.capping_edt, "2.10");
		readKsn(form, "型号：升腾 C821");
		bank(form, R.id.btn_banckinfo, "招商银行", "广东省", "深圳市", "招商银行深圳分行营业部");
		photo(form, R.id.uploadid_bt, R.id.uploadid_tv, "上传(成功)");
		photo(form, R.id.uploadbackid_bt, R.id.uploadbackid_tv, "上传(成功)");
		photo(form, R.id.uploadwith_bt, R.id.uploadwith_tv, "上传(成功)");
		photo(form, R.id.uploadaccountid_bt, R.id.uploadaccountid_tv, "上传(成功)");
		photo(form, R.id.uploadcertificates_bt, R.id.uploadcertificates_tv, "上传(成功)");
		photo(form, R.id.uploadtax_bt, R.id.uploadtax_tv, "上传(成功)");
		photo(form, R.id.uploadorganization_bt, R.id.uploadorganization_tv, "上传(成功)");
		form.findViewById(R.id.checkbox_agree).performClick();
		form.findViewById(R.id.submit_bt).performClick();
		// All seven single photos are done, but the store photos are still missing, so the submit
		// is refused.
		AppHost.await(toastShown("还有图片没上传哦"));

		// Two album pictures make the label read "上传(成功)2" and head_img hold two names joined by
		// "|".
		storePhotos(form, 2);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "上传(成功)2".equals(text(form, R.id.uploadstore_tv));
			}
		});
		form.findViewById(R.id.submit_bt).performClick();
		AppHost.await(dialogShown());
		assertEquals("0", u.merType);
		assertEquals("0", u.progressAudit);
		Map<String, String> m = u.merchant;
		assertEquals("44|4401|440104|7011|0.006|210|0", m.get("prov_code") + "|" + m.get("area_code") + "|"
				+ m.get("district") + "|" + m.get("business_scope") + "|" + m.get("feerate") + "|"
				+ m.get("upperlimits") + "|" + m.get("user_type"));
		assertEquals(2, m.get("head_img").split("\\|").length);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AppCenterActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void rejectedPersonalInfoIsResubmittedWithNewPhotos() throws Exception {
		// The default user is made a rejected personal merchant (progressAudit "2") with full
		// merchant data. The user centre then opens AgainRegisterCompanyActivity, prefilled from
		// this data.
		State.User u = server.state().users.get("13800138000");
		u.progressAudit = "2";
		u.merType = "1";
		Map<String, String> m = u.merchant;
		m.put("user_category", "1");
		m.put("real_name", "王五");
		m.put("idcard_no", "11010519491231002X");
		m.put("card_no", "6222021001115555556");
		m.put("bank_user_name", "王五");
		m.put("bank_id", "105");
		m.put("bank_prov_code", "11");
		m.put("bank_city_code", "1000");
		m.put("card_branch_bank", "105100000017");
		m.put("terminal_id", "6000000000654321");
		m.put("merinfoid", "M0001");
		m.put("e_review_comment", "身份证照片不清晰");
		// Login comes after the record has been edited.
		AppHost.login("13800138000", "123456");
		final AgainRegisterCompanyActivity form = moreInfo(u);
		AppHost.await(shows((Spinner) form.findViewById(R.id.busiscopidone_sp), "宾馆餐馆、娱乐类"));
		assertEquals("审核意见：身份证照片不清晰。", text(form, R.id.no_pass));
		assertEquals("6000000000654321", text(form, R.id.card_machine_no_tv));
		assertEquals("中国建设银行北京市分行营业部", text(form, R.id.bank_info_tv));
		assertEquals("6222021001115555556", text(form, R.id.et_banckid));

		// Replaces the stub's "0523" handler. uploads++ == 0 compares the old value, so the first
		// call fails and leaves uploads at 1. The second call stores "pic2.jpg", the third
		// "pic3.jpg", and so on.
		server.register("0523", StubServer.BASE, new Function() { // the first upload fails
			private int uploads;

			@Override
			public Reply handle(Request r, State s) {
				if (uploads++ == 0) {
					return Reply.fail(r, "0001", "图片上传失败");
				}
				s.files.put("pic" + uploads + ".jpg", r.file);
				return Reply.ok(r, "上传成功").put("fileName", "pic" + uploads + ".jpg");
			}
		});
		// The failed upload must show "上传(失败)"; retrying the same button succeeds.
		photo(form, R.id.uploadid_bt, R.id.uploadid_tv, "上传(失败)");
		photo(form, R.id.uploadid_bt, R.id.uploadid_tv, "上传(成功)");
		photo(form, R.id.uploadbackid_bt, R.id.uploadbackid_tv, "上传(成功)");
		photo(form, R.id.bankcard_bt, R.id.bankcard_tv, "上传(成功)");
		photo(form, R.id.uploadwith_bt, R.id.uploadwith_tv, "上传(成功)");
		type(form, R.id.customerManager, "KM003");
		form.findViewById(R.id.submit_bt).performClick();
		// Submitting before ticking the agreement is refused with a toast; the empty card number
		// is tried only after that.
		AppHost.await(toastShown("您还没有同意协议"));
		form.findViewById(R.id.checkbox_agree).performClick();
		type(form, R.id.et_banckid, "");
		form.findViewById(R.id.submit_bt).performClick();
		assertEquals("请输入银行卡号", ((TextView) form.findViewById(R.id.et_banckid)).getError().toString());

		type(form, R.id.et_banckid, "6222021001115555556");
		// The old picture name is kept so the test can prove the resubmission replaced it.
		String oldPicture = m.get("cred_img_a");
		form.findViewById(R.id.submit_bt).performClick();
		AppHost.await(dialogShown());
		assertEquals("0", u.progressAudit);
		// merinfoid stays "M0001", so the resubmission updates the existing merchant record.
		assertEquals("M0001", m.get("merinfoid"));
		assertTrue(m.get("cred_img_a") != null && !m.get("cred_img_a").equals(oldPicture));
		assertEquals("王五(11010519491231002X)", m.get("real_name") + "(" + m.get("idcard_no") + ")");
	}

	/** An account that has still to complete its merchant info, logged in. */
	private State.User merchantToBe(String mobile) throws Exception {
		// The stub holds the MD5-and-Base64 digest of the password, while login is given the plain
		// text.
		State.User u = server.state().addUser(mobile, new EncryptManager().encryptByMd5AndBASE64("abcd1234"), "新商户");
		u.merType = "4";
		u.progressAudit = "5";
		u.isSetPwd = "0";
		AppHost.login(mobile, "abcd1234");
		return u;
	}

	/** The user centre's "完善信息" row. */
	private <T extends Activity> T moreInfo(State.User u) throws Exception {
		// T is taken from the caller's assignment, so a screen of another type fails there with a
		// ClassCastException.
		UserActivity user = AppHost.start(new Intent(app(), UserActivity.class));
		AppHost.click(user, "完善信息");
		return AppHost.follow(user);
	}

	private static void photo(final Activity form, int button, final int label, final String done) throws Exception {
		form.findViewById(button).performClick();
		// Waits for the label text done, not just for the photo, since the upload follows it.
		AppHost.takePhoto(form);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done.equals(text(form, label));
			}
		});
	}

	/** Presses the upload button; the camera comes back with resultCode and no picture. */
	private static void noPicture(Activity form, int button, int resultCode) {
		form.findViewById(button).performClick();
		// Answers the request the form started for a result, with no data Intent.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, resultCode, null);
		AppHost.idle();
	}

	/** Reads the reader's serial through the device list the bind button leads to, and its Bluetooth list. */
	private static void readKsn(Activity form, String model) throws Exception {
		form.findViewById(R.id.btn_bindbox).performClick();
		SelectDecviceActivity select = AppHost.follow(form);
		AppHost.pick((ListView) select.findViewById(R.id.dialog_lv), model);
		final Activity reader = AppHost.follow(select);
		// A QPOS reader lists Bluetooth devices in a dialog; the first one is picked.
		if (reader instanceof GetQposKsnActivity) {
			AppHost.await(dialogShown());
			ListView devices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.select_listview);
			devices.performItemClick(null, 0, 0);
		} else if (shadowOf(reader).peekNextStartedActivity() != null) { // a C821 not connected yet
			final AtyDeviceList devices = AppHost.follow(reader);
			final ListView list = (ListView) devices.findViewById(R.id.list_view1);
			AppHost.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return list.getAdapter().getCount() > 0;
				}
			});
			list.performItemClick(null, 0, 0);
			AppHost.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return devices.isFinishing();
				}
			});
			// Returns the device list's result to the reader before waiting for the reader itself
			// to finish.
			AppHost.returnResult(reader, devices);
		}
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reader.isFinishing();
			}
		});
		// Results are handed back in order, reader to select and then select to form, so each
		// screen gets its child's result before passing its own upward.
		AppHost.returnResult(select, reader);
		AppHost.returnResult(form, select);
	}

	/** Picks bank, province, city and branch in the bank picker, each once its list has come. */
	static void bank(Activity form, int button, String... rows) throws Exception {
		form.findViewById(button).performClick();
		BankOpenningListActivity picker = AppHost.follow(form);
		final ListView list = ((DefaultListView) picker.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Each pick waits for a non-empty list that differs from the one shown before the last
		// pick. This way every row is chosen from the next level's list, not from the old one.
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

	/** The gallery's part: picks count pictures in the album the store-photo button opens. */
	private static void storePhotos(Activity form, int count) throws Exception {
		form.findViewById(R.id.uploadstore_bt).performClick();
		PhotoAlblumActivity album = AppHost.follow(form);
		// The first file starts the ClipData and the rest are added as items; with a count of 0
		// the clip stays null.
		ClipData clip = null;
		for (int i = 0; i < count; i++) {
			File f = new File(app().getCacheDir(), "gallery" + i + ".jpg");
			// Writes a real 8×8 RGB JPEG, so the file can be decoded as an image.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
			if (clip == null) {
				clip = ClipData.newRawUri("", Uri.fromFile(f));
			} else {
				clip.addItem(new ClipData.Item(Uri.fromFile(f)));
			}
		}
		Intent picked = new Intent();
		picked.setClipData(clip);
		// RESULT_OK with the clip goes to the request the album started, then the album's own
		// result goes back to the form.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				picked);
		AppHost.returnResult(form, album);
	}

	private static Callable<Boolean> shows(final Spinner spinner, final String item) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A null adapter counts as not shown yet.
				Adapter a = spinner.getAdapter();
				for (int i = 0; a != null && i < a.getCount(); i++) {
					if (item.equals(a.getItem(i))) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/**
	 * Joins every row with a trailing "|", so rows "a" and "b" give "a|b|" and an empty list gives
	 * "". bank relies on this to tell an empty or unchanged list from a new one.
	 */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			sb.append(a.getItem(i)).append('|');
		}
		return sb.toString();
	}
}
