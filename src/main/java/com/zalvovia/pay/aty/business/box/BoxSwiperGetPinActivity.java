/*
 * Runs the PIN-entry screen for a card-reader payment, with an on-screen keypad whose digits are
 * shuffled each time it opens. onCreate reads the launch extras, and initView, run on every
 * onStart, builds the views and the keypad popup. When the user confirms, the six-digit PIN either
 * goes back to the calling screen with the card, amount, signature path and an optional phone
 * number, or drives a signed order-payment request through orderpay. A verified payment reply
 * opens the recharge success screen and then uploads the cardholder signature image. The
 * encryptManager field is shared: the pay and upload steps each fetch and initialise it afresh,
 * and the reply handlers use it to verify signatures.
 */
package com.zalvovia.pay.aty.business.box;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.recharge.RechargeSuccessActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParamboxpaymobile;
import com.zalvovia.pay.bean.ResponseParams4UserRecharge;
import com.zalvovia.pay.bean.ResponseParamspaysuccess;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 输入密码
 */
public class BoxSwiperGetPinActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = BoxSwiperGetPinActivity.class.getSimpleName();
    private EditText etCardNum;
    private Button btnConfirm;
    private TextView tvGetPin;
    /**
     * Card read by the swiper, passed in the launch bundle; its masked PAN fills the card field,
     * and in order mode its track 2 decides ditiguish.
     */
    private CardBean cardBean = null;
    /**
     * Set by orderpay or uploadPic before a request and read by the reply handlers to verify
     * signatures; it is cleared after a verified payment and after the upload finishes, so each
     * request must reinitialise it.
     */
    private EncryptManager encryptManager = null;
    private PopupWindow popupWindow;
    /**
     * Hidden text field inside the keypad popup; digit keys edit it through editable, and only the
     * keypad confirm key copies its text to tvGetPin.
     */
    private EditText keyboard_show;
    private Editable editable;

    /******* 按钮 ******/
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btn_del;
    private Button btn_clear;
    private Button btn_conf;
    /**
     * In normal launches it is reformatted to two decimals; the value "0.01" hides the amount row,
     * and in type-box mode it also keeps the phone row hidden.
     */
    private String amt;
    private TableRow payrow_row;
    private EditText et_pay_num;
    private EditText et_moblie_num;
    private TableRow rw_moblie_num;
    private String boxtype;
    /**
     * Passed into the order-payment request and set only in order mode: "6" when boxtype is "i21",
     * otherwise "0" when the card has no track 2 data and "4" when it has.
     */
    private String ditiguish;
    private String useId;
    private String torderId;
    /**
     * Stays "" unless the launch carries a torderId; "ordertype" makes the confirm button call
     * orderpay instead of returning the PIN.
     */
    private String usertype = "";
    private String merId;
    /** 交易时间 */
    private String transTime;
    /** 订单号 */
    private String orderid;
    /**
     * Gates the confirm button: when false, as in a normal launch, pressing confirm does nothing.
     */
    private boolean isReturnPWD;
    private String signature;
    /**
     * Holds the rewritten signature image between smallPic and the upload reply, which deletes it
     * once a verified success arrives.
     */
    private File file;
    private Bitmap bitmap = null;
    private LinearLayout content_ly;

    /**
     * Verifies a reply signed over seq, funCode, retCode, paySta, chargeAmt, userId and
     * chargeType, then opens BoxSwiperResultActivity with result 1 for retCode "0000" or result 0
     * plus retMsg otherwise. A reply that fails verification, or whose check throws, opens
     * nothing.
     */
    private HttpsHandler handler = new HttpsHandler() {

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            ResponseParams4UserRecharge response = new Gson().fromJson(msg.obj.toString(),
                    ResponseParams4UserRecharge.class);
            String[] resParamNames = { "seq", "funCode", "retCode", "paySta", "chargeAmt", "userId", "chargeType" };
            Map<String, String> map = new HashMap<String, String>();
            map.put("seq", response.getSeq());
            map.put("funCode", response.getFunCode());
            map.put("retCode", response.getRetCode());
            map.put("paySta", response.getPaySta());
            map.put("chargeAmt", response.getChargeAmt());
            map.put("userId", response.getUserId());
            map.put("chargeType", response.getChargeType());
            map.put("sign", response.getSign());
            boolean flag = false;
            try {
                flag = encryptManager.verifyMobRequestSign(resParamNames, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (flag) {
                Intent intent = new Intent(BoxSwiperGetPinActivity.this, BoxSwiperResultActivity.class);
                Bundle bundle = new Bundle();
                if (!(response.getRetCode().equals("0000"))) {
                    bundle.putInt("result", 0);
                    bundle.putString("retMsg", response.getRetMsg());
                } else {
                    bundle.putInt("result", 1);
                }
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    };
    /**
     * Receives the reply to orderpay; both error and failure just show a payment-failed toast.
     */
    private HttpsHandler payHandler = new HttpsHandler() {
        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            Toast.makeText(BoxSwiperGetPinActivity.this, "付款失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            Toast.makeText(BoxSwiperGetPinActivity.this, "付款失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);

            // A null reply object is handed to Gson as null, and Gson then returns null rather
            // than a response.
            ResponseParamspaysuccess response = new Gson().fromJson((msg.obj != null) ? msg.obj.toString() : null,
                    ResponseParamspaysuccess.class);
            // These nine names must match the fields the server signed; the map also carries
            // "sign" so verifyMobRequestSign can compare against it.
            String[] paramNames = { "seq", "funCode", "retCode", "torderId", "paySta", "orderAmt", "channelid",
                    "userId", "orderId" };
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
            boolean flag;
            try {
                flag = encryptManager.verifyMobRequestSign(paramNames, map);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BoxSwiperGetPinActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // A failed check only shows a toast; the screen stays open and no success screen or
            // upload follows.
            if (!flag) {
                Toast.makeText(BoxSwiperGetPinActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
            } else {
                // Time, order id and channel id are kept because uploadPic sends them with the
                // signature image.
                transTime = response.getDateTime();

                orderid = response.getTorderId();

                merId = response.getChannelid();

                Intent in = new Intent(BoxSwiperGetPinActivity.this, RechargeSuccessActivity.class);
                Bundle budle = new Bundle();

                response.setOrderAmt(response.getOrderAmt());

                // userId arrives DES-encrypted and is decrypted before the response is passed on
                // as a Serializable extra.
                response.setUserId(encryptManager.getDecryptDES(response.getUserId()));

                budle.putSerializable("response", response);
                in.putExtras(budle);
                startActivity(in);

                // Cleared here, and uploadPic fetches and initialises a new one before the upload,
                // so its reply is verified with fresh keys.
                encryptManager = null;
                try {
                    // The signature path comes from the launch bundle; without one no upload is
                    // attempted.
                    if (signature != null) {
                        smallPic(signature);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BoxSwiperGetPinActivity.this, "持卡人签名上传失败\n ", Toast.LENGTH_SHORT).show();
                }

            }
        }

    };

    /**
     * Picks one of three launch modes from the extras: order payment when a torderId extra exists,
     * PIN return when the bundle holds "type-box", otherwise a normal launch. With no extras it
     * only shows a missing-data toast and every field keeps its default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_get_pin);
        et_moblie_num = (EditText) findViewById(R.id.et_moblie_num);
        rw_moblie_num = (TableRow) findViewById(R.id.rw_moblie_num);
        content_ly = (LinearLayout) findViewById(R.id.content_ly);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = null;
            if (getIntent().getExtras() != null) {
                bundle = getIntent().getExtras();
                // Order mode reads its strings through getIntent().getStringExtra, but reads
                // cardBean and signature from the bundle.
                if (getIntent().getStringExtra("torderId") != null) {// 订单支付启动
                    isReturnPWD = true;
                    usertype = "ordertype";
                    useId = getIntent().getStringExtra("useId");
                    torderId = getIntent().getStringExtra("torderId");
                    amt = getIntent().getStringExtra("amt");
                    cardBean = (CardBean) bundle.getSerializable("cardBean");
                    boxtype = getIntent().getStringExtra("boxtype");
                    signature = bundle.getString("signature");
                    // cardBean must be non-null here unless boxtype is "i21", because its track 2
                    // is read to choose between "0" and "4".
                    if ("i21".equals(boxtype)) {
                        ditiguish = "6";

                    } else if (cardBean.getTrack2() == null) {

                        ditiguish = "0";
                    } else {
                        ditiguish = "4";
                    }
                }

                else if (bundle.containsKey("type-box")) {
                    // For any amount other than "0.01" the phone row and content area become
                    // visible, so the user can enter a mobile number to return along with the PIN.
                    isReturnPWD = true;
                    amt = bundle.getString("amt");
                    signature = bundle.getString("signature");
                    cardBean = (CardBean) bundle.getSerializable("cardBean");
                    if (!("0.01").equals(amt)) {
                        rw_moblie_num.setVisibility(View.VISIBLE);
                        content_ly.setVisibility(View.VISIBLE);

                    }
                } else { // 正常启动
                    // Formats the amount with "##0.00", for example "12.5" becomes "12.50" and
                    // "0.1" becomes "0.10"; a missing or non-numeric amt makes Double.valueOf
                    // throw.
                    isReturnPWD = false;
                    amt = bundle.getString("amt");
                    signature = bundle.getString("signature");
                    DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                    amt = decimalFormat.format(Double.valueOf(amt));

                    cardBean = (CardBean) bundle.getSerializable("cardBean");
                }
            } else {
                Toast.makeText(this, getString(R.string.miss_date), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * initView runs on every start rather than once in onCreate, so returning to the screen
     * rebuilds the keypad popup and its button bindings.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initView();
    }

    /**
     * Dismisses a showing popup before the activity is destroyed so its window is not left
     * attached.
     */
    @Override
    protected void onDestroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Binds the title bar, card and amount fields, then inflates a new keypad popup and wires its
     * ten digit keys and the delete, clear and confirm keys to this activity.
     */
    private void initView() {
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        etCardNum = (EditText) findViewById(R.id.et_card_num);
        // Read-only because the card number comes from the swiper.
        etCardNum.setEnabled(false);
        if (cardBean != null) {
            etCardNum.setText(cardBean.getMaskedPAN());
        }
        tvGetPin = (TextView) findViewById(R.id.tv_get_pin);
        tvGetPin.setOnClickListener(this);

        // 设置title
        TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        action_bar_right.setOnClickListener(this);
        action_bar_left.setOnClickListener(this);
        action_bar_title.setText(getString(R.string.title_box_swiper));
        payrow_row = (TableRow) findViewById(R.id.payrow_row);
        et_pay_num = (EditText) findViewById(R.id.et_pay_num);
        // A "0.01" amount hides the amount row; the text is still set below.
        if (("0.01").equals(amt)) {
            payrow_row.setVisibility(View.GONE);
        }
        et_pay_num.setText(amt + "元");
        et_pay_num.setFocusable(false);
        /****** KeyBourd PopupWindow ******/
        View keyboardView = getLayoutInflater().inflate(R.layout.random_keyboard, null);
        Display display = getWindowManager().getDefaultDisplay();
        int height = (int) getResources().getDimension(R.dimen.keyboard_height);
        // Because initView repeats on each onStart, any popup from the previous start is dismissed
        // before it is replaced.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(keyboardView);
        // The popup is five times the keyboard_height dimension and as wide as the display.
        popupWindow.setHeight(height * 5);
        popupWindow.setWidth(display.getWidth());
        // A non-focusable popup does not take focus from the activity window.
        popupWindow.setFocusable(false);

        /****** 初始化按钮 ******/
        keyboard_show = (EditText) keyboardView.findViewById(R.id.keyboard_show);
        // Digit keys insert into this Editable, which is the live text of keyboard_show, so edits
        // show at once.
        editable = keyboard_show.getEditableText();

        // 初始化按键
        btn0 = (Button) keyboardView.findViewById(R.id.keyboard_btn0);
        btn0.setOnClickListener(this);
        btn1 = (Button) keyboardView.findViewById(R.id.keyboard_btn1);
        btn1.setOnClickListener(this);
        btn2 = (Button) keyboardView.findViewById(R.id.keyboard_btn2);
        btn2.setOnClickListener(this);
        btn3 = (Button) keyboardView.findViewById(R.id.keyboard_btn3);
        btn3.setOnClickListener(this);
        btn4 = (Button) keyboardView.findViewById(R.id.keyboard_btn4);
        btn4.setOnClickListener(this);
        btn5 = (Button) keyboardView.findViewById(R.id.keyboard_btn5);
        btn5.setOnClickListener(this);
        btn6 = (Button) keyboardView.findViewById(R.id.keyboard_btn6);
        btn6.setOnClickListener(this);
        btn7 = (Button) keyboardView.findViewById(R.id.keyboard_btn7);
        btn7.setOnClickListener(this);
        btn8 = (Button) keyboardView.findViewById(R.id.keyboard_btn8);
        btn8.setOnClickListener(this);
        btn9 = (Button) keyboardView.findViewById(R.id.keyboard_btn9);
        btn9.setOnClickListener(this);

        // 初始化功能按键
        btn_del = (Button) keyboardView.findViewById(R.id.keyboard_btn_del);
        btn_del.setOnClickListener(this);
        btn_del.setOnLongClickListener(this);
        btn_clear = (Button) keyboardView.findViewById(R.id.keyboard_btn_clear);
        btn_clear.setOnClickListener(this);
        btn_conf = (Button) keyboardView.findViewById(R.id.keyboard_btn_conf);
        btn_conf.setOnClickListener(this);
    }

    /**
     * Handles the title bar, the PIN field, the confirm button and every keypad key in one switch;
     * any other clicked id throws IllegalArgumentException.
     */
    @Override
    public void onClick(View v) {
        String str;
        // Cursor position in the hidden keypad field, read before the switch; insertions and
        // deletions happen there rather than at the end of the text.
        int index = keyboard_show.getSelectionStart();
        switch (v.getId()) {
            case R.id.action_bar_left: // 左按钮
            
                // In order mode, leaving asks first through setDialog; in the other modes it
                // simply finishes.
                if (torderId != null) {
                    setDialog("确定取消支付吗？如果取消，您可以在订单中心继续支付");
                }
                else{
                	finish();
                }
                break;

            case R.id.action_bar_right: { // 右按钮

                // 跳转到首页
                Intent intent = new Intent(this, AppCenterActivity.class);
                startActivity(intent);
                finish();
                break;
            }

            case R.id.tv_get_pin:// 密码框
                updateKeyBoard();
                popupWindow.showAtLocation((View) findViewById(R.id.keyboard_root), Gravity.BOTTOM, 0, 0);
                popupWindow.update();
                break;
            case R.id.btn_confirm:
                // Only the order and type-box modes act on confirm; the PIN must be exactly six
                // characters, for example "12345" is rejected with a toast.
                if (isReturnPWD) {
                    String pwd = tvGetPin.getText().toString();
                    if (pwd.length() != 6) {
                        Toast.makeText(this, getString(R.string.pay_pwd_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // 将密码返回给上级页面
                        Intent data = new Intent();
                        if (pwd != null) {
                            data.putExtra("pwd", pwd);
                        }
                        if (cardBean != null) {
                            data.putExtra("cardBean", cardBean);
                        }
                        if (amt != null) {
                            data.putExtra("amt", amt);
                        }
                        if (amt != null) {
                            data.putExtra("signature", signature);
                        }
                        // Order mode submits the payment from here, and the result intent built
                        // above is not used on this path.
                        if (usertype.equals("ordertype")) {
                            orderpay();

                        } else {
                            String phoneNum = et_moblie_num.getText().toString().trim();
                            // An empty phone number or one that passes StringUtil.isMobleNumber is
                            // returned with RESULT_OK; anything else keeps the screen open with a
                            // toast.
                            if (StringUtil.isEmpty(phoneNum) || StringUtil.isMobleNumber(phoneNum)) {
                                // 正确的手机号 或者 输入的是空;
                                data.putExtra("phoneNum", phoneNum);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                }
                break;
            // Each digit key inserts its current label rather than a fixed digit, because
            // updateKeyBoard shuffles the labels each time the keypad opens.
            case R.id.keyboard_btn1: {
                str = btn1.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn2: {
                str = btn2.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn3: {
                str = btn3.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn4: {
                str = btn4.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn5: {
                str = btn5.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn6: {
                str = btn6.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn0: {
                str = btn0.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn7: {
                str = btn7.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn8: {
                str = btn8.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn9: {
                str = btn9.getText().toString();
                editable.insert(index, str);
                break;
            }
            case R.id.keyboard_btn_del:
                // Removes the character just before the cursor, and only when the field is not
                // empty.
                if (!StringUtil.isEmpty(keyboard_show.getText().toString()))
                    editable.delete(index - 1, index);
                break;
            case R.id.keyboard_btn_clear:
                // Empties the keypad field only; text already copied to tvGetPin stays until the
                // next keypad confirm.
                editable.clear();
                break;
            case R.id.keyboard_btn_conf: {
                // Copies the keypad text to the visible PIN field, closes the popup and moves
                // focus to the confirm button.
                tvGetPin.setText(keyboard_show.getText());
                popupWindow.dismiss();
                btnConfirm.requestFocus();
                break;
            }
            default:
                throw new IllegalArgumentException(getString(R.string.click_key_error));
        }

    }

    /**
     * 更换按键位置 功能 随机获取0-9 之间的数字不能相同 更新按键上的数字
     */
    private void updateKeyBoard() {
        // Relabels the ten digit keys in the order of a fresh shuffle, so btn0 may show 7 and btn1
        // may show 0.
        final int[] num = getRandomNum();
        btn0.setText(num[0] + "");
        btn1.setText(num[1] + "");
        btn2.setText(num[2] + "");
        btn3.setText(num[3] + "");
        btn4.setText(num[4] + "");
        btn5.setText(num[5] + "");
        btn6.setText(num[6] + "");
        btn7.setText(num[7] + "");
        btn8.setText(num[8] + "");
        btn9.setText(num[9] + "");
    }

    /**
     * 获取0-9 不重复的随机数
     */
    private int[] getRandomNum() {
        // A new SecureRandom each call supplies the draws.
        SecureRandom random = new SecureRandom(); // 创建随机数对象
        int[] data = new int[10];

        // unique records the result of the duplicate scan, and flag0 marks whether a slot has
        // already been reserved for 0.
        boolean unique = false;
        boolean flag0 = true;
        // The array starts as all zeros, so a drawn 0 always matches and is never stored directly;
        // instead the first 0 drawn ends the search and leaves that slot at its default 0. Later
        // zeros and repeats are redrawn, so the result is always a permutation of 0 to 9.
        for (int k = 0; k < 10; k++) { // 产生10个随机数
            boolean loop = true;
            while (loop) {
                int temp = random.nextInt(10);// 生成0-9之间的随机数
                // 第一次取到0时结束循环，该位置保留默认值0
                if (temp == 0 && flag0) {
                    flag0 = false;
                    loop = false;
                }
                // Scans all ten slots, including unfilled ones; unique ends true only when no slot
                // equals temp.
                for (int i : data) {
                    if (temp == i) {
                        unique = false;
                        break; // 如果有相等的则中断判断循环
                    }
                    unique = true;
                }
                // Example: with slots holding 3, 0, 0 and so on, a draw of 5 is stored in slot k,
                // while a draw of 3 fails the scan and is drawn again.
                if (unique) {
                    data[k] = temp;
                    break; // 没有重复的值时跳出循环
                }
            }
        }
        return data;
    }

    /**
     * A long press on delete clears the whole keypad field and consumes the event; other views
     * return false.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (v.getId() == R.id.keyboard_btn_del) {
            editable.clear();
            result = true;
        }
        return result;
    }

    /*
     * 订单支付
     */
    public void orderpay() {
        // The encryption manager must be fetched and initialised before the request is built,
        // since the PIN and useId are DES-encrypted with it; if this fails, a toast appears and
        // nothing is sent.
        try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Log.isLoggable(TAG, Log.DEBUG);
            Toast.makeText(BoxSwiperGetPinActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // 1获取请求参数
        RequestParamboxpaymobile request = RequestParamesUtil.getpaymobileparams((BaseApplication) getApplication(),
                encryptManager, cardBean, "156", encryptManager.getEncryptDES(tvGetPin.getText().toString()),
                encryptManager.getEncryptDES(useId), torderId, ditiguish, "", ""
    	);
        // 2请求签名
        String[] paramNames = request.getParams();
        Map<String, String> map = request.getMap();
        try {
            // The request is signed over the names from getParams and the values from getMap; if
            // signing throws, the method returns silently without sending.
            request.setSign(encryptManager.getMobResSign(paramNames, map));
        } catch (Exception e) {
            Log.isLoggable(TAG, Log.DEBUG);
            return;
        }
        Gson gson = new Gson();
        String request_str = gson.toJson(request);
        Log.isLoggable(TAG, Log.DEBUG);
        // Sends the signed JSON; payHandler handles the reply.
        payHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_str);
    }

    /**
     * Shows a confirmation that cannot be dismissed by touching outside it.
     */
    private void setDialog(String str) {

	     Dialog dialo = new AlertDialog.Builder(this)
        .setMessage(str)
	     .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
	
	         // "Continue payment" opens TransactionActivity but leaves this screen in the back
	         // stack.
	         public void onClick(DialogInterface dialog, int which) {
	             dialog.dismiss();
	             Intent userin = new Intent(BoxSwiperGetPinActivity.this, TransactionActivity.class);
                 startActivity(userin);
	         }
	     }).setNegativeButton("取消支付",new DialogInterface.OnClickListener() {
	
	         // "Cancel payment" closes this screen.
	         public void onClick(DialogInterface dialog, int which) {
	             dialog.dismiss();	            
	             finish();           
	         }
	
	     }).create();
	     dialo.show();
        dialo.setCanceledOnTouchOutside(false);
	}

    /*
     * 上传持卡人签名
     */
    private HttpsHandler uploadUserSignHandler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        // Reads retMsg from the failure reply into the toast; both the failure and error paths
        // clear the encryption manager.
        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
            encryptManager = null;

            Toast.makeText(BoxSwiperGetPinActivity.this, "持卡人签名上传失败\n " + response.getRetMsg(), Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            encryptManager = null;

        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            // Verifies a reply signed over seq, funCode and retCode; if the check throws, the
            // method returns without a toast and the manager is not cleared.
            BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
            String[] paramNames = { "seq", "funCode", "retCode" };
            Map<String, String> map = new HashMap<String, String>();
            map.put("seq", response.getSeq());
            map.put("funCode", response.getFunCode());
            map.put("retCode", response.getRetCode());
            map.put("sign", response.getSign());
            boolean flag = false;
            try {
                flag = encryptManager.verifyMobRequestSign(paramNames, map);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Only a verified success clears the manager, shows the success toast and deletes the
            // local signature file; an unverified reply does none of these.
            if (flag) {
                encryptManager = null;
                Toast.makeText(BoxSwiperGetPinActivity.this, "持卡人签名上传成功", Toast.LENGTH_SHORT).show();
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
     * Decodes the signature image through ImageUtils.getsignBitmap, writes it back through
     * ImageUtils.getFileFromBitmap to the file at the same path, then uploads it. A decode failure
     * returns quietly; a write failure shows an upload-failed toast.
     */
    public void smallPic(String bitmapurl) {

        int width = systemResolution.get("width").intValue();
        int height = systemResolution.get("height").intValue();
        int dpi = systemResolution.get("density").intValue();
        int scale = (width / dpi);
        int imageWidth = width / scale;
        int imageHeight = height / scale;

        try {
            bitmap = ImageUtils.getsignBitmap(bitmapurl, 300, 300);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            file = new File(bitmapurl);
            file = ImageUtils.getFileFromBitmap(bitmap, file);
            file.length();
            uploadPic();

        } catch (IOException e1) {
            e1.printStackTrace();
            Toast.makeText(this, "持卡人签名上传失败\n ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Needs orderid, merId and transTime, stored by payHandler's verified success, so it runs only
     * after a verified payment reply.
     */
    private void uploadPic() {
        // 获取一个加密管理对象,用于所有的加密解密签名验签
        encryptManager = app.getAdapter(EncryptManager.class);

        try {
            // If initialisation fails, the upload is skipped without a message.
            encryptManager.initEncrypt();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 请求参数
        String request_url = RequestParamesUtil.uploadPicture(app, encryptManager, orderid, merId, transTime, "7010",
                "");

        // Posts the request parameters and the image file together; uploadUserSignHandler handles
        // the reply.
        uploadUserSignHandler.postHttp(this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);

    }

    /**
     * In order mode the back key shows the cancel dialog; otherwise it finishes. Either way the
     * key still goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (torderId != null) {
                setDialog("确定取消支付吗？如果取消，您可以在订单中心继续支付");
            }
            else{
            	finish();
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


}
