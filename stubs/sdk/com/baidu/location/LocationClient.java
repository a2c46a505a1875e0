package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). There is no
 * positioning: each fix is a new BDLocation, which takes its place from the tcpay.location.*
 * system properties (see BDLocation). Fixes reach the registered listeners on the main thread,
 * posted (so after the call that asked for them returns): one after start(), then every scan span
 * (if 1000 ms or more) until stop(); requestLocation() asks for one more, unless one is already
 * on its way.
 */
public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	private final Runnable fix = new Runnable() {
		public void run() {
			pending = false;
			if (!started)
				return;
			BDLocation loc = new BDLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(loc);
			if (started && option.scanSpan >= 1000 && !pending) {
				pending = true;
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void start() {
		if (started)
			return;
		started = true;
		request();
	}

	/** 0 when a fix is asked for, 1 when the client is not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		request();
		return 0;
	}

	private void request() {
		if (!pending) {
			pending = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(fix);
	}
}
