package com.calneria.tcpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The host's part under Robolectric: the running task, launching, following intents, waiting for replies. */
public final class AppHost {

	private AppHost() {
	}

	/** BaseApplication reads the top running task; a device always has one. */
	public static void setRunningTask() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.id = 1;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Starts the manifest's launcher activity, as the launcher would. */
	public static Activity launch() throws ClassNotFoundException {
		setRunningTask();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	/** Starts the activity an intent names (explicitly or through the manifest's filters). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		setRunningTask();
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<T> type = (Class<T>) Class.forName(name);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity the given one started last. */
	public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return start(next);
	}

	/** Logs in through LoginActivity as a person would; returns when it has finished. */
	public static void login(String mobile, String password) throws Exception {
		final Activity login = start(new Intent(RuntimeEnvironment.getApplication(),
				com.zalvovia.pay.aty.main.login.LoginActivity.class));
		((TextView) login.findViewById(R.id.email)).setText(mobile);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (replies come from the network thread). */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 3000; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Clicks the visible view showing the text, or its nearest clickable ancestor. */
	public static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Keys digits in through the app's random keypad (layout random_keyboard) that clicking the field opens. */
	public static void keyIn(View field, String digits) {
		field.performClick();
		View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (char c : digits.toCharArray()) {
			for (int i = 0; i < 10; i++) {
				android.widget.Button key = (android.widget.Button) pad.findViewById(KEYS[i]);
				if (key.getText().toString().equals(String.valueOf(c))) {
					key.performClick();
				}
			}
		}
		pad.findViewById(R.id.keyboard_btn_conf).performClick();
		idle();
	}

	private static final int[] KEYS = { R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2, R.id.keyboard_btn3,
			R.id.keyboard_btn4, R.id.keyboard_btn5, R.id.keyboard_btn6, R.id.keyboard_btn7, R.id.keyboard_btn8,
			R.id.keyboard_btn9 };

	/** Replaces the text of the view with this id, keyed in one character at a time (input filters see each). */
	public static void type(Activity activity, int id, String text) {
		TextView view = (TextView) activity.findViewById(id);
		view.setText("");
		for (int i = 0; i < text.length(); i++) {
			view.append(text.substring(i, i + 1));
		}
	}

	/** Hands a finished activity's result back to the activity that started it for that result. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** Taps the row of a list whose item reads text (its toString); position as a tap gives it. */
	public static void pick(android.widget.AdapterView<?> list, String text) {
		android.widget.Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (text.equals(String.valueOf(adapter.getItem(i)))) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row reads " + text);
	}

	/**
	 * The camera's part: answers the picture request the activity made last (ACTION_IMAGE_CAPTURE with
	 * EXTRA_OUTPUT) with a small JPEG written where it asked, and RESULT_OK.
	 */
	public static void takePhoto(Activity caller) throws java.io.IOException {
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(caller)
				.getNextStartedActivityForResult();
		if (request == null || !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			throw new AssertionError("no picture was asked for");
		}
		android.net.Uri out = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "jpg", new java.io.File(out.getPath()));
		shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
	}

	/**
	 * The device's media store, as far as a camera request needs it: an app targeting SDK 19 hands the
	 * camera a file: address, which the framework first has the media scanner ("media", scan_file)
	 * turn into the address the camera gets; this one hands back the file itself.
	 */
	public static void mediaStore() {
		android.content.ContentProvider media = new android.content.ContentProvider() {
			@Override
			public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
				android.os.Bundle out = new android.os.Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
				return out;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
				return null;
			}

			@Override
			public String getType(android.net.Uri uri) {
				return null;
			}

			@Override
			public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
				return null;
			}

			@Override
			public int delete(android.net.Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
				return 0;
			}
		};
		android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
		info.authority = "media";
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", media);
	}

	/** The text the view with this id shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether the latest toast reads text. */
	public static Callable<Boolean> toastShown(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Whether a dialog of the screen's own is up (not the progress dialog a request shows meanwhile). */
	public static Callable<Boolean> dialogShown() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
			}
		};
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of the dialog shown last. */
	public static void dialogButton(int which) {
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}
}
