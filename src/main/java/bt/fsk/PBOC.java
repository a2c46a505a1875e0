package bt.fsk;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The IC card (PBOC/EMV) data of the transaction under way, as the POS reports it: card records,
 * terminal data, the internal-authentication and GENERATE AC replies. From them it builds field 55
 * of the request and the CDOL data of the second GENERATE AC.
 * <p>
 * The POS sends each as a reply packet (HXPos.Parse layout) whose FILED_IC_RETURN_DATA field, or
 * FIELD_GENERATEAC_RET field, holds BER-TLV data.
 */
public class PBOC {
	private static PBOC obj;

	/** Tags of field 55 in a CUP request, in the order sent; absent tags are left out. */
	private static final String[] F55_TAGS = { "9F26", "9F27", "9F10", "9F37", "9F36", "95",
			"9A", "9C", "9F02", "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E",
			"84", "9F09", "9F41", "9F63" };

	private static final java.util.List<String> NUMERIC_TAGS = java.util.Arrays.asList("9F02",
			"9F03", "5F2A", "9F1A", "9A", "9C", "9F21");

	public Map<String, byte[]> tlvICCardDataMap = new HashMap<String, byte[]>();

	public static synchronized PBOC getObj() {
		if (obj == null)
			obj = new PBOC();
		return obj;
	}

	/** Card and terminal data read by the POS. A new card (new 5A) clears the earlier data. */
	public void AddICData(byte[] pkt) {
		byte[] d = icData(pkt);
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		if (d != null && PBOCUtil.parse2Map(d, 0, m)) {
			byte[] pan = m.get("5A");
			if (pan != null && !java.util.Arrays.equals(pan, tlvICCardDataMap.get("5A")))
				tlvICCardDataMap.clear();
			tlvICCardDataMap.putAll(m);
		}
	}

	/** The INTERNAL AUTHENTICATE reply (9F4B signed dynamic data, or 80 format 1). */
	public void AddInternalAuthData(byte[] pkt) {
		byte[] d = icData(pkt);
		if (d == null)
			return;
		if (d.length > 2 && d[0] == (byte) 0x80)
			tlvICCardDataMap.put("9F4B", value(d));
		else
			PBOCUtil.parse2Map(d, 0, tlvICCardDataMap);
	}

	/** A first GENERATE AC reply that comes as a packet of its own. */
	public void OnRecvGenAc1ResultData(byte[] pkt) {
		// HXPos.Parse itself passes a FIELD_GENERATEAC_RET field to AddGenACReturnData.
		HXPos.PosData p = HXPos.Parse(pkt);
		if (p != null && p.generateAcRetData == null && p.icReturnData != null)
			AddGenACReturnData(p.icReturnData);
	}

	/**
	 * The card's GENERATE AC reply: format 1 (80 len CID ATC AC IAD) is split into 9F27, 9F36,
	 * 9F26 and 9F10; format 2 (template 77) is parsed as it stands.
	 */
	public void AddGenACReturnData(byte[] resp) {
		if (resp == null || resp.length < 2)
			return;
		if (resp[0] == (byte) 0x80) {
			byte[] v = value(resp);
			if (v.length < 11)
				return;
			tlvICCardDataMap.put("9F27", sub(v, 0, 1));
			tlvICCardDataMap.put("9F36", sub(v, 1, 2));
			tlvICCardDataMap.put("9F26", sub(v, 3, 8));
			if (v.length > 11)
				tlvICCardDataMap.put("9F10", sub(v, 11, v.length - 11));
		} else {
			PBOCUtil.parse2Map(resp, 0, tlvICCardDataMap);
		}
	}

	public byte[] makePBOC8583Field55() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (String t : F55_TAGS) {
			byte[] v = tlvICCardDataMap.get(t);
			if (v != null) {
				byte[] b = new PBOC_TLV(t, v).getTLVBuffer();
				o.write(b, 0, b.length);
			}
		}
		return o.toByteArray();
	}

	/**
	 * The data a DOL asks for: tag is the DOL's own tag ("8C" CDOL1, "8D" CDOL2). Each entry
	 * (tag, length) takes the stored value fitted to that length: numeric tags (9F02, 9F03, 5F2A,
	 * 9F1A, 9A, 9C, 9F21) are cut or padded on the left with 00, others on the right; a value
	 * not held gives zeros. Null when the card gave no such DOL.
	 */
	public byte[] makeCDOLData(String tag) {
		byte[] dol = tlvICCardDataMap.get(tag);
		if (dol == null)
			return null;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < dol.length) {
			int t0 = pos;
			if ((dol[pos++] & 0x1F) == 0x1F) {
				while (pos < dol.length && (dol[pos] & 0x80) != 0)
					pos++;
				pos++;
			}
			if (pos >= dol.length)
				return null;
			String t = Util.BinToHex(dol, t0, pos - t0);
			int len = Util.UnB(dol[pos++]);
			byte[] v = tlvICCardDataMap.get(t);
			byte[] f = new byte[len];
			if (v != null) {
				boolean num = NUMERIC_TAGS.contains(t);
				int n = Math.min(len, v.length);
				if (num)
					System.arraycopy(v, v.length - n, f, len - n, n);
				else
					System.arraycopy(v, 0, f, 0, n);
			}
			o.write(f, 0, len);
		}
		return o.toByteArray();
	}

	/** Terminal verification results (95), 5 bytes; zeros when not reported. */
	public byte[] getTVR() {
		return fixed("95", 5);
	}

	/** Transaction status information (9B), 2 bytes; zeros when not reported. */
	public byte[] getTSI() {
		return fixed("9B", 2);
	}

	private byte[] fixed(String tag, int n) {
		byte[] v = tlvICCardDataMap.get(tag);
		byte[] r = new byte[n];
		if (v != null)
			System.arraycopy(v, 0, r, 0, Math.min(n, v.length));
		return r;
	}

	private static byte[] icData(byte[] pkt) {
		HXPos.PosData p = HXPos.Parse(pkt);
		return p == null ? null : p.icReturnData;
	}

	/** The value of a single TLV whose 1-byte tag starts d. */
	private static byte[] value(byte[] d) {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		PBOCUtil.parse2Map(d, 0, m);
		byte[] v = m.get(Util.toHex(d[0]));
		return v == null ? new byte[0] : v;
	}

	private static byte[] sub(byte[] b, int off, int n) {
		byte[] r = new byte[n];
		System.arraycopy(b, off, r, 0, n);
		return r;
	}
}
