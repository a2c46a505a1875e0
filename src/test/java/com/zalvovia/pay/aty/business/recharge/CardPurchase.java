package com.zalvovia.pay.aty.business.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.CardReaders;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps the purchases paid by card share: the merchant with a bound reader at home, the reader chain. */
public final class CardPurchase {

	public static final String USER = "13800138000";

	private static final List<ActivityController<?>> READERS = new ArrayList<ActivityController<?>>();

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
		final Activity reader = reader(from);
		CardReaders.answer(reader, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent n = shadowOf(reader).peekNextStartedActivity();
				return n != null && n.getComponent().getClassName().matches(".*(Success|Result|Detail|Detials|CardOrder).*");
			}
		});
		return AppHost.follow(reader);
	}

	/** The reader screen the activity started (once it has), kept to be ended by end(). */
	@SuppressWarnings("unchecked")
	public static Activity reader(final Activity from) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<Activity> reader = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
		AppHost.idle();
		READERS.add(reader);
		return reader.get();
	}

	/** Ends the reader screens opened, as a device does, releasing the readers (the BBPOS manager's controller is static). */
	public static void end() {
		for (ActivityController<?> reader : READERS) {
			reader.pause().stop().destroy();
		}
		READERS.clear();
	}
}
