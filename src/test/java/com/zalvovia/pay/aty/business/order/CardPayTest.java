package com.zalvovia.pay.aty.business.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Message;

import com.calneria.tcpay.AppHost;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RequestParamboxpaymobile;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 0301 by card, sent as the reader screens send it (getpaymobileparams): the card's PIN is checked before the order is paid. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {

	private StubServer server;

	private State.Order order;

	private JsonObject reply;

	@Before
	public void setUp() {
		server = StubServer.start();
		order = server.state().newOrder("13800138000", 0, 5000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aWrongPinFailsTheOrderAndTheRightOnePaysIt() throws Exception {
		assertEquals("0005", pay("", "123456").get("retCode").getAsString());
		assertEquals("0", order.state);
		assertEquals("0055", pay("6222020200112233446=28121010000000000", "654321").get("retCode").getAsString());
		assertEquals("2", order.state);
		JsonObject paid = pay("6222020200112233446D28121010000000000F", "123456");
		assertEquals("1", paid.get("paySta").getAsString());
		assertEquals("50.00", paid.get("orderAmt").getAsString());
		assertEquals("622202******3446", paid.get("maskedPAN").getAsString());
		assertEquals("1", order.state);
		assertEquals("0004", pay("6222020200112233446=28121010000000000", "123456").get("retCode").getAsString());
	}

	private JsonObject pay(String track2, String pin) throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		EncryptManager em = app.getAdapter(EncryptManager.class);
		em.initEncrypt();
		CardBean card = new CardBean();
		card.setTrack2(track2);
		card.setFormatID("38");
		card.setKsn("6000000000129999");
		card.setPsamNo("50.00");
		RequestParamboxpaymobile request = RequestParamesUtil.getpaymobileparams(app, em, card, "156",
				em.getEncryptDES(pin), em.getEncryptDES("13800138000"), order.orderId, "4", "", "");
		request.setSign(em.getMobResSign(request.getParams(), request.getMap()));
		reply = null;
		new HttpsHandler() {
			@Override
			public void onHttpSuccess(Message msg) {
				super.onHttpSuccess(msg);
				reply = new Gson().fromJson(msg.obj.toString(), JsonObject.class);
			}

			@Override
			public void onHttpFailure(Message msg) {
				super.onHttpFailure(msg);
				reply = new Gson().fromJson(msg.obj.toString(), JsonObject.class);
			}
		}.getHttpsResponse(screen, Constant.MOBILE_PAY_FRONT_SERVER_HOST, new Gson().toJson(request));
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply != null;
			}
		});
		return reply;
	}
}
