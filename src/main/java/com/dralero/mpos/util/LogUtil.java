/*
 * Routes MPOS logs to android.util.Log at debug or info level, turning a null message into the
 * text "null" through String.valueOf.
 */
package com.dralero.mpos.util;

import android.util.Log;

/**
 * Debug log of the MPOS layer.
 */
public class LogUtil {

    private static final String TAG = "MPOS";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Tags with the class's simple name, so c must not be null.
     */
    public static void d(Class<?> c, String msg) {
        Log.d(c.getSimpleName(), String.valueOf(msg));
    }
}
