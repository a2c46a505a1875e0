package bt.fsk;

import java.io.UnsupportedEncodingException;

/**
 * The terminal's identity and the POSP (bank front) address; HXPos.setTermAndMerchNo and setPosP
 * set them.
 */
public class PosPara {
	/** Terminal number, 8 characters (field 41). */
	public static String TermNo = "00000001";
	/** Merchant number, 15 characters (field 42). */
	public static String MerchNo = "000000000000001";
	public static String BankIP = "127.0.0.1";
	public static int BankPort = 5000;

	/**
	 * The parameter block saved in the POS (HXPos.SendSavePosPara): terminal number (8 bytes),
	 * merchant number (15 bytes), merchant name length and GBK name.
	 */
	public static class PosParams {
		public String termNo = TermNo;
		public String merchNo = MerchNo;
		public String merchName = "";

		public byte[] GetBuf() {
			byte[] name;
			try {
				name = merchName.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				name = merchName.getBytes();
			}
			byte[] res = new byte[8 + 15 + 1 + name.length];
			fit(termNo, res, 0, 8);
			fit(merchNo, res, 8, 15);
			res[23] = (byte) name.length;
			System.arraycopy(name, 0, res, 24, name.length);
			return res;
		}

		/** s in n bytes, cut or padded with spaces. */
		private static void fit(String s, byte[] dst, int off, int n) {
			byte[] b = s.getBytes();
			for (int i = 0; i < n; i++)
				dst[off + i] = i < b.length ? b[i] : (byte) ' ';
		}
	}
}
