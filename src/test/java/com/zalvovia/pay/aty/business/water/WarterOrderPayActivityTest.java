/*
 * Tests the bill-pay section reached from the home grid. The steps are locating a city, choosing
 * water or electricity, querying an account, checking the amount rules and paying by card, once
 * through each of two reader types. open waits for the located city to appear and settles pending
 * requests. bill types an account and waits for the query to be answered. result waits for the
 * payment detail before reading the receipt fields. Each test runs against its own stub server,
 * and teardown ends the reader screens CardPurchase kept.
 */
package com.zalvovia.pay.aty.business.water;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.calneria.tcpay.DeviceToast;
import com.calneria.tcpay.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Water and electricity bills (home grid 便民缴费), paid by card through the bound C821 or QPOS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public class WarterOrderPayActivityTest {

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
	public void paysTheLocatedCitysWaterBillThroughTheC821() throws Exception {
		Activity city = open("8", "6000000000120821");
		// The city label shows Beijing before any city is picked.
		assertEquals("当前定位城市：北京市", AppHost.text(city, R.id.current_city));
		AppHost.click(city, "缴纳水费");
		Activity select = AppHost.follow(city);
		// An account with nothing owed stays on the select screen and only shows a toast.
		bill(select, "100200399");
		assertEquals("未查询到该户号的欠费信息", ShadowToast.getTextOfLatestToast());
		Activity bill = bill(select, "100200300");
		assertEquals("张三", AppHost.text(bill, R.id.username_tv));
		assertEquals("56.80", AppHost.text(bill, R.id.payamount_tv));
		// Typing 50, below the 56.80 owed, is refused; 60 passes below because paying more than is
		// owed is allowed.
		AppHost.type(bill, R.id.payamount_tv, "50");
		AppHost.click(bill, "确认缴费");
		assertEquals("缴费金额不能小于应付金额！", ShadowToast.getTextOfLatestToast());
		AppHost.type(bill, R.id.payamount_tv, "60");
		AppHost.click(bill, "确认缴费");
		Activity done = CardPurchase.pay(bill);
		assertEquals(Arrays.asList("自来水缴费", "100200300", "张三", "622202******3446", "60.00", "查看签购单"),
				result(done));
		AppHost.click(done, "查看签购单");
		// The slip image downloads in the background, and its toast marks the download as done
		// before the container's visibility is checked.
		AppHost.await(AppHost.toastShown("图片下载完成"));
		assertEquals(View.VISIBLE, done.findViewById(R.id.image_container).getVisibility());
	}

	@Test
	public void paysAnElectricityBillOfAPickedCityThroughTheQpos() throws Exception {
		Activity city = open("4", "6000000000124444");
		AppHost.click(city, "当前定位城市：北京市");
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.city_list) != null;
			}
		});
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city_list);
		// The dialog lists three cities; position 2 is the third, which the label then shows as
		// Shenzhen.
		assertEquals(3, cities.getCount());
		cities.performItemClick(null, 2, 2);
		assertEquals("当前定位城市：深圳市", AppHost.text(city, R.id.current_city));
		AppHost.click(city, "缴纳电费");
		Activity bill = bill(AppHost.follow(city), "300400500");
		// For this account the amount field starts empty, and confirming with it empty is refused
		// with a toast.
		assertEquals("", AppHost.text(bill, R.id.payamount_tv));
		AppHost.click(bill, "确认缴费");
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		AppHost.type(bill, R.id.payamount_tv, "88.5");
		AppHost.click(bill, "确认缴费");
		// The 88.5 typed shows as 88.50 on the receipt, with two decimals.
		assertEquals(Arrays.asList("电力缴费", "300400500", "王五", "622202******3446", "88.50", "查看签购单"),
				result(CardPurchase.pay(bill)));
	}

	/** The bill-pay screen from the home grid once the located city's services have come. */
	private Activity open(String hardType, String ksn) throws Exception {
		Activity home = CardPurchase.home(server, hardType, ksn, "6222020200112233446", "ic");
		AppHost.click(home, "便民缴费");
		final Activity city = AppHost.follow(home);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty city label means the location reply has not come yet.
				return AppHost.text(city, R.id.current_city).length() > 0;
			}
		});
		// Lets the city's service requests finish before the caller clicks a tile.
		OrderFlow.settle();
		return city;
	}

	/** Types the account number and goes on; the bill screen, once its query was answered. */
	private static Activity bill(Activity select, String account) throws Exception {
		AppHost.type(select, R.id.payorderid_et, account);
		AppHost.click(select, "下一步");
		Activity bill = AppHost.follow(select);
		// Waits for the bill query so the owner and amount are filled in when the test reads them.
		OrderFlow.settle();
		return bill;
	}

	/** What the payment result shows once its detail (47005) has come. */
	private static List<String> result(Activity done) throws Exception {
		// Its value is dropped; the call is here so the detail has filled the fields before they
		// are read below.
		OrderFlow.text(done, R.id.userno_et);
		return Arrays.asList(AppHost.text(done, R.id.paytype_tv), AppHost.text(done, R.id.userno_et),
				AppHost.text(done, R.id.username_et), AppHost.text(done, R.id.cardnum_et),
				AppHost.text(done, R.id.amt_et), AppHost.text(done, R.id.getsign_bt));
	}
}
