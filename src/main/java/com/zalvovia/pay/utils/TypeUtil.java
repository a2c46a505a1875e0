package com.zalvovia.pay.utils;

/**
 * Checks of values typed into the registration forms.
 */
public class TypeUtil {

	private TypeUtil() {
	}

	/**
	 * Whether a bank card number is well formed: digits only, and its last digit is the Luhn check
	 * digit of the others.
	 */
	public static boolean yzBankid(String cardNo) {
		if (cardNo == null || cardNo.length() < 2) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		for (int i = cardNo.length() - 1; i >= 0; i--) {
			char c = cardNo.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			int d = c - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}
}
