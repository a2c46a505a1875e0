/*
 * Stand-in for the BBPOS EmvSwipe SDK class com.bbpos.emvswipe.EmvSwipeController (the audio-jack
 * EMV/magstripe reader, hard_type 9), with only the members the app calls.
 *
 * A simulated reader: every call is answered on the main looper, as the SDK does, in the order the
 * device would. The card it reads and its serial number (csn/KSN) come from com.tcpay.stub.SimCard
 * (system properties tcpay.card.*, tcpay.reader.ksn), read at the moment of the read. The reader
 * holds no keys: the "enc" track fields carry the clear track 2 text.
 */
package com.bbpos.emvswipe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tcpay.stub.SimCard;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class EmvSwipeController {

	public enum CheckCardResult { ICC, MCR, TRACK2_ONLY, NFC_TRACK2, BAD_SWIPE }

	public enum Error { TIMEOUT, VOLUME_WARNING_NOT_ACCEPTED, CMD_NOT_AVAILABLE }

	public enum EmvOption { START }

	public enum TransactionType { GOODS }

	public enum TransactionResult { APPROVED, DECLINED, TERMINATED }

	/* parameter types of the listener only */
	public enum TerminalSettingStatus { }

	public enum StartEmvResult { }

	public enum NfcDataExchangeStatus { }

	public enum DisplayText { }

	public enum AutoConfigError { }

	public enum BatteryStatus { }

	public interface EmvSwipeControllerListener {
		void onWaitingForCard();

		void onRequestTerminalTime();

		void onRequestSelectApplication(ArrayList<String> appList);

		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus r);

		void onReturnTransactionResult(TransactionResult r, Hashtable<String, String> decodeData);

		void onReturnTransactionResult(TransactionResult r);

		void onReturnTransactionLog(String tlv);

		void onReturnStartEmvResult(StartEmvResult r, String tlv);

		void onReturnReversalData(String tlv);

		void onReturnReadTerminalSettingResult(TerminalSettingStatus r, String tlv);

		void onReturnPowerOnIccResult(boolean ok, String ksn, String atr, int atrLength);

		void onReturnPowerOffIccResult(boolean ok);

		void onReturnNfcDataResult(NfcDataExchangeStatus s, String tlv, int id);

		void onReturnEmvCardDataResult(boolean ok, String tlv);

		void onReturnEncryptDataResult(String tlv, String ksn);

		void onReturnEncryptPinResult(String tlv, String ksn);

		void onReturnDeviceInfo(Hashtable<String, String> info);

		void onReturnCancelCheckCardResult(boolean ok);

		void onReturnBatchData(String tlv);

		void onReturnEmvCardNumber(String cardNumber);

		void onReturnViposExchangeApduResult(String apdu);

		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> list);

		void onReturnPowerOnNfcResult(boolean ok, String atr, int atrLength);

		void onReturnPowerOffNfcResult(boolean ok);

		void onReturnApduResultWithPkcs7Padding(boolean ok, String resp);

		void onReturnApduResult(boolean ok, String resp, int respLength);

		void onRequestVerifyID(String reason);

		void onRequestSetAmount();

		void onRequestPinEntry();

		void onRequestOnlineProcess(String tlv);

		void onRequestFinalConfirm();

		void onRequestDisplayText(DisplayText t);

		void onRequestClearDisplay();

		void onReturnKsn(Hashtable<String, String> ksnData);

		void onReturnCheckCardResult(CheckCardResult r, Hashtable<String, String> decodeData);

		void onRequestReferProcess(String s);

		void onRequestAdviceProcess(String s);

		void onRequestCheckServerConnectivity();

		void onPowerDown();

		void onError(Error e);

		void onDevicePlugged();

		void onDeviceHere(boolean b);

		void onNoDeviceDetected();

		void onDeviceUnplugged();

		void onAutoConfigError(AutoConfigError e);

		void onAutoConfigCompleted(boolean b, String s);

		void onAutoConfigProgressUpdate(double p);

		void onBatteryLow(BatteryStatus s);
	}

	/* what the reader waits for next */
	private enum State { IDLE, CARD_INSERTED, AMOUNT, TIME, PIN, CONFIRM, ONLINE }

	/* proprietary tags of the online message and the names decodeTlv gives them */
	private static final String TAG_MASKED_PAN = "C4";
	private static final String TAG_TRACK2 = "C0";
	private static final String TAG_RANDOM = "C1";
	private static final String TAG_ONLINE = "C2";

	private final Handler device = new Handler(Looper.getMainLooper());
	private final EmvSwipeControllerListener listener;
	private State state = State.IDLE;
	private boolean audioOn;
	private String amount;
	private String currencyCode;
	private String terminalTime;

	public EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
		this.listener = listener;
	}

	/** Starts listening on the audio jack; a reader with a serial number reports itself plugged. */
	public void startAudio() {
		audioOn = true;
		post(new Runnable() {
			public void run() {
				if (isEmpty(SimCard.ksn())) {
					listener.onNoDeviceDetected();
				} else {
					listener.onDevicePlugged();
				}
			}
		});
	}

	public void stopAudio() {
		audioOn = false;
		resetEmvSwipeController();
	}

	public void resetEmvSwipeController() {
		device.removeCallbacksAndMessages(null);
		state = State.IDLE;
	}

	/** The reader's audio settings; the simulated reader needs none. */
	public void setConfig(String settings) {
	}

	public void getKsn() {
		post(new Runnable() {
			public void run() {
				String ksn = nonNull(SimCard.ksn());
				Hashtable<String, String> data = new Hashtable<String, String>();
				data.put("csn", ksn);
				data.put("uid", ksn);
				data.put("pinKsn", ksn);
				data.put("trackKsn", ksn);
				data.put("emvKsn", ksn);
				listener.onReturnKsn(data);
			}
		});
	}

	/**
	 * Waits for a card: an IC card is reported inserted (the app then starts EMV), a magnetic card
	 * is reported with its track data, and no card ends in a timeout.
	 */
	public void checkCard() {
		state = State.IDLE;
		post(new Runnable() {
			public void run() {
				listener.onWaitingForCard();
			}
		});
		post(new Runnable() {
			public void run() {
				String pan = SimCard.pan();
				if (isEmpty(pan)) {
					listener.onError(Error.TIMEOUT);
				} else if (SimCard.isIc()) {
					state = State.CARD_INSERTED;
					listener.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>());
				} else {
					listener.onReturnCheckCardResult(CheckCardResult.MCR, swipeData(pan));
				}
			}
		});
	}

	public void startEmv(EmvOption option) {
		if (!expect(State.CARD_INSERTED, State.AMOUNT)) {
			return;
		}
		post(new Runnable() {
			public void run() {
				listener.onRequestSetAmount();
			}
		});
	}

	/** Returns false, as the device does, when no amount is awaited or the amount is no number. */
	public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
		if (state != State.AMOUNT) {
			return false;
		}
		try {
			new BigDecimal(amount.trim());
		} catch (RuntimeException e) {
			return false;
		}
		this.amount = amount.trim();
		this.currencyCode = currencyCode;
		state = State.TIME;
		post(new Runnable() {
			public void run() {
				listener.onRequestTerminalTime();
			}
		});
		return true;
	}

	public void sendTerminalTime(String yyMMddHHmmss) {
		if (!expect(State.TIME, State.PIN)) {
			return;
		}
		terminalTime = yyMMddHHmmss;
		post(new Runnable() {
			public void run() {
				listener.onRequestPinEntry();
			}
		});
	}

	/** The PIN goes online with the app's request; the reader only waits for it. */
	public void sendPinEntryResult(String pin) {
		if (!expect(State.PIN, State.CONFIRM)) {
			return;
		}
		post(new Runnable() {
			public void run() {
				listener.onRequestFinalConfirm();
			}
		});
	}

	public void sendFinalConfirmResult(boolean isConfirmed) {
		if (!expect(State.CONFIRM, State.ONLINE)) {
			return;
		}
		if (!isConfirmed) {
			state = State.IDLE;
			post(new Runnable() {
				public void run() {
					listener.onReturnTransactionResult(TransactionResult.TERMINATED, new Hashtable<String, String>());
				}
			});
			return;
		}
		post(new Runnable() {
			public void run() {
				listener.onRequestOnlineProcess(onlineMessage());
			}
		});
	}

	/** The host's answer: tag 8A "00" (3030) approves, anything else declines. */
	public void sendOnlineProcessResult(String tlv) {
		if (!expect(State.ONLINE, State.IDLE)) {
			return;
		}
		String responseCode = decodeTlv(tlv == null ? "" : tlv).get("8a");
		final TransactionResult result = "3030".equals(responseCode) ? TransactionResult.APPROVED
				: TransactionResult.DECLINED;
		post(new Runnable() {
			public void run() {
				listener.onReturnTransactionResult(result, new Hashtable<String, String>());
			}
		});
	}

	/** Reads the number of the inserted IC card. */
	public void getEmvCardNumber() {
		post(new Runnable() {
			public void run() {
				String pan = SimCard.pan();
				if (isEmpty(pan) || !SimCard.isIc()) {
					listener.onError(Error.CMD_NOT_AVAILABLE);
				} else {
					listener.onReturnEmvCardNumber(pan);
				}
			}
		});
	}

	/**
	 * Parses BER-TLV hex. Keys are the lower-case tag hex, with the value as hex; the reader's
	 * proprietary tags come under their names (maskedPAN, encTrack2Eq, encTrack2EqRandomNumber,
	 * encOnlineMessage), the first two as text.
	 */
	public static Hashtable<String, String> decodeTlv(String tlv) {
		Hashtable<String, String> map = new Hashtable<String, String>();
		String s = tlv.toUpperCase();
		int i = 0;
		try {
			while (i + 4 <= s.length()) {
				int tagEnd = i + 2;
				if ((Integer.parseInt(s.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
					tagEnd += 2;
					while ((Integer.parseInt(s.substring(tagEnd - 2, tagEnd), 16) & 0x80) != 0) {
						tagEnd += 2;
					}
				}
				String tag = s.substring(i, tagEnd);
				int len = Integer.parseInt(s.substring(tagEnd, tagEnd + 2), 16);
				int valueStart = tagEnd + 2;
				if (len > 0x80) {
					int n = len - 0x80;
					len = Integer.parseInt(s.substring(valueStart, valueStart + 2 * n), 16);
					valueStart += 2 * n;
				}
				String value = s.substring(valueStart, valueStart + 2 * len);
				i = valueStart + 2 * len;
				if (TAG_MASKED_PAN.equals(tag)) {
					map.put("maskedPAN", text(value));
				} else if (TAG_TRACK2.equals(tag)) {
					map.put("encTrack2Eq", text(value));
				} else if (TAG_RANDOM.equals(tag)) {
					map.put("encTrack2EqRandomNumber", value);
				} else if (TAG_ONLINE.equals(tag)) {
					map.put("encOnlineMessage", value);
				} else {
					map.put(tag.toLowerCase(), value);
				}
			}
		} catch (RuntimeException e) {
			// a truncated or malformed rest is dropped
		}
		return map;
	}

	private Hashtable<String, String> swipeData(String pan) {
		String track2 = nonNull(SimCard.track2());
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("formatID", "38");
		data.put("maskedPAN", mask(pan));
		data.put("PAN", pan);
		data.put("expiryDate", nonNull(SimCard.expiry()));
		data.put("cardholderName", "");
		data.put("ksn", nonNull(SimCard.ksn()));
		data.put("serviceCode", "101");
		data.put("track1Length", "0");
		data.put("track2Length", String.valueOf(track2.length()));
		data.put("track3Length", "0");
		data.put("encTracks", track2);
		data.put("encTrack1", "");
		data.put("encTrack2", track2);
		data.put("encTrack3", "");
		data.put("partialTrack", "");
		data.put("trackEncoding", "0");
		data.put("finalMessage", "");
		data.put("randomNumber", randomHex(8));
		data.put("encWorkingKey", "");
		return data;
	}

	/* the TLV of onRequestOnlineProcess: card data and field 55 of the ARQC */
	private String onlineMessage() {
		String pan = nonNull(SimCard.pan());
		String expiry = nonNull(SimCard.expiry());
		String time = terminalTime != null && terminalTime.length() >= 6 ? terminalTime
				: new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		String unpredictable = randomHex(4);
		String amountFen = leftPad(new BigDecimal(amount).movePointRight(2).setScale(0, RoundingMode.HALF_UP)
				.toPlainString(), 12);
		String currency = leftPad(currencyCode == null ? "156" : currencyCode, 4);
		String field55 = tlv("9F26", cryptogram(pan + amountFen + time + unpredictable)) + tlv("9F27", "80")
				+ tlv("9F10", "07010103A0A000010A010000000000") + tlv("9F37", unpredictable)
				+ tlv("9F36", "0001") + tlv("95", "0000000000") + tlv("9A", time.substring(0, 6))
				+ tlv("9C", "00") + tlv("9F02", amountFen) + tlv("5F2A", currency) + tlv("82", "7C00")
				+ tlv("9F1A", "0156") + tlv("9F03", "000000000000") + tlv("9F33", "E0E1C8")
				+ tlv("9F34", "420300") + tlv("9F35", "22") + tlv("84", "A000000333010101");
		String expiryDate = expiry.length() >= 6 ? expiry.substring(0, 6) : leftPad(expiry, 4) + "31";
		return tlv("5A", pan.length() % 2 == 0 ? pan : pan + "F") + tlv("5F24", expiryDate) + tlv("5F34", "01")
				+ tlv(TAG_MASKED_PAN, hex(mask(pan))) + tlv(TAG_TRACK2, hex(nonNull(SimCard.track2())))
				+ tlv(TAG_RANDOM, randomHex(8)) + tlv(TAG_ONLINE, field55);
	}

	/* moves from the awaited state to the next; any other call is refused with an error */
	private boolean expect(State awaited, State next) {
		if (state != awaited) {
			post(new Runnable() {
				public void run() {
					listener.onError(Error.CMD_NOT_AVAILABLE);
				}
			});
			return false;
		}
		state = next;
		return true;
	}

	private void post(Runnable r) {
		if (audioOn) {
			device.post(r);
		}
	}

	private static String tlv(String tag, String valueHex) {
		int len = valueHex.length() / 2;
		String l = len < 0x80 ? two(len) : "81" + two(len);
		return tag + l + valueHex;
	}

	private static String two(int b) {
		return String.format("%02X", b);
	}

	private static String hex(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes()) {
			sb.append(two(b & 0xFF));
		}
		return sb.toString();
	}

	private static String text(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(b);
	}

	/* a simulated application cryptogram: 8 bytes of the SHA-1 of the signed data */
	private static String cryptogram(String data) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(data.getBytes());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(two(d[i] & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "0000000000000000";
		}
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(two(x & 0xFF));
		}
		return sb.toString();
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

	private static String leftPad(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < n; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
