/*
 * Collects a personal merchant's registration data and submits it as one signed request. The
 * fields are the real name, an ID number, a device KSN returned by the device-selection screen,
 * bank branch data returned by the bank list screen, and four camera photos. A single click
 * listener routes taps. Camera results for slots 1–4 go to smallPic, which compresses the shared
 * temp file on a worker thread and calls uploadPic. uploadHandler then stores the returned file
 * name and completion flag for the slot held in currentPic. checkParams calls startRegister only
 * when every field passes and all four flags are set. The registration success handler shows a
 * dialog that routes by password and security-question state, while the agreement link separately
 * fetches agreement text into the "protocol" preferences.
 */
package com.zalvovia.pay.aty.main.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.device.SelectDecviceActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.more.BankOpenningListActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequesParamspersonalRegesiter;
import com.zalvovia.pay.bean.RequestProtocolParams;
import com.zalvovia.pay.bean.ResponseParams4UploadPic;
import com.zalvovia.pay.bean.ResponseParamsRegister;
import com.zalvovia.pay.encrypted.EncryptedActivity;
import com.zalvovia.pay.encrypted.PaypwdActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;
import com.zalvovia.pay.utils.TypeUtil;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity whose fields hold two kinds of state: widget references bound in initview, and
 * form values filled by child-screen results, uploads and checkParams before startRegister reads
 * them.
 */
public class RegestPersonActivity extends BaseActivity {

    private LinearLayout actionBarLeft;
    private ImageView actionBarRight;
    private TextView actionBarTitle;
    private TextView card_machine_no_tv;
    private EditText realNameEt;
    private RelativeLayout btn_uploawith;

    private EditText CertificatesNum;

    private EditText hostNameEt;
    private EditText et_customer_manager_id;
    private Button bindBoxBt;
    private String ksn;
    private String real_name;
    private String idcard_no;
    private String terminal_id;
    private String taccountid;
    private String user_category;
    private String merinfoid;
    private CheckBox checkbox_agree_preson;

    private String pmsBankNm;
    private String bank_id;
    private String bank_user_name;
    private String card_no;
    private String bank_prov_code;
    private String bank_city_code;
    private String card_branch_bank;
    /**
     * Server file names from verified uploads, chosen by currentPic: slot 1 fills cred_img_a, 2
     * fills cred_img_b, 4 fills cred_img_c and 3 fills bank_img.
     */
    private String cred_img_a;
    private String cred_img_b;
    private String cred_img_c;
    private String bank_img;
    private String feerate;
    private String upperlimits;
    private String lowerlimits;
    private String expand_code;
    private EditText banckCardId;
    private ArrayList<String> CertificatesTypeList = new ArrayList<String>();
    private Button selectBanckInfo;
    private TextView bank_info_tv;
    private RelativeLayout uploadIdBt;
    private RelativeLayout uploadIdBackBt;
    private RelativeLayout uploadbankImgBt;
    private ImageView uploadIdiv;
    private ImageView uploadIdBackiv;
    private ImageView uploadbankImgiv;
    private ImageView iv_uploawith;

    private TextView uploadIdtv;
    private TextView uploadIdBacktv;
    private TextView uploadbankImgtv;
    private TextView tv_uploawith;
    private String bankID;
    private String interBankNo;
    private String provCode;
    private String areaCode;
    private TextView service_protocol;
    private Button submitExamine;
    private String cert_type;
    private int type = 0;
    /**
     * The one temp.jpg file shared by capture, compression and upload; each new capture deletes
     * and recreates it, so only the latest photo exists on disk.
     */
    private File file = null;
    /**
     * Compressed bitmap from smallPic; destoryImage recycles it before the next capture.
     */
    private Bitmap bitmap = null;
    /**
     * Ends in a separator so that appending "temp.jpg" forms a valid path.
     */
    private String saveDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "ghhy" + File.separator + "temp_image/";
    private String picPath;
    private String distinguish;
    /**
     * Refreshed from Environment on every click and read by openCamera to decide whether to launch
     * the camera.
     */
    private String state;
    /**
     * Outcome of the most recent upload: it starts true, any upload failure sets it false and the
     * next verified success sets it true again, and checkParams refuses to submit while it is
     * false.
     */
    private boolean isUpload = true;
    /**
     * Per-slot completion flags, set only after a verified upload success; checkParams needs all
     * four to be true.
     */
    private boolean isupid = false;
    private boolean isupbackid = false;
    private boolean isupwith  = false;
    private boolean isupbankCard = false;
    private String filName;
    private TextView card;
    private TextView positive;
    private TextView back;
    private TextView together;
    /**
     * Set by smallPic just before uploadPic so that uploadHandler knows which slot a response
     * belongs to; with one shared value, a response is attributed to whichever slot was set last.
     */
    private int currentPic;
    private ProgressDialog dialogPro;

    private ArrayList<String> swiplist;
    /**
     * Fetched and initialised again before every signed request (upload, registration, protocol);
     * uploadHandler sets it to null after verifying a response.
     */
    private EncryptManager encryptManager;

    /**
     * Dismissed and cleared when the device screen returns with request code 8.
     */
    private Dialog dialog;
    
    /**
     * Preferences file "protocol", where xieyiHnadler stores the agreement text and its isNew flag
     * through the single editor created in onCreate.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    Map<String, String> map;
    
    /**
     * Order matters: initview must bind the views before setListener attaches listeners to them.
     */
    @SuppressLint("CommitPrefEdits") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_persona);
        
        // One editor is created here and reused for every commit in xieyiHnadler, which is why the
        // commit-related lint warning is suppressed.
        sp = getSharedPreferences("protocol",
        		Context.MODE_PRIVATE);
		editor = sp.edit();
		
		// 数字及 x/X 字符表
		map = new HashMap<String, String>();
		// Keys "0" to "9", each mapped to itself.
		for (int i=0; i<10; i++) {
			map.put(""+i, ""+i);
		}
		map.put("x", "x");
		map.put("X", "X");

        initview();
        setListener();
        swiplist = new ArrayList<String>();
        swiplist.add("型号：HSM0518(16)");
        swiplist.add("型号：MI-1210\n(支持磁条卡，IC卡)");
        swiplist.add("型号：C821\n(蓝牙,支持磁条卡，IC卡)");
        swiplist.add("型号：i21\n(支持磁条卡，IC卡)");
    }

    /**
     * Binds every widget by id and sets the action bar to a title only, with the right icon
     * hidden.
     */
    private void initview() {
        card_machine_no_tv = (TextView) findViewById(R.id.card_machine_no_tv);
        bank_info_tv = (TextView) findViewById(R.id.bank_info_tv);
        actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
        actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
        actionBarRight.setVisibility(View.GONE);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText("我的信息");
        realNameEt = (EditText) findViewById(R.id.et_realname);// 真实姓名
        CertificatesNum = (EditText) findViewById(R.id.et_certificatesid);
        bindBoxBt = (Button) findViewById(R.id.btn_bindbox);
        selectBanckInfo = (Button) findViewById(R.id.btn_banckinfo);
        banckCardId = (EditText) findViewById(R.id.et_banckid);
        hostNameEt = (EditText) findViewById(R.id.et_banckhostname);
        et_customer_manager_id = (EditText) findViewById(R.id.et_customer_manager_id);
        uploadIdBt = (RelativeLayout) findViewById(R.id.btn_uploaid);
        uploadIdiv = (ImageView) findViewById(R.id.iv_uploaid);
        uploadIdtv = (TextView) findViewById(R.id.tv_uploaid);
        uploadIdBackBt = (RelativeLayout) findViewById(R.id.btn_uploaidback);
        uploadIdBackiv = (ImageView) findViewById(R.id.iv_uploaidback);
        uploadIdBacktv = (TextView) findViewById(R.id.tv_uploaidback);
        uploadbankImgBt = (RelativeLayout) findViewById(R.id.btn_uploadbankcard);
        uploadbankImgiv = (ImageView) findViewById(R.id.iv_uploadbankcard);
        uploadbankImgtv = (TextView) findViewById(R.id.tv_uploadbankcard);
        btn_uploawith = (RelativeLayout) findViewById(R.id.btn_uploawith);
        iv_uploawith = (ImageView)findViewById(R.id.iv_uploawith);
        tv_uploawith = (TextView)findViewById(R.id.tv_uploawith);

        service_protocol = (TextView) findViewById(R.id.service_protocol_tv);
        checkbox_agree_preson = (CheckBox) findViewById(R.id.checkbox_agree_preson);
        submitExamine = (Button) findViewById(R.id.btn_submitinfo);
    }


    /**
     * Besides wiring the click listener, puts the form in ID-card mode: cert_type "0", the number
     * field visible and an IdCardTextWatcher attached.
     */
    public void setListener() {
        hostNameEt.setOnClickListener(listener);
        bindBoxBt.setOnClickListener(listener);
        selectBanckInfo.setOnClickListener(listener);
        uploadIdBt.setOnClickListener(listener);
        uploadIdBackBt.setOnClickListener(listener);
        btn_uploawith.setOnClickListener(listener);
        uploadbankImgBt.setOnClickListener(listener);
        service_protocol.setOnClickListener(listener);
        submitExamine.setOnClickListener(listener);
        actionBarLeft.setOnClickListener(listener);
        cert_type = "0";
        CertificatesNum.setVisibility(View.VISIBLE);
        CertificatesNum.addTextChangedListener(new IdCardTextWatcher(CertificatesNum, 0));
    }

    /**
     * Maps spinner positions 0–3 of certificates_sp to cert_type "0" to "3". Only position 0 keeps
     * the number field visible and attaches the ID-card watcher.
     */
    AdapterView.OnItemSelectedListener spinerListner = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.certificates_sp:
                    if (position == 0) {
                        cert_type = "0";
                        CertificatesNum.setVisibility(View.VISIBLE);
                        CertificatesNum.addTextChangedListener(new IdCardTextWatcher(CertificatesNum, 0));
                    }
                    // Non-ID types hide and clear the number field; checkParams reads idcard_no
                    // only when cert_type is "0".
                    if (position == 1) {
                        cert_type = "1";
                        CertificatesNum.setVisibility(View.GONE);
                        CertificatesNum.setText("");
                    }
                    if (position == 2) {
                        cert_type = "2";
                        CertificatesNum.setVisibility(View.GONE);
                        CertificatesNum.setText("");
                    }
                    if (position == 3) {
                        cert_type = "3";
                        CertificatesNum.setVisibility(View.GONE);
                        CertificatesNum.setText("");
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * A single handler for all clickable views, dispatched by id; `state` is refreshed first so
     * openCamera sees the current storage mount state.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            state = Environment.getExternalStorageState();
            switch (v.getId()) {
                case R.id.action_bar_left:
                    // Back arrow returns to RegesterNormalActivity and finishes this screen, so
                    // any entered data is lost.
                    Intent in = new Intent(RegestPersonActivity.this, RegesterNormalActivity.class);
                    startActivity(in);
                    finish();
                    break;
                case R.id.btn_bindbox:
                    Intent intentbox = new Intent();
                    intentbox.setClass(RegestPersonActivity.this, SelectDecviceActivity.class);
                    intentbox.putExtra("selectType", "getksn");
                    // Request code 8; onActivityResult shows the returned "ksn" extra in
                    // card_machine_no_tv, which checkParams later reads as terminal_id.
                    startActivityForResult(intentbox, 8);
                    break;
                case R.id.btn_banckinfo:
                    Intent intent_ = new Intent();
                    intent_.setClass(RegestPersonActivity.this, BankOpenningListActivity.class);
                    // Request code 9; onActivityResult fills bank_id, bank_prov_code,
                    // bank_city_code and card_branch_bank from the returned bundle.
                    startActivityForResult(intent_, 9);
                    break;
                // Tapping the account-holder field copies the trimmed real name into it.
                case R.id.et_banckhostname:
                    if (realNameEt.getText().toString().trim() != null) {
                        hostNameEt.setText(realNameEt.getText().toString().trim());
                    }
                    break;

                case R.id.btn_submitinfo:
                    checkParams();
                    break;
                // The agreement link needs both name and number. It then fills
                // requestProtocolParams, starts the asynchronous protocol request and opens the
                // agreement screen at once, so that screen can open before xieyiHnadler has stored
                // the new text.
                case R.id.service_protocol_tv:
                    Intent proIntent = new Intent();
                    proIntent.setClass(RegestPersonActivity.this, ServiceProtocolActivity.class);
                    proIntent.putExtra("type", "1");
                    if(StringUtil.isEmpty(realNameEt.getText().toString().trim())){
                        Toast.makeText(getApplicationContext(), "请输入真实姓名！", Toast.LENGTH_LONG).show();
                    }else if(StringUtil.isEmpty(CertificatesNum.getText().toString().trim())){
                        Toast.makeText(getApplicationContext(), "请输入身份证号码！", Toast.LENGTH_LONG).show();
                    } else if(!StringUtil.isEmpty(realNameEt.getText().toString().trim())&&!StringUtil.isEmpty(CertificatesNum.getText().toString().trim())){
                        proIntent.putExtra("accountName", realNameEt.getText().toString().trim());
                        proIntent.putExtra("ID_num", CertificatesNum.getText().toString().trim());
                        setPersonalParam();
                        getProtocol(requestProtocolParams);
                        startActivity(proIntent);
                    }
                    break;
                // Each photo button hides its preview and passes its slot number (1–4) as the
                // camera request code; onActivityResult hands that code back to smallPic.
                case R.id.btn_uploaid:
                    uploadIdiv.setVisibility(View.GONE);
                    openCamera(1);
                    break;
                case R.id.btn_uploaidback:
                    uploadIdBackiv.setVisibility(View.GONE);
                    openCamera(2);
                    break;
                case R.id.btn_uploadbankcard:
                    uploadbankImgiv.setVisibility(View.GONE);
                    openCamera(3);
                    break;
                case R.id.btn_uploawith:
                    iv_uploawith.setVisibility(View.GONE);
                    openCamera(4);
                    break;
                default:
                    break;
            }
        }

        // Fills the shared protocol request with fixed values (type personServiceAgreement, fee
        // rate 0.0078, cap 100). setSecondParty is called twice and the second call wins: name "A"
        // and number "123" give "A(123)".
        private void setPersonalParam() {
            requestProtocolParams.setType("personServiceAgreement");
            requestProtocolParams.setFeeRate("0.0078");
            requestProtocolParams.setCap("100");
            requestProtocolParams.setFileModifyTime("");
            requestProtocolParams.setFirstParty("收单机构");
            requestProtocolParams.setSecondParty(realNameEt.getText().toString().trim());
            requestProtocolParams.setSecondParty(realNameEt.getText().toString().trim()+"("+CertificatesNum.getText().toString().trim()+")");
            requestProtocolParams.setFileModifyTime("");
        }

        // Prepares saveDir/temp.jpg as an empty file and passes its Uri as EXTRA_OUTPUT so the
        // camera writes the full-size image there; the slot number is used as the request code.
        // The returned name is a 14-digit yyyyMMddHHmmss stamp plus four random digits and ".jpg".
        private String openCamera(int position) {
            destoryImage();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

            String strDate = formatter.format(curDate);
            String fname = strDate + getRandomNumberString(4) + ".jpg";
            picPath = saveDir + "temp.jpg";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            }
            // The directory is created whatever the mount state is.
            file = new File(saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Uses the state captured in onClick, not a fresh query.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                file = new File(saveDir, "temp.jpg");
                // Deleting first guarantees the camera writes into a fresh empty file; if
                // createNewFile fails, a toast is shown but the capture intent is still launched.
                file.delete();
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(RegestPersonActivity.this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
                    }
                }
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, position);
            } else {
                Toast.makeText(RegestPersonActivity.this, getString(R.string.cache_error), Toast.LENGTH_SHORT).show();
            }
            return fname;
        }

        // Frees the previous bitmap's pixel memory before a new capture and nulls the field so
        // nothing reuses a recycled bitmap.
        private void destoryImage() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        // Copies every field into members, including fixed values (category "1", fee 0.0078, both
        // limits "-1", empty merchant id). It then validates in a fixed order; the first failing
        // check shows an error and stops, and only a full pass calls startRegister.
        private void checkParams() {
            real_name = realNameEt.getText().toString().trim();// 真实姓名
            if (cert_type.equals("0")) {
                idcard_no = CertificatesNum.getText().toString().trim();// 证件号码
            }
            // Device number comes from the text view filled by the device result (request code 8);
            // it is empty until a device is selected.
            terminal_id = card_machine_no_tv.getText().toString();// 终端ID 设备号
            taccountid = app.getBaseBean().getTaccountId();// 账户ID
            user_category = "1";// 用户类型
            bank_user_name = hostNameEt.getText().toString().trim();// 银行卡开户名
            feerate = "0.0078";// 费率
            upperlimits = "-1";// 费率上限
            lowerlimits = "-1";// 费率下限
            expand_code = et_customer_manager_id.getText().toString().trim();// 客户经理ID
            merinfoid = "";// 商户ID
            card_no = banckCardId.getText().toString().trim();// 银行卡号
            // An empty name only sets the field error; the else-structure means no later checks
            // run.
            if (StringUtil.isEmpty(realNameEt.getText().toString().trim())) {// 校验真实姓名
                realNameEt.setError("请输入真实姓名");
            } else {
                if (cert_type.equals("0")) {// 证件类型为身份证

                    if (StringUtil.isEmpty(idcard_no)) {// 校验证件号码
                        CertificatesNum.setError("请输入证件号码");
                        return;
                    } else {// 证件号码不为空
                        String num = CertificatesNum.getText().toString().trim();
                        int length = num.length();
                        // Only 15 or 18 characters pass on to StringUtil.isId; for example, a
                        // 17-character number is rejected here.
                        if (length != 15 && length != 18) {
                            CertificatesNum.setError("身份证号位数不对");
                            Toast.makeText(RegestPersonActivity.this, "身份证号位数不对", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (!StringUtil.isId(num)) {
                                CertificatesNum.setError("身份证号不合法");
                                Toast.makeText(RegestPersonActivity.this, "身份证号不合法",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
                if (terminal_id == null || terminal_id.equals("")) {// 获取设备id
                    Toast.makeText(RegestPersonActivity.this, "请获取设备号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values are needed; card_branch_bank is cleared when the bank screen returns
                // without OK, which forces a new selection.
                if (StringUtil.isEmpty(bank_id) || StringUtil.isEmpty(card_branch_bank)) {// 校验银行id
                    Toast.makeText(RegestPersonActivity.this, "请选择银行信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                String banckid = banckCardId.getText().toString().trim();
                if (StringUtil.isEmpty(banckid)) {
                    banckCardId.setError("请输入银行卡号");
                } else {
                    // Accepts 16 to 19 characters inclusive: 15 is rejected, while 19 goes on to
                    // the agreement check and then TypeUtil.yzBankid.
                    if (banckid.length() < 16 || banckid.length() > 19) {
                        banckCardId.setError("卡号位数不正确");
                        Toast.makeText(RegestPersonActivity.this, "卡号位数不正确", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!checkbox_agree_preson.isChecked()) {
                            Toast.makeText(getApplicationContext(), "您还没有同意协议", Toast.LENGTH_LONG).show();
                        } else {
                            if (!TypeUtil.yzBankid(banckid)) {
                                banckCardId.setError("银行卡号错误");
                                Toast.makeText(RegestPersonActivity.this, "银行卡号错误", Toast.LENGTH_SHORT).show();
                            } else {
                                if (StringUtil.isEmpty(hostNameEt.getText().toString().trim())) {// 校验开户名
                                    hostNameEt.setError("请输入您的开户姓名");
                                } else {
                                    if (StringUtil.isEmpty(expand_code)) {// 校验客户经理id
                                        et_customer_manager_id.setError("客户经理ID号不能为空");
                                    } else {
                                        // All four photo slots must have a verified upload.
                                        if (!isupid || !isupbackid || !isupbankCard || !isupwith) {
                                            Toast.makeText(RegestPersonActivity.this, "请上传相关证件图片", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A failed upload after earlier successes blocks
                                            // submission until some later upload succeeds.
                                            if (!isUpload) {
                                                Toast.makeText(RegestPersonActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                                            } else {
                                                startRegister();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Shared instance filled by setPersonalParam; getProtocol reads this field rather than its
     * argument.
     */
    RequestProtocolParams requestProtocolParams = new RequestProtocolParams();

    /**
     * Handles the registration response: on success it parses the body, marks the base bean's
     * merchant type "1" and shows the attmRegister dialog; failure and error fall back to the base
     * handler.
     */
    private HttpsHandler handler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            ResponseParamsRegister response = new Gson().fromJson(msg.obj.toString(), ResponseParamsRegister.class);
            response.setHard_type(response.getHard_type());
            app.getBaseBean().setMerType("1");
            attmRegister();
        }

    };

    /**
     * Handles picture uploads. Failure shows the server's retMsg, labels the current slot as
     * failed and clears isUpload; success verifies the signature before recording the file name.
     */
    private HttpsHandler uploadHandler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
            Toast.makeText(RegestPersonActivity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
            switch (currentPic) {
                case 1:
                    uploadIdtv.setText("上传(失败)");
                    isUpload = false;
                    break;
                case 2:
                    uploadIdBacktv.setText("上传(失败)");
                    isUpload = false;
                    break;
                case 3:
                    uploadbankImgtv.setText("上传(失败)");
                    isUpload = false;
                    break;
                // Case 4 falls into default, which only breaks, so the effect matches the other
                // cases.
                case 4:
                	tv_uploawith.setText("上传(失败)");
                	isUpload = false;
                default:
                    break;
            }
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            // Verifies the response signature over seq, funCode and retCode using the sign field;
            // if verification is false or throws, the method returns silently and the slot stays
            // incomplete with its label unchanged.
            ResponseParams4UploadPic response = new Gson().fromJson(msg.obj.toString(),ResponseParams4UploadPic.class);
            String[] paramNames = {"seq", "funCode", "retCode"};
            Map<String, String> map = new HashMap<String, String>();
            map.put("seq", response.getSeq());
            map.put("funCode", response.getFunCode());
            map.put("retCode", response.getRetCode());
            map.put("sign", response.getSign());
            try {
                if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Cleared after use; every request fetches and initialises a new manager.
            encryptManager = null;
            isUpload = true;
            // Stored in the slot field chosen by currentPic.
            filName = response.getFileName();

            switch (currentPic) {
                case 1:
                    uploadIdtv.setText("上传(完成)");
                    cred_img_a = filName;
                    isupid = true;
                    break;
                case 2:
                    uploadIdBacktv.setText("上传(完成)");
                    cred_img_b = filName;
                    isupbackid = true;
                    break;
                case 3:
                    uploadbankImgtv.setText("上传(完成)");
                    bank_img = filName;
                    isupbankCard = true;
                    break;
                case 4:
                	tv_uploawith.setText("上传(完成)");
                	cred_img_c = filName;
                	isupwith = true;
                default:
                    break;
            }
        }

        @Override
        public void onHttpSessionTimeOut(Message msg) {
            super.onHttpSessionTimeOut(msg);
        }
    };

    /**
     * Initialises encryption, then builds the registration request from the collected fields plus
     * the DES-encrypted first-party string resource and real name. It signs the request over its
     * parameter names and map and posts the JSON; an init or signing failure returns without
     * sending.
     */
    public void startRegister() {
        try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String fisrtParty=getResources().getString(R.string.firstParty);
        RequesParamspersonalRegesiter request = RequestParamesUtil.persionalUserRegiseter(app, encryptManager,
                                real_name, cert_type, idcard_no, terminal_id, taccountid, user_category, bank_id,
                                bank_user_name, card_no, bank_prov_code, bank_city_code, card_branch_bank,
                                cred_img_a, cred_img_b, cred_img_c, bank_img, feerate, upperlimits, lowerlimits,
                                expand_code, merinfoid,encryptManager.getEncryptDES(fisrtParty),encryptManager.getEncryptDES(real_name));
        String[] params = request.getParamNames();
        Map<String, String> map = request.getMap();
        try {
            request.setSign(encryptManager.getMobResSign(params, map));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.disableHtmlEscaping().create();
        String str_request = gson.toJson(request);
        handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
    }

    /**
     * Shows a non-cancelable success dialog whose button routes by account state. With no pay
     * password ("1" absent) it opens PaypwdActivity with findType 4; with a password but no
     * security question it opens EncryptedActivity with findType 4; with both it opens
     * AppCenterActivity.
     */
    public void attmRegister() {
        Dialog dialog = new AlertDialog.Builder(this)
        .setTitle("提交成功")
        .setMessage("感谢您的认真填写，我们会尽快进行审核，审核结果可以通过用户中心进行查看。\n在审核期间，您仍可以享受我们的服务")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("1".equals(app.getBaseBean().getIsSetPwd())) {
                            if ("1".equals(app.getBaseBean().getIsSetQust())) {
                                Intent payin = new Intent(RegestPersonActivity.this, AppCenterActivity.class);
                                startActivity(payin);
                            } else {
                                Intent payin = new Intent(RegestPersonActivity.this, EncryptedActivity.class);
                                payin.putExtra("findType", "4");
                                startActivity(payin);
                            }
                        } else {
                            Intent pwdin = new Intent(RegestPersonActivity.this, PaypwdActivity.class);
                            pwdin.putExtra("findType", "4");
                            startActivity(pwdin);
                        }
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        // Called after show() but still applied, so back and outside taps cannot dismiss the
        // dialog.
        dialog.setCancelable(false);
    }

    /**
     * Codes 1–4 are camera slots: on OK they go to smallPic with the slot number, otherwise to
     * super. Code 8 is the device screen and code 9 the bank list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    smallPic(requestCode);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    smallPic(requestCode);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    smallPic(requestCode);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 4:
            	if (resultCode == RESULT_OK) {
            		smallPic(requestCode);
            	} else {
            		super.onActivityResult(requestCode, resultCode, data);
            	}
            	break;
            case 8:// 判断设备
                if (resultCode == RESULT_OK) {
                    // The returned KSN becomes the device number that checkParams reads back as
                    // terminal_id.
                    card_machine_no_tv.setText(data.getStringExtra("ksn"));
                    bindBoxBt.setText("获取设备成功");
                } else {
                    bindBoxBt.setText("请连接设备");
                    card_machine_no_tv.setText("");
                    Toast.makeText(this, "请连接设备", Toast.LENGTH_LONG).show();
                }
                // Dismissed whatever the result code, so no stale dialog remains.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    bankID = bundle.getString("bankID");
                    bank_id = bankID;
                    interBankNo = bundle.getString("interBankNo");
                    bank_info_tv.setText(bundle.getString("pmsBankNm"));
                    provCode = bundle.getString("provCode");
                    bank_prov_code = provCode;
                    areaCode = bundle.getString("areaCode");
                    bank_city_code = areaCode;
                    card_branch_bank = interBankNo;
                    selectBanckInfo.setText("获取成功");
                } else {
                    // Only card_branch_bank is cleared; bank_id keeps its old value, but
                    // checkParams requires both, so submission stays blocked.
                    selectBanckInfo.setText("重新获取银行信息");
                    card_branch_bank = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In ID-card mode (type 0), after each edit it removes a trailing x or X while the text is
     * shorter than 18 characters. "11010" plus "x" (length 6) loses the x; 17 digits plus "X"
     * (length 18) keeps it. The deletion itself triggers the watcher again with the shorter text.
     */
    private class IdCardTextWatcher implements TextWatcher {
        private EditText edit = null;
        private int selectionStart = 0;
        private int selectionEnd = 0;
        private CharSequence temp = null;
        /**
         * Only type 0 has behaviour here.
         */
        private int type = 0;

        public IdCardTextWatcher(EditText edit, int type) {
            this.edit = edit;
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = edit.getSelectionStart();
            selectionEnd = edit.getSelectionEnd();
            String veriryCode = edit.getText().toString().trim();
            if (type == 0) {
                if (s.toString() != null && !s.toString().equals("")) {
                    // Takes the last character of the whole text, not necessarily the one just
                    // typed at the cursor.
                    String stext = s.toString().substring(s.toString().length() - 1);
                    if (s.toString().length() < 18) {// 18位以前
                        if (stext.equals("x")) {
                            try {
                                // Removes the character before the selection end, taken to be the
                                // one just typed; if that range is invalid, the whole text is
                                // cleared.
                                s.delete(selectionEnd - 1, selectionEnd);
                            } catch (Exception e) {
                                s.clear();
                                e.printStackTrace();
                            }
                            int tempSelection = selectionStart;
                        } else if (stext.equals("X")) {
                            try {
                                s.delete(selectionEnd - 1, selectionEnd);
                            } catch (Exception e) {
                                s.clear();
                                e.printStackTrace();
                            }
                            int tempSelection = selectionStart;
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows a non-cancelable progress dialog if none is showing, then scales and uploads the photo
     * on a worker thread. On a scaling failure it switches to the UI thread to dismiss the dialog
     * and label the slot failed, without changing isUpload.
     */
    public void smallPic(final int position) {

        if (dialogPro == null)
            dialogPro = ProgressDialog.show(this, "温馨提示", "照片优化中", true, false);

        new Thread() {
            @Override
            public void run() {
                int width = systemResolution.get("width");
                int height = systemResolution.get("height");
                int dpi = systemResolution.get("density");

                // Integer division: width 1080 at density 480 gives rate 2, so the target becomes
                // 540 by half the screen height (1920 gives 960).
                int rate = width / dpi;
                width = width / rate;
                height = height / rate;
                try {
                    bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogPro.dismiss();
                            dialogPro = null;
                            switch (position) {
                                case 1:
                                    uploadIdtv.setText("上传(失败)");
                                    break;
                                case 2:
                                    uploadIdBacktv.setText("上传(失败)");
                                    break;
                                case 3:
                                    uploadbankImgtv.setText("上传(失败)");
                                    break;
                                case 4:
                                    tv_uploawith.setText("上传(失败)");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    return;
                }
                try {
                    // A write failure is only logged, and the upload goes ahead with whatever the
                    // file holds.
                    file = ImageUtils.getFileFromBitmap(bitmap, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Must be set before uploadPic so the response lands in the right slot.
                currentPic = position;
                uploadPic();

            }
        }.start();
    }

    /**
     * Dismisses the progress dialog, initialises encryption, builds the signed upload URL and
     * posts the shared file; an init failure returns silently and leaves the slot's label and flag
     * unchanged.
     */
    private void uploadPic() {
        if (dialogPro != null) {
            dialogPro.dismiss();
            dialogPro = null;
        }

        try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String request_url = RequestParamesUtil.uploadPicture(app, encryptManager);

        uploadHandler.postHttp(this, Constant.MOBILE_FRONT_UP_LOAD_PICTURE, request_url, file);
    }

    /**
     * Each position is a uniform digit from 0 to 9, and leading zeros are kept because the result
     * is a string: length 4 can give "0718", and length 0 gives "".
     */
    public static String getRandomNumberString(int length) {
        String radStr = "0123456789";
        StringBuffer generateRandStr = new StringBuffer();
        Random ran = new Random();
        for (int i = 0; i < length; i++) {
            int randNum = ran.nextInt(10);
            generateRandStr.append(radStr.substring(randNum, randNum + 1));
        }
        return generateRandStr + "";
    }

    /**
     * Back opens AppCenterActivity and then lets super handle the key, which finishes this screen.
     * Any other key returns false without calling super, so it is reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent(this, AppCenterActivity.class);
            startActivity(in);
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    /**
     * 获取协议配置
     */
    public void getProtocol(RequestProtocolParams protocolParams) {
        // Builds the protocol request from the requestProtocolParams field rather than the
        // argument, signs it and posts it; an init or signing failure returns with no feedback.
        try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            return;
        }
        RequestProtocolParams registProtocol = RequestParamesUtil.getRegistProtocol(app,
                encryptManager, requestProtocolParams.getFirstParty(), requestProtocolParams.getSecondParty(),
                                            requestProtocolParams.getFeeRate(), requestProtocolParams.getCap(),
                                            requestProtocolParams.getType(), requestProtocolParams.getFileModifyTime());
        String[] params = registProtocol.getParams();
        Map<String, String> map = registProtocol.getMap();
        try {
            registProtocol.setSign(encryptManager.getMobResSign(params, map));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Default Gson here, with HTML escaping on, unlike the registration request.
        Gson gson = new Gson();
        String request_str = gson.toJson(registProtocol);
        Log.e("请求协议参数", request_str);
        xieyiHnadler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);
    }

    /**
     * On success it reads isNew and fileContent from the JSON body and saves both. A missing key
     * throws JSONException, which is logged and stores nothing.
     */
    HttpsHandler xieyiHnadler = new HttpsHandler() {
        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            Log.e("协议成功", msg.obj.toString());
            
            try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				String isNew = (String) jsonObject.get("isNew");
				String fileContent = (String) jsonObject.get("fileContent");
				String sp_isNew = sp.getString("isNew", "-1");
				// Stored values "-1" (unset), "1" and "0" all write the same two entries; any
				// other stored value skips the write.
				if(sp_isNew.equals("-1")) {
					editor.putString("fileContent", fileContent);
					editor.putString("isNew", isNew);
					editor.commit();
				} else if (sp_isNew.equals("1")) {
					editor.putString("fileContent", fileContent);
					editor.putString("isNew", isNew);
					editor.commit();
				} else if (sp_isNew.equals("0")) {
					editor.putString("fileContent", fileContent);
					editor.putString("isNew", isNew);
					editor.commit();
				}
				
			} catch (JSONException e1) {
				Log.e("json转换异常", e1.toString());
				e1.printStackTrace();
			}
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            Log.e("协议失败", msg.obj.toString());
            // Failure and error both show the raw response text as a toast.
            ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            Log.e("协议错误", msg.obj.toString());
            ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
        }
    };
    
    /**
     * When the trimmed text exceeds mMaxLenth, it removes the character before the cursor and
     * restores the cursor position. With a maximum of 10, typing an 11th character at the end
     * removes it. Re-setting the text triggers the watcher once more, and that pass stops because
     * the length is back within the limit.
     */
    private class MaxLengthTextWatcher implements TextWatcher {
        private EditText edit = null;
        private int selectionStart = 0;
        private int selectionEnd = 0;
        private CharSequence temp = null;
        private int mMaxLenth;

        public MaxLengthTextWatcher(EditText edit, int maxLenth) {
            this.edit = edit;
            this.mMaxLenth = maxLenth;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            selectionStart = edit.getSelectionStart();
            selectionEnd = edit.getSelectionEnd();
            String editable = edit.getText().toString().trim();
            String str = null;
            try {
                str = new String(editable.getBytes("GBK"), "ISO8859_1");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

            if (editable.length() > mMaxLenth) {
                // Assumes the overflowing character sits just before the cursor; selectionStart of
                // 0 would make the range invalid.
                arg0.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                edit.setText(arg0);
                edit.setSelection(tempSelection);
            }

        }
    }
}
