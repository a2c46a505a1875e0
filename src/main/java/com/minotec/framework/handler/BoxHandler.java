/*
 * Routes card-box events to callbacks on this Handler's Looper thread; each event is posted as a
 * Message whose what code is one of the constants below. Most codes need a non-null obj and pass
 * obj.toString(). Decode completion passes obj as a CardBean, the waiting-for-device code passes
 * the whole Message, and the print code unboxes a Boolean. onBoxCardGetKSN and
 * onBoxDecodeCompleted have empty bodies, so a subclass may leave those two events unhandled.
 */
package com.minotec.framework.handler;

import android.os.Handler;
import android.os.Message;

import com.minotec.framework.bean.CardBean;

/**
 * <p>
 * Description:盒子相关回调Handler处理
 * </p>
 *
 */
public abstract class BoxHandler extends Handler {
	// 盒子调试信息
	public static final int BOX_DEBUG_INFO = 0;
	// 盒子USB
	public static final int BOX_USER_OPERATION = 1;
	// 盒子获取到ksn
	public static final int BOX_CARD_GET_KSN = 2;
	// 盒子获取到CardBean
	public static final int BOX_ON_DECODE_COMPLETED = 3;
	// 盒子用户操作等待设备有水滴的时候
	public static final int BOX_USER_OPERATION_WAITING_FOR_DEVICE = 4;
	// 盒子用户操作----提示刷卡
	public static final int BOX_USER_OPERATION_PLACE_SWIPE = 5;
	// 盒子重新刷卡
	public static final int BOX_RESTART_SWIPE = 6;
	// 盒子用户操作-开始
	public static final int BOX_USER_OPERATION_START = 7;
	// 打印结果
	public static final int BOX_USER_PRINT_RESULT = 8;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BOX_DEBUG_INFO:
			if (msg.obj != null) {
				onShowDebugInfo(msg.obj.toString());
			}
			break;
		case BOX_USER_OPERATION:
			if (msg.obj != null) {
				onBoxUserOperation(msg.obj.toString());
			}
			break;
		case BOX_CARD_GET_KSN:
			if (msg.obj != null) {
				onBoxCardGetKSN(msg.obj.toString());
			}
			break;
		case BOX_ON_DECODE_COMPLETED:
			if (msg.obj != null) {
				CardBean cardBean = (CardBean) msg.obj;
				onBoxDecodeCompleted(cardBean);
			}
			break;
		case BOX_USER_OPERATION_WAITING_FOR_DEVICE:
			if (msg.obj != null) {
				// The whole Message is handed on, so the subclass can read any of its fields
				// itself.
				onBoxUserOperationWaitingForDevice(msg);
			}
			break;
		case BOX_RESTART_SWIPE:
			if (msg.obj != null) {
				onBoxRestartSwipe(msg.obj.toString());
			}
			break;
		case BOX_USER_OPERATION_START:
			// Start carries no payload, so obj is not checked.
			onBoxUserOperationStart();
			break;
		case BOX_USER_PRINT_RESULT:
			if (msg.obj != null) {
				// obj must be a Boolean, and any other non-null type throws ClassCastException.
				if (((Boolean) msg.obj).booleanValue()) {
					onPrintResult(true);
				} else {
					onPrintResult(false);
				}
			}
			break;
		default:
            // A code without a case is not ignored. After the base no-op call it throws
            // IllegalArgumentException out of the Looper's dispatch.
            super.handleMessage(msg);
            throw new IllegalArgumentException("盒子线程问题");
		}
	}

	/**
	 * <p>
	 * Description:盒子用户操作-->开始
	 * </p>
	 */
	protected abstract void onBoxUserOperationStart();

	/**
	 * <p>
	 * Description:重新刷卡
	 * </p>
	 * 
	 * @param ksn
	 */
	protected abstract void onBoxRestartSwipe(String ksn);

	/**
	 * <p>
	 * Description:提示用户刷卡
	 * </p>
	 * 
	 * @param msg
	 */
	protected abstract void onBoxUserOperationWaitingForDevice(Message msg);

	/**
	 * <p>
	 * Description:获取到KSN
	 * </p>
	 * 
	 * @param ksn
	 */
	protected void onBoxCardGetKSN(String ksn) {
	};

	/**
	 * <p>
	 * Description:设备操作
	 * </p>
	 * 
	 * @param boxOperation
	 */
	protected abstract void onBoxUserOperation(String boxOperation);

	/**
	 * <p>
	 * Description:调试信息
	 * </p>
	 * 
	 * @param str
	 */
	protected abstract void onShowDebugInfo(String str);

	/**
	 * <p>
	 * Description:解密完成
	 * </p>
	 */
	protected void onBoxDecodeCompleted(CardBean cardBean) {
	}

	/**
	 * <p>
	 * Description:打印回调
	 * </p>
	 * 
	 * @param b
	 */
	protected abstract void onPrintResult(boolean b);

}
