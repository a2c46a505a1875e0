/*
 * Turns Bluetooth card-reader progress messages into typed callbacks on the Looper thread this
 * Handler is bound to. A sender posts a Message whose what is one of the public codes 0 to 10 and
 * whose obj carries the payload. handleMessage then calls the matching abstract method, which a
 * subclass implements. Most codes pass obj.toString(), while code 3 passes a DeviceBean list and
 * code 7 passes a CardBean.
 */
package com.minotec.framework.handler;

import android.os.Handler;
import android.os.Message;

import com.minotec.framework.bean.CardBean;

import fncat.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;

/**
 * <p>Description:蓝牙相关</p>
 *
 */
public abstract class BluthQposHandler extends Handler {
	// 正在打开蓝牙
	public static final int OPEN_BTDING = 0;
	// 已经打开蓝牙
	public static final int OPEN_BTDED = 1;
	// 正在扫描设备
	public static final int BTD_DISCOVERYING = 2;
	// 扫描到设备
	public static final int BTD_DISCOVERYED = 3;
	// 已经连接蓝牙
	public static final int BTD_CONNECTED = 4;
	// 获取Ksn成功
	public static final int BTD_GETKSN = 5;
	// 输入密钥
	public static final int BTD_INPUTWORKKEY = 6;
	// 开始刷卡
	public static final int BTD_STARTSWIPED = 7;
	// 错误信息
	public static final int ERROR_CODE = 8;
	//未连接上
	public static final int BTD_UNCONNECT = 9;
	//获取到卡号
	public static final int BTD_GETCARDNUM = 10;
	@Override
	public void handleMessage(Message msg) {
		// Android's base Handler.handleMessage does nothing, so this call leaves the dispatch
		// below unchanged.
		super.handleMessage(msg);
		// Cases use bare numbers equal to the constants above, e.g. BTD_DISCOVERYED is 3, so a
		// constant and its case must change together.
		switch (msg.what) {
		// 正在打开蓝牙
		case 0:
			// A message with a null obj is dropped without any callback, and every case in this
			// switch does the same.
			if (msg.obj != null) {
				openBTDing(msg.obj.toString());
			}
			break;
		// 已经打开蓝牙
		case 1:
			if (msg.obj != null) {
				openBTDed(msg.obj.toString());
			}
			break;
		// 正在扫描设备
		case 2:
			if (msg.obj != null) {
				BTDdescoverying(msg.obj.toString());
			}
			break;
		// 扫描到设备
		case 3:
			if (msg.obj != null) {
				// Generics are erased, so only the ArrayList type is checked at runtime. A list
				// holding other element types gets through here and fails only when an element is
				// read as a DeviceBean.
				@SuppressWarnings("unchecked")
				ArrayList<DeviceBean> qposBean = (ArrayList<DeviceBean>) msg.obj;
				BTDdescoveryed(qposBean);
			}
			break;
		// 已经连接蓝牙
		case 4:
			if (msg.obj != null) {
				BTDconnected(msg.obj.toString());
			}
			break;
		// 获取Ksn成功
		case 5:
			if (msg.obj != null) {
				getBTDKsn(msg.obj.toString());
			}
			break;
		// 输入密钥
		case 6:
			if (msg.obj != null) {
				inputBTDworkKey(msg.obj.toString());
			}
			break;
		// 开始刷卡
		case 7:
			if (msg.obj != null) {
				// A non-null obj that is not a CardBean throws ClassCastException on the Looper
				// thread.
				CardBean cardBean = (CardBean) msg.obj;
				startSwipedResult(cardBean);
			}
			break;
		// 错误信息
		case 8:
			if (msg.obj != null) {
				errorBTD(msg.obj.toString());
			}
			break;
		//未连接上
		case 9:
			if (msg.obj != null) {
				unConnected(msg.obj.toString());
			}
			break;
		case 10:
			if (msg.obj != null) {
				getCardNUm(msg.obj.toString());
			}
			break;
		// Codes outside 0 to 10 are ignored.
		default:
			break;
		}
	}

	/**
	 * <p>Description:获取到卡号</p>
	 *
	 * @param num
	 */
	protected abstract void getCardNUm(String num);

	/**
	 * <p>Description:未连接上</p>
	 *
	 * @param message
	 */
	protected abstract void unConnected(String message);
	/**
	 * <p>Description:错误信息</p>
	 *
	 * @param message
	 */
	protected abstract void errorBTD(String message);
	/**
	 * <p>Description:开始刷卡结果</p>
	 *
	 * @param cardBean
	 */
	protected abstract void startSwipedResult(CardBean cardBean);
	/**
	 * <p>Description:输入密钥 </p>
	 *
	 * @param message
	 */
	protected abstract void inputBTDworkKey(String message);
	/**
	 * <p>Description:获取Ksn成功</p>
	 *
	 * @param message
	 */
	protected abstract void getBTDKsn(String message);
	/**
	 * <p>Description:已经连接蓝牙</p>
	 *
	 * @param message
	 */
	protected abstract void BTDconnected(String message);
	/**
	 * <p>Description:扫描到设备</p>
	 *
	 * @param qposBean
	 */
	protected abstract void BTDdescoveryed(ArrayList<DeviceBean> qposBean);
	/**
	 * <p>Description:正在扫描设备</p>
	 *
	 * @param message
	 */
	protected abstract void BTDdescoverying(String message);
	/**
	 * <p>Description:已经打开蓝牙</p>
	 *
	 * @param message
	 */
	protected abstract void openBTDed(String message);
	/**
	 * <p>Description:正在打开蓝牙</p>
	 *
	 * @param message
	 */
	protected abstract void openBTDing(String message);

}
