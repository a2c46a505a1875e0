/*
 * Turns POS reader events, posted as Messages with the what codes below, into abstract callbacks
 * on this Handler's Looper thread. Only ERROR, OUTTIME, SUCESS, GETKSN, COMPLETER, INPUTPASSCUSS,
 * MACADDSUC, EXCEPTION and CANCLESWIP have cases. The connection-state codes 0 to 2 and END fall
 * to the default branch and are ignored. Each handled code skips its callback when obj is null,
 * and all of them except COMPLETER pass obj.toString().
 */
package com.minotec.framework.handler;

import android.os.Handler;
import android.os.Message;

import com.minotec.framework.bean.CardBean;

/**
 * <p>Description:POS相关</p>
 *
 */
public abstract class PosHandler extends Handler {

    //连接中
    public static final int STATE_CONNECTING = 0;
    //连接成功
    public static final int STATE_CONNECTED = 1;
    //断开连接
    public static final int STATE_DISCONNECT = 2;
    //发生错误
    public static final int ERROR = 3;
    //刷卡超时
    public static final int OUTTIME=4;

    /**
     * SUCESS is dispatched to OnReadCardInfo.
     */
    public static final int SUCESS=5;
    //获取ksn
    public static final int GETKSN = 6;
    //验证成功
    public static final int INPUTPASSCUSS=7;

    /**
     * COMPLETER sends a CardBean in obj, which is cast and passed to onCompleteSwip.
     */
    public static final int COMPLETER=8;

    /**
     * MACADDSUC is dispatched to onGetMacValue.
     */
    public static final int MACADDSUC = 9;
    //下载成功
    public static final int END = 10;
    //磁头异常
    public static final int EXCEPTION = 11;
    //取消刷卡
    public static final int CANCLESWIP = 12;
    @Override
    public void handleMessage(Message msg) {
        // Handler's own handleMessage is empty, so this call changes nothing.
        super.handleMessage(msg);
        switch (msg.what) {
            //连接失败
            case PosHandler.ERROR:
                if (msg.obj != null) {
                    onError(msg.obj.toString());
                }
                break;
            //刷卡超时
            case PosHandler.OUTTIME:
                if(msg.obj!=null){
                    onOutTime(msg.obj.toString());
                }
                break;
            case PosHandler.SUCESS:
            	if (msg.obj != null) {
                    OnReadCardInfo(msg.obj.toString());
                }
                break;

            case PosHandler.GETKSN:
                if (msg.obj != null) {
                    onGetKsn(msg.obj.toString());
                }
                break;

            case PosHandler.COMPLETER:
                if(msg.obj!=null){
                    // A non-null obj that is not a CardBean throws ClassCastException here, on the
                    // Looper thread.
                    onCompleteSwip((CardBean)msg.obj);

                }
                break;
            // INPUTPASSCUSS, not a dedicated start code, is what triggers onStartSwip.
            case PosHandler.INPUTPASSCUSS:
                if(msg.obj!=null){
                    onStartSwip(msg.obj.toString());
                }
                break;
            case PosHandler.MACADDSUC:
                if(msg.obj!=null){
                    onGetMacValue(msg.obj.toString());
                }
                break;
            case PosHandler.EXCEPTION:
                if(msg.obj!=null){
                    onFiled55Error(msg.obj.toString());
                }
                break;
            case PosHandler.CANCLESWIP:
                if(msg.obj!=null){
                    onCancleSwiped(msg.obj.toString());
                }
                break;
            default:
                break;
        }

    }

    /**
     * <p>Description:MAC地址 </p>
     * @param s
     */
    protected abstract void onGetMacValue(String s);


    /**
     * <p>Description:开始刷卡 </p>
     * @param kSImpl
     */
    protected abstract void onStartSwip(String kSImpl);


    /**
     * <p>Description:完成刷卡</p>
     * @param cardNFCV2Log
     */
    protected abstract void onCompleteSwip(CardBean cardNFCV2Log);


    /**
     * <p>Description: 获取ksn</p>
     * @param kSImpl
     */
    protected abstract void onGetKsn(String kSImpl);


    /**
     * Called for EXCEPTION (11) with obj.toString().
     */
    protected abstract void  onFiled55Error(String s);



    /**
     * <p>Description:发生异常 </p>
     * @param kSImpl
     */
    protected abstract void onError(String kSImpl);

    /**
     * <p>Description:刷卡超时 </p>
     * @param kSImpl
     */
    protected abstract void onOutTime(String kSImpl);

    /**
     * <p>Description:取消刷卡</p>
     * @param s
     */
    protected abstract void onCancleSwiped(String s);
    /**
     * <p>Description: 8583报文</p>
     * @param msg
     */
    protected abstract void OnReadCardInfo(String msg);
  
}
