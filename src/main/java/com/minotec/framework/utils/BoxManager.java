/*
 * Wraps two kinds of card reader behind one API: initBox creates either a Command (FSK) or a
 * CSwiper with a CardSwiperListener (F2F), and the other methods dispatch on the stored type.
 * getKSN and getCardInfo each run on a new thread. The volatile isRun flag is set inside their
 * synchronized entry methods, so only one such task runs at a time and a second request gets a
 * code 0 message. releaseDevice frees whichever backend exists.
 */
package com.minotec.framework.utils;

import android.app.Activity;
import android.widget.Toast;

import com.minotec.framework.bean.M_POSPrintBean;
import com.minotec.framework.handler.BoxHandler;
import com.elvotro.cswiper4.CSwiper;

import elvotro.box.CardSwiperListener;
import elvotro.box.Command;

public class BoxManager {

	/**
	 * 刷卡器类型
	 * 
	 * */
	public enum POSType {
		F2F, FSK
	}

	private BoxHandler handler = null;
	private POSType type;
	private CSwiper cSwiperController = null;
	private Command command = null;
	private volatile boolean isRun = false;

	/**
	 * Both backends are nulled first so only the one for the new type is referenced. A null type
	 * reaches the else branch, shows a toast and leaves both null.
	 */
	public void initBox(Activity context, BoxHandler handler, POSType type) {
		this.handler = handler;
		this.type = type;
		cSwiperController = null;
		command = null;
		if (this.type == POSType.FSK) {
			command = new Command(context, handler);
		} else if (this.type == POSType.F2F) {
			CardSwiperListener cardSwiperListener = new CardSwiperListener(
					handler);
			cSwiperController = CSwiper.GetInstance(context,
					cardSwiperListener);
		} else {
			Toast.makeText(context, "插入盒子音频类型出错", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Needs the F2F backend; cSwiperController is null after an FSK init.
	 */
	public void registerBoxReceiver() {
		cSwiperController.isDevicePresent();
	}

	public void unRegisterBoxReceiver() {
		if (cSwiperController != null) {
			cSwiperController.deleteCSwiper();
			cSwiperController = null;
		}
	}

	/**
	 * isRun is set before the thread starts, under the lock, so a call made before the worker runs
	 * is already rejected.
	 */
	public synchronized void getKSN(int sendNum) {
		if (!isRun) {
			isRun = true;
			new Thread(new getKSNRunnable(sendNum)).start();
		} else
			handler.sendMessage(handler.obtainMessage(0, "线程已经在运行"));
	}

	private class getKSNRunnable implements Runnable {
		private int sendNum;

		private getKSNRunnable(int sendNum) {
			this.sendNum = sendNum;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage(0, "正在读取KSN"));
			isRun = true;
			int i = 0;
			try {
				// A null KSN or a null type makes the length call throw; the catch clears isRun
				// without sending any message.
				while (isRun && i < sendNum) {
					String ksn = null;

					if (type == POSType.FSK) {
						ksn = command.getKSN();
					} else if (type == POSType.F2F) {
						ksn = cSwiperController.getKSN();
					}
					// Worked example: a 20-character KSN becomes its last 15 characters; one of 16
					// or fewer is sent as read.
					if (ksn.length() > 16) {
						ksn = ksn.substring(ksn.length() - 15, ksn.length());
					}
					handler.sendMessage(handler.obtainMessage(2, ksn));
					i++;
				}
				isRun = false;
			} catch (Exception e) {
				isRun = false;

			}
		}
	}

	public synchronized void getCardInfo(String value) {
		if (!isRun) {
			isRun = true;
			new Thread(new GetCardInfoRunnable(value)).start();
		} else
			handler.sendMessage(handler.obtainMessage(0, "线程已经在运行"));
	}

	private class GetCardInfoRunnable implements Runnable {
		private String money = null;

		public GetCardInfoRunnable() {
		}

		public GetCardInfoRunnable(String money) {
			this.money = money;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage(0, "正在读取卡信息"));
			isRun = true;
			try {
				// isRun is cleared as soon as the start call returns or throws, not when card data
				// arrives, so the flag covers only starting the read.
				Thread.sleep(300);
				if (isRun)
					if (type == POSType.FSK) {
						command.getcardpsw(money);
					} else if (type == POSType.F2F) {
						cSwiperController.startCSwiper();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isRun = false;
		}
	}

	/**
	 * The reader is reset before it is deleted. Both fields are then nulled, so a second call does
	 * nothing.
	 */
	public void releaseDevice() {
		if (cSwiperController != null) {
			cSwiperController.resetCSwiper();
			cSwiperController.deleteCSwiper();
			cSwiperController = null;
		}
		if (command != null) {
			command.releaseCommand();
			command = null;
		}
	}

	/** 打印 **/

	public void printData(M_POSPrintBean value) {

		/*
		 * 每项前两位为打印格式码
		 * */
		String[] printData = new String[] {
				"11商户名称(MERCHANT NAME)：", "11" + value.getMerchantName(),
				"11商户存根(MERCHANT COPY)", "11请妥善保管", "12商户名称(MERCHANT NAME)：",
				"12" + value.getMerchantName(), "12持卡人存根(CARDHOLDERS COPY)",
				"12请妥善保管", "00商户编号（MERCHAANT NO）：",
				"00 " + value.getMerchantNo(), "00终端编号（TERMINAL NO）：",
				"00 " + value.getTerSerialNo(), "00发卡行(ISS)：",
				"00" + value.getIssuingBank(), "00卡号（CARD NO）：",
				"00 " + value.getMaskedPAN(), "00交易类型（TRANS TYPE）：",
				"00" + value.getTransType(), "00交易时间（DATE/TIME）：",
				"00 " + value.getDateTime(), "00参考号（REFERENCE NO）：",
				"00 " + value.getReferenceNo(), "00交易金额（RMB）：",
				"00￥ " + value.getOrderAmt(), "00备注（REFERENCE）："+"\n",
				"21持卡人签名"+"\n\n\n"+"本人确认以上交易，同意将其计入本卡账户"+"\n"+"I ACKNOWLEDGE SATISFACTORY RECEIPT OF RELATIVE GOODS/SERVICES", "22"
		};

		// The array is built for either type, but only the FSK backend prints it; with F2F this
		// method does nothing.
		if (type == POSType.FSK) {
			command.printDate(printData);
		}

	}

}
