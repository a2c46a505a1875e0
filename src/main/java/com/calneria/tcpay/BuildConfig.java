package com.calneria.tcpay;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
