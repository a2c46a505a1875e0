package bt.fsk;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES of single 8-byte blocks, and the MAC input the POS is asked to finish.
 */
public class DESede {

	/**
	 * Encrypts one 8-byte block with a 8, 16 or 24-byte key (K, K1K2 or K1K2K3; a shorter key is
	 * widened to K1K2K1). Returns null for another key length or block size.
	 */
	public static byte[] encrypt3(byte[] block8, byte[] key) {
		if (block8 == null || block8.length != 8 || key == null)
			return null;
		byte[] k = new byte[24];
		if (key.length == 8) {
			for (int i = 0; i < 3; i++)
				System.arraycopy(key, 0, k, i * 8, 8);
		} else if (key.length == 16) {
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
		} else if (key.length == 24) {
			System.arraycopy(key, 0, k, 0, 24);
		} else {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return c.doFinal(block8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The input of the CUP ECB MAC: buf[off..off+len) padded with 00 to a multiple of 8 bytes,
	 * then the 8-byte blocks XORed into one block. The POS finishes the MAC from these 8 bytes
	 * with its MAC key (the command carries a 1-byte length, so the message itself cannot go).
	 */
	public static byte[] MacBufPad8(byte[] buf, int off, int len) {
		byte[] res = new byte[8];
		for (int i = 0; i < len; i++)
			res[i % 8] ^= buf[off + i];
		return res;
	}
}
