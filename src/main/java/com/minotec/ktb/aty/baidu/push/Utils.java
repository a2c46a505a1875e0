package com.minotec.ktb.aty.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the push binding, kept between the push callbacks.
 */
public class Utils {

	/** The push messages received so far, one timestamped line each. */
	public static String logStringCache = "";

	private Utils() {
	}

	/**
	 * Remembers whether this device is bound to the push service.
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		sp.edit().putBoolean("bind_flag", flag).commit();
	}
}
