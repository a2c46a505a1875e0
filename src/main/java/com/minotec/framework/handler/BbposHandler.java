package com.minotec.framework.handler;

import android.os.Handler;
import android.os.Message;

import com.minotec.framework.bean.CardBean;

/**
 * <p>Description:BBPOS音频刷卡器回调Handler处理</p>
 *
 * Codes sent by BbposManager: 0 waiting for a card, 1 card data, 2 device plugged, 3 error,
 * 4 KSN, 5 PIN entry requested, 6 device unplugged, 7 bad swipe, 8 card number. A message
 * whose obj is null is dropped.
 */
public abstract class BbposHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.obj == null) {
			return;
		}
		switch (msg.what) {
		// 请刷卡/插入IC卡
		case 0:
			onStartSwiping(msg.obj.toString());
			break;
		// 刷卡结果
		case 1:
			onSwipedResult((CardBean) msg.obj);
			break;
		// 设备已插入
		case 2:
			onDevicePluge(msg.obj.toString());
			break;
		// 错误信息
		case 3:
			onError(msg.obj.toString());
			break;
		// 获取到KSN
		case 4:
			onGetKsn(msg.obj.toString());
			break;
		// IC卡等待输入密码
		case 5:
			onIccInputPass(msg.obj.toString());
			break;
		// 设备未插入
		case 6:
			onUnDevicePluge(msg.obj.toString());
			break;
		// 刷卡不良好，重新刷卡
		case 7:
			onResetSwiping(msg.obj.toString());
			break;
		// 获取到卡号
		case 8:
			onGetCardNumber(msg.obj.toString());
			break;
		default:
			break;
		}
	}

	protected abstract void onStartSwiping(String message);

	protected abstract void onSwipedResult(CardBean cardBean);

	protected abstract void onDevicePluge(String message);

	protected abstract void onError(String message);

	protected abstract void onGetKsn(String ksn);

	protected abstract void onIccInputPass(String message);

	protected abstract void onUnDevicePluge(String message);

	protected abstract void onResetSwiping(String message);

	protected abstract void onGetCardNumber(String cardNumber);
}
