package bt.fsk;

import java.util.Map;

/**
 * PBOC (EMV) data helpers: PAN digits out of BCD, and BER-TLV parsing.
 */
public class PBOCUtil {

	/** A BCD PAN padded with F (62 22 02 3F) as its ASCII digits without the padding ("6222023"). */
	public static byte[] delBCDRightF2Hex(byte[] bcd) {
		String s = Util.B2Hex(bcd);
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == 'F')
			end--;
		return s.substring(0, end).getBytes();
	}

	/**
	 * Parses the BER-TLV objects of data from offset off into out, keyed by the tag in upper-case
	 * hex. A field 55 taken from ISO8583.Parse keeps its 2-byte LLL length, which off 2 skips. A
	 * constructed object (template such as 70, 77 or 72) is stored whole and its children are
	 * parsed as well. 00 and FF bytes between objects are padding. Returns false when an object
	 * runs past the end of data.
	 */
	public static boolean parse2Map(byte[] data, int off, Map<String, byte[]> out) {
		if (data == null)
			return false;
		return parse(data, off, data.length, out);
	}

	private static boolean parse(byte[] d, int pos, int end, Map<String, byte[]> out) {
		while (pos < end) {
			if (d[pos] == 0x00 || d[pos] == (byte) 0xFF) {
				pos++;
				continue;
			}
			int t0 = pos;
			boolean constructed = (d[pos] & 0x20) != 0;
			if ((d[pos++] & 0x1F) == 0x1F) {
				while (pos < end && (d[pos] & 0x80) != 0)
					pos++;
				pos++;
			}
			if (pos >= end)
				return false;
			String tag = Util.BinToHex(d, t0, pos - t0);
			int len = Util.UnB(d[pos++]);
			if (len >= 0x80) {
				int nb = len & 0x7F;
				if (nb == 0 || nb > 2 || pos + nb > end)
					return false;
				len = 0;
				for (int i = 0; i < nb; i++)
					len = len * 256 + Util.UnB(d[pos++]);
			}
			if (pos + len > end)
				return false;
			byte[] v = new byte[len];
			System.arraycopy(d, pos, v, 0, len);
			out.put(tag, v);
			if (constructed && !parse(d, pos, pos + len, out))
				return false;
			pos += len;
		}
		return true;
	}
}
