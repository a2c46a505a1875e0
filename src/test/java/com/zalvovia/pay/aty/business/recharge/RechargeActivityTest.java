/*
 * Covers the mobile top-up screen reached from the home grid, paid by card through a bound reader,
 * against the stub server. The open helper logs the merchant in with a chosen card in reach and
 * checks that the number field starts with the merchant's own phone. The order helper picks 100
 * yuan, passes both confirm steps and hands the reader screen to CardPurchase.pay. It returns the
 * receipt, or the order detail when the card is refused. Each test then checks the screen reached
 * and the order the server stored.
 */
package com.zalvovia.pay.aty.business.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.DeviceToast;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.order.MerOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.OrderFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Mobile top-up from the home grid (手机充值), paid by card through the bound C821 reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public class RechargeActivityTest {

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
	public void topsUpAnotherPhone() throws Exception {
		RechargeActivity top = open("6222020200112233446");
		AppHost.click(top, "《手机充值业务说明》");
		// The terms link opens a screen of its own, while the top-up screen is still the one the
		// test keeps using.
		assertEquals("充值业务说明", AppHost.text(AppHost.follow(top), R.id.action_bar_title));
		AppHost.type(top, R.id.etRechargePhoneNum, "12345678901");
		// This 11-digit number still fails the app's check, and the failure is reported by toast
		// rather than as a field error.
		assertEquals("手机号码有误，请重新输入", ShadowToast.getTextOfLatestToast());
		Activity done = order(top, "13912345678");
		// The receipt masks the card number, keeping only the first six and last four digits.
		assertEquals(Arrays.asList("话费充值", "手机充值", "622202******3446", "100.00"), Arrays.asList(
				AppHost.text(done, R.id.action_bar_title), AppHost.text(done, R.id.transtype_tv),
				AppHost.text(done, R.id.maskedpan_tv), AppHost.text(done, R.id.orderamt_tv)));
		State.Order o = server.state().orders.get(0);
		assertEquals(Arrays.asList("1", "13912345678", "工商银行"),
				Arrays.asList(o.state, o.fields.get("mobileNo"), o.fields.get("issuingBank")));
		// The expected balance is 10000 below 123456, which matches the 100-yuan charge counted in
		// hundredths of a yuan.
		assertEquals(Long.valueOf(123456 - 10000), server.state().cardBalances.get("6222020200112233446"));
	}

	@Test
	public void aLostCardIsRefusedAndTheUnpaidOrderIsShown() throws Exception {
		Activity detail = order(open("6228480012345678903"), "13912345678");
		// The stub refuses this card as reported lost, so the flow ends on the order detail
		// instead of a receipt.
		assertEquals("该卡已挂失", ShadowToast.getTextOfLatestToast());
		assertEquals(MerOrderDetailsActivity.class, detail.getClass());
		assertEquals("13912345678", OrderFlow.text(detail, R.id.rechargephone));
		assertTrue(detail.findViewById(R.id.repay_bt).isShown()); // unpaid: 重新支付, no slip
		assertFalse(detail.findViewById(R.id.seeorder_bt).isShown());
		// State "0" leaves the order unpaid on the server, unlike the "1" of a successful top-up.
		assertEquals("0", server.state().orders.get(0).state);
	}

	@Test
	public void anSmsNotificationUntickedBeforeOrderingIsNotSent() throws Exception {
		RechargeActivity top = open("6222020200112233446");
		AppHost.click(top, "短信通知他人");
		AppHost.type(top, R.id.notifyPhoneNum_et, "13700001111");
		AppHost.click(top, "下一步");
		// Cancelling the confirm dialog returns to the form with the SMS box still ticked, so the
		// next click unticks it.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle_bt).performClick();
		AppHost.click(top, "短信通知他人");
		order(top, "13912345678");
		State.Order o = server.state().orders.get(0);
		// With the box unticked, the order carries isSendSms "0" and no notify number, even though
		// one was typed earlier.
		assertEquals(Arrays.asList("0", null), Arrays.asList(o.fields.get("isSendSms"), o.fields.get("mobileNum")));
	}

	/** The top-up screen from the home grid, the merchant's C821 bound and this card in reach. */
	private RechargeActivity open(String pan) throws Exception {
		// Every top-up here uses the same reader and chip mode; only the card changes from test to
		// test.
		Activity home = CardPurchase.home(server, "8", "6000000000120821", pan, "ic");
		AppHost.click(home, "手机充值");
		RechargeActivity top = AppHost.follow(home);
		assertEquals(CardPurchase.USER, AppHost.text(top, R.id.etRechargePhoneNum));
		return top;
	}

	/** Tops up the phone with 100 yuan, pays by card; the screen the payment ends on. */
	private static Activity order(RechargeActivity top, String phone) throws Exception {
		AppHost.type(top, R.id.etRechargePhoneNum, phone);
		top.findViewById(R.id.container_sppiner).performClick();
		OrderFlow.pick(top, 1);
		// Entry 1 of the amount list is 100 yuan, and the balance check in topsUpAnotherPhone
		// relies on that amount.
		assertEquals("100元", AppHost.text(top, R.id.tv_prod_content));
		AppHost.click(top, "下一步");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.yes_bt).performClick();
		d.findViewById(R.id.twoyes_bt).performClick();
		return CardPurchase.pay(top);
	}
}
