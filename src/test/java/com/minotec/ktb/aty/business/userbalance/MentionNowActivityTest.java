/*
 * Tests wallet withdrawal against the stub server. WalletHost logs the user in with 50000 cents
 * (500.00) in the wallet, and withCard gives the server's user a withdrawal bank card. The
 * screen's own checks answer first with toasts. After them, WalletHost.pay enters a pay password,
 * and the result screen's state text shows success or failure. The server's balances are then
 * checked in cents.
 */
package com.minotec.ktb.aty.business.userbalance;

import static com.minotec.ktb.aty.business.userbalance.WalletHost.awaitText;
import static com.minotec.ktb.aty.business.userbalance.WalletHost.pay;
import static com.minotec.ktb.aty.business.userbalance.WalletHost.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Wallet withdrawal: the wallet (action .24) → 提现 → card and limits (0206) → withdrawal (0507). */
@RunWith(RobolectricTestRunner.class)
public class MentionNowActivityTest {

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
	public void withdrawToTheWalletsCard() throws Exception {
		State.User me = withCard(WalletHost.login(server, 50000));
		MyBalanceActivity wallet = AppHost.start(new Intent("com.calneria.tcpay.action.24"));
		// The wallet's balance text ends with 元 and two spaces, so the match must include them.
		awaitText(wallet, R.id.balance_num, "500.00元  ");
		AppHost.click(wallet, "提现");
		MentionNowActivity draw = AppHost.follow(wallet);
		awaitText(draw, R.id.balance_amount, "500.00");
		// The card's last four digits, 2233, come from the drawCard set in withCard, followed by
		// the holder's name.
		assertEquals("尾号2233  演示用户", text(draw, R.id.weihao_tv));
		TextView amount = (TextView) draw.findViewById(R.id.mention_amount);
		// 0.5 is below the 1.00 minimum and 600 is above the 500.00 balance, so both are refused
		// by toast before any password is asked.
		amount.setText("0.5");
		AppHost.click(draw, "确认转出");
		assertEquals("提现金额不能低于1.00元", ShadowToast.getTextOfLatestToast());
		amount.setText("600");
		AppHost.click(draw, "确认转出");
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
		amount.setText("100");
		AppHost.click(draw, "确认转出");
		assertEquals("提交失败", text(pay(draw, "87654321"), R.id.buy_state));
		assertEquals("提交成功", text(pay(draw, WalletHost.PAY_PWD), R.id.buy_state));
		// 100 yuan out of 50000 cents leaves 40000 in the wallet.
		assertEquals(40000, me.walletBalance);
		assertEquals(900, me.balance);
	}

	@Test
	public void theSixthWithdrawalOfTheDayIsRefused() throws Exception {
		State.User me = withCard(WalletHost.login(server, 50000));
		for (int i = 0; i < 5; i++) {
			// Five withdrawals of 10.00 posted directly on the server use up the day's allowance
			// and lower the wallet to 45000 cents, shown as 450.00.
			server.state().postWallet(me, -1000, "提现", "提现至尾号2233");
		}
		MentionNowActivity draw = AppHost.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MentionNowActivity.class));
		awaitText(draw, R.id.balance_amount, "450.00");
		((TextView) draw.findViewById(R.id.mention_amount)).setText("10");
		AppHost.click(draw, "确认转出");
		assertEquals("提交失败", text(pay(draw, WalletHost.PAY_PWD), R.id.buy_state));
		assertEquals("超出单日提现笔数或限额", ShadowToast.getTextOfLatestToast());
		// The refused sixth withdrawal leaves the wallet at 45000.
		assertEquals(45000, me.walletBalance);
	}

	/**
	 * Sets the withdrawal bank, card number and holder name on the server's user, and returns the
	 * same user so calls can be chained.
	 */
	private static State.User withCard(State.User me) {
		me.drawBank = "中国工商银行";
		me.drawCard = "6222020200112233";
		me.drawName = "演示用户";
		return me;
	}

	@Test
	public void withoutACardTheServerSaysSo() throws Exception {
		// No card is set here, so the test only waits for the server's toast.
		WalletHost.login(server, 50000);
		AppHost.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MentionNowActivity.class));
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "尚未绑定提现银行卡".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		});
	}
}
