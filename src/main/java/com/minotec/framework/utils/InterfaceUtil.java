package com.minotec.framework.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Device and app details sent in every request's base fields, and the request sequence number.
 * A value the device does not give (no permission, no radio) is "".
 */
public class InterfaceUtil {

	private static int seqCounter;

	/** The app's type as the server knows it: "1", the Android client. */
	public static String getAppType() {
		return "1";
	}

	public static String getAppOs() {
		return "android " + Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMEI(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (id != null) {
				return id;
			}
		} catch (RuntimeException e) {
			// no permission or no radio: fall back to the Android id
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getIMSI(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return id == null ? "" : id;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getDeviceSN(Context context) {
		return Build.SERIAL == null ? "" : Build.SERIAL;
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getMAC(Context context) {
		try {
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The first non-loopback IPv4 address of the device, or "127.0.0.1". */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no interfaces readable
		}
		return "127.0.0.1";
	}

	/** yyyyMMddHHmmss followed by a 6-digit counter: 20 characters, unique within the app's run. */
	public static synchronized String getSeq() {
		seqCounter = seqCounter % 999999 + 1;
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ String.format(Locale.US, "%06d", seqCounter);
	}
}
