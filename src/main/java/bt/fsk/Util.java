package bt.fsk;

import java.io.UnsupportedEncodingException;

/**
 * Byte and hex helpers of the HX POS code. Hex text is upper case; HexToBin reads either case,
 * ignores spaces and takes an odd last digit as the high half of a final byte.
 */
public class Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** "0A1b" gives {0x0A, 0x1B}; null gives an empty array. */
	public static byte[] HexToBin(String hex) {
		if (hex == null)
			return new byte[0];
		String s = hex.replace(" ", "");
		byte[] res = new byte[(s.length() + 1) / 2];
		for (int i = 0; i < s.length(); i++) {
			int v = Character.digit(s.charAt(i), 16);
			if (v < 0)
				v = 0;
			if (i % 2 == 0)
				res[i / 2] = (byte) (v << 4);
			else
				res[i / 2] |= (byte) v;
		}
		return res;
	}

	public static String BinToHex(byte[] b, int off, int len) {
		if (b == null)
			return "";
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = off; i < off + len && i < b.length; i++) {
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	public static String B2Hex(byte[] b) {
		return b == null ? "" : BinToHex(b, 0, b.length);
	}

	public static String toHex(byte b) {
		return "" + HEX[(b >> 4) & 0x0F] + HEX[b & 0x0F];
	}

	/** The unsigned value, 0..255. */
	public static int UnB(byte b) {
		return b & 0xFF;
	}

	/** The bytes as GBK text (the POS's character set), for logs. */
	public static String BytesToString(byte[] b) {
		if (b == null)
			return "";
		try {
			return new String(b, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}
}
