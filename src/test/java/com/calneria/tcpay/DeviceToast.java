package com.calneria.tcpay;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast.makeText as on a device for an app targeting SDK 19: the toast carries the platform's text
 * view (a LinearLayout), which screens that add an image to it read; Robolectric's leaves it out.
 * Use with {@code @Config(shadows = DeviceToast.class)}.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
		toast.setView(LayoutInflater.from(context).inflate(layout, null));
		return toast;
	}
}
