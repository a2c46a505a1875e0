package com.tcpay.stub;

/**
 * Stand-in helper (no SDK of its own): the card every simulated card reader in stubs/sdk "reads",
 * and the reader's own serial number (KSN), taken from system properties at call time.
 * <ul>
 * <li>tcpay.card.pan (default 6222020200112233446)</li>
 * <li>tcpay.card.expiry, YYMM (default 2812)</li>
 * <li>tcpay.card.type, "ic" or "mag" (default mag)</li>
 * <li>tcpay.card.pin (default 123456)</li>
 * <li>tcpay.reader.ksn (default 6000000000123456)</li>
 * </ul>
 */
public final class SimCard {

	private SimCard() {
	}

	public static String pan() {
		return System.getProperty("tcpay.card.pan", "6222020200112233446");
	}

	/** YYMM */
	public static String expiry() {
		return System.getProperty("tcpay.card.expiry", "2812");
	}

	public static boolean isIc() {
		return "ic".equalsIgnoreCase(System.getProperty("tcpay.card.type", "mag"));
	}

	public static String pin() {
		return System.getProperty("tcpay.card.pin", "123456");
	}

	public static String ksn() {
		return System.getProperty("tcpay.reader.ksn", "6000000000123456");
	}

	/** Track 2 in ISO 7813 text form: PAN '=' YYMM service-code discretionary (no sentinels). */
	public static String track2() {
		return pan() + "=" + expiry() + (isIc() ? "220" : "101") + "0000000000";
	}
}
