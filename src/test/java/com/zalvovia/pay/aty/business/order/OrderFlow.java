package com.zalvovia.pay.aty.business.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.AppHost;
import com.calneria.tcpay.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Steps the order screens share: paying from the account balance (OrderActivity, then Pay4AccountActivity), picking from a list screen, waiting. */
public final class OrderFlow {

	private OrderFlow() {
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

	/** Picks row position on the list screen the caller started (once the row is there), and hands the result back. */
	public static void pick(Activity caller, final int position) throws Exception {
		Activity picker = AppHost.follow(caller);
		final ListView list = list(picker.getWindow().getDecorView());
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > position;
			}
		});
		list.performItemClick(null, position, position);
		AppHost.returnResult(caller, picker);
	}

	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the looper until the activity has finished (a reply moved it on), then starts what it started last. */
	public static Activity next(final Activity from) throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return from.isFinishing();
			}
		});
		return AppHost.follow(from);
	}

	/** Runs the looper until the text view with this id shows something; returns its text. */
	public static String text(Activity activity, int id) throws Exception {
		final TextView view = (TextView) activity.findViewById(id);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.length() > 0;
			}
		});
		return view.getText().toString();
	}

	/** Runs the looper until the list view with this id holds n rows or more. */
	public static ListView rows(Activity activity, int id, final int n) throws Exception {
		final ListView rows = (ListView) activity.findViewById(id);
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() >= n;
			}
		});
		return rows;
	}

	/** Runs the looper until no progress dialog shows: the requests sent so far have been answered and handled. */
	public static void settle() throws Exception {
		AppHost.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
	}
}
