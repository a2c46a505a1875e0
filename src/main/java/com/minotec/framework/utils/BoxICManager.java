/*
 * Drives a card reader through the CSwiper library: init obtains the CSwiper instance bound to the
 * inner listener, getKsn reads the KSN on background threads, startSwiped builds a TransactionInfo
 * and starts an EMV read, and ICRsponse sends write-back data to the card. Results and status
 * reach the caller only as BoxI21Handler messages, each tagged with an integer what code. Two
 * volatile flags are shared across threads: threadRunning stops KSN loops, and isRunning blocks
 * overlapping swipe requests until a listener callback, the KSN thread, the write-back thread or
 * stopDevice clears it. init must run first, because every other method uses the controller and
 * handler it stores.
 */
package com.minotec.framework.utils;

import android.app.Activity;
import android.content.Context;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.handler.BoxI21Handler;
import com.elvotro.android.ftf.Util;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.cswiper4.CSwiperStateChangedListener;
import com.elvotro.cswiper4.DecodeResult;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationNum;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;

import java.text.SimpleDateFormat;

public class BoxICManager {

	/**
	 * Shared by every worker thread and by the listener; set only in init.
	 */
	private CSwiper cSwiperController;
	private CSwiperListener cSwiperListener;
	private Context mContext;
	private BoxI21Handler boxi21Handler;
	private GetKsnThread getksnThread;
	private String useType;
	/**
	 * Set true by each KSN thread when it starts, and cleared when that thread ends, by
	 * onDeviceUnplugged or by stopDevice; the KSN loop checks it before each read.
	 */
	private volatile boolean threadRunning = false;
	private String amt;
	private byte[] icWriteData;
	/**
	 * startSwiped reads this without the lock as a quick check; claimRunning then re-checks it
	 * under the lock before a swipe starts.
	 */
	private volatile boolean isRunning = false;

	/**
	 * Test-and-set under the instance lock, so of two icThreads started together only one gets
	 * true and goes on to start the reader.
	 */
	private synchronized boolean claimRunning() {
		if (isRunning) {
			return false;
		}
		isRunning = true;
		return true;
	}

	/**
	 * The listener passed to GetInstance receives all device callbacks, and useType is copied into
	 * the transaction type of each later swipe.
	 */
	public void init(Activity context, BoxI21Handler f2fHandler, String useType) {
		this.mContext = context;
		this.useType = useType;
		cSwiperListener = new CSwiperListener();
		cSwiperController = CSwiper.GetInstance(mContext, cSwiperListener);
		this.boxi21Handler = f2fHandler;

	}

	/**
	 * Each call starts its own thread. Concurrent loops share threadRunning, so the first loop to
	 * finish clears it for every other loop as well.
	 */
	public void getKsn(int i) {

		new Thread(new GetKsnThread(i)).start();

	}

	class GetKsnThread extends Thread {

		int times;

		public GetKsnThread(int getTimes) {
			this.times = getTimes;
		}

		@Override
		public void run() {
			threadRunning = true;
			int i = 0;
			try {
				// The loop stops after times reads, or early when threadRunning is cleared by unplugging
				// or stopDevice.
				while (threadRunning && i < times) {
					String ksn = cSwiperController.getKSN();

					// Worked example: a 20-character KSN becomes substring(5, 20), its last 15
					// characters. A KSN of exactly 16 characters is sent unchanged.
					if (ksn.length() > 16) {

						ksn = ksn.substring(ksn.length() - 15, ksn.length());
						boxi21Handler.sendMessage(boxi21Handler.obtainMessage(
								2, ksn));
					} else {
						// An empty KSN is sent as code 7 with a permission hint rather than as
						// code 2, but it still counts toward times.
						if ("".equals(ksn)) {
							boxi21Handler.sendMessage(boxi21Handler
									.obtainMessage(7, "请检查是否开启录音权限或重试"));
						} else {
							boxi21Handler.sendMessage(boxi21Handler
									.obtainMessage(2, ksn));
						}

					}

					i++;
				}
				// Clearing isRunning here also lets startSwiped start again. An exception resets
				// both in the catch block.
				threadRunning = false;
				isRunning = false;

			} catch (Exception e) {
				e.printStackTrace();
				threadRunning = false;
				isRunning = false;
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(7, e.toString()));
			}

		}
	}

	/**
	 * amt is written even when the call is ignored; icThread reads the field only when it builds
	 * its request.
	 */
	public void startSwiped(String price) {
		amt = price;
		if (isRunning) {
			System.out.println("线程正在运行");
		} else {
			new Thread(new icThread()).start();

		}
	}	

	private class icThread implements Runnable {
		String randNum;

		@Override
		public void run() {

			// The body runs once per start because isRunning is set before the swiper call.
			// Later startSwiped calls are ignored until a completed decode, a timeout, a decode
			// error, stopDevice, a write-back or a finished KSN read resets it.
			if (claimRunning()) {
				TransactionInfo info = new TransactionInfo();

				// The date and the time come from two separate Date objects, formatted as yyMMdd
				// and HHmmss.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyMMdd");
				String date = sDateFormat.format(new java.util.Date());
				TransactionDateTime dateTime = new TransactionDateTime();
				dateTime.setDateTime(date);

				SimpleDateFormat sDateFormat2 = new SimpleDateFormat("HHmmss");
				String date2 = sDateFormat2.format(new java.util.Date());
				TransationTime time = new TransationTime();
				time.setTime(date2);

				TransationCurrencyCode currencyCode = new TransationCurrencyCode();
				currencyCode.setCode("0156");

				TransationNum num = new TransationNum();
				num.setNum("00000001");

				TransationType type = new TransationType();
				type.setType(useType);

				info.setDateTime(dateTime);
				info.setCurrencyCode(currencyCode);
				info.setNum(num);
				info.setTime(time);
				info.setType(type);

				// binaryStr2Byte turns the eight-character bit string into a value, and the byte
				// cast below keeps its low eight bits.
				int emvOp = Util.binaryStr2Byte("10100100");

				// the option flags go in the first of four bytes
				byte[] emvOptions = new byte[4];
				emvOptions[0] = (byte) emvOp;
				// The call's outcome arrives through CSwiperListener callbacks rather than a
				// return value, so isRunning stays set until one of them clears it.
				cSwiperController.statEmvSwiper((byte) 0, emvOptions, null,
						amt, null, 30, info);



			}

		}

	}

	private class icWriteBackThread implements Runnable {

		public icWriteBackThread(String icWriteBackData) {
			// The hex string is decoded on the caller's thread and stored in the outer field
			// icWriteData, which run reads later.
			icWriteData = Util.hexStringToByteArray(icWriteBackData);
		}

		@Override
		public void run() {

			// Sets the flag directly rather than through claimRunning, and clears it once
			// secondIssuance returns.
			isRunning = true;
			cSwiperController.secondIssuance("00", icWriteData);
			isRunning = false;

		}

	}

	/**
	 * value is a hex string; it is converted before the worker thread starts.
	 */
	public void ICRsponse(String value) {

		new Thread(new icWriteBackThread(value)).start();

	}

	class CSwiperListener implements CSwiperStateChangedListener {

		@Override
		public void onCardSwipeDetected() {
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String pan, String expiryDate, String cardHolderName,
				String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) {

			System.out.println("磁道密文。。" + encTracks);
			System.out.println("55域。。" + ic55Data);

			CardBean cardBean = new CardBean();
			cardBean.setEncTracks(encTracks);
			cardBean.setFormatID(formatID);
			cardBean.setKsn(ksn);
			cardBean.setRandomNumber(randomNumber);
			cardBean.setCardHolderName(cardHolderName);
			cardBean.setMaskedPAN(maskedPAN);
			cardBean.setExpiryDate(expiryDate);
			cardBean.setTrack1Length(track1Length);
			cardBean.setTrack2Length(track2Length);
			cardBean.setTrack3Length(track3Length);

			String seqNum = "";
			String field55 = "";
			// A null serial number or null field 55 becomes an empty string in the CardBean, never
			// null.
			if (cardSeriNo != null) {
				seqNum = Util.BinToHex(cardSeriNo, 0,
						cardSeriNo.length);
			}

			if (ic55Data != null) {
				field55 = Util.BinToHex(ic55Data, 0, ic55Data.length);
			}
			cardBean.setField55(field55);
			cardBean.setCardSeqNum(seqNum);
			// Cleared before the message is posted so the handler can start a new swipe as soon as
			// it receives code 10.
			isRunning = false;

			boxi21Handler.sendMessage(boxi21Handler.obtainMessage(10, cardBean));

		}

		@Override
		public void onDecodeError(final DecodeResult decodeResult) {

			if (boxi21Handler != null) {
				// Any other decode error stops the reader and frees isRunning. A failed swipe only
				// posts a retry prompt and leaves the session and flag as they are.
				if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
					cSwiperController.stopCSwiper();
					isRunning = false;
					boxi21Handler.sendMessage(boxi21Handler.obtainMessage(3,
							"解码失败,\n请重插设备"));
				}
				if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
					boxi21Handler.sendMessage(boxi21Handler.obtainMessage(3,
							"请重新刷卡"));
				}
			}

		}

		@Override
		public void onDecodingStart() {
			if (boxi21Handler != null) {
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(9, "开始解码"));
			}
		}

		@Override
		public void onDevicePlugged() {

			System.out.println("设备插入手机");
			if (boxi21Handler != null) {
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(0,
						"设备已插入"));
			}

		}

		@Override
		public void onDeviceUnplugged() {
			System.out.println("设备已拔出");
			if (boxi21Handler != null) {
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(1,
						"设备未插入或已拔出"));
			}
			// Any running KSN loop exits after its current read.
			threadRunning = false;

		}

		@Override
		public void onError(int arg0, String errorMessage) {

			if (boxi21Handler != null) {
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(7,
						errorMessage));
			}
		}

		@Override
		public void onInterrupted() {

			if (boxi21Handler != null) {
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(7,
						"用户中断操作"));
			}

			System.out.println("用户中断操作");
		}

		@Override
		public void onNoDeviceDetected() {
			System.out.println("未检测到刷卡设备");
			if (boxi21Handler != null) {
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(7,
						"未检测到刷卡设备"));
			}
		}

		@Override
		public void onTimeout() {
			isRunning = false;
			if (boxi21Handler != null) {
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(8, "超时"));
			}
		}

		@Override
		public void onWaitingForCardSwipe() {
			System.out.println("请刷卡或插卡");
			if (boxi21Handler != null) {
				boxi21Handler.sendMessage(boxi21Handler.obtainMessage(3,
						"请刷卡或插卡"));
			}
		}

		@Override
		public void onWaitingForDevice() {

			System.out.println("查找设备中。。");

		}

		@Override
		public void EmvOperationWaitiing() {

			// Unlike the other callbacks, this one sends without a null check on the handler.
			boxi21Handler.sendMessage(boxi21Handler.obtainMessage(11,
					"IC卡插入\n请勿拔出"));

		}

		@Override
		public void onICResponse(int retc, byte[] data, byte[] errorCode) {

			System.out.println("回写成功");

		}

	}

	/**
	 * Stops the current read only; isRunning and the controller are left unchanged.
	 */
	public void endSwip() {
		if (cSwiperController != null)
			cSwiperController.stopCSwiper();
	}

	/**
	 * Also clears both flags, so later getKsn or startSwiped calls are not blocked by a session
	 * that never ended.
	 */
	public void stopDevice() {
		if (cSwiperController != null) {
			cSwiperController.stopCSwiper();
			cSwiperController.deleteCSwiper();
			threadRunning = false;
			isRunning = false;
		}
	}
}
