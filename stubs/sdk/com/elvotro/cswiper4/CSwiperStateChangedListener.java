package com.elvotro.cswiper4;

/**
 * Stand-in for the audio-jack reader SDK's com.elvotro.cswiper4.CSwiperStateChangedListener:
 * the reader's events, as CSwiper reports them.
 */
public interface CSwiperStateChangedListener {

	void onCardSwipeDetected();

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
			int track2Length, int track3Length, String randomNumber, String maskedPAN,
			String pan, String expiryDate, String cardHolderName, String mac, int cardType,
			byte[] cardSeriNo, byte[] ic55Data);

	void onDecodeError(DecodeResult decodeResult);

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onDecodingStart();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onError(int code, String message);

	/** An IC card is inserted and being read: it must not be pulled out. */
	void EmvOperationWaitiing();

	void onICResponse(int retc, byte[] data, byte[] errorCode);
}
