package com.minotec.framework.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Amount conversions: yuan strings to fen strings and back, and yuan shown with thousands
 * separators ("12345.6" gives "12,345.60").
 */
public class AmountUtils {

	/** Yuan to fen: "12.34" gives "1234". Throws IllegalArgumentException on an unreadable amount. */
	public static String changeY2F(String yuan) {
		return new BigDecimal(number(yuan)).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Fen to yuan: "1234" gives "12.34". Throws IllegalArgumentException on an unreadable amount. */
	public static String changeF2Y(String fen) {
		return new BigDecimal(number(fen)).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Yuan with thousands separators and two decimals; an unreadable value is returned as it is. */
	public static String splitAmount(String yuan) {
		try {
			return new DecimalFormat("#,##0.00").format(new BigDecimal(number(yuan)));
		} catch (IllegalArgumentException e) {
			return yuan;
		}
	}

	private static String number(String s) {
		if (s == null || !s.trim().replace(",", "").matches("-?\\d+(\\.\\d+)?")) {
			throw new IllegalArgumentException("not an amount: " + s);
		}
		return s.trim().replace(",", "");
	}
}
