package com.minotec.ktb.aty.business.userbalance;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;
import com.tcpay.server.State;
import com.tcpay.server.StubServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.Callable;

/** The wallet tests' shared steps: a logged-in user with a wallet and a pay password, the pay-password dialog. */
final class WalletHost {

	static final String USER = "13800138000", PAY_PWD = "12345678";

	private WalletHost() {
	}

	/** Logs USER in with walletFen in the wallet (and a different trading-account balance) and PAY_PWD set. */
	static State.User login(StubServer server, long walletFen) throws Exception {
		State.User u = server.state().user(USER);
		u.walletBalance = walletFen;
		u.balance = 900;
		u.payPwd = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(PAY_PWD.getBytes("UTF-8")));
		AppHost.login(USER, "123456");
		return u;
	}

	/** Enters pwd in the open pay-password dialog and confirms; the screen it led to, or null (then a toast tells why). */
	static Activity pay(final Activity screen, String pwd) throws Exception {
		Dialog d = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) { // the last pay-password dialog (progress dialogs come and go)
			d = shown.isShowing() && shown.findViewById(R.id.paypwd) != null ? shown : d;
		}
		((TextView) d.findViewById(R.id.paypwd)).setText(pwd);
		final CharSequence before = ShadowToast.getTextOfLatestToast();
		d.findViewById(R.id.yes_bt).performClick();
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing() || org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null
						|| ShadowToast.getTextOfLatestToast() != before;
			}
		});
		return org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null ? AppHost.follow(screen) : null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void awaitText(final Activity a, final int id, final String expected) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}
}
