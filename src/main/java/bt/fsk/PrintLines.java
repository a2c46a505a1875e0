package bt.fsk;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Lines for the POS printer (HXPos.SendPrint): a line count, then per line its kind
 * (HXPos.PRT_LINE_*), font size (HXPos.PRT_FONT_SIZE_*), GBK length and text.
 */
public class PrintLines {
	/** The whole must fit the command buffer after the print command's 5 leading bytes. */
	static final int MAX_LEN = 507;

	private final ByteArrayOutputStream lines = new ByteArrayOutputStream();
	private int count;
	private boolean tooLong;

	public void add(int lineType, int fontSize, String text) {
		byte[] t;
		try {
			t = text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			t = text.getBytes();
		}
		if (t.length > 255) {
			tooLong = true;
			return;
		}
		lines.write(lineType);
		lines.write(fontSize);
		lines.write(t.length);
		lines.write(t, 0, t.length);
		count++;
	}

	/** Null when there are no lines, more than 255, a line over 255 bytes, or more than maxLen. */
	byte[] toBytes(int maxLen) {
		if (tooLong || count == 0 || count > 255 || lines.size() + 1 > maxLen)
			return null;
		byte[] res = new byte[lines.size() + 1];
		res[0] = (byte) count;
		System.arraycopy(lines.toByteArray(), 0, res, 1, lines.size());
		return res;
	}

	public byte[] toBytes() {
		return toBytes(MAX_LEN);
	}
}
