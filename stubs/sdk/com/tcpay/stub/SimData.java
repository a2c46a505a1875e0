package com.tcpay.stub;

/**
 * Stand-in helper (no SDK of its own): the card data of SimCard in the forms the simulated
 * readers hand over. No cryptography: a reader stand-in gives its data in clear.
 */
public final class SimData {

	private SimData() {
	}

	/** Track 2 as readers give it in hex: 'D' as the separator, padded with 'F' to whole bytes. */
	public static String track2Hex() {
		String t = SimCard.track2().replace('=', 'D');
		return t.length() % 2 == 0 ? t : t + "F";
	}

	/** The PAN with all but its first 6 and last 4 digits replaced by '*'. */
	public static String maskedPan() {
		String p = SimCard.pan();
		StringBuilder b = new StringBuilder(p.substring(0, 6));
		for (int i = 10; i < p.length(); i++) {
			b.append('*');
		}
		return b.append(p.substring(p.length() - 4)).toString();
	}

	/** The PAN field of an ISO 9564 PIN block: "0000" and the 12 digits before the check digit. */
	public static byte[] panField() {
		String p = SimCard.pan();
		return bytes("0000" + p.substring(p.length() - 13, p.length() - 1));
	}

	/** The clear ISO 9564 format 0 PIN block of SimCard.pin() over the given PAN field. */
	public static byte[] pinBlock(byte[] panField) {
		String pin = SimCard.pin();
		byte[] f = bytes(("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFFFF")
				.substring(0, 16));
		for (int i = 0; i < 8; i++) {
			f[i] ^= panField == null ? 0 : panField[i];
		}
		return f;
	}

	/** The reader serial in BCD: its digits, with a leading 0 if their number is odd. */
	public static byte[] ksnBcd() {
		String k = SimCard.ksn();
		return bytes(k.length() % 2 == 0 ? k : "0" + k);
	}

	public static byte[] bytes(String hex) {
		byte[] r = new byte[hex.length() / 2];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return r;
	}
}
