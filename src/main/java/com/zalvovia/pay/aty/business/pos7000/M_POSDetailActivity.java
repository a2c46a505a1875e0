/*
 * Shows the detail of one mobile POS order and lets the user reverse it or attach a cardholder
 * signature. onCreate reads the order id and two flags from the launching intent and sends a
 * detail request, while initView, run on every onStart, binds the views and shows the reversal and
 * upload buttons from those flags. Replies come back through three HttpsHandler instances (detail,
 * reversal and signature upload), and each one verifies the response signature before it changes
 * the screen. Reversal goes through a card-reader activity that returns with request code 1.
 * Signing goes through a signature activity that returns with request code 2, and its image is
 * written to a file and uploaded.
 */
package com.zalvovia.pay.aty.business.pos7000;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.bean.M_POSPrintBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.UserSignatureActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.ResponseParams4CustomerPay;
import com.zalvovia.pay.bean.ResponseParams4M_POSDetail;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机POS交易详情
 */

public class M_POSDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = M_POSDetailActivity.class.getSimpleName();

    /**
     * Shared by the detail and reversal requests. The detail handler clears it after use, and
     * attemptRevocation fetches and initialises a fresh instance before it sends, so each handler
     * verifies and decrypts with the instance set for its own request.
     */
    private EncryptManager encryptManager = null;
    /**
     * Kept apart from encryptManager so an upload in flight is verified with its own instance; the
     * upload handler clears it on failure, on error or after a verified success.
     */
    private EncryptManager uploadEncryptManager;

    private EditText tv_pay_password = null;
    private TextView tv_merchant_name = null;
    private TextView tv_merchant_no = null;
    private TextView tv_terminal_no = null;
    private TextView tv_issuing_bank = null;
    private TextView tv_masked_pan = null;
    private TextView tv_transType = null;
    private TextView tv_date_time = null;
    private TextView tv_regerence_no = null;
    private TextView tv_order_amt = null;


    private LinearLayout tr_container_pay_password;

    private Button btn_revocation;
    private Button btn_show_pic;


    /**
     * Set from the launching intent extras TOrderID, Revocation and UploadPic; both flags default
     * to false when their extra is absent.
     */
    private String orderID;
    private boolean isRevocation;
    private boolean isShowPic;
    private boolean isUpload;
    /**
     * merId and transTime are filled only by a verified detail response and are then sent with the
     * signature upload, so an upload started before that response carries null for both.
     */
    String merId;
    String transTime;
    /**
     * Set when the reversal button launches a card reader; attemptRevocation takes its value from
     * the result intent extra, not from this field.
     */
    private String distinguish;
    /**
     * Non-null only when the detail response reports a signed order; it decides whether the
     * picture button downloads the image or starts signing.
     */
    private String picUrl;
    private Button back_homepager;
    private LinearLayout imageContainer;
    private Bitmap bitmap;
    /**
     * Signature image file written by smallPic and posted by uploadPic; it is deleted after a
     * verified upload or when signing is cancelled.
     */
    private File file;
    private String currentType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_pos_detail);

        Intent intent = getIntent();

        this.orderID = intent.getStringExtra("TOrderID");
        this.isRevocation = intent.getBooleanExtra("Revocation", false);
        this.isUpload = intent.getBooleanExtra("UploadPic", false);
        // The detail request is sent here, once per creation, while the views are bound in
        // onStart; the response handler writes into the view fields that initView assigns.
        attemptM_POSDetail(orderID);

    }

    @Override
    protected void onStart() {
        // initView runs on every start, so each return to this screen finds the views again,
        // re-attaches the listeners and re-applies the isRevocation and isUpload button states.
        super.onStart();
        /**
         * 构造视图
         */
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        this.back_homepager = (Button) findViewById(R.id.back_homepager);
        back_homepager.setOnClickListener(this);

        LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);

        // The right action bar image is hidden but still gets this activity as its listener, so
        // onClick keeps a branch for it.
        action_bar_right.setVisibility(View.GONE);
        action_bar_right.setOnClickListener(this);
        action_bar_left.setOnClickListener(this);
        action_bar_title.setText("收单详情");

        imageContainer = (LinearLayout) findViewById(R.id.image_container);

        this.tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
        this.tv_merchant_no = (TextView) findViewById(R.id.tv_merchant_no);
        this.tv_terminal_no = (TextView) findViewById(R.id.tv_terminal_no);
        this.tv_issuing_bank = (TextView) findViewById(R.id.tv_issuing_bank);
        this.tv_masked_pan = (TextView) findViewById(R.id.tv_masked_pan);
        this.tv_transType = (TextView) findViewById(R.id.tv_transType);
        this.tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        this.tv_regerence_no = (TextView) findViewById(R.id.tv_regerence_no);
        this.tv_order_amt = (TextView) findViewById(R.id.tv_order_amt);
        this.tr_container_pay_password = (LinearLayout) findViewById(R.id.container_pay_password);
        this.btn_revocation = (Button) findViewById(R.id.btn_revocation);
        this.btn_show_pic = (Button) findViewById(R.id.btn_show_pic);
        btn_show_pic.setOnClickListener(this);

        // Neither branch hides a button, so a false flag leaves the visibility set by the layout
        // or by an earlier detail response.
        if(isRevocation){
            btn_revocation.setVisibility(View.VISIBLE);
            btn_revocation.setText(getString(R.string.revotation));

        }
        if(isUpload){
            btn_show_pic.setVisibility(View.VISIBLE);
            btn_show_pic.setText(getString(R.string.upload_sign_purchase_orders));

        }




        btn_revocation.setOnClickListener(this);
        this.tv_pay_password = (EditText) findViewById(R.id.tv_pay_password);

    }

    /**
     * 获取POS收款单详细信息
     */
    private void attemptM_POSDetail(final String torderID) {

        // If the encryptor cannot be initialised, a toast is shown and no detail request is sent,
        // so the detail fields keep their layout text.
        try {
            /**
             * 初始化加密类
             */
            this.encryptManager = app.getAdapter(EncryptManager.class);
            this.encryptManager.initEncrypt();
        } catch (Exception e) {
            Log.isLoggable(TAG, Log.DEBUG);
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;

        }

        // The request is built from the app, the initialised encryptor, the order id and function
        // code 7005; the reply goes to detailHandler.
        String strRequest = RequestParamesUtil.getM_POSOrderDetail(app, encryptManager, torderID, "7005");

        detailHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
    }

    /**
     * 撤销
     *
     * @param pwd
     */
    private void attemptRevocation(CardBean cardBean, String pwd, String distinguish) {

        // A fresh encryptor replaces the shared field, so revocationHandler later verifies and
        // decrypts with the instance initialised here.
        encryptManager = app.getAdapter(EncryptManager.class);

        String request = null;
        try {
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Log.isLoggable(TAG, Log.DEBUG);
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            request = RequestParamesUtil.getM_POSOrderRevocation(app, encryptManager, orderID, cardBean, pwd, distinguish);
        } catch (Exception e) {
            // the request is still sent, with a null body
        }

        revocationHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the card-reader result for a reversal and 2 is the signature screen;
        // any other code goes to the superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");
                    String amt = data.getStringExtra("amt");
                    // The PIN extra is optional, and when the reader returns none an empty string
                    // is sent as the password; the amt extra is read but not passed on.
                    if (data.hasExtra("pwd")) {
                        String pwd = data.getStringExtra("pwd");
                        attemptRevocation(cardBean, pwd, data.getStringExtra("distinguish"));
                    } else {
                        attemptRevocation(cardBean, "", data.getStringExtra("distinguish"));
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Bundle bundlePic = data.getExtras();
                    String bitmapurl = bundlePic.getString("signature");
                    // The signature screen returns a file path under the signature key; null means
                    // no image was saved, so nothing is uploaded.
                    if(bitmapurl==null){
                        Toast.makeText(this, "您的手机无发打开SD卡，签名图片上传失败，敬请谅解", Toast.LENGTH_SHORT).show();
                    }else{
                        smallPic(bitmapurl);
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    // On cancel, any signature file left from an earlier smallPic call is removed.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * 图片上传
     */
    private void uploadPic() {
        // The upload needs its own initialised encryptor; if initialisation throws, the stack
        // trace is printed and no upload is sent.
        uploadEncryptManager = app.getAdapter(EncryptManager.class);
        try {
            uploadEncryptManager.initEncrypt();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Sends the order id with the merchant number and transaction time from the detail
        // response under function code 7007, posted together with the signature file.
        String request_url = RequestParamesUtil.uploadPicture(app, uploadEncryptManager, orderID, merId, transTime, "7007", "");
        uploadUserSignHandler.postHttp(this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
    }

    @Override
    public void onClick(View v) {

        // The amount is read from the screen, so after a detail response it holds the decrypted
        // value plus the yuan suffix, for example 12.00元, and that whole string is what the card
        // reader receives.
        String amt = this.tv_order_amt.getText().toString();

        switch (v.getId()) {
            case R.id.action_bar_left:
                finish();
                break;

            case R.id.action_bar_right: {
                Intent intent = new Intent(this, AppCenterActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.btn_revocation:
                // A click does nothing once isRevocation is false, which the reversal handler sets
                // after a verified success.
                if (isRevocation) {

                    // The bound device type chooses the path. Null or empty prompts the user to
                    // bind a device in the user centre, 8 and 4 launch the two reader activities
                    // for request code 1, and any other value is rejected with a toast.
                    if (app.getBaseBean().getHard_type() == null || "".equals(app.getBaseBean().getHard_type())) {
                        Dialog dialog = new AlertDialog.Builder(this)
                                .setMessage("您还没有绑定设备，请去用户中心绑定")
                                .setPositiveButton("OK,去绑定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent in = new Intent();
                                        in.setClass(M_POSDetailActivity.this, UserActivity.class);
                                        startActivity(in);
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.show();

                    } else if ("8".equals(app.getBaseBean().getHard_type())) {
                        //蓝牙
                        this.distinguish = "3";  //撤销标识 3 是蓝牙
                        Intent intent = new Intent(this, BluthPosActivity.class);
                        intent.setAction("com.zalvovia.pay.box_action.get_card_info");
                        intent.putExtra("type", "revocation");
                        intent.putExtra("amt", amt);
                        intent.putExtra("action", "1"); //消费标志
                        intent.putExtra("operType", "102");  //撤销标志
                        startActivityForResult(intent, 1);
                    } else if ("4".equals(app.getBaseBean().getHard_type())) {
                        distinguish = "7";  //撤销标识 7是qpos

                        Intent intent = new Intent(this, QposActivity.class); //qpos接口
                        intent.setAction("com.zalvovia.pay.box_action.get_card_info");
                        intent.putExtra("amt", amt);
                        // Only this reader path puts distinguish into the outgoing intent.
                        intent.putExtra("distinguish", distinguish);
                        intent.putExtra("type", "revocation");
                        intent.putExtra("operType", "102");  //撤销标志
                        startActivityForResult(intent, 1);

                    } else {
                        Toast.makeText(this, "本应用程序暂不支持你所绑定的设备", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.back_homepager:
                // Opens the app centre without finishing, so this detail screen stays on the back
                // stack, unlike the right action bar button.
                Intent in_back=new Intent(this,AppCenterActivity.class);
                startActivity(in_back);
                break;
            case R.id.btn_show_pic:
                // A known picUrl means the order is already signed, so the image is fetched in the
                // background; otherwise the user is offered signing, whose result arrives as
                // request code 2.
                if (picUrl != null) {
                    imageContainer.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) findViewById(R.id.pic_upload);
                    PicAsynaTask picAsynaTask = new PicAsynaTask(imageView, btn_show_pic);
                    picAsynaTask.execute(picUrl);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("温馨提示");
                    builder.setCancelable(false);

                    builder.setNeutralButton("持卡人签字", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(M_POSDetailActivity.this, UserSignatureActivity.class);
                            startActivityForResult(intent, 2);
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create();
                    builder.show();
                    break;
                }

                break;
            default:
                // Any other view id that reaches this listener is treated as a programming error
                // and throws.
                throw new IllegalArgumentException(getString(R.string.click_key_error));

        }
    }

    /**
     * Receives the order-detail reply; only onHttpSuccess adds behaviour, and start events are
     * passed straight to the superclass.
     */
    private HttpsHandler detailHandler = new HttpsHandler() {
        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);

            Gson gson = new Gson();
            String jsonString = msg.obj != null ? msg.obj.toString() : null;

            ResponseParams4M_POSDetail responseParams4M_POSDetail = gson.fromJson(jsonString, ResponseParams4M_POSDetail.class);


            // These field names are passed in this order together with the map, which also holds
            // the sign value. The screen is filled only when verifyMobRequestSign returns true; a
            // false result or an exception ends the handler silently and leaves the screen
            // unchanged.
            String[] params = {"seq", "funCode", "retCode", "taccountId", "torderId", "merchantName", "merchantNo", "issuingBank", "maskedPAN", "transType", "referenceNo", "orderAmt", "terSerialNo"};
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("seq", responseParams4M_POSDetail.getSeq());
            maps.put("funCode", responseParams4M_POSDetail.getFunCode());
            maps.put("retCode", responseParams4M_POSDetail.getRetCode());
            maps.put("taccountId", responseParams4M_POSDetail.getTaccountId());
            maps.put("torderId", responseParams4M_POSDetail.getTorderId());
            maps.put("merchantName", responseParams4M_POSDetail.getMerchantName());
            maps.put("merchantNo", responseParams4M_POSDetail.getMerchantNo());
            maps.put("issuingBank", responseParams4M_POSDetail.getIssuingBank());
            maps.put("maskedPAN", responseParams4M_POSDetail.getMaskedPAN());
            maps.put("transType", responseParams4M_POSDetail.getTransType());
            maps.put("referenceNo", responseParams4M_POSDetail.getReferenceNo());
            maps.put("orderAmt", responseParams4M_POSDetail.getOrderAmt());
            maps.put("terSerialNo", responseParams4M_POSDetail.getTerSerialNo());
            maps.put("sign", responseParams4M_POSDetail.getSign());

            try {
                if (!(encryptManager.verifyMobRequestSign(params, maps))) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Kept for the signature upload, which needs this order's merchant number and
            // transaction time.
            merId = responseParams4M_POSDetail.getMerchantNo();
            transTime = responseParams4M_POSDetail.getDateTime();

            tv_merchant_name.setText(responseParams4M_POSDetail.getMerchantName());
            tv_merchant_no.setText(responseParams4M_POSDetail.getMerchantNo());
            // Terminal serial and amount arrive encrypted and are decrypted with the same
            // encryptor that verified the signature, so this must run before that encryptor is
            // cleared below.
            tv_terminal_no.setText(encryptManager.getDecryptDES(responseParams4M_POSDetail.getTerSerialNo()));
            tv_issuing_bank.setText(responseParams4M_POSDetail.getIssuingBank());
            tv_masked_pan.setText(responseParams4M_POSDetail.getMaskedPAN());
            tv_transType.setText(responseParams4M_POSDetail.getTransType());
            tv_date_time.setText(responseParams4M_POSDetail.getDateTime());
            tv_regerence_no.setText(responseParams4M_POSDetail.getReferenceNo());
            tv_order_amt.setText(encryptManager.getDecryptDES(responseParams4M_POSDetail.getOrderAmt()) + "元");

            // Cleared after use; a later reversal fetches a new instance in attemptRevocation.
            encryptManager = null;
            String signState = responseParams4M_POSDetail.getSignState();
            String payState = responseParams4M_POSDetail.getPayState();
            //判断是否签名
            if (payState.equals("1") || payState.equals("4")) {
                if (signState.equals("0")) {
                    btn_show_pic.setVisibility(View.VISIBLE);
                    btn_show_pic.setText(getString(R.string.upload_sign_purchase_orders));
                } else if (signState.equals("1")) {
                    btn_show_pic.setVisibility(View.VISIBLE);
                    btn_show_pic.setText(getString(R.string.show_sign_purchase_orders));
                    picUrl = responseParams4M_POSDetail.getSignUrl();

                }
            }

        }
    };

    /**
     * Receives the reversal reply; a verified success hides the reversal option and confirms with
     * a dialog.
     */
    private HttpsHandler revocationHandler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);

            Gson gson = new Gson();
            ResponseParams4CustomerPay params4CustomerPay = gson.fromJson(msg.obj.toString(), ResponseParams4CustomerPay.class);


            // Any return code other than 0000 shows the server message and stops, so the signature
            // is checked only on a successful reply.
            String retCode = params4CustomerPay.getRetCode();
            if (!"0000".equals(retCode)) {
                Toast.makeText(M_POSDetailActivity.this, params4CustomerPay.getRetMsg(), Toast.LENGTH_SHORT).show();

            } else {

                // The reversal reply is verified over its own field list, which differs from the
                // detail list by leaving out taccountId and torderId.
                String[] params = {"seq", "funCode", "retCode", "merchantName", "merchantNo", "issuingBank", "maskedPAN", "transType", "referenceNo", "orderAmt", "terSerialNo"};
                Map<String, String> map = new HashMap<String, String>();
                map.put("seq", params4CustomerPay.getSeq());
                map.put("funCode", params4CustomerPay.getFunCode());
                map.put("retCode", params4CustomerPay.getRetCode());
                map.put("merchantName", params4CustomerPay.getMerchantName());
                map.put("merchantNo", params4CustomerPay.getMerchantNo());
                map.put("issuingBank", params4CustomerPay.getIssuingBank());
                map.put("maskedPAN", params4CustomerPay.getMaskedPAN());
                map.put("transType", params4CustomerPay.getTransType());
                map.put("referenceNo", params4CustomerPay.getReferenceNo());
                map.put("orderAmt", params4CustomerPay.getOrderAmt());
                map.put("terSerialNo", params4CustomerPay.getTerSerialNo());
                map.put("sign", params4CustomerPay.getSign());

                boolean isChecked = false;
                try {
                    // An exception during verification ends the handler with no message, while a
                    // false result shows the check-sign error toast.
                    isChecked = encryptManager.verifyMobRequestSign(params, map);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (!isChecked) {
                    Toast.makeText(M_POSDetailActivity.this, getString(R.string.check_sign_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Builds a print record from the verified reply, with the amount and terminal
                // serial decrypted.
                M_POSPrintBean printBean = new M_POSPrintBean();
                printBean.setMerchantName(params4CustomerPay.getMerchantName());
                printBean.setMerchantNo(params4CustomerPay.getMerchantNo());
                printBean.setIssuingBank(params4CustomerPay.getIssuingBank());
                printBean.setMaskedPAN(params4CustomerPay.getMaskedPAN());
                printBean.setTransType(params4CustomerPay.getTransType());
                printBean.setReferenceNo(params4CustomerPay.getReferenceNo());
                printBean.setDateTime(params4CustomerPay.getDateTime());
                printBean.setOrderAmt(encryptManager.getDecryptDES(params4CustomerPay.getOrderAmt()));
                printBean.setTerSerialNo(encryptManager.getDecryptDES(params4CustomerPay.getTerSerialNo()));

                // Hiding the button and clearing isRevocation stop initView from showing it again
                // on the next start and make later clicks do nothing.
                findViewById(R.id.btn_revocation).setVisibility(View.GONE);
                isRevocation = false;

                AlertDialog.Builder diolog = new AlertDialog.Builder(M_POSDetailActivity.this);
                diolog.setMessage("消费撤销成功");
                diolog.setPositiveButton("确认", null);
                diolog.create().show();

            }

        }

    };

    /**
     * Receives the signature-upload reply. Failure, error and a verified success release
     * uploadEncryptManager, while a failed or throwing check and a session time-out leave it set.
     */
    private HttpsHandler uploadUserSignHandler = new HttpsHandler() {
        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            Gson gson = new Gson();
            // On failure the body is parsed only for its message, which is appended to the failure
            // toast.
            BaseResponseParams baseResponseParams = gson.fromJson(msg.obj.toString(), BaseResponseParams.class);
            uploadEncryptManager = null;

            Toast.makeText(M_POSDetailActivity.this, "持卡人签名上传失败\n " + baseResponseParams.getRetMsg(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            // Errors only release the upload encryptor; this handler shows no toast for them.
            uploadEncryptManager = null;
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);

            Gson gson = new Gson();
            BaseResponseParams baseResponseParams = gson.fromJson(msg.obj.toString(), BaseResponseParams.class);


            // Only seq, funCode and retCode are covered by the upload response signature.
            String[] params = {"seq", "funCode", "retCode"};
            Map<String, String> map = new HashMap<String, String>();
            map.put("seq", baseResponseParams.getSeq());
            map.put("funCode", baseResponseParams.getFunCode());
            map.put("retCode", baseResponseParams.getRetCode());
            map.put("sign", baseResponseParams.getSign());

            boolean isChecked = false;
            try {
                isChecked = uploadEncryptManager.verifyMobRequestSign(params, map);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // An unverified reply returns before the encryptor is cleared and before the file is
            // removed, so the signature file stays on disk.
            if (!isChecked) {
                return;
            }
            uploadEncryptManager = null;
            Toast.makeText(M_POSDetailActivity.this, "持卡人签名上传成功", Toast.LENGTH_SHORT).show();
            // After success the button is hidden and isUpload cleared, and initView then runs
            // again so the button states are rebuilt from the flags.
            btn_show_pic.setVisibility(View.GONE);
            isUpload=false;
            if (file != null && file.exists()) {
                file.delete();

            }
            initView();
        }

        @Override
        public void onHttpSessionTimeOut(Message msg) {
        }

    };


    public void smallPic(String bitmapurl) {
        int screenWidth = systemResolution.get("width").intValue();
        int screenHeidth = systemResolution.get("height").intValue();
        int screenDensity = systemResolution.get("density").intValue();

        int smallWidth = screenWidth / (screenWidth / screenDensity);
        int smallHeight = screenHeidth / (screenWidth / screenDensity);
        try {
            // The signature is loaded through ImageUtils with 300 and 300 as its size arguments; a
            // failure here stops before any file is written or uploaded.
            bitmap = ImageUtils.getsignBitmap(bitmapurl, 300, 300);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The bitmap is written back to a file at the same path, and that file is what
            // uploadPic posts; an IOException shows the upload-failed toast.
            file = new File(bitmapurl);
            file = ImageUtils.getFileFromBitmap(bitmap, file);
            long lenght = file.length();
            uploadPic();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(M_POSDetailActivity.this, "持卡人签名上传失败\n ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Downloads the signature image on a background thread and shows it in the given image view,
     * using the button label to report that the download has started.
     */
    private class PicAsynaTask extends AsyncTask<String, Integer, Bitmap> {
        private Button button;
        private ImageView imageView;

        public PicAsynaTask(ImageView imageView, Button button) {
            this.button = button;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download starts, switching the button label to the
            // downloading text.
            button.setText(getString(R.string.begain_downlaod));
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL argument is used.
            String picUrl = params[0];
            Bitmap bitmaps = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL url = new URL(picUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                //获取到网落图片
                bitmaps = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                // a failed download yields null
            } finally {
                // The stream and connection are released whatever happens, and any failure leaves
                // the returned bitmap null.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return bitmaps;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmaps) {
            super.onPostExecute(bitmaps);
            // Skips all UI updates if the activity is finishing when the download ends. On success
            // the button is hidden; on failure it keeps the downloading label and a failure toast
            // is shown.
            if (!isFinishing()) {
                //为图片赋值，下载成功后显示出图片
                if (bitmaps != null) {
                    imageView.setImageBitmap(bitmaps);
                    Toast.makeText(M_POSDetailActivity.this, getString(R.string.pic_download_complete), Toast.LENGTH_SHORT).show();
                    button.setVisibility(View.GONE);
                } else {
                    Toast.makeText(M_POSDetailActivity.this, getString(R.string.pic_download_failure), Toast.LENGTH_SHORT).show();
                }


            }
        }
    }
}
