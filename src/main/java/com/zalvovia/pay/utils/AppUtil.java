package com.zalvovia.pay.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Facts about the running app.
 */
public class AppUtil {

	private AppUtil() {
	}

	/**
	 * Whether the front task's top activity belongs to the given package, i.e. the app is on
	 * screen.
	 */
	public static boolean isApplicationShowing(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && top.getPackageName().equals(packageName);
	}
}
