/*
 * Dispatches card-box events, posted with the what codes below, to abstract callbacks that run on
 * this Handler's Looper thread. Each code that has a callback needs a non-null obj. ONDECODED
 * passes obj cast to CardBean, and the others pass obj.toString(). The switch has no default, so a
 * code with no case is ignored.
 */
package com.minotec.framework.handler;

import android.os.Handler;
import android.os.Message;

import com.minotec.framework.bean.CardBean;

public abstract class BoxI21Handler extends Handler {


    //有设备插入
    public static final int DEVICEINPUT = 0;
    /**
     * DEVICENOINPUT goes to onNODevicePlug, and DEVICEINPUT goes to onDevicePlug.
     */
    public static final int DEVICENOINPUT = 1;
    public static final int ONGETKSN = 2;
    /**
     * ONSTARTSWIP goes to onStartSwip, and ONSTARTSWIPED (5) goes to onStartSwiped.
     */
    public static final int ONSTARTSWIP = 3;//磁条
    //开始刷卡
    public static final int ONSTARTSWIPING = 4;

    public static final int ONSTARTSWIPED = 5;

    /**
     * ICRESPNSE goes to onIcResponse, and ONICINPUT goes to onIcinput.
     */
    public static final int ICRESPNSE = 6;
    public static final int ONERROR = 7;
    public static final int ONTIMEOUT = 8;
    public static final int ONSTARTDECODE = 9;
    public static final int ONDECODED = 10;
    public static final int ONICINPUT = 11;
    public static final int INTTERRUPT = 12;



    /**
     * Receives the CardBean sent with ONDECODED. A non-null obj of another type throws
     * ClassCastException before this is reached.
     */
    protected abstract void onDecode(CardBean cardBean);
    /**
     * Each String callback gets msg.obj.toString() for its code, whatever its parameter is named.
     * ONSTARTDECODE, ONTIMEOUT and ONERROR map to this and the next two methods.
     */
    protected abstract void onStartDecode(String ksn);
    protected abstract void onTimeOut(String ksn);
    protected abstract void onError(String ksn);
    protected abstract void onIcResponse(String ksn);
    protected abstract void onStartSwiped(String ksn);
    protected abstract void onStartSwip(String ksn);
    /**
     * ONGETKSN goes to onKSn.
     */
    protected abstract void onKSn(String ksn);
    protected abstract void onNODevicePlug(String ksn);
    protected abstract void onIcinput(String ksn);

    protected abstract void onDevicePlug(String ksn);



    @Override
    public void handleMessage(Message msg) {
        // The base Handler.handleMessage is empty, so this call has no effect on the dispatch.
        super.handleMessage(msg);
        switch(msg.what){
            case DEVICEINPUT:
                if(msg.obj!=null){
                    onDevicePlug(msg.obj.toString());
                }
                break;

            case DEVICENOINPUT:
                if(msg.obj!=null){
                    onNODevicePlug(msg.obj.toString());
                }
              break;

            case ONGETKSN:
                if(msg.obj!=null){
                    onKSn(msg.obj.toString());
                }
                break;
            case ONSTARTSWIP:
                if(msg.obj!=null){
                    onStartSwip(msg.obj.toString());
                }
                break;
            case ONSTARTSWIPING:
                if(msg.obj!=null){

                }
                break;
            case ONSTARTSWIPED:
                if(msg.obj!=null){
                 onStartSwiped(msg.obj.toString());
                }
                break;
            case ICRESPNSE:
                if(msg.obj!=null){
                    onIcResponse(msg.obj.toString());
                }
                break;
            case ONERROR:
                if(msg.obj!=null){
                    onError(msg.obj.toString());
                }
                break;
            case ONTIMEOUT:
                if(msg.obj!=null){
                    onTimeOut(msg.obj.toString());
                }
                break;
            case ONSTARTDECODE:
                if(msg.obj!=null){
                    onStartDecode(msg.obj.toString());
                }
                break;
            case ONDECODED:
                if(msg.obj!=null){
                    CardBean cardBean = (CardBean) msg.obj;
                    onDecode(cardBean);
                }
                break;
            case ONICINPUT:
                if(msg.obj!=null){
                    onIcinput(msg.obj.toString());
                }
                break;

        }

    }
}
