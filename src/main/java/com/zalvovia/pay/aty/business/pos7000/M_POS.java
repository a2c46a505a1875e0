/*
 * Runs an amount-entry and card-payment screen. A reversed-digit keypad feeds a text watcher that
 * keeps the EditText formatted as a two-decimal amount. On confirm, the bound hard type picks a
 * card-reading activity, and its result is sent as an encrypted pay request through
 * customerPayHandler. A verified reply then takes one of two routes: a print activity followed by
 * M_POSResult, or a terminal/IC follow-up, a signature upload through uploadUserSignHandler, and
 * then M_POSDetailActivity. Order id, merchant id, transaction time, the reader type tag and the
 * signature path are held in fields between these asynchronous steps.
 */
package com.zalvovia.pay.aty.business.pos7000;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.bean.M_POSPrintBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.PosHandler;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.BluthPosManager;
import com.minotec.framework.utils.BoxICManager;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.ktb.location.getLocationInfo;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.ResponseParams4CustomerPay;
import com.zalvovia.pay.business.bbpos.BbPosActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.handler.LocationHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class M_POS extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Amount string returned by the card-reading activity. After a successful type-box payment it
     * is shown on the terminal display.
     */
    private String oramt;
    /**
     * Route code set in selcetSwip for the bound hard type ("0", "4", "3", "7" or "6") and passed
     * into the pay request when the reader result carries a password.
     */
    private String distinguish;
    /**
     * Obtained from the application only in selcetSwip for hard types "8" and "4". It is reset in
     * onDestroy when non-null.
     */
    private BluthPosManager bluthManager;
    /**
     * Obtained and initialised only after a successful type-box payment under hard type "6" with
     * field55 present. It is stopped and cleared in onDestroy.
     */
    private BoxICManager boxIcManager;
    private String currentType;//type:type-box     type-m-pos
    private Dialog dialog;
    private EditText disPlayer;
    private Editable editable;
    private BaseApplication app=null;
    /**
     * Set from a verified pay response and reused by the print result, the signature upload and
     * the detail screen.
     */
    private String torderId=null,merId=null,transTime=null;
    private File file;
    private getLocationInfo getlocationinfo;
    /**
     * Signature image path from the reader result. It starts as an empty string and becomes null
     * if the result has no "signature" extra, which sends the flow straight to the detail screen.
     */
    private String path="";
    private Bitmap bitmap=null;
    /**
     * Longitude and latitude stay empty strings until the first location fix arrives, and are sent
     * as they are if payment starts earlier.
     */
    private String longitude="";
    private String latitude="";
    /**
     * Expects the location string as "longitude|latitude". It keeps the two parts and stops
     * location updates after the first callback, so later fixes are ignored.
     */
    private LocationHandler locationHanlder = new LocationHandler() {
        @Override
        protected void onGetLocation(String locationInfo) {
            String[] lngLat = locationInfo.split("\\|");
            longitude=lngLat[0];
            latitude=lngLat[1];
            getlocationinfo.stopLocation();
        }
    };
    private String notifyMobile;

    /**
     * Compresses the signature image at path and writes it back to the same file, then uploads it.
     * If either step throws, onSignUploadFailed is called, which still treats the payment as done
     * and opens the detail screen with UploadPic true.
     */
    public void smallPic(String signFileName) {
        //将手机像素，分辨移动转换成dpi
        int width = systemResolution.get("width");
        int height = systemResolution.get("height");
        int dpi = systemResolution.get("density");
        // Integer division. For example, width 1080 and density 480 give rate 2, so ww is 540.
        int rate = width/dpi;
        int ww = width / rate;
        int hh = height / rate;
        // Decodes the file at path into a bitmap using 300 and 300 as the bounds. The bitmap is
        // kept in a field until it is written back.
        try {
            //将源文件一般压缩
            bitmap = ImageUtils.getsignBitmap(path, 300, 300);

        } catch (Exception e) {
            e.printStackTrace();
            onSignUploadFailed();
            return;
        }

        try {
            file = new File(path);
            // Reassigns file to whatever getFileFromBitmap returns. That is the File uploadPic
            // later posts and the one the upload success handler deletes.
            file=ImageUtils.getFileFromBitmap(bitmap,file);
            long length = file.length();
            uploadPic(signFileName);
        } catch (IOException e) {
            e.printStackTrace();
            onSignUploadFailed();
        }
    }
    /**
     * Handles the reply to the customer pay request sent by attemptCustomerPay. Error and failure
     * replies show a non-cancelable dialog, while a success reply is signature-checked before any
     * follow-up step runs.
     */
    private HttpsHandler customerPayHandler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            // Network error: the dialog tells the user to check the collection records, because
            // the payment outcome is unknown.
            AlertDialog.Builder builder=new AlertDialog.Builder(M_POS.this);
            builder.setMessage("您的网络不稳定，请到收款明细查看您收款是否成功");
            builder.setTitle(getResources().getString(R.string.dialog_title));

            builder.setPositiveButton(getResources().getString(android.R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog=builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            //支付失败的异常提醒
            if ("8".equals(app.getBaseBean().getHard_type())){
                // Under hard type "8", bluthManager was set in selcetSwip before the request was
                // sent, so the terminal can show the failure with a zero amount.
                bluthManager.displayTer("收款失败", "0.00" + "元");
            }
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            // Failure replies are parsed only as BaseResponseParams, and their retMsg is the
            // dialog text.
            BaseResponseParams respon = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
            AlertDialog.Builder builder=new AlertDialog.Builder(M_POS.this);
            builder.setMessage(respon.getRetMsg());
            builder.setTitle(getResources().getString(R.string.dialog_title));

            builder.setPositiveButton(getResources().getString(android.R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog=builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();


            //支付失败的异常提醒
            if ("8".equals(app.getBaseBean().getHard_type())){
                bluthManager.displayTer("收款失败", "0.00" + "元");
            }
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            // A null message body is passed to Gson as null.
            String temp = msg.obj != null ? msg.obj.toString() : null;
            ResponseParams4CustomerPay response = new Gson().fromJson(temp, ResponseParams4CustomerPay.class);
            // Only retCode "0000" goes on to signature verification. Any other code just toasts
            // retMsg.
            if (!"0000".equals(response.getRetCode())) {	//支付失败
                Toast.makeText(M_POS.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
            } else {																			//支付成功
                // The order of these names is the field list given to verifyMobRequestSign. "sign"
                // is put in the map but left out of the names, so it serves as the signature being
                // checked, not as a signed field.
                String[] paramNames = {"seq", "funCode", "retCode", "merchantName", "merchantNo", "issuingBank", "maskedPAN", "transType",
                        "referenceNo", "orderAmt", "terSerialNo"};
                Map<String, String> parames = new HashMap<String, String>();
                parames.put("seq", response.getSeq());
                parames.put("funCode", response.getFunCode());
                parames.put("retCode", response.getRetCode());
                parames.put("merchantName", response.getMerchantName());
                parames.put("merchantNo", response.getMerchantNo());
                parames.put("issuingBank", response.getIssuingBank());
                parames.put("maskedPAN", response.getMaskedPAN());
                parames.put("transType", response.getTransType());
                parames.put("referenceNo", response.getReferenceNo());
                parames.put("orderAmt", response.getOrderAmt());
                parames.put("terSerialNo", response.getTerSerialNo());
                parames.put("sign", response.getSign());
                boolean flag = false;
                try {
                    // A thrown exception and a false result both end with the same toast. Neither
                    // path stores ids or starts a follow-up step.
                    flag = encryptManager.verifyMobRequestSign(paramNames, parames);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(M_POS.this, getString(R.string.check_sign_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!flag) {
                    Toast.makeText(M_POS.this, getString(R.string.check_sign_error), Toast.LENGTH_SHORT).show();
                } else {
                    // These three values are needed later by the print result (request code 2),
                    // the signature upload and the detail screen.
                    torderId=response.getTorderId();
                    merId=response.getMerchantNo();
                    transTime =response.getDateTime();

                    final String field55=response.getField55();
                    // The sign file name arrives DES-encrypted and is decrypted here before it is
                    // passed to the upload request.
                    String signFileName=encryptManager.getDecryptDES(response.getSignFileName());
                    // currentType was set in onActivityResult. "type-m-pos" means the reader
                    // result had no "pwd" extra.
                    if (currentType.equals("type-m-pos")) {
                        M_POSPrintBean printBean = new M_POSPrintBean();
                        printBean.setMerchantName(response.getMerchantName());
                        printBean.setMerchantNo(response.getMerchantNo());
                        printBean.setIssuingBank(response.getIssuingBank());
                        printBean.setMaskedPAN(response.getMaskedPAN());
                        printBean.setTransType(response.getTransType());
                        printBean.setReferenceNo(response.getReferenceNo());
                        printBean.setDateTime(response.getDateTime());
                        // Amount and terminal serial are decrypted for the printout, while the
                        // other receipt fields are copied as received.
                        printBean.setOrderAmt(encryptManager.getDecryptDES(response.getOrderAmt()));
                        printBean.setTerSerialNo(encryptManager.getDecryptDES(response.getTerSerialNo()));
                        Intent intent = new Intent(M_POS.this, BoxActivity.class);
                        intent.setAction("com.zalvovia.pay.box_action.print_data");
                        intent.putExtra("printDate", printBean);
                        intent.putExtra("type", "m-pos");
                        // Request code 2. A RESULT_OK from BoxActivity opens M_POSResult with the
                        // stored order id, merchant id and time.
                        startActivityForResult(intent, 2);
                    } else if (currentType.equals("type-box")) {
                        if ("8".equals(app.getBaseBean().getHard_type())) {
                            if (field55 !=null){
                                // The second PBOC step runs only when the server returned field55.
                                // posHandler receives its callbacks, and only onError reacts.
                                bluthManager.startSecondPBOC(field55, posHandler);
                            }
                            bluthManager.displayTer("成功收款", oramt+"元");
                        }else if ("6".equals(app.getBaseBean().getHard_type())){
                            if (field55!=null){
                                // The IC manager is created here, so onDestroy stops it only if
                                // this branch ran.
                                boxIcManager=app.getAdapter(BoxICManager.class);
                                boxIcManager.init(M_POS.this, null, "31");
                                boxIcManager.ICRsponse(field55);
                            }
                        }
                        // A null path means the reader returned no signature. The payment still
                        // counts as done, and the detail screen opens with UploadPic true.
                        if (path==null){
                            Toast.makeText(M_POS.this,
                                
                                "收款成功，持卡人签名上传失败\n ",
                                    Toast.LENGTH_SHORT).show();
                            //跳到详情页面
                            Intent	intent=new Intent(M_POS.this,M_POSDetailActivity.class);
                            intent.putExtra("TOrderID",torderId);
                            intent.putExtra("Revocation", false);
                            intent.putExtra("UploadPic",true);
                            startActivity(intent);
                            finish();
                        }else {
                            smallPic(signFileName);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the reply to the signature upload posted by uploadPic. Error and failure replies
     * both open the detail screen with UploadPic true, and only a verified success opens it with
     * UploadPic false and deletes the compressed file.
     */
    private HttpsHandler uploadUserSignHandler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            // Cleared after each outcome so the next request fetches and initialises a fresh
            // manager.
            encryptManager=null;
            Toast.makeText(M_POS.this, "收款成功，持卡人签名上传失败\n ", Toast.LENGTH_SHORT).show();
            Intent	intent=new Intent(M_POS.this,M_POSDetailActivity.class);
            intent.putExtra("TOrderID",torderId);
            intent.putExtra("Revocation", false);
            intent.putExtra("UploadPic",true);
            startActivity(intent);
            finish();
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
            encryptManager=null;
            Toast.makeText(M_POS.this, "收款成功，持卡人签名上传失败\n "+response.getRetMsg(), Toast.LENGTH_SHORT).show();
            Intent	intent=new Intent(M_POS.this,M_POSDetailActivity.class);
            intent.putExtra("TOrderID",torderId);
            intent.putExtra("Revocation", false);
            intent.putExtra("UploadPic",true);
            startActivity(intent);
            finish();
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
            // Only seq, funCode and retCode are signed in the upload reply, and "sign" holds the
            // signature.
            String[] paramNames = { "seq", "funCode", "retCode"};
            Map<String, String> params = new HashMap<String , String>();
            params.put("seq", response.getSeq());
            params.put("funCode", response.getFunCode());
            params.put("retCode", response.getRetCode());
            params.put("sign", response.getSign());
            boolean flag = false;
            try {
                flag = encryptManager.verifyMobRequestSign(paramNames, params);
            } catch (Exception e) {
                e.printStackTrace();
                // If verification throws, the method returns with no toast and no navigation, so
                // the user stays on this screen.
                return;
            }
            if (!flag) {
                // An unverified success reply only toasts. encryptManager is kept, and the screen
                // does not move on.
                Toast.makeText(M_POS.this, "收款成功，上传签名返回异常", Toast.LENGTH_SHORT).show();
            } else {
                encryptManager=null;
                Toast.makeText(M_POS.this, "持卡人签名上传成功", Toast.LENGTH_SHORT).show();
                // The compressed signature file is deleted only after a verified upload success.
                if(file!=null&&file.exists()){
                    file.delete();
                }
                Intent	intent=new Intent(M_POS.this,M_POSDetailActivity.class);
                intent.putExtra("TOrderID",torderId);
                intent.putExtra("Revocation", false);
                intent.putExtra("UploadPic",false);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onHttpSessionTimeOut(Message msg) {
            super.onHttpSessionTimeOut(msg);
        }
    };

    /**
     * Shared exit for signature-processing and encryption-setup failures. The payment is treated
     * as completed, and the detail screen opens flagged for a later upload.
     */
    private void onSignUploadFailed() {
        Toast.makeText(this, "收款成功，持卡人签名上传失败\n ", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(M_POS.this, M_POSDetailActivity.class);
        intent.putExtra("TOrderID", torderId);
        intent.putExtra("Revocation", false);
        intent.putExtra("UploadPic", true);
        startActivity(intent);
        finish();
    }

    /**
     * Initialises a fresh encrypt manager, builds the upload request from the stored order id,
     * merchant id and time plus the decrypted sign file name, and posts the compressed file. An
     * init failure goes to onSignUploadFailed, not to the pay-error dialogs.
     */
    private void uploadPic(String signFileName) {
        encryptManager = app.getAdapter(EncryptManager.class);
        try {
            encryptManager.initEncrypt();
        } catch (Exception e) {
            e.printStackTrace();
            onSignUploadFailed();
            return;
        }
        String request_url = RequestParamesUtil.uploadPicture(app,encryptManager,torderId,merId, transTime,"7007",signFileName);
        // Runs after smallPic has set file, which is the file sent with the request.
        uploadUserSignHandler.postHttp(this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
    }

    /**
     * Fetched and initialised before each pay or upload request. The upload handlers set it back
     * to null when their flow ends.
     */
    private EncryptManager encryptManager = null;
    private static final String TAG = M_POS.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before initView and the location setup, since later steps read the bound
        // hard type and adapters from it.
        app=(BaseApplication) getApplication();
        setContentView(R.layout.activity_mpos);
        initView();
        getlocationinfo=app.getAdapter(getLocationInfo.class);
        // Location updates start on creation, so coordinates can be filled in before the user
        // confirms an amount.
        getlocationinfo.init(locationHanlder);
        getlocationinfo.startLocation();

    }
    /**
     * Wires the action bar and keypad to this activity's click handlers. The right action bar icon
     * is hidden and its click case does nothing.
     */
    private void initView() {
        LinearLayout aciton_back = (LinearLayout) findViewById(R.id.action_bar_left);
        ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_right.setVisibility(View.GONE);
        action_bar_right.setOnClickListener(this);
        aciton_back.setOnClickListener(this);
        action_bar_title.setText(R.string.title_activity_mpos);

        //数字键盘
        disPlayer = (EditText) findViewById(R.id.displayer);
        // The Editable is captured once and later changed directly by the key handlers.
        editable = disPlayer.getEditableText();
        editable.clear();
        disPlayer.setText("0.00");
        // The watcher is added after "0.00" is set, so the initial text is not passed through the
        // formatter.
        disPlayer.addTextChangedListener(new Watcher());
        disPlayer.setSelection(0);
        // Each key inserts its digit at index 0, not at the end. The id-to-digit pairs are the
        // ones written in onClick, not the digits in the ids.
        Button pos_kb_7 = (Button) findViewById(R.id.pos_kb_7);
        pos_kb_7.setOnClickListener(this);
        Button pos_kb_8 = (Button) findViewById(R.id.pos_kb_8);
        pos_kb_8.setOnClickListener(this);
        Button pos_kb_9 = (Button) findViewById(R.id.pos_kb_9);
        pos_kb_9.setOnClickListener(this);
        Button pos_kb_4 = (Button) findViewById(R.id.pos_kb_4);
        pos_kb_4.setOnClickListener(this);
        Button pos_kb_5 = (Button) findViewById(R.id.pos_kb_5);
        pos_kb_5.setOnClickListener(this);
        Button pos_kb_6 = (Button) findViewById(R.id.pos_kb_6);
        pos_kb_6.setOnClickListener(this);
        Button pos_kb_1 = (Button) findViewById(R.id.pos_kb_1);
        pos_kb_1.setOnClickListener(this);
        Button pos_kb_2 = (Button) findViewById(R.id.pos_kb_2);
        pos_kb_2.setOnClickListener(this);
        Button pos_kb_3 = (Button) findViewById(R.id.pos_kb_3);
        pos_kb_3.setOnClickListener(this);
        Button pos_kb_00 = (Button) findViewById(R.id.pos_kb_00);
        pos_kb_00.setOnClickListener(this);
        Button pos_kb_0 = (Button) findViewById(R.id.pos_kb_0);
        pos_kb_0.setOnClickListener(this);
        RelativeLayout pos_kb_delete = (RelativeLayout) findViewById(R.id.pos_kb_delete);
        pos_kb_delete.setOnClickListener(this);
        // A long press on delete clears the whole field, and the watcher then resets it to "0.00".
        pos_kb_delete.setOnLongClickListener(this);
        Button pos_kb_confirm = (Button) findViewById(R.id.pos_kb_confirm);
        pos_kb_confirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Any view id not listed here throws IllegalArgumentException, so every view given this
        // listener needs a case.
        String displayer=disPlayer.getText().toString();
        switch (v.getId()) {
            case R.id.action_bar_left:
                finish();
                break;
            case R.id.action_bar_right:
                break;
            case R.id.pos_kb_7:
                String str_7 = "1";
                // pos_kb_7 inserts "1", pos_kb_8 inserts "2" and pos_kb_9 inserts "3". The keys
                // pos_kb_1 to pos_kb_3 below insert "7" to "9".
                editable.insert(0, str_7);
                break;
            case R.id.pos_kb_8:
                String str_8 = "2";
                editable.insert(0, str_8);
                break;
            case R.id.pos_kb_9:
                String str_9 = "3";
                editable.insert(0, str_9);
                break;
            case R.id.pos_kb_4:
                String str_4 = "4";
                editable.insert(0, str_4);
                break;
            case R.id.pos_kb_5:
                String str_5 = "5";
                editable.insert(0, str_5);
                break;
            case R.id.pos_kb_6:
                String str_6 = "6";
                editable.insert(0, str_6);
                break;
            case R.id.pos_kb_1:
                String str_7_ = "7";
                editable.insert(0, str_7_);
                break;
            case R.id.pos_kb_2:
                String str_8_ = "8";
                editable.insert(0, str_8_);
                break;
            case R.id.pos_kb_3:
                String str_9_ = "9";
                editable.insert(0, str_9_);
                break;
            case R.id.pos_kb_00:
                String str_00 = "00";
                editable.insert(0, str_00);
                break;
            case R.id.pos_kb_0:
                String str_0 = "0";
                editable.insert(0, str_0);
                break;
            case R.id.pos_kb_delete:
                // Delete is ignored at "0.00". Otherwise it removes the character at index 0,
                // where the keys insert.
                if(!"0.00".equals(disPlayer.getText().toString())){
                    editable.delete(0, 1);
                }
                break;
            case R.id.pos_kb_confirm:
                selcetSwip();
                break;
            default:
                throw new IllegalArgumentException(getString(R.string.click_key_error));
        }
    }

    /**
     * Checks in this order: no bound hard type, then a zero amount, then the per-type reader
     * launch. Each reader activity gets the displayed amount, action "1" and type "recive" and is
     * started with request code 1, so its result comes back to onActivityResult case 1.
     */
    public void selcetSwip() {
        String amt = disPlayer.getText().toString();
        // A null or empty hard type means no device is bound. The dialog button opens UserActivity
        // but leaves this screen open.
        if(!(app.getBaseBean().getHard_type()!= null && !"".equals(app.getBaseBean().getHard_type()))){// 未绑定设备
            Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage("您还没有绑定设备，请去用户中心绑定")
                    .setPositiveButton("OK,去绑定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent in = new Intent();
                            in.setClass(M_POS.this, UserActivity.class);
                            startActivity(in);

                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }else if(amt.equals("0.00")){
            // The comparison is only with the exact text "0.00", which the watcher writes for an
            // empty or zero field.
            ToastUtil.showToast(getApplicationContext(), "交易金额不能为0");
        }else if (app.getBaseBean().getHard_type().equals("2")
                || app.getBaseBean().getHard_type()
                .equals("9")) {
            if (app.getBaseBean().getHard_type()
                    .equals("2")) {
                // Route "0" later makes attemptCustomerPay clear track2, track3 and field55 from
                // the card data before the request is built.
                distinguish="0";
                Intent inte = new Intent(M_POS.this, BoxActivity.class);
                inte.setAction("com.zalvovia.pay.box_action.get_card_info");
                inte.putExtra("amt", amt);
                inte.putExtra("action", "1");
                inte.putExtra("type", "recive");
                startActivityForResult(inte, 1);
            } else {
                // Hard type "9" uses BbPosActivity with operType "100" and route "4".
                distinguish="4";
                // 调用bbpos获取卡信息的端口activity
                Intent inten = new Intent(M_POS.this, BbPosActivity.class);
                inten.setAction("com.zalvovia.pay.box_action.get_card_info");
                inten.putExtra("type", "recive");
                inten.putExtra("amt", amt);
                inten.putExtra("action", "1");
                inten.putExtra("operType", "100");
                startActivityForResult(inten, 1);
            }
        }else if ("8".equals(app.getBaseBean().getHard_type())) {
            // bluthManager is assigned here so the pay handler can drive the terminal display and
            // the second PBOC step for hard type "8".
            bluthManager = app.getAdapter(BluthPosManager.class);
            distinguish="3";
            Intent intent = new Intent(M_POS.this, BluthPosActivity.class);
            intent.setAction("com.zalvovia.pay.box_action.get_card_info");
            intent.putExtra("type", "recive");
            intent.putExtra("amt", amt);
            intent.putExtra("action", "1");
            intent.putExtra("operType", "100");
            startActivityForResult(intent, 1);
        }else if ("4".equals(app.getBaseBean().getHard_type())) {
            bluthManager = app.getAdapter(BluthPosManager.class);
            distinguish="7";
            // Hard type "4" also takes bluthManager, uses route "7", and additionally passes the
            // displayed text as "displayer".
            Intent intent = new Intent(M_POS.this, QposActivity.class);
            intent.setAction("com.zalvovia.pay.box_action.get_card_info");
            intent.putExtra("type", "recive");
            intent.putExtra("amt", amt);
            intent.putExtra("action", "1");
            intent.putExtra("displayer", disPlayer.getText().toString());
            intent.putExtra("operType", "100");
            startActivityForResult(intent, 1);
        }
        else if("6".equals(app.getBaseBean().getHard_type())) {	//IC卡
            Intent in = new Intent();
            // Hard type "6" uses BoxIcActivity with route "6" and sends no operType.
            distinguish="6";
            in.setClass(M_POS.this, BoxIcActivity.class);
            in.setAction("com.zalvovia.pay.box_action.get_card_info");
            in.putExtra("type", "recive");
            in.putExtra("amt", amt);
            in.putExtra("action", "1");
            startActivityForResult(in, 1);
        }else {
            // Any other bound hard type reaches this toast, and no reader is started.
            Toast.makeText(
                    this,
                    "本应用程序暂不支持你所绑定的设备",
                    Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns card data from a reader activity, and request 2 returns from the print
        // step. Request 3 is accepted and ignored, and other codes go to the superclass.
        switch(requestCode) {
            case 2:
                // Only RESULT_OK moves on to M_POSResult. Any other result leaves this screen as
                // it is.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(M_POS.this,M_POSResult.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", Activity.RESULT_OK);
                    bundle.putString("torderId",torderId);
                    bundle.putString("merId",merId);
                    bundle.putString("transTime",transTime);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                break;
            case 3:

                break;
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    // The amount sent to the server is the one the reader returns in "amt", not
                    // the current display text.
                    CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");
                    final String orderAmt = data.getStringExtra("amt");
                    oramt=orderAmt;
                    // The presence of "pwd" marks a type-box result. Signature path, MAC and
                    // notify phone are read only in this branch.
                    if(data.hasExtra("pwd")) {
                        currentType = "type-box";
                        String pwd = data.getStringExtra("pwd");
                        path = data.getStringExtra("signature");
                        String mac = data.getStringExtra("macValue");
                        // The MAC value is stored in the card bean's formatID field before the
                        // request is built.
                        cardBean.setFormatID(mac);
                        notifyMobile=data.getStringExtra("phoneNum");
                        attemptCustomerPay(cardBean,orderAmt,pwd,distinguish,longitude,latitude);
                    } else {
                        currentType = "type-m-pos";
                        // Without "pwd", the request goes out with an empty password and route
                        // "1", not the route from selcetSwip.
                        attemptCustomerPay(cardBean,orderAmt,"","1",longitude,latitude);
                    }

                }
                break;

            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    /**
     * Prepares and sends the pay request. The encrypt manager is initialised first, the card bean
     * may be trimmed for route "0", then the request string is built with the current coordinates
     * and notify phone, and customerPayHandler receives the reply.
     */
    private void attemptCustomerPay(CardBean cardBean, final String orderAmt,String pwd,String distinguish,String longitude,String latitude){
        encryptManager = app.getAdapter(EncryptManager.class);
        try {
            // If initialisation throws, a toast is shown and no request is sent. currentType and
            // oramt keep the values set by onActivityResult.
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Log.isLoggable(TAG, Log.DEBUG);
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // This changes the caller's CardBean object directly, not a copy.
        if (distinguish.equals("0")){
            cardBean.setTrack2(null);
            cardBean.setTrack3(null);
            cardBean.setField55(null);
        }
        String request = RequestParamesUtil.getCustomerPayBean(app,encryptManager, cardBean,orderAmt,pwd,distinguish,notifyMobile,longitude,latitude);
        customerPayHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request, true);
    }

    /**
     * Only the delete key consumes a long press. Other views return false, so their normal click
     * handling still runs.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean flag = false;
        switch (v.getId()) {
            case R.id.pos_kb_delete:
                editable.clear();
                flag = true;
                break;
        }
        return flag;
    }

    /**
     * Keeps the display formatted as a two-decimal amount. It removes itself before its own
     * setText calls so those writes do not trigger it again.
     */
    private class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable edt) {
            String str_edt = "";
            String str_yuan="";
            // Empty, "0" or "00" text resets to "0.00", so deleting down to nothing or entering
            // only zeros shows zero.
            if (edt.toString().equals("")||edt.toString().equals("0")||edt.toString().equals("00")) {
                disPlayer.removeTextChangedListener(this);
                edt.clear();
                disPlayer.setText("0.00");
                disPlayer.addTextChangedListener(this);
                return;
            }

            // The length limit is checked on the current display text, before it is reformatted.
            str_yuan = disPlayer.getText().toString();

            // 长度已达上限时删除最后一位
            if (str_yuan.length() >= 10){
                // At 10 or more characters, the last character is deleted. The listener is still
                // attached, so that deletion runs this method again on the shorter text.
                int index = edt.length() - 1;
                edt.delete(index, index + 1);
                return;
            }



            // The text is reversed before conversion, because keys insert digits at the front.
            str_edt = edt.toString();
            StringBuffer stringBuffer = new StringBuffer(str_edt);
            stringBuffer = stringBuffer.reverse();
            String s = stringBuffer.toString();
            //Java.lang.illegalArgumentException需添加try catch
            try {
                // If changeF2Y throws, str_yuan keeps the raw display text, and that text is what
                // gets parsed below.
                str_yuan=AmountUtils.changeF2Y(s);
            }catch (Exception e){
                e.printStackTrace();
            }
            Double money=Double.valueOf(str_yuan);
            DecimalFormatSymbols symbols=new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            // The pattern always shows two decimals and at least one integer digit: 0.5 formats as
            // "0.50" and 12 as "12.00". The separator is forced to '.', whatever the locale.
            DecimalFormat df=new DecimalFormat("##0.00");
            df.setDecimalFormatSymbols(symbols);
            String displayNum=df.format(money);
            // The listener is detached around setText so the formatted text does not start another
            // pass.
            disPlayer.removeTextChangedListener(this);
            disPlayer.setText(displayNum);
            disPlayer.addTextChangedListener(this);
        }
    }


    /**
     * 设备退出时，要复位
     */
    @Override
    protected void onDestroy() {
        // Each resource is released only if it was acquired. The IC manager is also set to null
        // after it is stopped.
        super.onDestroy();
        if (getlocationinfo != null){
            getlocationinfo.stopLocation();
        }
        if (bluthManager != null){
            bluthManager.reset();
        }
        if (boxIcManager != null){
            boxIcManager.stopDevice();
            boxIcManager = null;
        }
    }
    /**
     * Receives callbacks from bluthManager.startSecondPBOC. Only onError acts, showing the message
     * as a toast, and every other callback is ignored.
     */
    PosHandler posHandler = new PosHandler() {

        @Override
        protected void onStartSwip(String msg) {

        }

        @Override
        protected void onOutTime(String msg) {

        }

        @Override
        protected void onGetMacValue(String macValue) {

        }

        @Override
        protected void onGetKsn(String ksn) {

        }

        @Override
        protected void onError(String errMsg) {
            Toast.makeText(M_POS.this, errMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCompleteSwip(CardBean caraBean) {

        }

        @Override
        protected void OnReadCardInfo(String cardInfo) {

        }

        @Override
        protected void onFiled55Error(String result) {

        }

        @Override
        protected void onCancleSwiped(String result) {

        }
    };
}
