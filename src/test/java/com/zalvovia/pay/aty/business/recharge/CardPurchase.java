package com.zalvovia.pay.aty.business.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;

import java.util.concurrent.Callable;

/** Steps the purchases paid by card share (J9-J14): the merchant with a bound reader at home, the reader chain. */
public final class CardPurchase {

	public static final String USER = "13800138000";

	private CardPurchase() {
	}

	/** Logs in the audited merchant holding this reader, with this card in reach; the home screen. */
	public static Activity home(StubServer server, String hardType, String ksn, String pan, String type)
			throws Exception {
		State.User u = server.state().user(USER);
		u.progressAudit = "3";
		u.hardType = hardType;
		u.ksn = ksn;
		CardReaders.hold(ksn, pan, type, "123456");
		AppHost.login(USER, "123456");
		return AppHost.launch();
	}

	/** Runs the looper until the activity has started a screen, and starts that one. */
	public static Activity next(final Activity from) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return AppHost.follow(from);
	}

	/** The reader screen the activity started, answered through the chain; the screen it ends on (receipt, or the order when refused). */
	public static Activity pay(Activity from) throws Exception {
		final Activity reader = next(from);
		CardReaders.answer(reader, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent n = shadowOf(reader).peekNextStartedActivity();
				return n != null && n.getComponent().getClassName().matches(".*(Success|Result|Detail|Detials|CardOrder).*");
			}
		});
		return AppHost.follow(reader);
	}
}
