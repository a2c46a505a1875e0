package bt.fsk;

/**
 * One BER-TLV data object of the PBOC (EMV) kind: the tag as hex ("9F06"), then the length
 * (one byte below 128, else 81 nn or 82 nn nn), then the value.
 */
public class PBOC_TLV {
	public String tag;
	public byte[] value;

	public PBOC_TLV(String tag, byte[] value) {
		this.tag = tag;
		this.value = value == null ? new byte[0] : value;
	}

	public byte[] getTLVBuffer() {
		byte[] t = Util.HexToBin(tag);
		int n = value.length;
		byte[] l = n < 128 ? new byte[] { (byte) n }
				: n < 256 ? new byte[] { (byte) 0x81, (byte) n }
						: new byte[] { (byte) 0x82, (byte) (n / 256), (byte) (n % 256) };
		byte[] res = new byte[t.length + l.length + n];
		System.arraycopy(t, 0, res, 0, t.length);
		System.arraycopy(l, 0, res, t.length, l.length);
		System.arraycopy(value, 0, res, t.length + l.length, n);
		return res;
	}
}
