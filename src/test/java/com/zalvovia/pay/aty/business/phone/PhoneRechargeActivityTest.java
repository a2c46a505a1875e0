/*
 * Tops up a fixed line from the phone top-up screen against a stub server, paying from the
 * balance. The test picks province, carrier and amount from list screens, checks that mismatched
 * number entries are refused, then pays and reads the detail page. Amounts are in fen, so the
 * 100.00元 order takes 15000 down to 5000.
 */
package com.zalvovia.pay.aty.business.phone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;

/** Fixed-line top-up (started by the host), paid from the balance. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRechargeActivityTest {

	private static final String MOBILE = "13800138000";

	private StubServer server;

	private State.User user;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		user = server.state().user(MOBILE);
		// 15000 fen covers the 10000 that the order costs.
		user.balance = 15000;
		// The stub keeps the pay password as Base64 of the MD5 digest of 112233, while the pay
		// screen is keyed the plain digits.
		user.payPwd = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest("112233".getBytes("UTF-8")));
		AppHost.login(MOBILE, "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void topsUpAGuangzhouTelecomLine() throws Exception {
		Activity phone = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PhoneRechargeActivity.class));
		// Waits out the screen's first requests so the province picker has rows.
		OrderFlow.settle();
		phone.findViewById(R.id.tr_prov_name).performClick();
		OrderFlow.pick(phone, 1);
		phone.findViewById(R.id.tr_ispType).performClick();
		OrderFlow.pick(phone, 1);
		// After a carrier is picked the amount reads 50, before the amount row is changed.
		assertEquals("50", OrderFlow.text(phone, R.id.tv_amount));
		phone.findViewById(R.id.tr_amount).performClick();
		// Amount row 1, which the pay screen shows as 100.00元.
		OrderFlow.pick(phone, 1);
		AppHost.type(phone, R.id.et_phoneNo, "87654321");
		AppHost.type(phone, R.id.et_phoneNo1, "87654320");
		AppHost.click(phone, "下一步");
		// The two number entries differ in their last digit, so only a toast shows.
		assertEquals(phone.getString(R.string.tow_number_inconsistent), ShadowToast.getTextOfLatestToast());
		AppHost.type(phone, R.id.et_phoneNo1, "87654321");
		AppHost.click(phone, "下一步");
		Activity pay = OrderFlow.choose(OrderFlow.next(phone));
		assertEquals("100.00元", text(pay, R.id.orderValue));
		OrderFlow.pay(pay, "112233");
		Activity detail = AppHost.follow(pay);
		assertEquals(MerOrderDetailsActivity.class, detail.getClass());
		// The detail shows the number behind the 020 area code of the province picked.
		assertEquals("020-87654321", OrderFlow.text(detail, R.id.rechargephone));
		assertEquals("充值成功", text(detail, R.id.paystatetitle_tv));
		// 15000 - 10000 = 5000 fen.
		assertEquals(5000, user.balance);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
