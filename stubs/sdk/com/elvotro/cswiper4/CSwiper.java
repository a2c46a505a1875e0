package com.elvotro.cswiper4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvotro.android.ftf.Util;
import com.elvotro.protol.android.TransactionInfo;
import com.tcpay.stub.SimCard;
import com.tcpay.stub.SimData;

import java.math.BigDecimal;
import java.util.Random;

/**
 * Stand-in for the audio-jack reader SDK's com.elvotro.cswiper4.CSwiper: a simulated reader that
 * is plugged in. GetInstance reports onDevicePlugged; getKSN answers SimCard.ksn(); a swipe
 * (startCSwiper: magnetic stripe; statEmvSwiper: IC card inserted when SimCard.isIc(), else a
 * swipe) reports onWaitingForCardSwipe, onCardSwipeDetected or EmvOperationWaitiing,
 * onDecodingStart and onDecodeCompleted with the card of SimCard; secondIssuance answers
 * onICResponse. An empty PAN is no card: onTimeout. Events come on the main looper, after the call has returned. No cryptography:
 * the track data is given in clear (formatID "01"), masked PAN and full PAN apart.
 */
public class CSwiper {

	private static CSwiper instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile CSwiperStateChangedListener listener;

	private CSwiper() {
	}

	public static synchronized CSwiper GetInstance(Context context, CSwiperStateChangedListener l) {
		if (instance == null) {
			instance = new CSwiper();
		}
		instance.listener = l;
		instance.post(new Event() {
			void fire(CSwiperStateChangedListener l) {
				l.onDevicePlugged();
			}
		});
		return instance;
	}

	public boolean isDevicePresent() {
		return true;
	}

	public void deleteCSwiper() {
		stopCSwiper();
		synchronized (CSwiper.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Blocks as the reader is asked; the reader's serial number. */
	public String getKSN() {
		return SimCard.ksn();
	}

	public void startCSwiper() {
		swipe(false, null, null);
	}

	public void resetCSwiper() {
		stopCSwiper();
	}

	/** Ends the read in progress: events not yet delivered are dropped. */
	public void stopCSwiper() {
		handler.removeCallbacksAndMessages(null);
	}

	public void statEmvSwiper(byte mode, byte[] emvOptions, byte[] p3, String amount, String p5,
			int timeoutSec, TransactionInfo info) {
		swipe(SimCard.isIc(), amount, info);
	}

	/** The issuer's answer is written to the card; retc 0 is success. */
	public void secondIssuance(String authCode, final byte[] data) {
		post(new Event() {
			void fire(CSwiperStateChangedListener l) {
				l.onICResponse(0, new byte[] { (byte) 0x90, 0x00 }, null);
			}
		});
	}

	private void swipe(final boolean ic, String amount, TransactionInfo info) {
		post(new Event() {
			void fire(CSwiperStateChangedListener l) {
				l.onWaitingForCardSwipe();
			}
		});
		if (SimCard.pan().length() == 0) {
			post(new Event() {
				void fire(CSwiperStateChangedListener l) {
					l.onTimeout();
				}
			});
			return;
		}
		final String t2 = SimData.track2Hex();
		final byte[] seq = ic ? new byte[] { 0x01 } : null;
		final byte[] f55 = ic ? Util.hexStringToByteArray(field55(amount, info, t2)) : null;
		byte[] rnd = new byte[8];
		new Random().nextBytes(rnd);
		final String random = Util.BinToHex(rnd, 0, rnd.length);
		post(new Event() {
			void fire(CSwiperStateChangedListener l) {
				if (ic) {
					l.EmvOperationWaitiing();
				} else {
					l.onCardSwipeDetected();
				}
			}
		});
		post(new Event() {
			void fire(CSwiperStateChangedListener l) {
				l.onDecodingStart();
			}
		});
		post(new Event() {
			void fire(CSwiperStateChangedListener l) {
				l.onDecodeCompleted("01", SimCard.ksn(), t2, 0, t2.length(), 0, random,
						SimData.maskedPan(), SimCard.pan(), SimCard.expiry(), "", "", ic ? 1 : 0,
						seq, f55);
			}
		});
	}

	/** The card's IC data (TLV, hex) for an online request. */
	private static String field55(String amount, TransactionInfo info, String t2) {
		String fen = "000000000000";
		try {
			fen += new BigDecimal(amount.trim()).movePointRight(2).longValue();
		} catch (Exception e) {
			Log.d("CSwiper", "amount " + amount + " taken as 0");
		}
		fen = fen.substring(fen.length() - 12);
		String date = "000000", time = "000000", type = "00";
		if (info != null) {
			date = info.getDateTime() == null ? date : info.getDateTime().getDateTime();
			time = info.getTime() == null ? time : info.getTime().getTime();
			type = info.getType() == null ? type : info.getType().getType();
		}
		type = ("00" + type).substring(("00" + type).length() - 2);
		byte[] rnd = new byte[12];
		new Random().nextBytes(rnd);
		String r = Util.BinToHex(rnd, 0, rnd.length);
		return "9F2608" + r.substring(0, 16) + "9F270180" + "9F3704" + r.substring(16)
				+ "9F360200019505000000000082027C00" + "9A03" + date + "9F2103" + time
				+ "9C01" + type + "9F0206" + fen + "5F2A020156" + "9F1A020156"
				+ "9F0306000000000000" + "9F3303E0E1C8" + "9F34034203009F350122"
				+ "8408A000000333010101" + "5F340101" + "57" + Util.BinToHex(
						new byte[] { (byte) (t2.length() / 2) }, 0, 1) + t2;
	}

	private void post(final Event e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				CSwiperStateChangedListener l = listener;
				if (l != null) {
					e.fire(l);
				}
			}
		});
	}

	private abstract static class Event {
		abstract void fire(CSwiperStateChangedListener l);
	}
}
