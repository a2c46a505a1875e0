/*
 * Stand-in for the QPOS SDK's fncat.qpos.Controller.POSManage (the Bluetooth QPOS reader with its
 * own keypad, hard_type 4), with only the members the app calls.
 *
 * A simulated reader: Bluetooth status, scan results and device names reach the StatusListener on
 * the main looper; the device commands (terminal id, keys, trade, card number) block the calling
 * thread and return the device's result code. The reader is named "UPOS-" and the last 4 characters
 * of its serial number; its serial number (terminal id) and the card it reads come from
 * com.tcpay.stub.SimCard (system properties tcpay.reader.ksn, tcpay.card.*), read at the moment of
 * the command. The reader holds no usable keys: the "encrypted" tracks are the clear track 2 text
 * and the PIN cipher is the PIN keyed on the device (tcpay.card.pin).
 */
package fncat.qpos.Controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tcpay.stub.SimCard;

import fncat.qpos.PosBlueTooth.DeviceBean;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class POSManage {
	private static final int BT_OPENING = 0x1F00;
	private static final int BT_ON = 0x1F01;
	private static final int BT_OFF = 0x1F03;
	private static final int SCAN_STARTED = 0x1F04;
	private static final int SCAN_FINISHED = 0x1F05;
	private static final int NO_DEVICE_FOUND = 0x1F09;

	private static final int OK = 0;
	private static final int FAILED = 1;
	private static final int CANCELLED = 10;
	private static final int DISCONNECTED = 0x2004;
	/* the PIN cipher the device reports when no card came before its timeout */
	private static final String TIMEOUT_CIPHER = "2707";

	private static POSManage instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile StatusListener listener;
	private volatile boolean btOn;
	private volatile boolean connected;
	private volatile boolean keysLoaded;

	private String terminalId;
	private String cardNum;
	/* results of the last trade */
	private String pinCipher;
	private String[] encTracks;
	private String data55;
	private String maskedPan;
	private String serialNum;
	private String icTrack2;
	private String expiry = "0000";

	public static synchronized POSManage getInstance(int type) {
		if (instance == null) {
			instance = new POSManage();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
	}

	/** Binds the listener and reports the Bluetooth state: on, or off (the app then opens it). */
	public void setListener(Context context, StatusListener statusListener) {
		listener = statusListener;
		status(btOn ? BT_ON : BT_OFF);
	}

	public void CancelListener() {
		listener = null;
		main.removeCallbacksAndMessages(null);
	}

	public boolean isBTEnabled() {
		return btOn;
	}

	public void OpenBT() {
		if (!btOn) {
			status(BT_OPENING);
		}
		btOn = true;
		status(BT_ON);
	}

	public void closeBT() {
		connected = false;
		btOn = false;
	}

	/** Scans: the simulated reader is found if it has a serial number. */
	public boolean startBTDiscovery() {
		if (!btOn) {
			return false;
		}
		status(SCAN_STARTED);
		final String ksn = SimCard.ksn();
		if (ksn == null || ksn.length() == 0) {
			status(NO_DEVICE_FOUND);
		} else {
			main.post(new Runnable() {
				public void run() {
					StatusListener l = listener;
					if (l != null) {
						DeviceBean d = new DeviceBean();
						d.setName(deviceName(ksn));
						d.setAddress(deviceAddress(ksn));
						d.setBondState(12);
						d.setRssi((short) -60);
						l.RemoteBTDevice(d);
					}
				}
			});
		}
		status(SCAN_FINISHED);
		return true;
	}

	/** Connects to the device at this address; true if the simulated reader answers there. */
	public boolean SetBlueToothAddress(String mac) {
		String ksn = SimCard.ksn();
		connected = btOn && mac != null && ksn != null && ksn.length() > 0
				&& mac.equalsIgnoreCase(deviceAddress(ksn));
		keysLoaded = false;
		return connected;
	}

	public void Close() {
		connected = false;
	}

	public int doGetTerminalID() {
		if (!connected) {
			return DISCONNECTED;
		}
		terminalId = SimCard.ksn();
		return terminalId == null || terminalId.length() == 0 ? FAILED : OK;
	}

	public String getTerminalIDPid() {
		return terminalId;
	}

	/** Loads the work keys (each hex, with its check value). */
	public int changeKey(String tdk, String pinKey, String macKey) {
		if (!connected) {
			return DISCONNECTED;
		}
		if (!isHex(tdk) || !isHex(pinKey) || !isHex(macKey)) {
			return FAILED;
		}
		keysLoaded = true;
		return OK;
	}

	/**
	 * Runs a sale of this many fen: the card is swiped or inserted and the PIN keyed on the device.
	 * Blocks until the device answers.
	 */
	public int doTrade(String amountFen) {
		if (!connected) {
			return DISCONNECTED;
		}
		if (!keysLoaded || amountFen == null || !amountFen.matches("\\d{1,12}")) {
			return FAILED;
		}
		String pan = SimCard.pan();
		if (pan == null || pan.length() == 0) {
			pinCipher = TIMEOUT_CIPHER;
			return OK;
		}
		String pin = SimCard.pin();
		if (pin == null) {
			return CANCELLED;
		}
		String track2 = SimCard.track2() == null ? "" : SimCard.track2();
		String exp = SimCard.expiry() == null ? "" : SimCard.expiry();
		pinCipher = pin;
		maskedPan = mask(pan);
		expiry = exp.length() >= 4 ? exp : "0000".substring(exp.length()) + exp;
		if (SimCard.isIc()) {
			encTracks = null;
			icTrack2 = track2;
			serialNum = "001";
			String f55 = field55(pan, amountFen);
			data55 = f55 + sha1Hex(f55).substring(0, 8);
		} else {
			encTracks = new String[] { track2, "" };
			icTrack2 = null;
			serialNum = "";
			data55 = null;
		}
		return OK;
	}

	public String getPinCipher() {
		return pinCipher;
	}

	public String[] getCardEncTrackData() {
		return encTracks;
	}

	public String getIcCardData55() {
		return data55;
	}

	public String getIcCardNumber() {
		return maskedPan;
	}

	public String getIcCardSerialNum() {
		return serialNum;
	}

	public String getIcCardEncTrack2Data() {
		return icTrack2;
	}

	public String getExpiryDate() {
		return expiry;
	}

	public int doGetCardNum() {
		if (!connected) {
			return DISCONNECTED;
		}
		cardNum = SimCard.pan();
		return cardNum == null || cardNum.length() == 0 ? FAILED : OK;
	}

	public String getCardNum() {
		return cardNum;
	}

	private void status(final int code) {
		main.post(new Runnable() {
			public void run() {
				StatusListener l = listener;
				if (l != null) {
					l.onStatus(code);
				}
			}
		});
	}

	private static String deviceName(String ksn) {
		return "UPOS-" + (ksn.length() > 4 ? ksn.substring(ksn.length() - 4) : ksn);
	}

	private static String deviceAddress(String ksn) {
		String h = sha1Hex(ksn);
		return "00:1B:" + h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4, 6) + ":"
				+ h.substring(6, 8);
	}

	/* field 55 of the ARQC the card computes for this sale */
	private static String field55(String pan, String amountFen) {
		String date = new SimpleDateFormat("yyMMdd").format(new Date());
		String unpredictable = String.format("%08X", new Random().nextInt());
		String amount = "000000000000".substring(amountFen.length()) + amountFen;
		return tlv("9F26", sha1Hex(pan + amount + date + unpredictable).substring(0, 16)) + tlv("9F27", "80")
				+ tlv("9F10", "07010103A0A000010A010000000000") + tlv("9F37", unpredictable)
				+ tlv("9F36", "0001") + tlv("95", "0000000000") + tlv("9A", date) + tlv("9C", "00")
				+ tlv("9F02", amount) + tlv("5F2A", "0156") + tlv("82", "7C00") + tlv("9F1A", "0156")
				+ tlv("9F03", "000000000000") + tlv("9F33", "E0E1C8") + tlv("9F34", "420300")
				+ tlv("9F35", "22") + tlv("84", "A000000333010101");
	}

	private static String tlv(String tag, String valueHex) {
		return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
	}

	private static String sha1Hex(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isHex(String s) {
		return s != null && s.length() > 0 && s.matches("[0-9A-Fa-f]+");
	}

	private static String mask(String pan) {
		if (pan.length() < 10) {
			return pan;
		}
		StringBuilder sb = new StringBuilder(pan.substring(0, 6));
		for (int i = 10; i < pan.length(); i++) {
			sb.append('*');
		}
		return sb.append(pan.substring(pan.length() - 4)).toString();
	}
}
