package com.elvotro.protol.android;

/**
 * Stand-in for the audio reader SDK's com.elvotro.protol.android.CommandStateChangedListener:
 * the terminal's events during a command.
 */
public interface CommandStateChangedListener {

	void OnCheckCRCErr();

	void OnConnectErr();

	void OnDevicePlug();

	void OnDevicePresent();

	void OnDeviceUnPlug();

	void OnDeviceUnPresent();

	void OnKeyError();

	void OnNoAck();

	void OnPrinting();

	void OnTimeout();

	void OnWaitingOper();

	void OnWaitingPin();

	void OnWaitingcard();

	void onGetCardNo(String cardNo);

	void onGetKsn(String ksn);
}
