/*
 * Collects a cardholder signature drawn on a DrawView and routes it by the extras given in
 * onCreate. On save, a signature that could not be saved either opens a phone-number dialog or
 * cancels. For the "bluthchongzhi" trade type, a card whose track 2 starts with "8" is sent to an
 * order-detail screen; any other card goes through orderpay, which posts a signed payment request.
 * Other flows return the signature path to the caller, or pass it to BoxSwiperGetPinActivity and
 * relay that result. A verified payment response opens RechargeSuccessActivity, then smallPic
 * rewrites the signature file and uploadPic posts it, using bitmapPath, file, orderid, merId and
 * transTime in that order.
 */
package com.zalvovia.pay.aty.C821;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.box.BoxSwiperGetPinActivity;
import com.zalvovia.pay.aty.business.order.BMJFOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.CardtransferCardOrderActivity;
import com.zalvovia.pay.aty.business.order.CreditOrderDetials;
import com.zalvovia.pay.aty.business.order.MerOrderDetailsActivity;
import com.zalvovia.pay.aty.business.pos7000.M_POSDetailActivity;
import com.zalvovia.pay.aty.business.recharge.RechargeSuccessActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.PostureRespsParams;
import com.zalvovia.pay.bean.RequestParamboxpaymobile;
import com.zalvovia.pay.bean.ResponseParamspaysuccess;
import com.zalvovia.pay.custom.signature.DrawView;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * POS签名页
 * 
 */
public class posuserSignatureActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout action_bar_left;
    private ImageView action_bar_right;
    private TextView action_bar_title;
    private Button btn_save_signature;
    /**
     * Set only when the extras carry "userId". Whether it is null decides, in several onClick
     * branches, between finishing with a result and showing the phone dialog.
     */
    private String useId=null;
    /**
     * Unpaid order id from the extras. When it is non-null, the back arrow asks for confirmation
     * instead of finishing, and the order-detail screens receive it as "orderId".
     */
    private String torderId=null;
    private String distiguish;
    private String amt;
    private String tradeType = "";// 区分点刷充值 蓝牙充值
    private String pwd = "";// 密码密钥
    private DrawView drawView;
    /**
     * Path returned by drawView.saveSignature, or null when saving threw. It is returned to
     * callers as "signature" and read again by smallPic after payment.
     */
    private String bitmapPath;
    private CardBean cardBean = null;
    private Intent intent = null;
    private Bitmap bitmap =null;
    /**
     * Image written by smallPic, sent by uploadPic and deleted once the upload response verifies.
     */
    private File file;
    /**
     * Overwritten in onCreate with the "isSendSms" extra whenever an intent exists, so the "0"
     * default only lasts without one. It is passed unchanged into the payment request.
     */
    private String isSendSms = "0";
    private String phoneNum;// 输入手机号码
    private Dialog dialog;
    private EncryptManager encryptManager = null;
    private TextView phoneTv;
    private String notifyMobileNo;
    /**
     * orderid, merId and transTime are filled from a verified payment response and then read by
     * uploadPic.
     */
    private String orderid;
    private String merId;
    private String transTime;
    private boolean isReturnPWD;
    /**
     * Value of the "macValue" extra, copied into the card bean's format ID in onCreate.
     */
    private String mac="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawView =new DrawView(this);
        setContentView(R.layout.activity_user_signature);
        // The layout's view replaces the instance created above, and all drawing and saving use
        // this one.
        drawView =(DrawView) findViewById(R.id.dv_signature);
        drawView.setBackgroundResource(R.drawable.qianming);
        // The payment and upload success handlers set encryptManager to null, so orderpay and
        // uploadPic fetch a fresh adapter before using it.
        encryptManager =app.getAdapter(EncryptManager.class);
        intent =getIntent();
        if(intent !=null){
            tradeType =intent.getStringExtra("bluth");
            isSendSms = intent.getStringExtra("isSendSms");
            notifyMobileNo = intent.getStringExtra("notifyMobileNo");

            if(intent.getExtras() !=null){
                Bundle bundle =intent.getExtras();
                //确认支付密码跳转过来的
                if(bundle.containsKey("type-box")){
                    amt =bundle.getString("amt");
                    cardBean =(CardBean) bundle.getSerializable("cardBean");
                }
                //从充值界面pos支付跳过来的跳转来的
                if(intent.getStringExtra("userId")!=null){
                    useId =intent.getStringExtra("userId");
                    torderId =intent.getStringExtra("torderId");
                    cardBean =(CardBean) intent.getSerializableExtra("cardBean");
                    pwd = intent.getStringExtra("pwd");
                    mac =intent.getStringExtra("macValue");
                    // The card may be absent from these extras, so the MAC is stored in its format
                    // ID only when one arrived.
                    if (cardBean != null) {
                        cardBean.setFormatID(mac);
                    }
                    amt=intent.getStringExtra("amt");
                    distiguish = intent.getStringExtra("distinguish");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart; each call finds the same views again and reattaches the same
        // listeners.
        initView();
    }
    private void initView(){
        btn_save_signature =(Button)findViewById(R.id.btn_save_signature);
        btn_save_signature.setOnClickListener(this);
        action_bar_left =(LinearLayout) findViewById(R.id.action_bar_left);
        action_bar_left.setOnClickListener(this);
        action_bar_right =(ImageView) findViewById(R.id.action_bar_right);
        action_bar_right.setOnClickListener(this);
        action_bar_title =(TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText("持卡人签字");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left:
                // A pending order id means the payment can be resumed later, so the dialog offers
                // the order center or full cancellation.
                if(torderId!=null){
                    setDialog("是否取消继续支付？若要继续支付，请去订单中心继续未支付的订单");
                }else{
                    // Result code 0 is Activity.RESULT_CANCELED.
                    setResult(0);
                    finish();
                }
                break;
            case R.id.action_bar_right:
                intent =new Intent(this,AppCenterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_save_signature:
                try {
                    // saveSignature returns "no" when nothing was drawn, which keeps the user
                    // here. An exception instead leaves the path null, which the block below
                    // handles.
                    bitmapPath=drawView.saveSignature();
                    if(bitmapPath.equals("no")){
                        Toast.makeText(this, "请签名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    bitmapPath=null;
                }
                //不签字
                if(bitmapPath==null) {
                    //打开手机号输入框
                    if (useId == null){
                        initDialog();
                        return;
                    }else{
                        setResult(0);
                        finish();
                        return;
                    }
                }
                    //签字不为空
                if("bluthchongzhi".equals(tradeType)){
                    // A track 2 starting with "8" is refused, and the "operType" extra picks the
                    // detail screen: "0" merchant order, "6" credit, "7" card transfer, "9" BMJF.
                    // Any other value shows only the toast and stays on this screen.
                    if (cardBean.getTrack2().startsWith("8")) {
                        Toast.makeText(this, "暂不支持该卡", Toast.LENGTH_SHORT).show();
                        Intent in = new Intent();
                        if ("0".equals(getIntent().getStringExtra("operType"))) {
                            in.setClass(this, MerOrderDetailsActivity.class);
                            in.putExtra("orderId", torderId);
                            in.putExtra("operType", getIntent().getStringExtra("operType"));
                            startActivity(in);
                            finish();
                        } else if ("6".equals(getIntent().getStringExtra("operType"))) {
                            in.setClass(this, CreditOrderDetials.class);
                            in.putExtra("orderId", torderId);
                            in.putExtra("operType", getIntent().getStringExtra("operType"));
                            startActivity(in);
                            finish();
                        } else if ("7".equals(getIntent().getStringExtra("operType"))) {
                            in.setClass(this,
                                    CardtransferCardOrderActivity.class);
                            in.putExtra("orderId", torderId);
                            in.putExtra("operType", getIntent().getStringExtra("operType"));
                            startActivity(in);
                            finish();
                        } else if ("9".equals(getIntent().getStringExtra("operType"))) {
                            in.setClass(this, BMJFOrderDetailsActivity.class);
                            in.putExtra("orderId", torderId);
                            in.putExtra("operType", getIntent().getStringExtra("operType"));
                            startActivity(in);
                            finish();
                        }
                    } else {
                        orderpay();
                    }
                    // Returning here keeps this trade type out of the card and PIN handling below.
                    return;
                }
                //非点刷
                if(cardBean ==null){
                    if(useId==null) {
                        initDialog();
                    }else{
                        Intent intent =new Intent();
                        Bundle bundle =new Bundle();
                        bundle.putString("signature",bitmapPath);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }else{
                    // With a card and a useId, the PIN screen is started with request code 1,
                    // which onActivityResult matches. Without a useId, the PIN step is skipped and
                    // the phone dialog is shown instead.
                    Intent intent =new Intent(this,BoxSwiperGetPinActivity.class);
                    Bundle bundle =new Bundle();
                    bundle.putString("type-box", "type-box");
                    bundle.putString("signature",bitmapPath);
                    if(cardBean !=null){bundle.putSerializable("cardBean", cardBean);}
                    if(amt !=null){bundle.putString("amt", amt);}
                    intent.putExtras(bundle);
                    if(useId !=null){
                        intent.putExtra("useId", useId);
                        intent.putExtra("torderId", torderId);
                        startActivityForResult(intent, 1);
                    }else{
                        initDialog();
                    }
                }
                break;
            default:
                // Only the three registered views reach onClick, so any other id is treated as a
                // programming error.
                throw new IllegalArgumentException(getString(R.string.click_key_error));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Passes on the card, key, amount and signature from the PIN screen as RESULT_OK,
                // leaving out any that are null. Any other result finishes without calling
                // setResult.
                if (resultCode == RESULT_OK) {
                    CardBean cardBean =(CardBean) data.getSerializableExtra("cardBean");
                    String pwd =data.getStringExtra("pwd");//密码密钥
                    String amt =data.getStringExtra("amt");//实际支付金额
                    String signature =data.getStringExtra("signature");//签字Path
                    Intent intent =new Intent();
                    if(cardBean !=null){intent.putExtra("cardBean", cardBean);}
                    if(amt !=null){intent.putExtra("amt", amt);}
                    if(pwd !=null){intent.putExtra("pwd", pwd);}
                    if(signature !=null){intent.putExtra("signature",signature);}
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    public void orderpay() {
        try {
            // Encryption is initialised again before each payment; if that fails, a toast is shown
            // and no request is sent.
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Toast.makeText(this, this.getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The amount is stored in the card bean's PSAM number field before the request is built
        // from that bean.
        cardBean.setPsamNo(amt);
        // The PIN and user id are DES-encrypted before they go into the request; the order id,
        // distinguish flag and SMS settings go in as they are.
        RequestParamboxpaymobile request = RequestParamesUtil.getpaymobileparams((BaseApplication) getApplication(),
                encryptManager, cardBean, "156", encryptManager.getEncryptDES(cardBean.getPsamPin()),
                encryptManager.getEncryptDES(useId), torderId, distiguish, isSendSms, notifyMobileNo);
        String[] paramNames = request.getParams();
        Map<String, String> map = request.getMap();
        try {
            // The signature covers the request's declared parameter names and values. If signing
            // throws, the request is not sent.
            request.setSign(encryptManager.getMobResSign(paramNames, map));
        } catch (Exception e) {
           Toast.makeText(this, "签名失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        // The JSON body goes to payHandler's callbacks through getHttpsResponse.
        String request_str = gson.toJson(request);
        // 请求体含卡信息，只记录地址
        Log.d("手机充值", Constant.MOBILE_PAY_FRONT_SERVER_HOST);
        payHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_str);
    }
    private HttpsHandler payHandler = new HttpsHandler() {

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            Toast.makeText(posuserSignatureActivity.this, "付款失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            // Gson returns null for a null string, so a missing body ends in the generic failure
            // toast, as does a response with no operType.
            PostureRespsParams response = new Gson().fromJson(msg.obj != null ? msg.obj.toString() : null, PostureRespsParams.class);
            if (response == null || response.getOperType() == null) {
                Toast.makeText(posuserSignatureActivity.this, "付款失败", Toast.LENGTH_SHORT).show();
                return;
            }
            String operType = response.getOperType();
            Intent in = new Intent();
            // The server's operType picks the order-detail screen, using the same codes as the
            // local check in onClick; any other value leaves the user here with no message.
            if (operType.equals("0")) {
                in.setClass(posuserSignatureActivity.this, MerOrderDetailsActivity.class);
                in.putExtra("orderId", torderId);
                startActivity(in);
                finish();
            } else if (operType.equals("6")) {
                in.setClass(posuserSignatureActivity.this, CreditOrderDetials.class);
                in.putExtra("orderId", torderId);
                startActivity(in);
                finish();
            } else if (operType.equals("7")) {
                in.setClass(posuserSignatureActivity.this, CardtransferCardOrderActivity.class);
                in.putExtra("orderId", torderId);
                startActivity(in);
                finish();
            } else if (operType.equals("9")) {
                in.setClass(posuserSignatureActivity.this, BMJFOrderDetailsActivity.class);
                in.putExtra("orderId", torderId);
                startActivity(in);
                finish();
            }
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            ResponseParamspaysuccess response = new Gson().fromJson(msg.obj != null ? msg.obj.toString() : null, ResponseParamspaysuccess.class);
            // Exactly these nine fields, together with "sign", are checked; signFileName and
            // dateTime are read but not covered by the signature.
            String[] paramNames = {"seq", "funCode", "retCode", "torderId", "paySta", "orderAmt", "channelid", "userId", "orderId"};
            Map<String, String> map = new HashMap<String, String>();
            map.put("seq", response.getSeq());
            map.put("funCode", response.getFunCode());
            map.put("retCode", response.getRetCode());
            map.put("torderId", response.getTorderId());
            map.put("paySta", response.getPaySta());
            map.put("orderAmt", response.getOrderAmt());
            map.put("channelid", response.getChannelid());
            map.put("userId", response.getUserId());
            map.put("orderId", response.getOrderId());
            map.put("sign", response.getSign());
            String signFileName = response.getSignFileName();
            boolean flag;
            try {
                flag = encryptManager.verifyMobRequestSign(paramNames, map);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(posuserSignatureActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!flag) {
                Toast.makeText(posuserSignatureActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
            } else {
                // Only after verification are transTime, orderid (from torderId) and merId (from
                // channelid) stored, for use by the signature upload.
                transTime = response.getDateTime();
                orderid = response.getTorderId();
                merId = response.getChannelid();
                Intent in = new Intent(posuserSignatureActivity.this, RechargeSuccessActivity.class);
                Bundle bundle = new Bundle();
                response.setOrderAmt(response.getOrderAmt());
                // The user id is DES-decrypted before the response is handed to the success
                // screen.
                response.setUserId(encryptManager.getDecryptDES(response.getUserId()));
                bundle.putSerializable("response", response);
                in.putExtras(bundle);
                startActivity(in);
                // Cleared after use; uploadPic gets its own adapter.
                encryptManager = null;
                try {
                    // Uploads only when a signature was saved. Exceptions from rewriting or
                    // uploading it are only logged, because the success screen is already open.
                    if (bitmapPath != null) {
                        smallPic(signFileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    // 上传图片
    private void uploadPic(String signFileName) {
        // A new adapter is needed because the payment success handler has just set the field to
        // null.
        encryptManager = app.getAdapter(EncryptManager.class);
        try {
            encryptManager.initEncrypt();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String request_url = RequestParamesUtil.uploadPicture(app, encryptManager, orderid, merId, transTime, "7010", signFileName);
        // The signature file is sent as the body of a multipart-style post; the result arrives in
        // uploadUserSignHandler.
        uploadUserSignHandler.postHttp(this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
    }

    private HttpsHandler uploadUserSignHandler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            // Reads retMsg from the failure body to show the server's reason in the toast.
            BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
            encryptManager = null;
            Toast.makeText(posuserSignatureActivity.this, "持卡人签名上传失败\n " + response.getRetMsg(), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            encryptManager = null;
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
            // Only seq, funCode and retCode are checked against the sign. When verification throws
            // or fails, the handler returns without a message and keeps both the file and the
            // adapter.
            String[] paramNames = { "seq", "funCode", "retCode" };
            Map<String, String> map = new HashMap<String, String>();
            map.put("seq", response.getSeq());
            map.put("funCode", response.getFunCode());
            map.put("retCode", response.getRetCode());
            map.put("sign", response.getSign());
            boolean flag;
            try {
                flag = encryptManager.verifyMobRequestSign(paramNames, map);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (!flag) {
                return;
            } else {
                encryptManager = null;
                Toast.makeText(posuserSignatureActivity.this, "持卡人签名上传成功", Toast.LENGTH_SHORT).show();
                // The local signature image is deleted only after a verified success, so a failed
                // upload leaves it on disk.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }

        @Override
        public void onHttpSessionTimeOut(Message msg) {
            super.onHttpSessionTimeOut(msg);
        }
    };

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports the same cancel code, 0, as the back arrow when no order is pending.
        setResult(0);
        finish();
    }

    /**
     * 初始化手机号码输入框
     */
    public void initDialog() {
        // Reuses the PIN dialog layout, hiding the PIN row and showing only the phone row.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.pin_dialog);
        TableRow rw_phone = (TableRow) dialog.findViewById(R.id.rw_phone);
        TableRow rw_pin = (TableRow) dialog.findViewById(R.id.rw_pin);
        LinearLayout ly_content = (LinearLayout) dialog.findViewById(R.id.ly_content);
        rw_pin.setVisibility(View.GONE);
        rw_phone.setVisibility(View.VISIBLE);
        ly_content.setVisibility(View.VISIBLE);
        phoneTv = (EditText) dialog.findViewById(R.id.phoneEditText);
        Button confirm = (Button) dialog.findViewById(R.id.confirmButton);
        Button cancle = (Button) dialog.findViewById(R.id.cancelButton);
        cancle.setText("跳过");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry and an invalid number each show a toast and keep the dialog open.
                // A valid number is returned with the signature path as RESULT_OK, and the
                // activity finishes.
                phoneNum = phoneTv.getText().toString();
                if (!StringUtil.isEmpty(phoneNum)) {
                    if (!StringUtil.isMobleNumber(phoneNum)) {
                        Toast.makeText(posuserSignatureActivity.this, "请输入正确的手机号",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent =new Intent();
                    Bundle bundle =new Bundle();
                    bundle.putString("signature",bitmapPath);
                    intent.putExtra("phoneNum", phoneNum);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    Toast.makeText(posuserSignatureActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "skip" button returns the signature path without a phone number, still as
                // RESULT_OK.
                dialog.dismiss();
                Intent intent =new Intent();
                Bundle bundle =new Bundle();
                bundle.putString("signature",bitmapPath);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }

        });
        // Touching outside does not close the dialog, so the user must confirm or skip.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog window from outliving the activity, since the confirm
        // path finishes without dismissing first.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void setDialog(String message){
        Dialog alertDialog = new AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton("订单中心",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the order center on top without finishing, so going back returns
                        // to this screen.
                        Intent userin =new Intent(posuserSignatureActivity.this,TransactionActivity.class);
                        startActivity(userin);
                    }
                }).
                setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent jumpint = new Intent(posuserSignatureActivity.this, AppCenterActivity.class);
                        startActivity(jumpint);
                        finish();
                    }
                }).
                create();
        alertDialog.show();
        // Outside touches are ignored, so the user must pick one of the two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
    }
    public void smallPic(String signFileName){
        // Reads the screen width, height and density stored by the base activity. With width 1080
        // and density 480, x is 1080/480 = 2 in integer division, so w = 540 and h = height/2. A
        // density larger than the width makes x zero, and the next division throws
        // ArithmeticException, which is not caught here.
        int width = systemResolution.get("width").intValue();
        int height= systemResolution.get("height").intValue();
        int dpi = systemResolution.get("density").intValue();
        int x= width/dpi;
        int w= width/x;
        int h= height/x;
	    try
	    {
	    	// The signature is decoded within 300 by 300 bounds. On failure the method returns
	    	// quietly and nothing is uploaded.
	    	bitmap =ImageUtils.getsignBitmap(bitmapPath, 300, 300);
 		}
	    catch (Exception ex)
	    {
	            ex.printStackTrace();
	       return;
	    }

	    try
	    {
	    	// The decoded bitmap is written back over the same path, and the resulting file is
	    	// what uploadPic sends.
	    	file = new File(bitmapPath);
			file=ImageUtils.getFileFromBitmap(bitmap,file);
            file.length();

	    	// 上传图片
	    	uploadPic(signFileName);
	    }
	    catch (IOException ex)
	    {
	    	ex.printStackTrace();
	    	// Payment has already succeeded, so a write failure is reported as an upload failure.
	    	// It then opens the POS detail screen with Revocation false and UploadPic true.
	    	Toast.makeText(this, "收款成功，持卡人签名上传失败\n ", Toast.LENGTH_SHORT).show();
	    	    Intent intent = new Intent(posuserSignatureActivity.this,
	    				M_POSDetailActivity.class);
	    			intent.putExtra("TOrderID", torderId);
	    			intent.putExtra("Revocation", false);
                    intent.putExtra("UploadPic", true);
	    			startActivity(intent);
	    		    finish();
	    }

    }
}
