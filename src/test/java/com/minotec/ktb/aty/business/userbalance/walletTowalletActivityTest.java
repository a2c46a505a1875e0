/*
 * Drives the phone-number wallet transfer screen against a stub server that is started before each
 * test and stopped after it. The second test then pays the same payee again from the recent list
 * that SelectTransferActivity shows. Each test seeds users and orders in the server state and logs
 * in through WalletHost. It types into the screen's fields, then checks both the toasts and the
 * wallet balances the server holds in fen.
 */
package com.minotec.ktb.aty.business.userbalance;

import static com.minotec.ktb.aty.business.userbalance.WalletHost.awaitText;
import static com.minotec.ktb.aty.business.userbalance.WalletHost.pay;
import static com.minotec.ktb.aty.business.userbalance.WalletHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.cardtransfer.SelectTransferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Wallet to wallet by phone number (0508, 0015, 0310), then again to the recent payee (0533, which lists card transfers too). */
@RunWith(RobolectricTestRunner.class)
public class walletTowalletActivityTest {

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
	public void aTransferAmountWithTooManyDigitsIsRefusedWithAMessage() throws Exception {
		// The payee must exist before the number is typed. No click comes between typing and the
		// name appearing, so the screen looks the name up when the field changes.
		server.state().addUser("13900000001", "x", "张三");
		WalletHost.login(server, 50000);
		walletTowalletActivity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), walletTowalletActivity.class));
		// 500.00 is the 50000 fen given to login. Waiting for it means the balance request has
		// answered before the form is filled.
		awaitText(a, R.id.user_balance, "500.00");
		((TextView) a.findViewById(R.id.transfer_num)).setText("13900000001");
		awaitText(a, R.id.real_name, "真实姓名：张三");
		((TextView) a.findViewById(R.id.transfer_acount)).setText("99999999999");
		AppHost.click(a, "确定");
		assertEquals("不能超出单笔限额", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void transferByPhoneThenToTheRecentPayee() throws Exception {
		State.User payee = server.state().addUser("13900000001", "x", "张三");
		State.User me = WalletHost.login(server, 50000);
		// Type 7 with state "1" is a paid card-transfer order. It becomes the second row of the
		// recent list checked later.
		State.Order card = server.state().newOrder(WalletHost.USER, 7, 10000); // an earlier card transfer, paid
		card.state = "1";
		card.fields.put("bankCardNO", "6217000098765432107");
		card.fields.put("bankCardName", "建设银行");
		card.fields.put("bankCard_user_name", "李四");
		walletTowalletActivity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), walletTowalletActivity.class));
		awaitText(a, R.id.user_balance, "500.00");
		TextView phone = (TextView) a.findViewById(R.id.transfer_num);
		phone.setText(WalletHost.USER);
		// There is no await here, because the same-number refusal is shown as the text is set,
		// before any request.
		assertEquals("转账账号与当前账号相同", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000009");
		// A number the stub server has no user for.
		awaitText(a, R.id.real_name, "对方账号暂未开通");
		phone.setText("13900000001");
		awaitText(a, R.id.real_name, "真实姓名：张三");
		((TextView) a.findViewById(R.id.transfer_acount)).setText("600");
		// 600 yuan is 60000 fen, more than the 50000 in the wallet.
		AppHost.click(a, "确定");
		assertEquals("您的账户余额不足", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.transfer_acount)).setText("120.50");
		AppHost.click(a, "确定");
		// A wrong password leaves the screen open, so pay returns null and the toast says why.
		assertNull(pay(a, "87654321"));
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("转账成功", text(pay(a, WalletHost.PAY_PWD), R.id.buy_state));
		// 50000 - 12050 = 37950 for the payer. The payee ends at exactly 12050, so its wallet
		// started empty.
		assertEquals(37950, me.walletBalance);
		assertEquals(12050, payee.walletBalance);

		final SelectTransferActivity select = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SelectTransferActivity.class));
		final ListView recent = (ListView) select.findViewById(R.id.recently);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recent.getAdapter() != null;
			}
		});
		// There are two rows: the wallet payee just paid, and the earlier card transfer, which the
		// recent list shows too.
		assertEquals(2, recent.getAdapter().getCount());
		assertEquals("[李四, 建设银行(2107)]", AppHost.texts(recent.getAdapter().getView(1, null, recent)).toString());
		// Row 0, the wallet payee, opens RecentWaTowaTransferActivity rather than a card transfer
		// screen.
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		RecentWaTowaTransferActivity again = AppHost.follow(select);
		assertEquals("张三", text(again, R.id.wa_recive_name));
		// 379.50 is the 37950 fen left after the first transfer.
		awaitText(again, R.id.user_balance, "379.50");
		((TextView) again.findViewById(R.id.transfer_acount)).setText("79.50");
		AppHost.click(again, "确认转账");
		Activity done = pay(again, WalletHost.PAY_PWD);
		assertEquals("转账成功", text(done, R.id.buy_state));
		// 37950 - 7950 = 30000 for the payer, and 12050 + 7950 = 20000 for the payee.
		assertEquals(30000, me.walletBalance);
		assertEquals(20000, payee.walletBalance);
	}
}
