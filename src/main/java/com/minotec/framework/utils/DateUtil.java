package com.minotec.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Today's date in a given pattern. */
public class DateUtil {

	public static String getTodayString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
