package com.zalvovia.pay.aty.business.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Paying a placed order from the account balance, as a person does: OrderActivity, then Pay4AccountActivity. */
public final class AccountPay {

	private AccountPay() {
	}

	/** Picks "余额支付" on OrderActivity, goes on, and returns Pay4AccountActivity once the balance is shown. */
	public static Activity choose(Activity order) throws Exception {
		AppHost.click(order, "余额支付");
		AppHost.click(order, "下一步");
		final Activity pay = AppHost.follow(order);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.findViewById(R.id.btn_pay).isEnabled();
			}
		});
		return pay;
	}

	/** Keys the pay password in, presses the pay button and waits until the reply was handled. */
	public static void pay(final Activity pay, String password) throws Exception {
		TextView field = (TextView) pay.findViewById(R.id.tvPayPWD);
		if (field.length() > 0) { // a person clears what was keyed before
			field.performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.keyboard_btn_clear).performClick();
		}
		AppHost.keyIn(field, password);
		final int toasts = ShadowToast.shownToastCount();
		AppHost.click(pay, "支付");
		await(pay, toasts);
	}

	/** Runs the looper until the activity finished or a toast was shown after the given count. */
	public static void await(final Activity activity, final int toasts) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing() || ShadowToast.shownToastCount() > toasts;
			}
		});
	}
}
