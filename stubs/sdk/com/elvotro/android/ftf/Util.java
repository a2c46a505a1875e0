package com.elvotro.android.ftf;

/**
 * Stand-in for the audio reader SDK's com.elvotro.android.ftf.Util: its byte/text conversions,
 * written out.
 */
public class Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** BCD bytes to their digits, two a byte, high nibble first: {0x12, 0x34} gives "1234". */
	public static String BcdToString(byte[] bcd) {
		return BinToHex(bcd, 0, bcd.length);
	}

	/** len bytes of b from off as upper-case hex. */
	public static String BinToHex(byte[] b, int off, int len) {
		char[] c = new char[len * 2];
		for (int i = 0; i < len; i++) {
			c[2 * i] = HEX[(b[off + i] >> 4) & 0x0F];
			c[2 * i + 1] = HEX[b[off + i] & 0x0F];
		}
		return new String(c);
	}

	/** A text of up to 8 binary digits to its value: "10100100" gives 0xA4 (164). */
	public static int binaryStr2Byte(String bits) {
		return Integer.parseInt(bits, 2) & 0xFF;
	}

	/** Hex text (either case, even length) to bytes. */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] r = new byte[hex.length() / 2];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return r;
	}
}
