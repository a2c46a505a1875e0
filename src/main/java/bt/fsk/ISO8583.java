package bt.fsk;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An ISO 8583 message of the CUP POS kind, built field by field in ascending field order, or
 * loaded from a received frame with CopyData.
 * <p>
 * Frame: 2-byte big-endian length of what follows, the 11-byte head (5-byte TPDU and 6-byte
 * message header, see setHead), the 2-byte BCD message type, the 8-byte bitmap, then the fields.
 * Numeric data is BCD, left-aligned and padded with a 0 nibble when the digit count is odd. An LL
 * or LLL length is BCD in 1 or 2 bytes; for numeric and track fields it counts digits, for the
 * others bytes.
 */
public class ISO8583 {

	private static byte[] head = Util.HexToBin("6000030000" + "603100000000");

	/** Field formats: a fixed length in bytes, or one of the variable kinds below. */
	private static final int LL_N = -1, LL_B = -2, LLL_N = -3, LLL_B = -4;
	private static final int[] FMT = new int[65];
	static {
		int[][] f = { { 2, LL_N }, { 3, 3 }, { 4, 6 }, { 11, 3 }, { 12, 3 }, { 13, 2 }, { 14, 2 },
				{ 15, 2 }, { 22, 2 }, { 23, 2 }, { 25, 1 }, { 26, 1 }, { 32, LL_N }, { 35, LL_N },
				{ 36, LLL_N }, { 37, 12 }, { 38, 6 }, { 39, 2 }, { 41, 8 }, { 42, 15 },
				{ 44, LL_B }, { 48, LLL_N }, { 49, 3 }, { 52, 8 }, { 53, 8 }, { 54, LLL_B },
				{ 55, LLL_B }, { 58, LLL_B }, { 60, LLL_N }, { 61, LLL_N }, { 62, LLL_B },
				{ 63, LLL_B }, { 64, 8 } };
		for (int[] e : f)
			FMT[e[0]] = e[1];
	}

	public byte[] msgType = new byte[2];
	private final byte[] bitmap = new byte[8];
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	/** The frame loaded by CopyData; null for a message being built. */
	private byte[] frame;

	/** The TPDU and message header as hex, 11 bytes (22 digits) for the CUP layout. */
	public static void setHead(String tpdu) {
		head = Util.HexToBin(tpdu);
	}

	/** Sets the field's bit; its data follows through AddBCDLen, AddBCDData and AddBin. */
	public int AddBitMap(int field) {
		if (field < 2 || field > 64)
			return -1;
		bitmap[(field - 1) / 8] |= (byte) (0x80 >> ((field - 1) % 8));
		return 0;
	}

	/** A fixed-length field sent as given. */
	public int AddGDBin(int field, byte[] d) {
		if (d == null || AddBitMap(field) < 0)
			return -1;
		return AddBin(d);
	}

	/** A fixed-length numeric field: "000000" gives 3 bytes. */
	public int AddGDBcd(int field, String digits) {
		if (digits == null || AddBitMap(field) < 0)
			return -1;
		return AddBCDData(digits.getBytes());
	}

	/** The LL (lenBytes 1) or LLL (lenBytes 2) length as BCD: 11 in 2 bytes gives 00 11. */
	public int AddBCDLen(int len, int lenBytes) {
		return AddBin(Util.HexToBin(String.format("%0" + (lenBytes * 2) + "d", len)));
	}

	/** ASCII digits packed two to a byte: "123" gives 12 30. */
	public int AddBCDData(byte[] digits) {
		return AddBin(Util.HexToBin(new String(digits)));
	}

	public int AddBin(byte[] b) {
		data.write(b, 0, b.length);
		return 0;
	}

	public byte[] GetBuf() {
		if (frame != null)
			return frame.clone();
		int len = head.length + 2 + 8 + data.size();
		ByteArrayOutputStream o = new ByteArrayOutputStream(len + 2);
		o.write(len / 256);
		o.write(len % 256);
		o.write(head, 0, head.length);
		o.write(msgType, 0, 2);
		o.write(bitmap, 0, 8);
		byte[] d = data.toByteArray();
		o.write(d, 0, d.length);
		return o.toByteArray();
	}

	/** Loads a received frame that starts at off with its 2-byte length. */
	public void CopyData(byte[] buf, int off) {
		int len = Util.UnB(buf[off]) * 256 + Util.UnB(buf[off + 1]);
		len = Math.min(len + 2, buf.length - off);
		frame = new byte[len];
		System.arraycopy(buf, off, frame, 0, len);
		int p = 2 + head.length;
		if (p + 10 <= len) {
			System.arraycopy(frame, p, msgType, 0, 2);
			System.arraycopy(frame, p + 2, bitmap, 0, 8);
		}
	}

	/**
	 * Puts each present field into out, keyed by field number, as its bytes stand in the frame:
	 * a variable field keeps its LL/LLL length in front. Returns false for a field this table
	 * does not know or a frame cut short; the fields read before it stay in out.
	 */
	public boolean Parse(Map<Integer, byte[]> out) {
		byte[] b = GetBuf();
		int pos = 2 + head.length + 2;
		if (pos + 8 > b.length)
			return false;
		byte[] bm = new byte[8];
		System.arraycopy(b, pos, bm, 0, 8);
		pos += 8;
		for (int f = 2; f <= 64; f++) {
			if ((bm[(f - 1) / 8] & (0x80 >> ((f - 1) % 8))) == 0)
				continue;
			int fmt = FMT[f];
			int prefix = 0, n;
			if (fmt > 0) {
				n = fmt;
			} else if (fmt == 0) {
				return false;
			} else {
				prefix = (fmt == LL_N || fmt == LL_B) ? 1 : 2;
				if (pos + prefix > b.length)
					return false;
				n = Integer.parseInt(Util.BinToHex(b, pos, prefix).replaceAll("[^0-9]", "0"));
				if (fmt == LL_N || fmt == LLL_N)
					n = (n + 1) / 2;
			}
			if (pos + prefix + n > b.length)
				return false;
			byte[] v = new byte[prefix + n];
			System.arraycopy(b, pos, v, 0, v.length);
			out.put(f, v);
			pos += v.length;
		}
		return true;
	}

	/** The field's value without its length prefix, or null when absent or unreadable. */
	public byte[] GetField(int field) {
		Map<Integer, byte[]> m = new HashMap<Integer, byte[]>();
		Parse(m);
		byte[] v = m.get(field);
		if (v == null || FMT[field] > 0)
			return v;
		int prefix = (FMT[field] == LL_N || FMT[field] == LL_B) ? 1 : 2;
		byte[] r = new byte[v.length - prefix];
		System.arraycopy(v, prefix, r, 0, r.length);
		return r;
	}
}
