package com.zalvovia.pay.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives location fixes from getLocationInfo on the main thread: message what 0 with
 * "longitude|latitude|city" as its object, handed to onGetLocation.
 */
public abstract class LocationHandler extends Handler {

	public LocationHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && msg.obj != null) {
			onGetLocation(msg.obj.toString());
		}
	}

	protected abstract void onGetLocation(String location);
}
