package com.calneria.tcpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.minotec.ktb.finacial.swipcard.FinacialSwiperGetPinActivity;
import com.zalvovia.pay.aty.C821.AtyDeviceList;
import com.zalvovia.pay.aty.business.box.BoxSwiperGetPinActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The host's part at the card-reader screens: the reader and card a person holds to the simulated
 * readers (stubs/sdk, system properties tcpay.reader.ksn and tcpay.card.*), and what the person
 * answers: the C821 reader list, the QPOS reader list, "bind this reader?", PIN pads
 * (BoxSwiperGetPinActivity, FinacialSwiperGetPinActivity, the BBPOS PIN dialog) and signature pads (a stroke, then save).
 */
public final class CardReaders {

	private static final String[] PROPS = { "tcpay.reader.ksn", "tcpay.card.pan", "tcpay.card.type", "tcpay.card.pin" };

	private static String pin;

	private CardReaders() {
	}

	/** The reader in reach, the card (number, "ic" or "mag") and its PIN, keyed on the reader or the phone. */
	public static void hold(String ksn, String pan, String type, String pin) {
		String[] values = { ksn, pan, type, pin };
		for (int i = 0; i < PROPS.length; i++) {
			System.setProperty(PROPS[i], values[i]);
		}
		CardReaders.pin = pin;
		// the audio-jack readers are plugged in
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
	}

	public static void clear() {
		for (String p : PROPS) {
			System.clearProperty(p);
		}
	}

	/**
	 * Opens a screen started for a result, answers it until it finishes and destroys it, as a device
	 * does with a finished screen (the BBPOS reader is released only then).
	 */
	public static ActivityResult run(Intent intent) throws Exception {
		return run(intent, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return false;
			}
		});
	}

	/** As run(intent), stopping early (the screen left open) once done holds. */
	@SuppressWarnings("unchecked")
	private static ActivityResult run(Intent intent, final Callable<Boolean> done) throws Exception {
		ActivityController<Activity> screen = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		final Activity a = screen.get();
		answer(a, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return a.isFinishing() || done.call();
			}
		});
		ActivityResult result = new ActivityResult(shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		if (a.isFinishing()) {
			screen.pause().stop().destroy();
		}
		return result;
	}

	/**
	 * Answers what the screen shows and the screens it starts for a result, until done holds (a
	 * purchase: until its result screen is started, which the signature or PIN screen does while open).
	 */
	public static void answer(final Activity a, final Callable<Boolean> done) throws Exception {
		if (a instanceof AtyDeviceList) {
			AppHost.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ((ListView) a.findViewById(R.id.list_view1)).getCount() > 0;
				}
			});
			shadowOf((ListView) a.findViewById(R.id.list_view1)).performItemClick(0);
		} else if (a instanceof BoxSwiperGetPinActivity || a instanceof FinacialSwiperGetPinActivity) {
			AppHost.keyIn(a.findViewById(R.id.tv_get_pin), pin);
			a.findViewById(R.id.btn_confirm).performClick();
		} else if (a.findViewById(R.id.dv_signature) != null) {
			// the card holder signs the pad with one stroke
			View pad = a.findViewById(R.id.dv_signature);
			long t = SystemClock.uptimeMillis();
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 40, 0));
			a.findViewById(R.id.btn_save_signature).performClick();
		}
		for (int i = 0; i < 10 && !done.call(); i++) {
			AppHost.await(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return done.call() || nextForResult(a) != null || answerDialog();
				}
			});
			IntentForResult next = nextForResult(a);
			if (next != null) {
				shadowOf(a).getNextStartedActivityForResult();
				ActivityResult r = run(next.intent, done);
				if (next.requestCode >= 0 && !done.call()) {
					shadowOf(a).receiveResult(next.intent, r.getResultCode(), r.getResultData());
				}
			}
		}
	}

	/** The screen started last for a result, or plainly when it is a signature or PIN screen; others are passed over. */
	private static IntentForResult nextForResult(Activity a) {
		IntentForResult next = shadowOf(a).peekNextStartedActivityForResult();
		while (next != null && next.requestCode < 0
				&& !next.intent.getComponent().getClassName().matches(".*(SignatureActivity|GetPinActivity)")) {
			shadowOf(a).getNextStartedActivityForResult();
			next = shadowOf(a).peekNextStartedActivityForResult();
		}
		return next;
	}

	/** The QPOS reader list, the BBPOS PIN dialog and "bind this reader?" (yes), answered; true if one was showing. */
	private static boolean answerDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return false;
		}
		ListView readers = (ListView) d.findViewById(R.id.select_listview);
		if (readers != null && readers.getAdapter() != null && readers.getCount() > 0) {
			shadowOf(readers).performItemClick(0);
			return true;
		}
		if (d instanceof AlertDialog && d.getContext().getString(R.string.boxBindContent)
				.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			return true;
		}
		View pinField = d.findViewById(R.id.pinEditText);
		if (pinField != null && !pinField.isShown()) { // only the receipt's phone number asked: none (跳过)
			d.findViewById(R.id.cancelButton).performClick();
			return true;
		}
		if (pinField != null) {
			AppHost.keyIn(pinField, pin);
			d.findViewById(R.id.confirmButton).performClick();
			return true;
		}
		return false;
	}
}
