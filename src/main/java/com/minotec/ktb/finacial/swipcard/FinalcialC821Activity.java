/*
 * Runs a card payment through a Bluetooth card reader. It makes sure a reader is connected and
 * asks the front server whether the reader's KSN is bound to the logged-in user. Depending on the
 * answer it binds the reader or loads working keys, then runs a swipe, gets a MAC over the card
 * data and opens the signature screen. Control moves through callbacks: PosHandler events from
 * BluthPosManager, and HttpsHandler replies for the bind check, the bind and the key request. The
 * encryptManager field is shared across these steps: each request method creates it again, and the
 * reply handlers clear it once they have verified the reply.
 */
package com.minotec.ktb.finacial.swipcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bt.fsk.HXPos;
import bt.fsk.Util;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.PosHandler;
import com.minotec.framework.utils.BluthPosManager;
import com.minotec.framework.utils.EncryptManager;
import com.dralero.mpos.bluetooth.BluetoothController;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.AtyDeviceList;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.PosGetkeyBean;
import com.zalvovia.pay.bean.PosSignResponse;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader and server callbacks are inner handlers that read this activity's fields, so Ksn,
 * cardbean and amt must be set by earlier steps before later callbacks use them.
 */
public class FinalcialC821Activity extends BaseActivity implements View.OnClickListener {
    // 请求打开蓝牙
    public static final int REQUEST_ENABLE_BT = 3;
    /**
     * 蓝牙搜索
     */
    public static final String BLUTH_POS_SEARCHTYPE = "0";
    /**
     * 蓝牙互联
     */
    public static final String BLUTH_POS_FREETYPE = "1";

    /**
     * Request code for the device picker; a RESULT_OK reply for it starts reader initialisation in
     * onActivityResult.
     */
    public static final int REQUEST_DEVICE_LIST = 1002;

    private LinearLayout recive_ly;
    private TextView recivemoney;
    private LinearLayout action_bar_left;
    private ImageView action_bar_right;
    TextView action_bar_title;

    private BluthPosManager bluthPosManager;
    private String amt = "0.01";
    private String type = "";// search recive
    private String postype = "hx10000";
    private CardBean cardbean;
    private String action;
    private String action1;
    private String torderId;
    private String userId;
    /**
     * Reader KSN saved in onGetKsn; getworkKey and the MAC calculation read this field rather than
     * a parameter, so it must be set before either runs.
     */
    private String Ksn;
    /**
     * Set by checkBoxBind, bindBox and getworkKey, and used by the reply handlers to verify
     * signatures. checkBoxBindHandler clears it before the bind dialog is answered, so
     * bindBoxHandler depends on bindBox having created it again.
     */
    private EncryptManager encryptManager;

    private HXPos hxPos;
    private String cardnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluthpos_swiper);
        recive_ly= (LinearLayout) findViewById(R.id.recive_ly);
        recivemoney= (TextView) findViewById(R.id.recivemoney);
        action_bar_title= (TextView) findViewById(R.id.action_bar_title);
        action_bar_left= (LinearLayout) findViewById(R.id.action_bar_left);
        action_bar_right= (ImageView) findViewById(R.id.action_bar_right);
        action_bar_left.setOnClickListener(this);
        action_bar_right.setVisibility(View.GONE);
        action_bar_title.setText("请刷卡");
        // Each extra replaces the field's initial value, and getStringExtra returns null for a
        // missing extra, so amt and type then become null rather than keeping their defaults.
        Intent intent=getIntent();
        action=intent.getStringExtra("action");
        amt=intent.getStringExtra("amt");
        type=intent.getStringExtra("type");
        userId=intent.getStringExtra("userId");
        torderId=intent.getStringExtra("torderId");
        cardnum=intent.getStringExtra("cardnum");
        // The static controller on this manager holds the Bluetooth connection state that
        // gotoDeviceList checks.
        bluthPosManager=app.getAdapter(BluthPosManager.class);
        // handler is registered only through initBluthPos, so no reader event can arrive before a
        // connection exists or a device has been chosen.
        gotoDeviceList();
    }

    /**
     * If the shared controller already reports a connection, the reader is initialised at once
     * with handler. Otherwise the device list opens, and initialisation waits for its RESULT_OK in
     * onActivityResult.
     */
    private void gotoDeviceList() {
        if (BluthPosManager.controller.getState() == BluetoothController.STATE_CONNECTED) {
            Toast.makeText(this, "蓝牙已连接。。。", Toast.LENGTH_SHORT).show();
            bluthPosManager.initBluthPos(getApplicationContext(), "bluthpos", handler);
        } else {
            Intent intent = new Intent(this, AtyDeviceList.class);
            startActivityForResult(intent, REQUEST_DEVICE_LIST);
        }
    }

    /**
     * Requests working keys for the reader. It sets up encryption again, builds the key request
     * from the stored Ksn field and the account id, signs it and posts the JSON to the front
     * server; keyhandler loads the keys that come back. A failure in encryption setup or signing
     * returns without sending anything.
     */
    public void getworkKey(String ksn) {
        BaseBean baseBean = app.getBaseBean();
        String userId = baseBean.getUserId();
        // 初始化加密
        try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
            return;
        }
        // 获取密钥
        PosGetkeyBean request = RequestParamesUtil.getPosKey(app, encryptManager, baseBean.getTaccountId(), Ksn);
        String[] strings = request.getParamNames();
        Map<String, String> map = request.getMap();
        String sign;
        try {
            // The sign covers the parameters named by getParamNames, with values from the map, so
            // both must come from the same request object.
            sign = encryptManager.getMobResSign(strings, map);
            request.setSign(sign);
        } catch (Exception e) {
            return;
        }
        Gson gson = new Gson();
        String strRequest = gson.toJson(request);
        keyhandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
    }

    /**
     * Parses the key reply and pushes the keys to the reader; a failure gets only the base class
     * handling.
     */
    private HttpsHandler keyhandler = new HttpsHandler() {
        public void onHttpFailure(Message message) {
            super.onHttpFailure(message);
        }

        public void onHttpSuccess(Message message) {
            super.onHttpSuccess(message);
            PosSignResponse posKey = new Gson().fromJson(
                   message.obj.toString(),
                   PosSignResponse.class);
            // postype chooses how keys are loaded. For the HXPos model tag, one binary blob goes
            // through SendUpdateKey; other readers get three hex strings through disperseTDK.
            if("hx1000".equals(postype)){
                String mackey=posKey.getMacKey();
                // The MAC key is doubled when its length differs from the PIN key's. For example,
                // a 16-hex-character MAC key next to a 32-character PIN key becomes 32 characters,
                // so the two line up in the blob.
                if(posKey.getMacKey().length()!= posKey.getPinKey().length()){
                    mackey=mackey+mackey;
                }
                // The blob is the PIN key and its check value, the MAC key and its check value,
                // then the TDK and its check value, converted from hex to bytes.
                HXPos.getObj().SendUpdateKey(212,Util.HexToBin(posKey.getPinKey()+posKey.getPinKeyCheckValue()+ mackey+posKey.getMacKeyCheckValue()+posKey.getTdkKey()+posKey.getTdkKeyCheckValue()),0,0,0);
            }else{
                // Arguments here run TDK, MAC, PIN, each followed by its check value, which is a
                // different order from the blob above.
                bluthPosManager.disperseTDK(
                        posKey.getTdkKey() + posKey.getTdkKeyCheckValue(),
                        posKey.getMacKey() + posKey.getMacKeyCheckValue(),
                        posKey.getPinKey() + posKey.getPinKeyCheckValue());
            }
        }
    };

    /**
     * Receives reader events. The normal order is onGetKsn, onStartSwip, onCompleteSwip, then
     * onGetMacValue; timeouts, errors and cancels close the activity.
     */
    private PosHandler handler = new PosHandler() {

        @Override
        protected void onOutTime(String msg) {
            Toast.makeText(FinalcialC821Activity.this, msg, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void onError(String errMsg) {
            Toast.makeText(FinalcialC821Activity.this, errMsg, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void OnReadCardInfo(String cardInfo) {
        }

        @Override
        protected void onGetKsn(String ksn){
            Ksn = ksn;
            // The KSN is saved before the bind check because the bind-check reply, getworkKey and
            // calMac all read the field.
            checkBoxBind(ksn);
        }

        // When the reader signals it is ready, a swipe starts in recive mode with the amount taken
        // from the intent.
        @Override
        protected void onStartSwip(String msg) {
            bluthPosManager.startSwipe(amt, "recive");
        }

        @Override
        protected void onCompleteSwip(CardBean cardBean) {
            cardbean = cardBean;
            String cardnumber = cardBean.getMaskedPAN();
            // The card is stored before the MAC request, because onGetMacValue writes the MAC into
            // cardbean and forwards it. The MAC input is the masked PAN, PIN block, amount,
            // tracks, Ksn and account id.
            bluthPosManager.calMac(cardBean.getMaskedPAN(),
                    cardBean.getPsamPin(), amt, cardBean.getEncTracks(),
                    cardBean.getPsamTrack(), Ksn,
                    app.getBaseBean().getTaccountId());
        }

        @Override
        protected void onGetMacValue(String macValue) {
            // The MAC is kept in formatID; case 2 of onActivityResult reads it back from there for
            // the macValue extra.
            cardbean.setFormatID(macValue);
            Intent intent = new Intent(FinalcialC821Activity.this, FinacialUserSignatureActivity.class);
            intent.putExtra("bluth", "bluthchongzhi");
            intent.putExtra("userId", userId);
            intent.putExtra("torderId", torderId);
            intent.putExtra("pwd", cardbean.getPsamPin());
            intent.putExtra("cardBean", cardbean);
            intent.putExtra("amt", amt);// 支付金额
            intent.putExtra("macValue", macValue);
            intent.putExtra("distinguish", "3");// 判断从哪个页面跳进刷卡界面
            startActivity(intent);
            finish();
            return;
        }

        @Override
        protected void onFiled55Error(String errMsg) {

        }

        // A cancelled swipe simply closes this screen, without resetting the reader.
        @Override
        protected void onCancleSwiped(String result) {
            finish();
        }
    };

    /**
     * Handles the bind-status reply. The reply is signature-checked over the seven listed fields:
     * a failed check stops silently, and an exception closes the activity. Bind state "1" with the
     * same user continues, "1" with another user closes the screen, and "0" asks whether to bind.
     */
    private HttpsHandler checkBoxBindHandler = new HttpsHandler() {
        public void onHttpStart(Message message) {
            super.onHttpStart(message);
        }

        public void onHttpFailure(Message message) {
            super.onHttpFailure(message);
        }

        public void onHttpError(Message message) {
            super.onHttpError(message);
        }

        public void onHttpSuccess(Message message) {
            super.onHttpSuccess(message);
            Log.isLoggable(TAG, Log.DEBUG);
            ResponseParams4CheckBox response = new Gson().fromJson(
                    message.obj.toString(),
                    ResponseParams4CheckBox.class);
            //验签
            String[] strArray = new String[]{"seq","funCode","retCode","ksn","userId","taccountId","bindState"};
            boolean verify = false;
            Map<String,String> map = response.getMap();
            try{
                // Verification uses the manager that checkBoxBind set up, so it must run before
                // any branch below clears the field.
                verify = encryptManager.verifyMobRequestSign(strArray,map);
            }catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(FinalcialC821Activity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // An unverified reply clears the manager and stops here, with no message and no
            // finish.
            if(!verify){
                encryptManager = null;
                return;
            }

            if(response.getBindState().equals("1"))
            {
                // The user id in the reply is DES-encrypted and is decrypted before it is compared
                // with the logged-in user.
                String userId = encryptManager.getDecryptDES(response.getUserId());
                if(!app.getBaseBean().getUserId().equals(userId))
                {
                    Toast.makeText(FinalcialC821Activity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
                    encryptManager = null;
                    finish();
                }
                else {
                    // Login state "0" leads to a key request. Any other value starts the swipe
                    // directly, in search or recive mode depending on the type extra.
                    if (response.getLoginState().equals("0")) {
                        getworkKey(Ksn);
                    }
                    else
                    {
                        // For the HXPos model tag no swipe is started at this point.
                        if(!"hx1000".equals(postype)){
                            if (type.equals("search")) {
                                bluthPosManager.startSwipe(amt, "search");
                            } else {
                                bluthPosManager.startSwipe(amt, "recive");
                            }
                        }
                    }
                    encryptManager = null;
                }
            }
            else if(response.getBindState().equals("0"))
            {
                // The dialog cannot be cancelled, so the user must choose: yes binds the KSN
                // returned in the reply, no closes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(FinalcialC821Activity.this);
                builder.setMessage(R.string.boxBindContent);
                builder.setTitle(R.string.title_box_bind);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        bindBox(response.getKsn());
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();
                // The manager is cleared while the dialog is still open; bindBox creates a fresh
                // one if yes is tapped.
                encryptManager = null;
            }
        };
    };

    /**
     * Asks the server whether the reader is bound, and does nothing for a null KSN. Encryption is
     * set up first because the request carries the manager's mob key and is signed with it, and
     * checkBoxBindHandler verifies the reply with the same instance.
     */
    private void checkBoxBind(String ksn)
    {
        if(ksn!=null) {
            encryptManager = app.getAdapter(EncryptManager.class);
            try {
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                return;
            }

            RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
            request.setMobKey(encryptManager.getMobKey());
            String[] strings = request.getParamNames();
            Map<String, String> map = request.getMap();
            String sign;
            try {
                sign = encryptManager.getMobResSign(strings, map);
                request.setSign(sign);
            } catch (Exception e) {
                return;
            }
            String request_url = new Gson().toJson(request);
            checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false);
        }
    }

    /**
     * Handles the bind reply. It builds the verification map from six fields plus sign. A
     * verification exception or failed check returns silently and leaves encryptManager set.
     * Retcode "0000" goes on to load working keys; any other code shows the server's message.
     */
    private HttpsHandler bindBoxHandler = new HttpsHandler() {

        public void onHttpStart(Message message) {
            super.onHttpStart(message);
        }

        public void onHttpSuccess(Message message) {
            super.onHttpSuccess(message);
            String jsonString = null;
            if (message.obj != null) {
                jsonString = message.obj.toString();
            }

            ResponseParams4BindBox response = new Gson().fromJson(jsonString,
                    ResponseParams4BindBox.class);
            //验签
            String[] resParamNames = new String[]{"seq","funCode","retCode","ksn","userId","taccountId"};
            Map<String,String> map = new HashMap<String, String>();
            map.put(resParamNames[0],response.getSeq());
            map.put(resParamNames[1],response.getFunCode());
            map.put(resParamNames[2],response.getRetCode());
            map.put(resParamNames[3],response.getKsn());
            map.put(resParamNames[4],response.getUserId());
            map.put(resParamNames[5],response.getTaccountId());
            map.put("sign",response.getSign());
            boolean verify = false;
            try
            {
                verify = encryptManager.verifyMobRequestSign(resParamNames,map);
            }catch (Exception e)
            {
                return;
            }

            if(!verify) {
                return;
            }

            encryptManager = null;
            // getworkKey sets up its own encryption manager, so clearing the field just before it
            // does not affect the key request.
            if (response.getRetCode().equals("0000"))
            {
                getworkKey(Ksn);
            }
            else
            {
                Toast.makeText(FinalcialC821Activity.this,response.getRetMsg() ,Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Binds the KSN to the logged-in user. The manager is created before the request is built
     * because RequestParamesUtil.bindBox uses it and bindBoxHandler verifies the reply with it.
     */
    private void bindBox(String ksn)
    {
        BaseBean bean = app.getBaseBean();
        try{
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        }catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String request_url = RequestParamesUtil.bindBox(app,encryptManager,ksn,bean.getUserId(),bean.getTaccountId());
        bindBoxHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST,request_url,true);
    }


    /**
     * Routes returned results. Enabling Bluetooth leads back to gotoDeviceList, a chosen device
     * starts reader initialisation, and a non-OK result for either closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    gotoDeviceList();
                } else {
                    finish();
                }
                break;
            case REQUEST_DEVICE_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    bluthPosManager.initBluthPos(getApplicationContext(), "bluthpos", handler);
                } else {
                    finish();
                }
                break;
            // Request code 2 returns the card, amount, MAC, signature and action to the caller. It
            // reads cardbean and its formatID, so it needs a completed swipe and MAC.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // 签名返回
                    String signature = data.getStringExtra("signature");
                    String phoneNum = data.getStringExtra("phoneNum");
                    Intent in = new Intent();
                    in.putExtra("phoneNum", phoneNum);
                    in.putExtra("pwd", cardbean.getPsamPin());
                    in.putExtra("cardBean", cardbean);
                    in.putExtra("amt", amt);// 支付金额
                    in.putExtra("macValue", cardbean.getFormatID());
                    in.putExtra("signature", signature);
                    in.putExtra("action", action);
                    setResult(Activity.RESULT_OK, in);
                    finish();
                } else {
                    // 取消
                    Intent i = new Intent(this, AppCenterActivity.class);
                    startActivity(i);
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left:
                finish();
                break;
        }
    }

    /**
     * The reader is reset after the default back handling whenever the manager has been obtained.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(bluthPosManager!=null) {
            bluthPosManager.reset();
        }
    }

    /**
     * 取消支付自定义警告框
     *
     * @param message
     */
    private void setDialog(String message) {
        // Both buttons reset the reader first. "订单中心" opens the transaction list without finishing
        // this screen; "取消支付" dismisses the dialog and closes this screen.
        Dialog dialo = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("订单中心",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (bluthPosManager != null) {
                                    bluthPosManager.reset();
                                }
                                Intent userin = new Intent(
                                        FinalcialC821Activity.this,
                                        TransactionActivity.class);
                                startActivity(userin);
                            }
                        })
                .setNegativeButton("取消支付",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (bluthPosManager != null) {
                                    bluthPosManager.reset();
                                }
                                dialog.dismiss();
                                finish();
                            }
                        }).create();
        dialo.show();
        // Taps outside the dialog are ignored, so only the two buttons close it.
        dialo.setCanceledOnTouchOutside(false);
    }

}
