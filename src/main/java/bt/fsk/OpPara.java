package bt.fsk;

/**
 * One operation of a combined command (HXPos.SendZuHe): the command byte and its parameter
 * block, which the New*Param encoders build. Each encoder returns null for a bad parameter.
 */
public class OpPara {
	public byte mType;
	public byte[] mParam;

	/**
	 * timeout, keyPara, random length and random, flags (bit 0 card number in clear, bit 1 expiry
	 * date, bit 2 confirm key), money length and ASCII money digits, desmode. random is null, 3 or
	 * 8 bytes; money is null or up to 12 digits.
	 */
	public static byte[] NewSwipeCardOpParam(byte timeoutSec, byte keyPara, byte[] random,
			boolean needCardMingWen, boolean needValidDate, boolean needConfirmKey,
			byte[] money, byte desmode) {
		if (!randomOk(random) || !moneyOk(money))
			return null;
		Buf b = new Buf();
		b.put(timeoutSec).put(keyPara).lv(random);
		b.put((byte) ((needCardMingWen ? 1 : 0) | (needValidDate ? 2 : 0) | (needConfirmKey ? 4 : 0)));
		return b.lv(money).put(desmode).bytes();
	}

	/** timeout, country (0 China). A zero or negative timeout is refused. */
	public static byte[] NewInputMeonyParam(byte timeoutSec, byte country) {
		if (timeoutSec <= 0)
			return null;
		return new byte[] { timeoutSec, country };
	}

	/**
	 * timeout, keyPara, random length and random, needPan (HXPos.INPUTPASS_*), money length and
	 * money, pan length and pan. pan is null or 8 bytes, and must be given for
	 * INPUTPASS_WITH_PAN_FROM_VCMD_PARAM.
	 */
	public static byte[] NewInputPassParam(byte timeoutSec, byte keyPara, byte[] random,
			byte needPan, byte[] money, byte[] pan) {
		if (!randomOk(random) || !moneyOk(money) || (pan != null && pan.length != 8))
			return null;
		if (needPan == HXPos.INPUTPASS_WITH_PAN_FROM_VCMD_PARAM && pan == null)
			return null;
		return new Buf().put(timeoutSec).put(keyPara).lv(random).put(needPan).lv(money).lv(pan)
				.bytes();
	}

	private static boolean randomOk(byte[] r) {
		return r == null || r.length == 3 || r.length == 8;
	}

	private static boolean moneyOk(byte[] m) {
		if (m == null)
			return true;
		if (m.length > 12)
			return false;
		for (byte c : m)
			if (c < '0' || c > '9')
				return false;
		return true;
	}

	private static class Buf extends java.io.ByteArrayOutputStream {
		Buf put(byte v) {
			write(v);
			return this;
		}

		Buf lv(byte[] v) {
			write(v == null ? 0 : v.length);
			if (v != null)
				write(v, 0, v.length);
			return this;
		}

		byte[] bytes() {
			return toByteArray();
		}
	}
}
