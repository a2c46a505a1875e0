/*
 * Relays card-reader callbacks to one BoxHandler, turning each reported event into handler
 * messages for whatever consumes them. A callback that posts obtains a message tagged with an
 * integer code and sends it at once. Most post code 0 carrying the callback name, then code 1 or 4
 * carrying a fixed text. A completed decode alone builds a CardBean and posts it under code 3,
 * ahead of its status and name messages. A decode error always ends with a code 6 message that has
 * no object.
 */
package elvotro.box;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.handler.BoxHandler;
import com.elvotro.cswiper4.CSwiperStateChangedListener;
import com.elvotro.cswiper4.DecodeResult;

public class CardSwiperListener implements CSwiperStateChangedListener {

	/**
	 * Set only in the constructor, so every callback posts to the same handler instance.
	 */
	private BoxHandler boxHandler;

	public CardSwiperListener(BoxHandler boxHandler) {
		this.boxHandler = boxHandler;
	}

	@Override
	public void onCardSwipeDetected() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onCardSwipeDetected"));
	}

	@Override
	public void onDecodeCompleted(String formatID, String ksnString,
			String encTracksString, int encTracksLength01, int encTracksLength02,
			int encTracksLength03, String randomNumberString,
			String maskedPANString, String panString, String expiryDate,
			String cardHolderName, String macString, int cardType,
			byte[] cardSeriNo, byte[] ic55Data) {
		// Copies selected decode fields onto a fresh bean; ksnString and expiryDate must be
		// non-null, since their length is read.
		CardBean cardBean = new CardBean();

		cardBean.setFormatID(formatID);
		String ksn = ksnString;

		// longer KSNs are cut down to their last 15 characters
		if (ksn.length() > 16) {
			// Only lengths above 16 are cut: a 20-character KSN becomes substring(5, 20), its last
			// 15 characters, while a 16-character one is kept whole.
			ksn = ksn.substring(ksn.length() - 15, ksn.length());
		}

		cardBean.setKsn(ksn);

		cardBean.setEncTracks(encTracksString);

		cardBean.setTrack1Length(encTracksLength01);
		cardBean.setTrack2Length(encTracksLength02);
		cardBean.setTrack3Length(encTracksLength03);
		cardBean.setRandomNumber(randomNumberString);
		cardBean.setMaskedPAN(maskedPANString);

		// An empty expiry date is skipped, leaving whatever the bean holds by default.
		if (expiryDate.length() > 0) {
			cardBean.setExpiryDate(expiryDate);
		}
		cardBean.setCardHolderName(cardHolderName);
		cardBean.setTrack2(null);

		// Messages go out in this order: the bean under code 3, then the code 1 status, then code
		// 0 with the bean's text form.
		boxHandler.sendMessage(boxHandler.obtainMessage(3,
				cardBean));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				1, "解码成功"));
		boxHandler.sendMessage(boxHandler
				.obtainMessage(0,
						"onDecodeCompleted" + cardBean.toString()));
	}

	@Override
	public void onDecodeError(DecodeResult decodeResult) {
		// At most one of these four checks matches; any other result posts no text, but the code 6
		// message below is sent in every case.
		if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
			boxHandler.sendMessage(boxHandler.obtainMessage(0,
					"刷卡失败"));
		}
		if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
			boxHandler.sendMessage(boxHandler.obtainMessage(0,
					"校验和错误"));
		}
		if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
			boxHandler.sendMessage(boxHandler.obtainMessage(0,
					"未知错误"));
		}
		if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
			boxHandler.sendMessage(boxHandler.obtainMessage(0,
					"通讯错误"));
		}
		boxHandler.sendMessage(boxHandler.obtainMessage(6));
	}

	/* 用户中断操作 */
	@Override
	public void onInterrupted() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onInterrupted"));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				1, "用户中断操作"));
	}

	/* 未检测到刷卡设备 */
	@Override
	public void onNoDeviceDetected() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onNoDeviceDetected"));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				1, "未检测到刷卡设备"));
	}

	/* 超时 */
	@Override
	public void onTimeout() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onTimeout"));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				1, "超时"));
	}

	@Override
	public void onDecodingStart() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onDecodingStart"));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				1, "开始解码"));
	}

	@Override
	public void onWaitingForCardSwipe() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onWaitingForCardSwipe"));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				1, "请刷卡"));
	}

	@Override
	public void onWaitingForDevice() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onWaitingForDevice"));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				4, "onWaitingForDevice"));
	}

	@Override
	public void onDevicePlugged() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onDevicePlugged"));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				4, "设备插入"));
	}

	@Override
	public void onDeviceUnplugged() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onDeviceUnplugged"));
		boxHandler.sendMessage(boxHandler.obtainMessage(
				4, "设备拔出"));
	}

	private enum KSNType {
		KSN_ASCII, KSN_BCD
	}

	@Override
	public void onError(int code, String message) {
		// Posts only a code 0 text, built as prefix, code, dash, message; code 7 with message busy
		// reads onDecodeError:7-busy.
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onDecodeError:" + code + "-" + message));
	}
	
	@Override
	public void EmvOperationWaitiing() {
		
	}
	
	@Override
	public void onICResponse(int m_eAPILevel, byte[] ATR, byte[] ATS) {
		
	}
	
}
