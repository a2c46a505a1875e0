/*
 * Defines the terminal controller API in three groups: asynchronous operations that return at once
 * and report to an MPOSControllerCallback, synchronous queries that hand back their value directly
 * or throw Exception, and Bluetooth link control whose outcomes go to listener types nested in
 * BluetoothController rather than to the callback.
 */
package com.dralero.ctmpos;

import com.dralero.mpos.bluetooth.BluetoothController;

import java.io.InputStream;

/**
 * The operations of the MPOS terminal controller. Operations that take a callback run
 * asynchronously and report through it.
 */
public interface MPOSControllerInf {

    /**
     * Typed controller state; getState below gives a separate int view, and this interface does
     * not tie the two together.
     */
    CMPOSControllerState getCMPOSState();

    void getMPOSVerion(MPOSControllerCallback callback);

    void disperseTMK(int index, byte[] masterKey, MPOSControllerCallback callback);

    void startSwipe(int mode, int magStatus, int time, int icStatus, String cashBack,
            String amount, int keyIndex, MPOSControllerCallback callback);

    void startInputPIN(int pinType, int mode, int masterKeyIndex, int time, String cardNo,
            String pinpad, String mkey, String displayedCardNo, MPOSControllerCallback callback);

    void getTime(MPOSControllerCallback callback);

    void setTime(byte[] time, MPOSControllerCallback callback);

    void reset(MPOSControllerCallback callback);

    void updateCA(int mode, byte[] data, MPOSControllerCallback callback);

    void updateAID(int mode, byte[] data, MPOSControllerCallback callback);

    void startPBOC(byte[] IUP, MPOSControllerCallback callback);

    void secondPBOC(byte[] externalAuthenticate, byte[] IUP, MPOSControllerCallback callback);

    void endPBOC(int mode, MPOSControllerCallback callback);

    /**
     * Unlike the callback operations, the result comes back directly to the caller, and any
     * failure arrives as a thrown Exception.
     */
    byte[] query_e_cash(byte field) throws Exception;

    String getPsam() throws Exception;

    String getMchntCD() throws Exception;

    String getTermID() throws Exception;

    void setUserDefinedDataOne(String data, MPOSControllerCallback callback);

    void getUserDefinedDataOne(MPOSControllerCallback callback);

    void setUserDefinedDataTwo(String data, MPOSControllerCallback callback);

    void getUserDefinedDataTwo(MPOSControllerCallback callback);

    /**
     * The pin, MAC and data keys arrive in one call and share the same index.
     */
    void disperseWKey(int index, byte[] pinKey, byte[] macKey, byte[] dataKey,
            MPOSControllerCallback callback);

    void calMac(int index, byte[] data, MPOSControllerCallback callback);

    void terminalShow(int lineOneMode, String lineOneContent, int lineTwoMode,
            String lineTwoContent, int lineThreeMode, String lineThreeContent, int time,
            MPOSControllerCallback callback);

    void updateApp(InputStream file, MPOSControllerCallback callback);

    void checkKey(int zMKsStatus, MPOSControllerCallback callback);

    /**
     * Found devices and link changes go to the listeners given here and to discovery's counterpart
     * connect, not to any MPOSControllerCallback.
     */
    void discovery(int mode, BluetoothController.BluetoothSearchListener bluetoothSearchListener);

    void connect(String address, BluetoothController.BluetoothStateListener bluetoothStateListener);

    void stop();

    int getState();

    void stopDiscovery();

    void closeBluetooth();
}
