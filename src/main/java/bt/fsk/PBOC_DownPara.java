package bt.fsk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IC card parameters of the terminal: the application list (AIDs) and the CA public keys,
 * downloaded from the POSP and kept on the phone (SharedPreferences "pbocpara": aidCnt, aidN,
 * capkCnt, capkN, each item the TLV data as hex).
 * <p>
 * Every field 62 answer of the download starts with a status byte, '0' meaning nothing, '2' or
 * '3' more to come after this one, '1' the last; the TLV data follows. In a query answer each
 * item starts with its 9F06.
 */
public class PBOC_DownPara {
	private static PBOC_DownPara obj;
	private static final String PREFS = "pbocpara";

	private final List<byte[]> aids = new ArrayList<byte[]>();
	private final List<byte[]> capks = new ArrayList<byte[]>();

	public static synchronized PBOC_DownPara getObj() {
		if (obj == null)
			obj = new PBOC_DownPara();
		return obj;
	}

	/** The CUP debit, credit and quasi-credit AIDs and no keys, until a download replaces them. */
	public void ReadDefaultPara() {
		aids.clear();
		capks.clear();
		for (String a : new String[] { "A000000333010101", "A000000333010102", "A000000333010103" })
			aids.add(new PBOC_TLV("9F06", Util.HexToBin(a)).getTLVBuffer());
	}

	/** Loads what an earlier download saved; false when nothing was saved. */
	public boolean ReadParaFromPhone(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, 0);
		int na = sp.getInt("aidCnt", 0), nc = sp.getInt("capkCnt", 0);
		if (na == 0 && nc == 0)
			return false;
		aids.clear();
		capks.clear();
		for (int i = 0; i < na; i++)
			aids.add(Util.HexToBin(sp.getString("aid" + i, "")));
		for (int i = 0; i < nc; i++)
			capks.add(Util.HexToBin(sp.getString("capk" + i, "")));
		return true;
	}

	/**
	 * Downloads on a worker thread: the CA public keys (query 372, each key 370, end 371), then
	 * the AIDs (query 382, each AID 380, end 381); saves them and tells HXPos.mFskEvent
	 * OnNotify(NOTIFY_DOWNLOAD_PBOC_PARA_SUCC) or OnError(EVT_ERR_DOWNLOAD_PBOC_PARA).
	 */
	public void Start(final Context ctx) {
		new Thread() {
			public void run() {
				List<byte[]> k = download("372", "371", true);
				List<byte[]> a = k == null ? null : download("382", "381", false);
				if (a == null) {
					report(false);
					return;
				}
				capks.clear();
				capks.addAll(k);
				aids.clear();
				aids.addAll(a);
				SharedPreferences.Editor e = ctx.getSharedPreferences(PREFS, 0).edit().clear();
				e.putInt("aidCnt", aids.size()).putInt("capkCnt", capks.size());
				for (int i = 0; i < aids.size(); i++)
					e.putString("aid" + i, Util.B2Hex(aids.get(i)));
				for (int i = 0; i < capks.size(); i++)
					e.putString("capk" + i, Util.B2Hex(capks.get(i)));
				e.commit();
				report(true);
			}
		}.start();
	}

	/** The items listed by the query, each fetched whole; null when an exchange fails. */
	private List<byte[]> download(String query, String end, boolean keys) {
		List<Map<String, byte[]>> items = new ArrayList<Map<String, byte[]>>();
		while (true) {
			byte[] f62 = answer62(PosPak.posMakePosParaQuery(query.getBytes(), items.size()));
			if (f62 == null)
				return null;
			if (f62.length == 0 || f62[0] == '0')
				break;
			items.addAll(split(f62));
			if (f62[0] == '1')
				break;
		}
		List<byte[]> res = new ArrayList<byte[]>();
		for (Map<String, byte[]> it : items) {
			PBOC_TLV rid = new PBOC_TLV("9F06", it.get("9F06"));
			ISO8583 req = keys ? PosPak.posMakeDownLoadCert(rid, new PBOC_TLV("9F22", it.get("9F22")))
					: PosPak.posMakeDownLoadAIDPara(rid);
			byte[] f62 = answer62(req);
			if (f62 == null)
				return null;
			if (f62.length > 1 && f62[0] != '0') {
				byte[] tlv = new byte[f62.length - 1];
				System.arraycopy(f62, 1, tlv, 0, tlv.length);
				res.add(tlv);
			}
		}
		return answer62(PosPak.posMakeDownLoadFinish(end.getBytes())) == null ? null : res;
	}

	/** Field 62 of an answer with code 00 (empty when absent); null on failure. */
	private byte[] answer62(ISO8583 req) {
		ISO8583 ret = new ISO8583();
		boolean ok = Tcp.tcpSendAndRecv(req, ret);
		TPos.getObj().f11 = TPos.getObj().f11 % 999999 + 1;
		byte[] f39 = ok ? ret.GetField(39) : null;
		if (f39 == null || !"00".equals(new String(f39)))
			return null;
		byte[] f62 = ret.GetField(62);
		return f62 == null ? new byte[0] : f62;
	}

	/** The TLV data after the status byte, cut into items at each 9F06. */
	private static List<Map<String, byte[]>> split(byte[] f62) {
		List<Map<String, byte[]>> res = new ArrayList<Map<String, byte[]>>();
		Map<String, byte[]> all = new LinkedHashMap<String, byte[]>();
		int pos = 1;
		while (pos < f62.length) {
			all.clear();
			int len = tlvLength(f62, pos);
			if (len <= 0 || !PBOCUtil.parse2Map(subArr(f62, pos, len), 0, all))
				break;
			if (all.containsKey("9F06") || res.isEmpty())
				res.add(new LinkedHashMap<String, byte[]>());
			res.get(res.size() - 1).putAll(all);
			pos += len;
		}
		return res;
	}

	/** The size of the TLV object at pos, or 0 when it is cut short. */
	private static int tlvLength(byte[] d, int pos) {
		int p = pos;
		if ((d[p++] & 0x1F) == 0x1F)
			while (p < d.length && (d[p++] & 0x80) != 0)
				;
		if (p >= d.length)
			return 0;
		int len = Util.UnB(d[p++]);
		if (len >= 0x80) {
			int nb = len & 0x7F;
			len = 0;
			for (int i = 0; i < nb && p < d.length; i++)
				len = len * 256 + Util.UnB(d[p++]);
		}
		return p + len <= d.length ? p + len - pos : 0;
	}

	private static byte[] subArr(byte[] b, int off, int n) {
		byte[] r = new byte[n];
		System.arraycopy(b, off, r, 0, n);
		return r;
	}

	private static void report(final boolean ok) {
		HXPos.mHnd.post(new Runnable() {
			public void run() {
				if (HXPos.mFskEvent == null)
					return;
				if (ok)
					HXPos.mFskEvent.OnNotify(HXPos.NOTIFY_DOWNLOAD_PBOC_PARA_SUCC, "IC卡参数下载成功");
				else
					HXPos.mFskEvent.OnError(HXPos.EVT_ERR_DOWNLOAD_PBOC_PARA, "IC卡参数下载失败");
			}
		});
	}
}

