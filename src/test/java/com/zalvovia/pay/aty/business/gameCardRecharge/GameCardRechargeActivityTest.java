/*
 * Buys game point cards from the grid's game screen against a stub server, paying from the
 * balance. It also checks the top-up path when the balance is short, the confirmation screen
 * started directly, and an off-sale game. The order helper picks game row 0, its 10-yuan card and
 * a quantity of 3, checks the empty-account toast, types the account and returns the pay screen.
 * Each test sets the balance before calling the helper. Amounts are in fen, so three 10-yuan cards
 * cost 3000.
 */
package com.zalvovia.pay.aty.business.gameCardRecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.aty.business.order.GameOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.GameRechargeOrderActivity;
import com.zalvovia.pay.aty.business.order.OrderFlow;
import com.zalvovia.pay.aty.main.user.UserRechargeActivity;
import com.zalvovia.pay.bean.ResponseParams4RechargeGameOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;

/** Game point cards from the grid's action .8, paid from the balance; too little balance leads to the top-up. */
@RunWith(RobolectricTestRunner.class)
public class GameCardRechargeActivityTest {

	private static final String MOBILE = "13800138000";

	private StubServer server;

	private State.User user;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		user = server.state().user(MOBILE);
		// The stub keeps the pay password as Base64 of the MD5 digest of 112233, while
		// OrderFlow.pay keys the plain digits.
		user.payPwd = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest("112233".getBytes("UTF-8")));
		AppHost.login(MOBILE, "123456");
	}

	@After
	public void tearDown() {
		// Stops the stub so orders from one test do not reach the next.
		server.stop();
	}

	@Test
	public void buysThreeCardsForAGameAccount() throws Exception {
		// 5000 fen covers the 3000 that the helper's three cards cost, leaving 2000.
		user.balance = 5000;
		Activity pay = order("zt_player01");
		OrderFlow.pay(pay, "112233");
		Activity detail = AppHost.follow(pay);
		assertEquals(GameOrderDetailsActivity.class, detail.getClass());
		assertEquals("支付成功", OrderFlow.text(detail, R.id.tv_orderStateStr));
		assertEquals("zt_player01", text(detail, R.id.tv_gameUserId));
		assertEquals("电信一区", text(detail, R.id.tv_gameArea));
		// Quantity row 2 of the picker, shown here as 3.
		assertEquals("3", text(detail, R.id.tv_ItemNum));
		assertEquals(2000, user.balance);
	}

	@Test
	public void tooLittleBalanceLeadsToTheTopUp() throws Exception {
		// 2000 fen is short of the 3000 needed, so the pay screen offers the top-up instead of
		// paying.
		user.balance = 2000;
		Activity pay = order("zt_player01");
		// The balance of 2000 fen is shown as 20.00.
		assertEquals("20.00", text(pay, R.id.tv_balance));
		AppHost.click(pay, "余额不足，请充值");
		// Only the start of the top-up screen is checked, through the next started intent, and the
		// placed order stays in state "0".
		assertEquals(UserRechargeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", server.state().orders.get(0).state);
	}

	@Test
	public void theConfirmationTheHostStartsPaysTheOrder() throws Exception {
		user.balance = 5000;
		// Made directly at the stub for 1500 fen, and the bean passed as the "order" extra carries
		// its id in both id fields along with a 15.00 amount.
		State.Order o = server.state().newOrder(MOBILE, 3, 1500);
		o.fields.put("gameUserId", "wow_01");
		ResponseParams4RechargeGameOrder order = new ResponseParams4RechargeGameOrder();
		order.setOrderId(o.orderId);
		order.setTorderId(o.orderId);
		order.setPayAmt("15.00");
		order.setMerName("魔兽世界点卡15元");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GameRechargeOrderActivity.class);
		Activity confirm = AppHost.start(start.putExtra("order", order));
		AppHost.click(confirm, "下一步");
		// Tapping next with no pay way chosen only shows a toast.
		assertEquals(confirm.getString(R.string.pleace_select_pay_way), ShadowToast.getTextOfLatestToast());
		Activity pay = OrderFlow.choose(confirm);
		OrderFlow.pay(pay, "112233");
		assertEquals("wow_01", OrderFlow.text(AppHost.follow(pay), R.id.tv_gameUserId));
		// 5000 - 1500 = 3500 fen.
		assertEquals(3500, user.balance);
	}

	@Test
	public void anOffSaleGamePickedAfterAnotherOrdersNothing() throws Exception {
		Activity game = AppHost.start(new Intent("com.calneria.tcpay.action.8"));
		game.findViewById(R.id.tv_game_name).performClick();
		OrderFlow.pick(game, 0);
		OrderFlow.settle();
		// Picking game row 0 loads its area.
		assertEquals("电信一区", text(game, R.id.tv_game_area));
		game.findViewById(R.id.tv_game_name).performClick();
		OrderFlow.pick(game, 2);
		OrderFlow.settle();
		// Game row 2 is off sale, so its name gains the not_on_sell text.
		assertEquals("梦幻西游" + game.getString(R.string.not_on_sell), text(game, R.id.tv_game_name));
		// The account goes into et_amount, the same field the order helper fills.
		AppHost.type(game, R.id.et_amount, "zt_player01");
		AppHost.click(game, "下一步");
		OrderFlow.settle();
		// No order reaches the stub, and the toast asks for a game, even though one was picked
		// earlier.
		assertEquals(0, server.state().orders.size());
		assertEquals(game.getString(R.string.select_game), ShadowToast.getTextOfLatestToast());
	}

	/** Picks 征途, its 10-yuan card, 3 of them, and places the order for the account; returns the pay screen. */
	private Activity order(String account) throws Exception {
		Activity game = AppHost.start(new Intent("com.calneria.tcpay.action.8"));
		game.findViewById(R.id.tv_game_name).performClick();
		OrderFlow.pick(game, 0);
		OrderFlow.settle();
		// Game row 0's card price is 10, which the balance sums in the tests rely on.
		assertEquals("10", text(game, R.id.tv_card_price));
		game.findViewById(R.id.tv_item_num).performClick();
		// Quantity row 2, which the detail page shows as 3.
		OrderFlow.pick(game, 2);
		AppHost.click(game, "下一步");
		// Tapping next without an account only shows place_input_game_no.
		assertEquals(game.getString(R.string.place_input_game_no), ShadowToast.getTextOfLatestToast());
		AppHost.type(game, R.id.et_amount, account);
		AppHost.click(game, "下一步");
		// Waits for the game screen to finish after the order reply, then picks balance payment on
		// the order screen.
		return OrderFlow.choose(OrderFlow.next(game));
	}

	private static String text(Activity a, int id) {
		// Reads the text at once, without waiting for it to fill.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
