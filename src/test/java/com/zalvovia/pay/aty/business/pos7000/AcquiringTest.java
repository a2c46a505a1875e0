/*
 * Drives merchant card acceptance from the home grid against a stub server and simulated card
 * readers. It covers a card payment with signature upload, a wrong PIN, the paged history,
 * voiding, uploading a missing slip signature, and the terminal's slip print and photo upload.
 * tile logs in a merchant with a reader type, serial and card in reach and opens a grid tile by
 * its text, and read answers a reader screen started for result and hands the result back.
 * accepted puts finished acceptances straight into the stub, dated some days back. System.out is
 * captured during each test and restored in tearDown, so a test can wait for text the app prints.
 */
package com.zalvovia.pay.aty.business.pos7000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.DeviceToast;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.minotec.framework.bean.M_POSPrintBean;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.box.UserSignatureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Merchant card acceptance from the home grid: take a card payment, the history, void
 * one and upload a slip signature, through the bound reader and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class) // the audio readers add their image to the toast's view
public class AcquiringTest {

	private static final String MOBILE = "13800138000", C821 = "6000000000120821", QPOS = "6000000000124444";

	/** Cards of the catalog: PIN 123456 and 654321. */
	private static final String ICBC = "6222020200112233446", CCB = "6217000098765432107";

	private StubServer server;

	private State.User user;

	/**
	 * The real standard output, kept so tearDown can put it back.
	 */
	private final PrintStream stdout = System.out;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		server = StubServer.start();
		user = server.state().user(MOBILE);
		user.progressAudit = "3"; // an audited merchant: the grid opens the acceptance tiles
		// Autoflush is on, so text printed with println reaches out without an explicit flush.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		server.stop();
		// Cleared after the stub stops, so a card held in one test is gone in the next.
		CardReaders.clear();
	}

	@Test
	public void acceptsAnIcCardOnTheC821AndWritesTheIssuerAnswerBack() throws Exception {
		// ICBC's catalog PIN is 123456, so this card is accepted.
		final M_POS pos = tile("8", C821, ICBC, "ic", "123456", "收款");
		AppHost.click(pos, "确认收款");
		// With nothing keyed the amount is 0, and only a toast shows.
		assertEquals("交易金额不能为0", ShadowToast.getTextOfLatestToast());
		for (String key : new String[] { "1", "2", "5", "0" }) {
			AppHost.click(pos, key);
		}
		// Keying 1, 2, 5, 0 reads as 12.50, so each key adds one more fen digit, and 1250 fen are
		// charged.
		assertEquals("12.50", AppHost.text(pos, R.id.displayer));
		AppHost.click(pos, "确认收款");
		read(pos);
		// Waits until the payment screen finishes after the signature upload.
		AppHost.await(finished(pos));
		assertEquals("持卡人签名上传成功", ShadowToast.getTextOfLatestToast());
		Activity detail = detail(pos);
		assertTrue(AppHost.texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
				"622202******3446", "工商银行", C821, "12.50元", "查看签购单")));
		State.Order o = server.state().acceptances.get(0);
		// State and upload path joined in one assertion: the order is paid ("1") and the slip
		// image sits at the stub's files path named after the order id.
		assertEquals("1 " + o.fields.get("upPosImg"), o.state + " " + server.address() + "files/sign_" + o.orderId + ".png");
		assertEquals(1250, user.balance);
		// 1250 fen are credited to the merchant and debited from the card's 123456.
		assertEquals(Long.valueOf(123456 - 1250), server.state().cardBalances.get(ICBC));
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return out.toString().contains("执行二次授权成功"); // the issuer's script went to the chip
			}
		});
	}

	@Test
	public void aCardWithTheWrongPinIsRefusedAndKeptAsFailed() throws Exception {
		// CCB's catalog PIN is 654321, so holding it with 123456 makes the PIN wrong.
		M_POS pos = tile("2", "6000000000122222", CCB, "mag", "123456", "收款");
		AppHost.click(pos, "8");
		AppHost.click(pos, "确认收款");
		read(pos);
		AppHost.await(AppHost.dialogShown());
		assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused acceptance is kept as "2", and nothing reaches the merchant's balance.
		assertEquals("2", server.state().acceptances.get(0).state);
		assertEquals(0, user.balance);
	}

	@Test
	public void historyComesInPagesAndOpensOneAcceptance() throws Exception {
		for (int i = 1; i <= 6; i++) { // pages of 5: the sixth is on the second
			// Amounts run from 100 to 600 fen, only the sixth is refused ("2"), and the first two
			// are a day old.
			accepted(i * 100, i == 6 ? "2" : "1", i < 3 ? 1 : 0);
		}
		final MposListActivity list = tile("8", C821, ICBC, "ic", "123456", "收款明细");
		ListView rows = rows(list, 5);
		// Newest first, so row 0 is the sixth acceptance, refused and 6.00.
		assertTrue(row(rows, 0).containsAll(java.util.Arrays.asList("支付失败", "6.00")));
		AppHost.click(list, "更多");
		rows = rows(list, 6);
		// Row 5 is the oldest, 1.00, from the second page, and with all six shown the more link
		// hides.
		assertTrue(row(rows, 5).containsAll(java.util.Arrays.asList("交易完成", "1.00")));
		assertFalse(list.findViewById(R.id.tv_trans_more).isShown());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity failed = AppHost.follow(list);
		awaitDetail(failed, "6.00元");
		assertFalse(failed.findViewById(R.id.btn_show_pic).isShown()); // a refused payment has no slip
	}

	@Test
	public void voidsTodaysAcceptanceOnlyWithItsOwnCardAndOnlyOnce() throws Exception {
		accepted(3300, "1", 1); // settled yesterday: not voidable, not listed
		State.Order today = accepted(2000, "1", 0);
		for (int i = 0; i < 5; i++) {
			accepted(100, "1", 0);
		}
		// 5300 fen is the 3300 and 2000 acceptances together, and voiding the 2000 should leave
		// 3300.
		user.balance = 5300;
		// Reader type 4 with ICBC in reach, which is not the card the acceptances record.
		MposRevocationActivity list = tile("4", QPOS, ICBC, "mag", "123456", "收款撤销");
		rows(list, 5);
		AppHost.click(list, "更多"); // the sixth, the oldest, on a page of its own
		// rows waits for an exact count, and after 更多 the list holds only the next page's single
		// row.
		ListView rows = rows(list, 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity detail = AppHost.follow(list);
		awaitDetail(detail, "20.00元");
		AppHost.click(detail, "撤销交易");
		read(detail);
		// ICBC does not match the recorded 621700******2107, so its swipe is refused.
		AppHost.await(AppHost.toastShown("请刷原交易的银行卡"));
		// CCB, 6217000098765432107, matches that mask's first six and last four digits, and its
		// PIN is 654321.
		CardReaders.hold(QPOS, CCB, "mag", "654321");
		AppHost.click(detail, "撤销交易");
		read(detail);
		AppHost.await(AppHost.dialogShown());
		assertEquals("消费撤销成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The voided acceptance becomes "3", and the merchant is back at 3300.
		assertEquals("3 3300", today.state + " " + user.balance);
		// 8800 + 2000 = 10800 fen on the card.
		assertEquals(Long.valueOf(8800 + 2000), server.state().cardBalances.get(CCB)); // the card gets it back

		rows.performItemClick(rows.getChildAt(0), 0, 0); // the list still shows it
		Activity again = AppHost.follow(list);
		awaitDetail(again, "20.00元");
		AppHost.click(again, "撤销交易");
		read(again);
		// A second void of the same acceptance only shows a toast.
		AppHost.await(AppHost.toastShown("该交易已撤销"));
	}

	@Test
	public void uploadsTheSlipSignatureOfAnUnsignedAcceptance() throws Exception {
		for (int i = 0; i < 5; i++) {
			accepted(100, "1", 3);
		}
		// Made today, so it is the newest acceptance and row 0 once all six are shown.
		State.Order unsigned = accepted(4560, "1", 2);
		MposToUploadPicActivity list = tile("8", C821, ICBC, "ic", "123456", "签购单上传");
		rows(list, 5);
		AppHost.click(list, "更多");
		ListView rows = rows(list, 6);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		final M_POSDetailActivity detail = AppHost.follow(list);
		awaitDetail(detail, "45.60元");
		AppHost.click(detail, "上传签购单");
		AppHost.dialogButton(Dialog.BUTTON_NEUTRAL); // 持卡人签字
		// The pad is started for result from the detail, and the test starts it by hand and later
		// feeds its result back.
		IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
		final UserSignatureActivity pad = AppHost.start(request.intent);
		AppHost.click(pad, "确认签名");
		assertEquals("请签名", ShadowToast.getTextOfLatestToast()); // nothing drawn yet
		// Runs the pad until it finishes.
		CardReaders.answer(pad, finished(pad));
		// Delivers the pad's result to the detail as onActivityResult would.
		shadowOf(detail).receiveResult(request.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		AppHost.await(AppHost.toastShown("持卡人签名上传成功"));
		assertFalse(detail.findViewById(R.id.btn_show_pic).isShown());
		// The stub stores the upload as sign_ followed by the order id and .png.
		assertTrue(server.state().files.containsKey("sign_" + unsigned.orderId + ".png"));
	}

	/**
	 * The M-POS terminal's part of a card payment (the audio box's M-POS mode, which no screen opens in this
	 * build): the slip prints on it, then M_POSResult photographs it and uploads the photo.
	 */
	@Test
	public void theSlipPrintsOnTheTerminalAndItsPhotoIsUploaded() throws Exception {
		// The acceptance that the printed slip and the photo upload belong to.
		State.Order o = accepted(2000, "1", 0);
		// Reader type 2, and a new login so the session sees it.
		user.hardType = "2";
		AppHost.login(MOBILE, "123456");
		M_POSPrintBean slip = new M_POSPrintBean();
		slip.setMerchantName("演示用户");
		slip.setOrderAmt("20.00");
		Activity box = AppHost.start(new Intent("com.zalvovia.pay.box_action.print_data")
				.setClass(RuntimeEnvironment.getApplication(), BoxActivity.class).putExtra("printDate", slip));
		// BoxActivity has already set RESULT_OK right after it starts.
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The print is seen only in the CommandController log.
				return ShadowLog.getLogsForTag("CommandController").toString().contains("print: 00￥ 20.00");
			}
		});
		Bundle paid = new Bundle();
		paid.putString("torderId", o.orderId);
		final M_POSResult result = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), M_POSResult.class)
				.putExtras(paid));
		AppHost.click(result, "拍照上传");
		// External storage is not mounted at first, so the first tap only shows a toast.
		assertEquals("存储卡不可用，无法保存图片", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.mediaStore();
		AppHost.click(result, "拍照上传");
		AppHost.takePhoto(result);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The later-upload button hides once the upload is done.
				return !result.findViewById(R.id.btn_later_upload).isShown();
			}
		});
		assertTrue(o.fields.containsKey("upPosImg"));
	}

	/** Logs in the merchant holding this reader, with this card in reach, and opens the home grid's tile. */
	private <T extends Activity> T tile(String hardType, String ksn, String pan, String type, String pin, String name)
			throws Exception {
		user.hardType = hardType;
		user.ksn = ksn;
		// The card and PIN are held for this reader serial before login.
		CardReaders.hold(ksn, pan, type, pin);
		AppHost.login(MOBILE, "123456");
		Activity home = AppHost.launch();
		AppHost.click(home, name);
		// The tile's screen, cast to the type the caller expects.
		return AppHost.follow(home);
	}

	/** The reader screen the activity started, answered with the card in reach; its result handed back. */
	private static void read(Activity from) throws Exception {
		IntentForResult reader = shadowOf(from).getNextStartedActivityForResult();
		// CardReaders.run plays the reader screen with the card in reach and returns its result,
		// which is then delivered back to the starting screen.
		ActivityResult r = CardReaders.run(reader.intent);
		shadowOf(from).receiveResult(reader.intent, r.getResultCode(), r.getResultData());
	}

	/** The detail screen the payment opened. */
	private static Activity detail(Activity pos) throws Exception {
		Activity detail = AppHost.follow(pos);
		// Fixed to 12.50元, the amount in its only caller.
		awaitDetail(detail, "12.50元");
		return detail;
	}

	private static void awaitDetail(final Activity detail, final String amount) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls until the amount field shows exactly this text, so a half-loaded detail
				// does not pass.
				return amount.equals(AppHost.text(detail, R.id.tv_order_amt));
			}
		});
	}

	private static ListView rows(Activity list, final int count) throws Exception {
		final ListView rows = (ListView) list.findViewById(R.id.lv_order_list);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Lays the list out tall enough on each poll, so getChildAt returns views for
				// performItemClick.
				rows.layout(0, 0, 480, 4000);
				// An exact count, not a minimum, so a page that replaces the rows can be told from
				// one that adds to them.
				return rows.getAdapter() != null && rows.getAdapter().getCount() == count;
			}
		});
		return rows;
	}

	private static List<String> row(ListView rows, int i) {
		// Texts of a row view built from the adapter, independent of layout.
		return AppHost.texts(rows.getAdapter().getView(i, null, rows));
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// True once the activity has called finish.
				return a.isFinishing();
			}
		};
	}

	/** An acceptance of the merchant's as 7001 leaves it, made this many days ago; newer ones later. */
	private State.Order accepted(long fen, String state, int daysAgo) {
		State.Order o = new State.Order();
		List<State.Order> all = server.state().acceptances;
		// daysAgo is multiplied by a long, so the product cannot overflow int, and the time is
		// formatted as yyyyMMddHHmmss.
		o.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		// The id is the date part, then 8 and the 1-based count in five digits, so the third
		// acceptance made on a given day ends in 800003.
		o.orderId = o.time.substring(0, 8) + String.format("8%05d", all.size() + 1);
		o.userId = MOBILE;
		o.amount = fen;
		o.state = state;
		o.fields.put("maskedPAN", "621700******2107");
		// Each acceptance records CCB's masked number and the QPOS serial, so only CCB is accepted
		// for a void.
		o.fields.put("terSerialNo", QPOS);
		o.fields.put("type", "0");
		// Appended in call order, so later calls are newer in list order.
		all.add(o);
		return o;
	}
}
