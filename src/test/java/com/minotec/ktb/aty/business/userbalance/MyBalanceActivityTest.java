/*
 * Tests the wallet's balance and its statement against the stub server. Two wallet entries are
 * posted, +500.00 and -120.50, plus one trading-account entry that the wallet must not count, so
 * the balance reads 379.50. The statement first opens on an empty month. After the entries' month
 * is picked it lists both rows; a type filter then leaves one row, whose details screen is
 * checked.
 */
package com.minotec.ktb.aty.business.userbalance;

import static com.minotec.ktb.aty.business.userbalance.WalletHost.awaitText;
import static com.minotec.ktb.aty.business.userbalance.WalletHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The wallet (action .24, 0508), its statement by month and type (0503), one line's details. */
@RunWith(RobolectricTestRunner.class)
public class MyBalanceActivityTest {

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
	public void walletStatementByMonthAndTypeThenOneLine() throws Exception {
		State.User me = WalletHost.login(server, 0);
		server.state().postWallet(me, 50000, "充值", "刷卡充值");
		// The entry time's first seven characters are the year, one separator and the month, which
		// is why the year is read from 0 to 4 and the month from 5.
		String month = server.state().postWallet(me, -12050, "钱包转账", "转给张三(13900000001)").time.substring(0, 7);
		server.state().post(me, 900, "收款", "交易账户的收款"); // the trading account's, not the wallet's
		MyBalanceActivity wallet = AppHost.start(new Intent("com.calneria.tcpay.action.24"));
		// 50000 minus 12050 is 37950 cents, shown as 379.50; the 900 in the trading account is
		// left out.
		awaitText(wallet, R.id.balance_num, "379.50元  ");
		AppHost.click(wallet, "账户明细");
		final BalanceDetailActivity detail = AppHost.follow(wallet);
		// the emulated clock starts in 1970: that month has nothing
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "账户明细为空".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		});
		detail.findViewById(R.id.selectdate_et).performClick();
		Dialog months = ShadowDialog.getLatestDialog();
		((DatePicker) months.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(month.substring(0, 4)),
				Integer.parseInt(month.substring(5)) - 1, 1);
		months.findViewById(R.id.setdate).performClick();
		final ListView list = (ListView) detail.findViewById(R.id.detaile_lv);
		awaitRows(list, 2);
		// The rows come newest first: the transfer, then the top-up, each listed as its title and
		// signed amount.
		assertEquals("[钱包转账, -120.50, 充值, +500.00]", String.valueOf(rowTexts(list)));
		((Spinner) detail.findViewById(R.id.search_type)).setSelection(1, false); // (Robolectric's one-argument form reports the selection twice)
		// Selecting type index 1 leaves exactly one row, the transfer, which is then opened.
		awaitRows(list, 1);
		list.performItemClick(null, 1, 0); // position 0 is the pull list's header
		BalanceOfpayResultActivity line = AppHost.follow(detail);
		assertEquals("支出：", text(line, R.id.paytype));
		assertEquals("120.50", text(line, R.id.pay_tv));
		assertEquals("379.50", text(line, R.id.amount_tv));
		assertEquals("转给张三(13900000001)", text(line, R.id.momo_tv));
	}

	/**
	 * Waits until the list's count is exactly the number of rows plus 2, so a list with extra rows
	 * never passes.
	 */
	private static void awaitRows(final ListView list, final int rows) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == rows + 2; // with the pull list's header and footer
			}
		});
	}

	/** Title and amount of each row (time left out). */
	private static java.util.List<String> rowTexts(ListView list) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		// Starting at 1 and stopping before the last position skips the header and footer;
		// subList(0, 2) keeps each row's title and amount.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			java.util.List<String> t = AppHost.texts(list.getAdapter().getView(i, null, list));
			out.addAll(t.subList(0, 2));
		}
		return out;
	}
}
