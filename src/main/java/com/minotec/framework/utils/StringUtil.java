package com.minotec.framework.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String checks and conversions used by the screens: empty checks, phone / e-mail / ID card / QQ
 * number checks, dates and amounts (yuan strings with two decimals, fen as long).
 */
public class StringUtil {

	/** Date patterns tried in order by the parsing helpers. */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyyMMddHHmmss", "yyyyMMdd", "HH:mm:ss", "HH:mm" };

	/** Mainland ID card weights and check characters (GB 11643). */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECKS = "10X98765432";

	/** Null, empty or only blanks. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isMobleNumber(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** QQ numbers: 5 to 11 digits, no leading zero. */
	public static boolean isQQNumber(String s) {
		return s != null && s.matches("[1-9]\\d{4,10}");
	}

	/** An 18-character ID card with a valid date and check character, or a 15-digit old-style one. */
	public static boolean isId(String s) {
		if (s == null) {
			return false;
		}
		if (s.matches("\\d{15}")) {
			return isDate("19" + s.substring(6, 12));
		}
		if (!s.matches("\\d{17}[\\dXx]") || !isDate(s.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECKS.charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
	}

	public static boolean checkIdCard(String s) {
		return isId(s);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		f.setLenient(false);
		try {
			return f.parse(yyyyMMdd).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** Parses "yyyy-MM-dd" (the date pickers' form). */
	public static Date getStringToDateFormat(String s) {
		return stringToDate(s);
	}

	/** The time of day "HH:mm" of a date-time string; the string itself if it holds no time. */
	public static String getStringToTimeFormat(String s) {
		if (s != null && s.matches(".*\\d{1,2}:\\d{2}.*")) {
			String t = s.replaceAll(".*?(\\d{1,2}:\\d{2}).*", "$1");
			return t.length() == 4 ? "0" + t : t;
		}
		return s;
	}

	/**
	 * Parses a date in the first of DATE_PATTERNS that fits. An unreadable value gives the epoch, so
	 * sorting and comparing callers put it first instead of failing.
	 */
	public static Date stringToDate(String s) {
		if (s != null) {
			for (String p : DATE_PATTERNS) {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
				f.setLenient(false);
				try {
					if (s.trim().length() == p.length()) {
						return f.parse(s.trim());
					}
				} catch (ParseException e) {
					// next pattern
				}
			}
		}
		return new Date(0);
	}

	/** Fen to a yuan string with two decimals: 1234 gives "12.34". */
	public static String parseAmountLong2Str(long fen) {
		return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
	}

	/** A yuan string to fen: "12.34" gives 1234; empty or unreadable gives 0. */
	public static long parseAmountStr2Long(String yuan) {
		try {
			return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
		} catch (RuntimeException e) {
			return 0L;
		}
	}

	/** A yuan string to a fen string: "12.3" gives "1230". */
	public static String yuan2Fen(String yuan) {
		return String.valueOf(parseAmountStr2Long(yuan));
	}

	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
