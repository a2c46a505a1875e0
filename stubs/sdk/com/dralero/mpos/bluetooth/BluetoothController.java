package com.dralero.mpos.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tcpay.stub.SimCard;

/**
 * Stand-in for the C821 reader SDK's Bluetooth link (com.dralero.mpos.bluetooth
 * .BluetoothController): one simulated C821 terminal is in range, named "C821 " + the reader
 * serial (com.tcpay.stub.SimCard.ksn()) at address {@link #DEVICE_ADDRESS}. Nothing is
 * connected at first; connect() to that address connects. Listeners are called on the main
 * looper, after the call has returned, as the Bluetooth stack would.
 */
public class BluetoothController {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final String DEVICE_ADDRESS = "8C:DE:52:00:C8:21";

    /** Discovery results. */
    public interface BluetoothSearchListener {
        void onDeviceFound(String name, String address);

        void onDiscoveryFinished();
    }

    /** Link state changes: STATE_NONE, STATE_CONNECTING or STATE_CONNECTED. */
    public interface BluetoothStateListener {
        void onStateChange(int state);
    }

    private static BluetoothController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int state = STATE_NONE;
    private BluetoothStateListener stateListener;
    private Runnable discovering;

    public static synchronized BluetoothController getInstance() {
        if (instance == null) {
            instance = new BluetoothController();
        }
        return instance;
    }

    public void discovery(Context context, int mode, final BluetoothSearchListener listener) {
        stopDiscovery();
        discovering = new Runnable() {
            @Override
            public void run() {
                discovering = null;
                if (listener != null) {
                    listener.onDeviceFound("C821 " + SimCard.ksn(), DEVICE_ADDRESS);
                    listener.onDiscoveryFinished();
                }
            }
        };
        handler.post(discovering);
    }

    public void stopDiscovery() {
        if (discovering != null) {
            handler.removeCallbacks(discovering);
            discovering = null;
        }
    }

    public void connect(final String address, BluetoothStateListener listener) {
        stateListener = listener;
        setState(STATE_CONNECTING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(DEVICE_ADDRESS.equalsIgnoreCase(address) ? STATE_CONNECTED : STATE_NONE);
            }
        });
    }

    public int getState() {
        return state;
    }

    public void stop() {
        setState(STATE_NONE);
    }

    public void closeBluetooth() {
        stopDiscovery();
        setState(STATE_NONE);
    }

    private void setState(final int s) {
        state = s;
        final BluetoothStateListener l = stateListener;
        if (l != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onStateChange(s);
                }
            });
        }
    }
}
