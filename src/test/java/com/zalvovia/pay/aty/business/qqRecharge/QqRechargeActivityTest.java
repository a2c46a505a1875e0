/*
 * Drives the coin top-up screen from start to finish against the stub server. A merchant with a
 * bound audio card reader is logged in, and the screen is opened by its action string. The test
 * then checks the number validation, the chosen amount, both confirm steps, the receipt and the
 * order the server stored. Setup and teardown surround each test so the server, the reader screens
 * and the held cards do not carry over into the next one.
 */
package com.zalvovia.pay.aty.business.qqRecharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.DeviceToast;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.order.OrderFlow;
import com.zalvovia.pay.aty.business.recharge.CardPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** QQ-coin top-up (action .22), paid by card through the bound BBPOS audio reader (PIN keyed on the phone). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public class QqRechargeActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		// Ends the reader screens that pay() opened before the server and held cards go, so the
		// next test starts with none.
		CardPurchase.end();
		server.stop();
		CardReaders.clear();
	}

	@Test
	public void buysThirtyQqCoins() throws Exception {
		CardPurchase.home(server, "9", "6000000000129999", "6222020200112233446", "mag");
		Activity qq = AppHost.start(new Intent("com.calneria.tcpay.action.22"));
		// The amount spinner shows 10 before any choice is made.
		assertEquals("10", OrderFlow.text(qq, R.id.spinner_recharge));
		AppHost.type(qq, R.id.et_qqNo, "1234");
		AppHost.click(qq, "下一步");
		// A four-digit number is refused with an error set on the field itself, not a toast, and
		// the screen stays where it is.
		assertEquals("QQ号码长度不正确", String.valueOf(((TextView) qq.findViewById(R.id.et_qqNo)).getError()));
		AppHost.type(qq, R.id.et_qqNo, "10086123");
		qq.findViewById(R.id.container_sppiner).performClick();
		// Picking entry 1, the second in the list, sets the amount to 30, which the confirm dialog
		// then shows.
		OrderFlow.pick(qq, 1);
		AppHost.click(qq, "下一步");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("30元", ((TextView) d.findViewById(R.id.qqpaymoney_tv)).getText().toString());
		d.findViewById(R.id.yes_bt).performClick();
		// There are two confirmations in turn, and only after the second does the reader screen
		// start.
		d.findViewById(R.id.twoyes_bt).performClick();
		Activity done = CardPurchase.pay(qq);
		assertEquals(Arrays.asList("QQ币充值", "6000000000129999", "30.00"), Arrays.asList(AppHost.text(done,
				R.id.transtype_tv), AppHost.text(done, R.id.terSerialno_tv), AppHost.text(done, R.id.orderamt_tv)));
		State.Order o = server.state().orders.get(0);
		// State "1" marks the stored order as paid, and it keeps the second number typed, not the
		// rejected one.
		assertEquals(Arrays.asList("1", "10086123"), Arrays.asList(o.state, o.fields.get("qqNo")));
	}
}
