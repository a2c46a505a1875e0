package bt.fsk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's side of a POS transaction: it signs the terminal in at the POSP and carries the
 * POS's trade requests to the POSP (Tcp) and the answers back to the POS. Exchanges run on a
 * worker thread (the MAC request waits for the POS's reply); the outcome reaches
 * HXPos.mFskEvent on HXPos.mHnd's thread: OnNotify(OK or FAIL, text) or OnError(code, text).
 */
public class TPos {
	private static TPos obj;

	public Context mCtx;
	/** Batch number (60.2), 3 bytes BCD; sign-in takes the POSP's. */
	public byte[] pici = { 0x00, 0x00, 0x01 };
	/** Trace number (field 11) of the next request, 1..999999. */
	public int f11 = 1;
	/**
	 * The track data key in clear, for PosPak.desCD. The POSP's keys reach only the POS, so it
	 * stays null unless set from outside.
	 */
	public byte[] trkKey;

	public static synchronized TPos getObj() {
		if (obj == null)
			obj = new TPos();
		return obj;
	}

	/**
	 * Sign-in: 0800 with 60.3 "004" (double-length keys and a track key), operator "01 ". On
	 * answer 00 the batch number of field 60 is kept and the working keys of field 62 (PIK, MAK,
	 * TDK each with its check value) go to the POS as SendUpdateKey type 212.
	 */
	public void SingIn() {
		new Thread() {
			public void run() {
				ISO8583 ret = exchange(PosPak.posMakeQianDao("01 ", "004"));
				if (ret == null)
					return;
				String rc = respCode(ret);
				if (!"00".equals(rc)) {
					notifyApp(false, "签到失败,应答码" + rc);
					return;
				}
				String f60 = Util.B2Hex(ret.GetField(60));
				if (f60.length() >= 8)
					pici = Util.HexToBin(f60.substring(2, 8));
				byte[] keys = ret.GetField(62);
				if (keys != null && HXPos.getObj() != null)
					HXPos.getObj().SendUpdateKey(212, keys, HXPos.IC_SRC_LKT, 0, 0);
				notifyApp(true, "签到成功");
			}
		}.start();
	}

	/** The POS built an 8583 message itself (FIELD_8583_PAK): it goes to the POSP as it is. */
	public void onRecv8583Req(byte[] data) {
		final HXPos.PosData pd = HXPos.Parse(data);
		if (pd == null || pd.pak8583 == null) {
			error(HXPos.ERR_WRONG_CMD_PARAM, "POS报文错误");
			return;
		}
		new Thread() {
			public void run() {
				ISO8583 req = new ISO8583();
				req.CopyData(pd.pak8583, 0);
				ISO8583 ret = exchange(req);
				if (ret != null && HXPos.getObj() != null) {
					HXPos.getObj().req = req;
					HXPos.getObj().ret = ret;
					HXPos.getObj().Send8583Result(ret);
				}
			}
		}.start();
	}

	/**
	 * The POS read a card for a purchase (TRADE_XIAOFEI) or a balance query (TRADE_YUE): the
	 * request is built from its fields, MACed by the POS, sent to the POSP, and the answer goes
	 * back to the POS: for an IC card as the end of the PBOC flow (issuer data of field 55 and
	 * the answer code), for a magnetic card as the 8583 answer.
	 */
	public void onRecvTradeReqData(byte[] data) {
		final HXPos.PosData pd = HXPos.Parse(data);
		if (pd == null || pd.tradeType == null) {
			error(HXPos.ERR_WRONG_CMD_PARAM, "交易数据错误");
			return;
		}
		new Thread() {
			public void run() {
				trade(pd);
			}
		}.start();
	}

	private void trade(HXPos.PosData pd) {
		Map<String, byte[]> tlv = PBOC.getObj().tlvICCardDataMap;
		boolean ic = pd.cardType != null && pd.cardType[0] == HXPos.CARD_TYPE_IC;
		String f22 = (ic ? "05" : "02") + (pd.pin != null ? "1" : "2");
		byte[] f14 = ic ? tlv.get("5F24")
				: pd.cardValidDate == null ? null : Util.HexToBin(Util.BytesToString(pd.cardValidDate));
		byte[] f23 = ic ? tlv.get("5F34") : null;
		byte[] f55 = ic ? pd.field55 : null;
		String money = pd.money == null ? "0" : Util.BytesToString(pd.money).trim();
		ISO8583 req;
		if (pd.tradeType[0] == HXPos.TRADE_YUE) {
			req = PosPak.posMakeYuE(pd.pan, f22, pd.cd2, pd.cd3, f55, pd.pin, f14, f23);
		} else {
			byte[] f4 = Util.HexToBin(String.format("%12s", money).replace(' ', '0'));
			req = PosPak.posMakePBOCXiaoFei(pd.pan, f22, pd.cd2, pd.cd3, pd.pin, f4, f55, f23, f14);
		}
		if (req == null) {
			error(HXPos.ERR_TIME_OUT, "POS未返回MAC");
			return;
		}
		ISO8583 ret = exchange(req);
		HXPos hx = HXPos.getObj();
		if (ret == null || hx == null)
			return;
		hx.req = req;
		hx.ret = ret;
		hx.TradeCardNo = pd.pan == null ? null : new String(PBOCUtil.delBCDRightF2Hex(pd.pan));
		hx.TradeMoney = money;
		String rc = respCode(ret);
		if (ic) {
			Map<Integer, byte[]> fields = new HashMap<Integer, byte[]>();
			ret.Parse(fields);
			byte[] rcb = rc.getBytes();
			hx.SendPBOCEndDeal(fields.get(55), rcb.length >= 2 ? rcb : "96".getBytes(),
					"00".equals(rc) ? "交易成功" : "交易失败" + rc, ret);
		} else {
			hx.Send8583Result(ret);
		}
		notifyApp("00".equals(rc), "00".equals(rc) ? "交易成功" : "交易失败,应答码" + rc);
	}

	/** 60: type 22 (purchase), batch, 000, terminal reads IC (5), IC condition 0, 0: 14 digits. */
	public byte[] makeXiaoFeiField60() {
		return Util.HexToBin("22" + Util.B2Hex(pici) + "000" + "5" + "0" + "0");
	}

	/** 60 of a balance query as ASCII digits: type 01, batch, 000, 5, 0. */
	public byte[] makeYuEField60() {
		return ("01" + Util.B2Hex(pici) + "000" + "5" + "0").getBytes();
	}

	/** Sends req and takes the answer; the trace number moves on either way. Null on failure. */
	private ISO8583 exchange(ISO8583 req) {
		ISO8583 ret = new ISO8583();
		boolean ok = Tcp.tcpSendAndRecv(req, ret);
		f11 = f11 % 999999 + 1;
		if (!ok) {
			error(HXPos.EVT_ERR_RECV_POSP_DATA_TIMEOUT, "POSP无应答");
			return null;
		}
		return ret;
	}

	private static String respCode(ISO8583 ret) {
		byte[] f39 = ret.GetField(39);
		return f39 == null ? "" : new String(f39);
	}

	private static void notifyApp(final boolean ok, final String msg) {
		HXPos.mHnd.post(new Runnable() {
			public void run() {
				HXPos hx = HXPos.getObj();
				if (HXPos.mFskEvent != null && hx != null)
					HXPos.mFskEvent.OnNotify(ok ? hx.OK : hx.FAIL, msg);
			}
		});
	}

	private static void error(final int code, final String msg) {
		HXPos.mHnd.post(new Runnable() {
			public void run() {
				if (HXPos.mFskEvent != null)
					HXPos.mFskEvent.OnError(code, msg);
			}
		});
	}
}
