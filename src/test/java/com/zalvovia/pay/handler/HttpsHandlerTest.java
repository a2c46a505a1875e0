/*
 * Sends a login request, built the way the app builds one, through an HttpsHandler subclass to a
 * StubServer. It then checks which callback fires and what body it carries. The anonymous subclass
 * keeps each super call and records the callback name and message body in shared fields; the login
 * helper polls those fields while idling the main looper. One test verifies and decrypts a good
 * reply using the same EncryptManager. The other two check the return codes for a wrong password
 * and for a bad signature.
 */
package com.zalvovia.pay.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.InterfaceUtil;
import com.tcpay.server.StubServer;
import com.zalvovia.pay.bean.RequestParams4UserLogin;
import com.zalvovia.pay.bean.ResponseParams4UserLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A login (0004) sent as LoginActivity sends it, through HttpsHandler to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpsHandlerTest {

	private StubServer server;
	/**
	 * One EncryptManager both builds the request and checks the reply, so what initEncrypt
	 * prepares in login also serves to verify and decrypt the answer.
	 */
	private final EncryptManager em = new EncryptManager();
	/**
	 * Null until a callback fires; login stops polling as soon as it is set.
	 */
	private String callback;
	private String body;

	/**
	 * Each override calls super first so the handler's own handling still runs; login later checks
	 * that its progress dialog has closed.
	 */
	private final HttpsHandler handler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			record("success", msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			record("failure", msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			record("error", msg);
		}
	};

	private void record(String which, Message msg) {
		callback = which;
		body = String.valueOf(msg.obj);
	}

	@Before
	public void startServer() {
		server = StubServer.start();
		// The password is stored as encryptByMd5AndBASE64 gives it, the same form login sends, so
		// only "secret1" matches.
		server.state().addUser("13900000001", em.encryptByMd5AndBASE64("secret1"), "王五");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends the login as LoginActivity.attemptLogin builds it; a wrong signature when tamper. */
	private void login(String password, boolean tamper) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		em.initEncrypt();
		String pw = em.encryptByMd5AndBASE64(password);
		RequestParams4UserLogin request = new RequestParams4UserLogin();
		request.setSeq(InterfaceUtil.getSeq());
		request.setUserId(em.getEncryptDES("13900000001"));
		request.setPasswd(em.getEncryptDES(pw));
		request.setMobKey(em.getMobKey());
		// With tamper the sign is computed over "x" rather than the real password, so it no longer
		// fits the fields sent and the server answers 9998.
		request.setSign(em.getMobResSign(request.getParamNames(), request.getMap(em, "13900000001", tamper ? "x" : pw)));
		handler.getHttpsResponse(activity, Constant.MOBILE_FRONT_SERVER_HOST, new Gson().toJson(request));
		// Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
		// each time because the callbacks arrive as main-looper messages.
		for (int i = 0; i < 500 && callback == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSignedEncryptedReplyIsVerifiedAndDecrypted() throws Exception {
		login("secret1", false);
		assertEquals("success", callback);
		ResponseParams4UserLogin response = new Gson().fromJson(body, ResponseParams4UserLogin.class);
		Map<String, String> map = response.getMap();
		// The reply is signed over its own fields; changing one decoded field must make the same
		// check fail.
		assertTrue(em.verifyMobRequestSign(response.getParamNames(), map));
		assertEquals("13900000001", em.getDecryptDES(response.getUserId()));
		assertEquals(server.state().users.get("13900000001").taccountId, em.getDecryptDES(response.getTaccountId()));
		map.put("userName", "李四");
		assertFalse("a changed field fails the reply's sign", em.verifyMobRequestSign(response.getParamNames(), map));
	}

	@Test
	public void aWrongPasswordReachesOnHttpFailure() throws Exception {
		login("wrong", false);
		assertEquals("failure", callback);
		// 0001 is the server's return code for a wrong password, delivered to onHttpFailure rather
		// than onHttpError.
		assertEquals("0001", new Gson().fromJson(body, ResponseParams4UserLogin.class).getRetCode());
	}

	@Test
	public void aTamperedSignReachesOnHttpFailure() throws Exception {
		login("secret1", true);
		assertEquals("failure", callback);
		assertEquals("9998", new Gson().fromJson(body, ResponseParams4UserLogin.class).getRetCode());
	}
}
