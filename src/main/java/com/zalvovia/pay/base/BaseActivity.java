/*
 * Gives every subclass the application object, the screen size and a headset check, all set up in
 * onCreate, so subclasses must call super.onCreate before using them. Each activity is registered
 * with the application when created and removed when destroyed.
 */
package com.zalvovia.pay.base;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：全局Activity基类：保存应用对象、屏幕分辨率、耳机（音频刷卡器）状态，并登记到应用的任务栈
 */
public class BaseActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();

    /** 应用对象 */
    protected BaseApplication app;

    /** 屏幕分辨率：width、height（像素）与 density（dpi） */
    protected Map<String, Integer> systemResolution;

    /** 本机能否检测耳机插孔（音频刷卡器插在耳机孔上） */
    protected boolean headsetDetect;

    /** 耳机孔上是否插有设备，由 updateHeadsetFlags 刷新 */
    protected boolean hasHeadset;

    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication) getApplication();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        systemResolution = new HashMap<String, Integer>();
        systemResolution.put("width", dm.widthPixels);
        systemResolution.put("height", dm.heightPixels);
        systemResolution.put("density", dm.densityDpi);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // headsetDetect is true whenever the audio service is available; it does not look at the
        // jack itself.
        headsetDetect = audioManager != null;
        app.pushToStack(this);
    }

    /**
     * 刷新耳机孔状态
     */
    protected void updateHeadsetFlags() {
        // Call this before reading hasHeadset; nothing refreshes it automatically, and it stays
        // false without an audio service.
        hasHeadset = audioManager != null && audioManager.isWiredHeadsetOn();
    }

    @Override
    protected void onDestroy() {
        app.removeFromStack(this);
        super.onDestroy();
    }
}
