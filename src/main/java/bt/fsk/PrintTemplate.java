package bt.fsk;

/**
 * A print template kept in the POS (HXPos.SendSavePrintTemplate): its index, then the lines as
 * PrintLines lays them out.
 */
public class PrintTemplate extends PrintLines {
	public static final int MAX_INDEX = 9;
	public int index;

	/** Null when index is outside 0..MAX_INDEX or the lines do not fit the 508 bytes left. */
	@Override
	public byte[] toBytes() {
		if (index < 0 || index > MAX_INDEX)
			return null;
		byte[] l = toBytes(MAX_LEN);
		if (l == null)
			return null;
		byte[] res = new byte[l.length + 1];
		res[0] = (byte) index;
		System.arraycopy(l, 0, res, 1, l.length);
		return res;
	}
}
