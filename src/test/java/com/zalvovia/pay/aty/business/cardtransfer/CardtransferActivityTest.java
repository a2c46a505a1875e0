/*
 * Tests card-to-card transfer and credit-card repayment against a stub server. CardPurchase sets
 * up a merchant home screen for a given reader, and CardReaders holds the card that reader will
 * read. A test opens a tile's screen, or a saved payee from the common or recent list, and fills
 * in the payee and amount. It reaches the confirmation through CardPurchase.next and then pays. It
 * checks the receipt, or the refusal together with the order's state in the server.
 */
package com.zalvovia.pay.aty.business.cardtransfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.DeviceToast;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.order.CardtransferCardOrderActivity;
import com.zalvovia.pay.aty.business.order.OrderFlow;
import com.zalvovia.pay.aty.business.recharge.CardPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Card-to-card transfer (home grid 转账) and credit-card repayment (信用卡还款, action .10
 * with paytype creditCard): CardtransferActivity or a common/recent payee's CommonManRechargeActivity,
 * fee (0801), order (0102), TransferConfirm, then paid by card through the bound reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public class CardtransferActivityTest {

	/**
	 * The payer card, a debit payee card and a credit card. PAYEE's last four digits, 2107, are
	 * what saved and recent rows show.
	 */
	private static final String PAYER = "6222020200112233446", PAYEE = "6217000098765432107", CREDIT = "6258880011223345";

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		CardPurchase.end();
		server.stop();
		CardReaders.clear();
	}

	@Test
	public void transfersToAPayeeCardReadByTheAudioBox() throws Exception {
		// The audio box holds PAYEE at first, so the swipe on the transfer screen reads it as the
		// payee card.
		Activity transfer = open("转账", "2", "6000000000122222", PAYEE);
		AppHost.click(transfer, "刷卡");
		readCard(transfer);
		assertEquals(PAYEE, AppHost.text(transfer, R.id.recevecard_et));
		fill(transfer, null, "建设银行", "李四", "");
		transfer.findViewById(R.id.addcommonman_ck).performClick();
		AppHost.click(transfer, "下一步");
		// fill passed an empty amount, so the first Next is refused.
		assertEquals("你输入的是无效金额", ShadowToast.getTextOfLatestToast());
		AppHost.type(transfer, R.id.transfernum_et, "300");
		AppHost.click(transfer, "下一步");
		Activity confirm = CardPurchase.next(transfer);
		// A 300 amount gets a 2.0 fee, and the receipt below adds them: 302.00.
		assertEquals(Arrays.asList(PAYEE, "李四", "300.00", "2.0"), Arrays.asList(AppHost.text(confirm,
				R.id.receive_card), AppHost.text(confirm, R.id.receive_name), AppHost.text(confirm, R.id.receive_amt),
				AppHost.text(confirm, R.id.receive_fee)));
		// For paying, the same reader is given the payer card in place of the payee card.
		CardReaders.hold("6000000000122222", PAYER, "mag", "123456");
		AppHost.click(confirm, "确认支付");
		assertEquals(Arrays.asList("卡卡转账", "卡卡转账", "302.00"), receipt(CardPurchase.pay(confirm)));
		// Shows that the add-as-common box ticked earlier reached the server as isUserCard.
		assertEquals("1", server.state().orders.get(0).fields.get("isUserCard"));
	}

	@Test
	public void thePayeeCardCannotPayItsOwnTransfer() throws Exception {
		// The C821 holds PAYER and PAYER is also typed as payee, so the card in reach is the
		// transfer's own payee card.
		Activity transfer = open("转账", "8", "6000000000120821", PAYER);
		fill(transfer, PAYER, "工商银行", "张三", "100");
		AppHost.click(transfer, "下一步");
		Activity confirm = CardPurchase.next(transfer);
		AppHost.click(confirm, "确认支付");
		// The refusal comes as a dialog from the reader screen, and the order stays in state 0.
		assertEquals("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付", refusal(confirm));
		assertEquals("0", server.state().orders.get(0).state);
	}

	@Test
	public void theServerRefusesThePayeeCardTheQposDoesNotCheck() throws Exception {
		Activity transfer = open("转账", "4", "6000000000124444", PAYER);
		fill(transfer, PAYER, "工商银行", "张三", "100");
		AppHost.click(transfer, "下一步");
		Activity confirm = CardPurchase.next(transfer);
		AppHost.click(confirm, "确认支付");
		// Here the reader lets the card through. The server refuses it, the user lands on the card
		// order screen with a toast, and the order stays unpaid.
		assertEquals(CardtransferCardOrderActivity.class, CardPurchase.pay(confirm).getClass());
		assertEquals("转账银行卡与支付银行卡不能是同一张", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.state().orders.get(0).state);
	}

	@Test
	public void repaysACreditCardThroughTheC821() throws Exception {
		Activity repay = open("信用卡还款", "8", "6000000000120821", PAYER);
		AppHost.click(repay, "《信用卡还款业务须知》");
		assertEquals(CreditNoticeAcitvity.class, AppHost.follow(repay).getClass());
		// 0.5 yuan is below the minimum repayment; the toast is read only after the screen has
		// settled.
		fill(repay, CREDIT, "招商银行", "王五", "0.5");
		AppHost.click(repay, "下一步");
		OrderFlow.settle();
		assertEquals("不能低于最低还款额", ShadowToast.getTextOfLatestToast());
		AppHost.type(repay, R.id.transfernum_et, "500");
		AppHost.click(repay, "下一步");
		Activity confirm = CardPurchase.next(repay);
		// Repayments hide the payee name row on the confirmation.
		assertEquals(View.GONE, confirm.findViewById(R.id.receiveer_name).getVisibility());
		AppHost.click(confirm, "确认还款");
		// 500 plus the 2.0 fee is 502.00.
		assertEquals(Arrays.asList("信用卡还款", "信用卡还款", "502.00"), receipt(CardPurchase.pay(confirm)));
	}

	@Test
	public void aCreditCardCannotRepayACommonCreditCard() throws Exception {
		// A repayment (operType 6) to CREDIT, while CREDIT is also the card in reach that would
		// pay it.
		saved(6, CREDIT, "招商银行", "王五");
		Activity repay = open("信用卡还款", "8", "6000000000120821", CREDIT);
		AppHost.click(repay, "从常用联系人中选择");
		Activity list = AppHost.follow(repay);
		// With a null view, the click still reaches the list's item listener for position 0.
		OrderFlow.rows(list, R.id.bankcardmanage_list, 1).performItemClick(null, 0, 0);
		Activity again = AppHost.follow(list);
		OrderFlow.settle();
		amount(again, "500");
		AppHost.click(again, "马上还款");
		Activity confirm = CardPurchase.next(again);
		AppHost.click(confirm, "确认还款");
		assertEquals("抱歉不能使用信用卡进行还款", refusal(confirm));
	}

	@Test
	public void paysACommonPayeeAgainThroughTheQpos() throws Exception {
		saved(7, PAYEE, "建设银行", "李四");
		saved(7, "6228480012345678903", "农业银行", "赵六");
		Activity transfer = open("转账", "4", "6000000000124444", PAYER);
		AppHost.click(transfer, "从常用联系人中选择");
		Activity list = AppHost.follow(transfer);
		ListView rows = OrderFlow.rows(list, R.id.bankcardmanage_list, 2);
		// A long press on row 0 asks to delete that saved payee. After the delete, the one left is
		// PAYEE's, as the next screen shows.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.await(AppHost.toastShown("删除成功"));
		OrderFlow.settle();
		assertEquals(1, rows.getCount());
		rows.performItemClick(null, 0, 0);
		Activity again = AppHost.follow(list);
		assertEquals(Arrays.asList("建设银行", "尾号2107", "李四"), Arrays.asList(AppHost.text(again, R.id.bankname_tv),
				AppHost.text(again, R.id.tailnumber_tv), AppHost.text(again, R.id.bankhostname_tv)));
		AppHost.click(again, "《转账业务须知》");
		assertEquals("转账业务须知", AppHost.text(AppHost.follow(again), R.id.action_bar_title));
		// 80000 is over the transfer limit and is refused as soon as it is confirmed on the
		// keypad.
		amount(again, "80000");
		assertEquals("不能超出转账限额", ShadowToast.getTextOfLatestToast());
		amount(again, "200");
		// 200 gets the same 2.0 fee as 300 and 500 above, and the receipt adds it: 202.00.
		assertEquals("2.0", OrderFlow.text(again, R.id.poundage_tv));
		AppHost.click(again, "马上转账");
		Activity confirm = CardPurchase.next(again);
		assertEquals(PAYEE, AppHost.text(confirm, R.id.receive_card));
		AppHost.click(confirm, "确认支付");
		assertEquals(Arrays.asList("卡卡转账", "卡卡转账", "202.00"), receipt(CardPurchase.pay(confirm)));
	}

	@Test
	public void aRecentPayeeOpensItsTransfer() throws Exception {
		// State 1 marks the order paid, and it is then listed among recent payees; saved alone
		// leaves it unpaid.
		saved(7, PAYEE, "建设银行", "李四").state = "1";
		CardPurchase.home(server, "2", "6000000000122222", PAYER, "mag");
		Activity recent = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SelectTransferActivity.class));
		ListView rows = OrderFlow.rows(recent, R.id.recently, 1);
		assertEquals("[李四, 建设银行(2107)]", AppHost.texts(rows.getChildAt(0)).toString());
		rows.performItemClick(null, 0, 0);
		Activity again = AppHost.follow(recent);
		assertEquals(Arrays.asList("转账", "尾号2107"), Arrays.asList(AppHost.text(again, R.id.action_bar_title),
				AppHost.text(again, R.id.tailnumber_tv)));
	}

	@Test
	public void thePayeeCardIsReadByEachOtherReader() throws Exception {
		// Each reader except the audio box, which the first test covers; only the C821 gets an IC
		// card.
		String[][] readers = { { "8", "6000000000120821", "ic" }, { "4", "6000000000124444", "mag" },
				{ "9", "6000000000129999", "mag" } };
		for (String[] r : readers) {
			CardPurchase.home(server, r[0], r[1], PAYEE, r[2]);
			Activity transfer = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CardtransferActivity.class)
					.putExtra("paytype", "transfer"));
			AppHost.click(transfer, "刷卡");
			readCard(transfer);
			// The hardType is the failure message, so an assertion error names the reader that
			// failed.
			assertEquals(r[0], PAYEE, AppHost.text(transfer, R.id.recevecard_et));
		}
	}

	/** The grid tile's screen, the merchant holding this reader and this card in reach. */
	private Activity open(String tile, String hardType, String ksn, String pan) throws Exception {
		// Only hardType 8 holds an IC card; the other readers swipe a magnetic one.
		Activity home = CardPurchase.home(server, hardType, ksn, pan, "8".equals(hardType) ? "ic" : "mag");
		AppHost.click(home, tile);
		return AppHost.follow(home);
	}

	/** A transfer (operType 7) or repayment (6) to this card whose payee was saved as a common payee (unpaid). */
	private State.Order saved(int operType, String card, String bank, String name) {
		State.Order o = server.state().newOrder(CardPurchase.USER, operType, 10000);
		o.fields.put("bankCardNO", card);
		o.fields.put("bankCardName", bank);
		o.fields.put("bankCard_user_name", name);
		o.fields.put("isUserCard", "1");
		return o;
	}

	/** Types the payee (the card number unless null), bank, name and amount. */
	private static void fill(Activity transfer, String card, String bank, String name, String amount) {
		// A null card leaves the payee field as the reader or the chosen payee already set it.
		if (card != null) {
			AppHost.type(transfer, R.id.recevecard_et, card);
		}
		AppHost.type(transfer, R.id.bankfrom_et, bank);
		AppHost.type(transfer, R.id.receviname_et, name);
		AppHost.type(transfer, R.id.transfernum_et, amount);
	}

	/** Runs the payee-card reader the screen started for a result and hands the card number back. */
	private static void readCard(Activity transfer) throws Exception {
		IntentForResult read = shadowOf(transfer).getNextStartedActivityForResult();
		shadowOf(transfer).getNextStartedActivity(); // the same start, off the plain list too
		ActivityResult r = CardReaders.run(read.intent);
		shadowOf(transfer).receiveResult(read.intent, r.getResultCode(), r.getResultData());
		// Lets the screen put the returned number into the field before the caller reads it.
		AppHost.idle();
	}

	/** Answers the reader screen the confirmation started until it shows a dialog; its message. */
	private static String refusal(Activity confirm) throws Exception {
		CardReaders.answer(CardPurchase.reader(confirm), AppHost.dialogShown());
		// String.valueOf turns a dialog with no message into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The receipt's title, transaction type and amount. */
	private static List<String> receipt(Activity done) {
		return Arrays.asList(AppHost.text(done, R.id.action_bar_title), AppHost.text(done, R.id.transtype_tv),
				AppHost.text(done, R.id.orderamt_tv));
	}

	/** Types the amount on the screen's own keypad and confirms it. */
	private static void amount(Activity screen, String yuan) {
		screen.findViewById(R.id.transfernumcommon_et).performClick();
		// The keypad is a popup window, so it is found through the application's latest popup
		// rather than among the screen's views.
		View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Clearing first means the second call in paysACommonPayee replaces 80000 with 200 instead
		// of appending to it.
		keys.findViewById(R.id.keyboard_btn_clear).performClick();
		for (char c : yuan.toCharArray()) {
			// Each character picks its key by resource name; "500" clicks keyboard_btn5,
			// keyboard_btn0, keyboard_btn0. The callers here pass digit strings only.
			keys.findViewById(screen.getResources().getIdentifier("keyboard_btn" + c, "id", screen.getPackageName()))
					.performClick();
		}
		keys.findViewById(R.id.keyboard_btn_conf).performClick();
		// Lets the screen react to the confirmed amount, e.g. show the fee or a limit toast,
		// before the caller checks.
		AppHost.idle();
	}
}
