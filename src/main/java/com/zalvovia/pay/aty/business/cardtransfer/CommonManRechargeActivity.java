/*
 * Runs one screen for two payment kinds chosen by the productId extra: "1" is credit card
 * repayment and "2" is bank transfer, both to the saved card passed as the "com" extra. onCreate
 * reads the card and product, and initView fills the card panel and builds a popup number
 * keyboard; for repayment, the server is asked right away for limits and fee through
 * searchCounterFee. The amount typed on the popup keyboard is checked and normalized by
 * keyBoardConfrim, which sets moneyFlag and, for transfers only, then asks for the fee. The submit
 * button calls orderBytransefer, which signs and sends an order, and orderHadler checks the
 * reply's signature and opens TransferConfirm with the amount, fee and order id. encryptManager is
 * shared across these steps: it is created before a request, used by the matching handler to
 * verify and decrypt, and then set to null.
 */
package com.zalvovia.pay.aty.business.cardtransfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.CounterFeeRequestParams;
import com.zalvovia.pay.bean.CreditCardInfoResponse;
import com.zalvovia.pay.bean.CretidCardResponseParams;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.ResponsCounterFeeParams;
import com.zalvovia.pay.bean.commonCardInfoBean;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 信用卡还款
 *
 */
public class CommonManRechargeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private LinearLayout action_bar_left;
    private ImageView action_bar_right;
    private LinearLayout cardtransfer_orderpay_ly;

    /**
     * Operation code sent with fee queries: initView sets "6" for repayment and "7" for transfer,
     * and leaves it null for any other productId.
     */
    private String operType;

    /**
     * Holds the custom number keyboard. The back key dismisses it and sets it to null, and a tap
     * on the amount field rebuilds it through keyBoard when it is null.
     */
    private PopupWindow popupWindow;

    /**
     * Input box inside the keyboard popup. onClick reads its cursor position on every click, so
     * keyBoard must run before any click can arrive.
     */
    private EditText keyboard_show;
    /**
     * Editable text of keyboard_show. Digit keys insert into it at the cursor, and it is replaced
     * whenever keyBoard builds a new popup.
     */
    private Editable editable;

    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnConfirm,
            btn_del, btn_clear, btn_conf, btnPoint;

    private TextView paymoney_tv;
    private TextView recivercard_num_tv;
    private TextView issuingbank_tv;
    private TextView reciver_tv;
    private TextView transfermoney_tv;
    private TextView handling_tv;
    private LinearLayout yes_bt;
    private LinearLayout cancle_bt;
    private LinearLayout twocancle_bt;
    private LinearLayout twoyes_bt;
    private View v;
    private LinearLayout trasfer_shuaka_ly;
    private RelativeLayout shuaka_rv;
    private ImageView shuaka_img;
    private TextView texttitle_tv;
    private LinearLayout firstclick;
    private LinearLayout twoclick;

    /**
     * Shared by showYesDialog and confirmOrderBy. The dialog buttons in onClick and the attemToast
     * callback dismiss whichever dialog was created last.
     */
    private Dialog dialog;
    private EncryptManager encryptManager;
    /**
     * Second gate for order submission after moneyFlag. A whole-number repayment amount outside
     * the limits sets it false, and a fully valid confirm sets it back to true.
     */
    private boolean isTurnNextFlag = true;
    /**
     * Groups thousands and keeps at most two decimals; for example, 123456.7 formats as
     * "123,456.7". It is used for the minimum repayment in the amount hint.
     */
    private DecimalFormat deFormat = new DecimalFormat(",###.##");
    private View view;
    private boolean orderflag = false;
    private TextView bankname_tv;
    private TextView tailnumber_tv;
    private TextView bankhostname_tv;
    private TextView commonnotice_tv;
    /**
     * showYesDialog relabels its rows for card repayment only when this equals "creditCard". The
     * field starts empty.
     */
    private String paytype = "";
    private CheckBox message_ck;
    private TableRow messagesend_tb;
    private ImageView clearPhone;
    private ImageView addressPhone;
    /**
     * 还款和转账
     */
    private TextView actionBarTitle;
    /**
     * 确认订单按钮
     */
    private Button nowtrancfer_bt;
    /**
     * 交易金额标签
     */
    private TextView exchange_tv;
    /**
     * 还款须知与转账须知
     */
    private TextView read_tv;
    /**
     * 请输入手机号码
     */
    private EditText etRechargePhoneNum;
    /**
     * 转账或还款金额
     */
    private TextView transfernumcommon_et;

    /**
     * 单笔最高
     */
    private String upCount;
    /**
     * 单笔最小
     */
    private String downCount;
    private String bankId;

    private boolean isReturnPWD;
    private CardBean outCardBean;
    private String productId;

    /**
     * Must be true before the submit button places an order. keyBoardConfrim clears it first and
     * sets it only after an amount passes every check, and any successful fee or limit reply also
     * sets it.
     */
    private boolean moneyFlag = false;

    private String receive_user_name;
    private String receive_cardno;
    private TextView receviecardtype_view;
    private TextView receviname_view;
    private TextView transfermoney_view;
    private TextView bar_title;

    /**
     * 支付密码
     */
    private String pwd;
    /**
     * Fee as decrypted from a server reply, in hundredths of the currency unit. It is shown
     * divided by 100 in poundage_tv and passed unchanged as receiveFee to the confirm screen.
     */
    private String feeAmt;
    private ImageView bank_img;
    /**
     * Blank icon resource, used for the bank codes in initView that have no specific logo.
     */
    private int defaultDrawbal;
    private TextView poundage_tv;
    /**
     * 卡片有关的个人信息
     */
    private commonCardInfoBean com_2;
    /**
     * 银行卡号
     */
    private String bankCard;

    String[] cardInfo;

    /**
     * Back first closes an open keyboard popup and returns without calling super, so the activity
     * stays open. Otherwise the activity is finished before the key is passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                // Setting it to null makes the next tap on the amount field build a fresh
                // keyboard, which also clears any text typed into the old one.
                popupWindow = null;
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 信用卡转账查询后的弹出框
     */
    public void showYesDialog(String feeAmt) {
        v = LayoutInflater.from(this).inflate(R.layout.cardtranse_dialog_view,
                null);
        yes_bt = (LinearLayout) v.findViewById(R.id.yes_bt);
        cancle_bt = (LinearLayout) v.findViewById(R.id.cancle_bt);
        twocancle_bt = (LinearLayout) v.findViewById(R.id.twocancle_bt);
        twoyes_bt = (LinearLayout) v.findViewById(R.id.twoyes_bt);
        cancle_bt.setOnClickListener(this);
        yes_bt.setOnClickListener(this);
        twocancle_bt.setOnClickListener(this);
        twoyes_bt.setOnClickListener(this);
        recivercard_num_tv = (TextView) v.findViewById(R.id.recivercard_num_tv);
        issuingbank_tv = (TextView) v.findViewById(R.id.issuingbank_tv);
        reciver_tv = (TextView) v.findViewById(R.id.reciver_tv);
        transfermoney_tv = (TextView) v.findViewById(R.id.transfermoney_tv);
        handling_tv = (TextView) v.findViewById(R.id.handling_tv);
        cardtransfer_orderpay_ly = (LinearLayout) v
                .findViewById(R.id.cardtransfer_orderpay_ly);
        trasfer_shuaka_ly = (LinearLayout) v.findViewById(R.id.isshuaka_ly);
        texttitle_tv = (TextView) v.findViewById(R.id.card_texttitle_tv);
        firstclick = (LinearLayout) v.findViewById(R.id.firstclick);
        twoclick = (LinearLayout) v.findViewById(R.id.twoclick);
        shuaka_rv = (RelativeLayout) v.findViewById(R.id.trasfer_shuaka_Rl);
        shuaka_rv.setOnClickListener(this);
        shuaka_img = (ImageView) v.findViewById(R.id.shuaka_img);
        receviecardtype_view = (TextView) v
                .findViewById(R.id.receviecardtype_view);
        receviname_view = (TextView) v.findViewById(R.id.receviname_view);
        transfermoney_view = (TextView) v
                .findViewById(R.id.transfermoney_view);
        paymoney_tv = (TextView) v.findViewById(R.id.paymoney_tv);
        if (paytype.equals("creditCard")) {
            receviecardtype_view.setText("信用卡卡号：");
            receviname_view.setText("持卡人姓名：");
            transfermoney_view.setText("还款金额：");
        }
        recivercard_num_tv.setText(receive_cardno);
        issuingbank_tv.setText(bankname_tv.getText().toString());
        reciver_tv.setText(receive_user_name);
        transfermoney_tv.setText(feeAmt);
        // The fee string is in hundredths, so "250" is shown as 2.5.
        handling_tv
                .setText(Double.parseDouble(feeAmt) / 100
                        + "");
        // Total to pay is the fee in units plus the typed amount; for example, feeAmt "200" with
        // amount "100.00" gives 2.0 + 100.0 = 102.0. Double.parseDouble throws
        // NumberFormatException if either text is empty or not numeric.
        Double countFee = Double.parseDouble(feeAmt) / 100
                + Double.parseDouble(transfernumcommon_et
                .getText().toString().trim());
        paymoney_tv.setText(countFee.toString());
        dialog = new AlertDialog.Builder(CommonManRechargeActivity.this)
                .setView(v).create();
        dialog.show();
        dialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The card bean must be present: initView reads it at once and throws NullPointerException
        // if the "com" extra is missing.
        setContentView(R.layout.transefer_commonlinkman);
        defaultDrawbal = R.drawable.blank_icon;
        // 获得传来的卡信息和业务类型：1为信用卡还款，2为转账
        com_2 = (commonCardInfoBean) getIntent().getSerializableExtra("com");
        productId = getIntent().getStringExtra("productId");
        // initView must run before searchCounterFee, because it sets operType, bankCard and the
        // amount field that the query reads.
        initView();
        // Repayment fetches its upper and lower limits and fee before anything is typed, so that
        // keyBoardConfrim has upCount and downCount to compare against. A transfer fetches its fee
        // only after an amount is confirmed.
        if ("1".equals(productId)) {
            searchCounterFee();
        } else{
            // This hint matches the 50000 cap that keyBoardConfrim applies to transfers.
            transfernumcommon_et.setHint("单笔限额50,000");
        }

    }

    /**
     * Binds the page views, fills the bank name, tail number and holder name from com_2, and sets
     * the title, button text, notice link and operType for the product. It then picks a bank logo
     * and builds the keyboard popup.
     */
    public void initView() {
        action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        action_bar_left.setOnClickListener(this);
        action_bar_right.setVisibility(View.GONE);
        exchange_tv = (TextView) findViewById(R.id.exchange_tv);

        read_tv = (TextView) findViewById(R.id.read_tv);
        transfernumcommon_et = (TextView) findViewById(R.id.transfernumcommon_et);
        bankname_tv = (TextView) findViewById(R.id.bankname_tv);
        tailnumber_tv = (TextView) findViewById(R.id.tailnumber_tv);
        bankhostname_tv = (TextView) findViewById(R.id.bankhostname_tv);
        bank_img = (ImageView) findViewById(R.id.bank_img);
        bankname_tv.setText(com_2.getBankName());
        if ("1".equals(productId)) {
            tailnumber_tv.setText("尾号" + com_2.getBankNo());
            read_tv.setText("还款建议阅读");
        } else if ("2".equals(productId)) {
            tailnumber_tv.setText("尾号" + com_2.getBankNo());
        }
        // Card number kept for fee queries and orders. Both searchCounterFee and orderHadler call
        // trim on it, so a card bean without a card number makes them throw.
        bankCard = com_2.getBankcard();
        bankhostname_tv.setText(com_2.getBankUserName());

        commonnotice_tv = (TextView) findViewById(R.id.commonnotice_tv);
        commonnotice_tv.setOnClickListener(this);
        poundage_tv = (TextView) findViewById(R.id.poundage_tv);
        transfernumcommon_et.setOnClickListener(this);

        message_ck = (CheckBox) findViewById(R.id.message_ck);
        message_ck.setOnCheckedChangeListener(listener);
        messagesend_tb = (TableRow) findViewById(R.id.messagesend_tb);

        etRechargePhoneNum = (EditText) findViewById(R.id.etRechargePhoneNum);
        clearPhone = (ImageView) findViewById(R.id.clearPhone);
        addressPhone = (ImageView) findViewById(R.id.addressPhone);
        clearPhone.setOnClickListener(this);
        addressPhone.setOnClickListener(this);

        nowtrancfer_bt = (Button) findViewById(R.id.nowtrancfer_bt);
        nowtrancfer_bt.setOnClickListener(this);

        // Only "1" and "2" set the titles and operType; any other productId keeps the layout's
        // text and leaves operType null.
        if ("1".equals(productId)) {
            actionBarTitle.setText("信用卡还款");
            nowtrancfer_bt.setText("马上还款");
            commonnotice_tv.setText("《信用卡还款业务须知》");
            exchange_tv.setText("还款金额：");
            operType = "6";
        } else if ("2".equals(productId)) {
            actionBarTitle.setText("转账");
            nowtrancfer_bt.setText("马上转账");
            commonnotice_tv.setText("《转账业务须知》");
            exchange_tv.setText("转账金额：");
            operType = "7";
        }
        /**
         * 加载银行图标
         */
        String bankid = com_2.getBankId();
        if ("0102".equals(bankid) || "19".equals(bankid)) {
            bank_img.setImageResource(R.drawable.icbc);
        }
        if ("0103".equals(bankid) || "15".equals(bankid)) {
            bank_img.setImageResource(R.drawable.abc);
        }
        if ("0105".equals(bankid) || "23".equals(bankid)) {
            bank_img.setImageResource(R.drawable.ccb);
        }
        if ("0104".equals(bankid) || "14".equals(bankid)) {
            bank_img.setImageResource(R.drawable.boc);
        }
        if ("0310".equals(bankid) || "06".equals(bankid)) {
            bank_img.setImageResource(R.drawable.spdb);
        }
        if ("0301".equals(bankid) || "22".equals(bankid)) {
            bank_img.setImageResource(R.drawable.comm);
        }
        if ("0410".equals(bankid) || "01".equals(bankid)) {
            bank_img.setImageResource(R.drawable.spabank);
        }
        if ("0305".equals(bankid) || "02".equals(bankid)) {
            bank_img.setImageResource(R.drawable.cmbc);
        }
        if ("0306".equals(bankid) || "04".equals(bankid)) {
            bank_img.setImageResource(R.drawable.guangfa);
        }
        if ("0302".equals(bankid) || "05".equals(bankid)) {
            bank_img.setImageResource(R.drawable.citic);
        }
        if ("0304".equals(bankid) || "09".equals(bankid)) {
            bank_img.setImageResource(R.drawable.hxbank);
        }
        if ("0309".equals(bankid) || "03".equals(bankid)) {
            bank_img.setImageResource(R.drawable.cib);
        }
        if ("0403".equals(bankid)) {
            bank_img.setImageResource(R.drawable.yzicon);
        }
        // This code and 0402 below fall back to the blank icon.
        if ("0313".equals(bankid)) {

            bank_img.setImageResource(defaultDrawbal);
        }
        if ("0303".equals(bankid) || "10".equals(bankid)) {

            bank_img.setImageResource(R.drawable.cebbank);
        }
        if ("0402".equals(bankid)) {

            bank_img.setImageResource(defaultDrawbal);
        }
        if ("0502".equals(bankid) || "13".equals(bankid)) {

            bank_img.setImageResource(R.drawable.dyicon);
        }
        if ("0307".equals(bankid) || "07".equals(bankid)) {

            bank_img.setImageResource(R.drawable.spabank);
        }
        if ("0315".equals(bankid)) {

            bank_img.setImageResource(R.drawable.hficon);
        }
        if ("0317".equals(bankid) || "17".equals(bankid)) {

            bank_img.setImageResource(R.drawable.bhicon);
        }
        if ("0308".equals(bankid) || "08".equals(bankid)) {

            bank_img.setImageResource(R.drawable.cmb);
        }

        if ("0316".equals(bankid)) {
            bank_img.setImageResource(R.drawable.zsicon);
        }
        if ("11".equals(bankid)) {

        }
        if ("12".equals(bankid)) {

        }
        if ("16".equals(bankid)) {

        }
        if ("18".equals(bankid)) {

        }
        if ("20".equals(bankid)) {

        }
        if ("21".equals(bankid)) {

        }

        if ("24".equals(bankid)) {

        }
        // The popup is built here so that keyboard_show exists before onClick reads its cursor on
        // the first click of any button.
        keyBoard();
        // Cleared so that the first searchCounterFee creates and initializes a fresh manager.
        encryptManager = null;
    }

    /**
     * One handler serves the page, the summary dialog and the keyboard buttons, so it reads the
     * keyboard cursor before dispatching on the view id.
     */
    @Override
    public void onClick(View v) {

        int index = keyboard_show.getSelectionStart();
        String text;
        Intent addressin;
        // The keyboard input type is reset on every click, whichever button was pressed.
        keyboard_show.setInputType(InputType.TYPE_CLASS_TEXT);
        switch (v.getId()) {
            case R.id.action_bar_left:
                // Finishes this screen and opens the saved-card list again for the same product.
                finish();

                Intent in = new Intent(this, CommonManList.class);
                in.putExtra("productId", productId);
                startActivity(in);
                break;
            //清空电话
            case R.id.clearPhone:
                etRechargePhoneNum.setText("");
                break;
            //通讯录
            case R.id.addressPhone:
                addressin = new Intent();
                addressin.setAction("android.intent.action.PICK");
                addressin.setData(ContactsContract.Contacts.CONTENT_URI);
                // Request code 12 is matched in onActivityResult, which copies the picked
                // contact's number into the phone field.
                startActivityForResult(addressin, 12);
                break;
            case R.id.cancle_bt:
                dialog.dismiss();
                break;
            // Switches the dialog from the order summary to the payment-method step: the summary
            // area and first button pair are hidden, and the card payment option, now marked
            // selected, and the second button pair are shown.
            case R.id.yes_bt:
                cardtransfer_orderpay_ly.setVisibility(View.GONE);
                trasfer_shuaka_ly.setVisibility(View.VISIBLE);
                firstclick.setVisibility(View.GONE);
                twoclick.setVisibility(View.VISIBLE);
                texttitle_tv.setText("支付方式");
                shuaka_img.setImageResource(R.drawable.select);
                break;
            // Asks whether to abandon before closing; the dialog is dismissed right away, while
            // attemToast's own dialog stays up.
            case R.id.twocancle_bt:
                attemToast();
                dialog.dismiss();
                break;
            // Places the order with orderBytransefer and closes the summary dialog.
            case R.id.twoyes_bt:
                orderflag = true;
                if (orderflag) {
                    orderBytransefer();
                    dialog.dismiss();
                } else {
                    Toast.makeText(this, "请选择付款方式", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
                break;

            // Each digit key and the point key inserts its own label at the cursor, so several
            // points can be typed; keyBoardConfrim rejects them on confirm.
            case R.id.keyboard_btn1:
                text = btn1.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn2:

                text = btn2.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn3:

                text = btn3.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btnpoint:

                text = btnPoint.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn4:

                text = btn4.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn5:

                text = btn5.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn6:

                text = btn6.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn0:

                text = btn0.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn7:

                text = btn7.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn8:

                text = btn8.getText().toString();
                this.editable.insert(index, text);
                break;
            case R.id.keyboard_btn9:

                text = btn9.getText().toString();
                this.editable.insert(index, text);
                break;
            // Delete removes the one character before the cursor. Long press on the same key
            // clears everything through onLongClick.
            case R.id.keyboard_btn_del:
                if (!StringUtil.isEmpty(keyboard_show.getText().toString())) {
                    editable.delete(index - 1, index);
                }
                break;
            case R.id.keyboard_btn_clear:
                editable.clear();
                break;
            // Any runtime exception from validation, such as Integer.parseInt failing on an amount
            // or on a limit, shows an invalid-amount toast and clears the amount field.
            case R.id.keyboard_btn_conf:
                try {
                    keyBoardConfrim();
                } catch (Exception e) {
                    ToastUtil.showToast(getApplicationContext(), "你输入的是无效金额");
                    transfernumcommon_et.setText("");
                    e.printStackTrace();
                }
                break;
            case R.id.transfernumcommon_et:
                // Rebuilds the popup if the back key discarded it, then shows it at the bottom of
                // the keyboard_root view.
                if (popupWindow == null) {
                    keyBoard();
                }
                popupWindow.showAtLocation((View) findViewById(R.id.keyboard_root),
                        Gravity.BOTTOM, 0, 0);
                popupWindow.update();
                break;
            case R.id.commonnotice_tv:
                if ("1".equals(productId)) {
                    Intent inserver = new Intent(this,
                            CreditNoticeAcitvity.class);
                    startActivity(inserver);
                } else if ("2".equals(productId)) {
                    Intent inserver = new Intent(this,
                            ChargeNoticeActivity.class);
                    startActivity(inserver);
                }
                break;
            // Submission requires a non-empty amount, moneyFlag set by a valid confirm or fee
            // reply, a valid phone number when the SMS box is checked, and isTurnNextFlag. Only
            // then is the order request sent.
            case R.id.nowtrancfer_bt:
                if (StringUtil.isEmpty(transfernumcommon_et.getText().toString().trim())) {
                    Toast.makeText(this,"请输入金额",Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断金额调成状态
                if (!moneyFlag) {
                    Toast.makeText(this,"金额输入有误",Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断输入手机号码状态
                if (message_ck.isChecked()) {
                    String mobeNo = etRechargePhoneNum.getText().toString().trim();
                    if (StringUtil.isEmpty(mobeNo)) {
                        etRechargePhoneNum.setError("请输入手机号");
                        return;
                    } else if (!StringUtil.isMobleNumber(mobeNo)) {
                        etRechargePhoneNum.setError("号码格式有误");
                        return;
                    }

                }
                if (isTurnNextFlag) {
                    orderBytransefer();
                } else {
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Copies the keyboard text into the amount field and checks it in two passes: the first checks
     * format and length, and the second checks limits and pads the decimals. Only when every check
     * passes are moneyFlag and isTurnNextFlag set; the amount is normalized to two decimals and,
     * for transfers, the fee is requested.
     */
    private void keyBoardConfrim() {

        transfernumcommon_et.setText(keyboard_show.getText());
        String transfernum = transfernumcommon_et.getText().toString().trim();
        // Cleared before any check, so every early return leaves ordering blocked until a later
        // valid confirm.
        moneyFlag = false;
        // 判断是否输入合法的数字，防止错误异常退出
        if (StringUtil.isEmpty(transfernum)) {
            Toast.makeText(CommonManRechargeActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Parsing is only a format test; the value is not kept. Text such as "abc" stops
                // here, and the keyboard stays open.
                Double.parseDouble(transfernum);
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "你输入的是无效金额", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            // The popup closes once the text parses, even if a later check rejects the amount.
            popupWindow.dismiss();
            // Rejects a leading point and more than two decimals. For example, "12.345" gives 6 -
            // 2 = 4 > 3 and is rejected, while "12.34" gives 3 and passes.
            if (transfernum.indexOf(".") != -1) {
                // 判断第一个字符为小数点
                if (transfernum.indexOf(".") == 0) {
                    Toast.makeText(getApplicationContext(), "你输入的是无效金额", Toast.LENGTH_SHORT).show();
                    return;

                } else if (transfernum.length() - transfernum.indexOf(".") > 3) {
                    Toast.makeText(getApplicationContext(), "小数点后只允许保留两位！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 判断输入有多个点
                String[] moSplit = transfernum.split("\\.");
                if (moSplit.length != 2) {
                    Toast.makeText(getApplicationContext(), "你输入的是无效金额！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 是空字符
                for (String moString : moSplit) {
                    if (TextUtils.isEmpty(moString)) {
                        Toast.makeText(getApplicationContext(), "你输入的金额有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (moSplit.length == 2 && transfernum.endsWith(".")) {
                    Toast.makeText(getApplicationContext(), "你输入的金额有误！", Toast.LENGTH_SHORT).show();
                    return;

                }
                // A decimal amount may be at most 10 characters, so "1234567.89" is the longest
                // accepted.
                if (transfernum.length() > 10) {
                    Toast.makeText(getApplicationContext(), "你输入的是无效金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (transfernum.substring(transfernum.indexOf("."), transfernum.length()).length() == 1) {
                    if (transfernum.length() > 9) {
                        Toast.makeText(getApplicationContext(), "你输入的是无效金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else {
                // A whole amount may be at most seven digits, so 9999999 is the largest accepted.
                if (transfernum.length() > 7) {
                    Toast.makeText(getApplicationContext(), "你输入的是无效金额", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // 判断输入小数点
            if (transfernum.indexOf(".") != -1) {
                // 判断第一个字符为小数点
                if (transfernum.indexOf(".") == 0) {
                    Toast.makeText(this, "你输入的是无效金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 取整数和小数位做验证
                String num, num2;
                // Splits into integer and decimal digits. A single decimal digit is padded, so
                // "12.5" becomes "12.50" in the amount field.
                try {
                    String[] transfernumSplit = transfernum.split("\\.");
                    if (transfernumSplit.length > 1) {
                        num = transfernumSplit[0];
                        num2 = transfernumSplit[1];
                    } else {
                        num = transfernumSplit[0];
                        num2 = "0";
                    }
                    if (transfernumSplit.length > 2) {
                        throw new Exception("输入多个小数点！");
                    }
                    if (num2.length() > 2) {
                        Toast.makeText(this, "只允许输入两位小数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (num2.length() == 1) {
                        transfernumcommon_et.setText(transfernum + "0");
                    }

                } catch (Exception e) {
                    Toast.makeText(this, "你输入的是无效金额", Toast.LENGTH_SHORT).show();
                    if (Integer.parseInt(upCount) == 0) {
                        transfernumcommon_et.setHint("最低还款" + deFormat.format(Double.parseDouble(downCount) / 100)
                                + "元。");
                    } else {
                        transfernumcommon_et.setHint("单笔最高" + tran(upCount) + "元，最低还款"
                                + deFormat.format(Double.parseDouble(downCount) / 100) + "元。");
                    }
                    return;
                }
                // Transfers are capped at 50000 using the integer part plus the decimals.
                // "50000.00" passes, while "50000.01" and "50001" are rejected.
                if (productId.equals("2")) {
                    if (Integer.parseInt(num) > 50000) {
                        Toast.makeText(this, "不能超出转账限额", Toast.LENGTH_SHORT).show();
                        return;
                    } else if ((Integer.parseInt(num) == 50000)) {
                        if (Integer.parseInt(num2) > 0) {
                            Toast.makeText(this, "不能超出转账限额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    // Repayment limits are in hundredths, and an upCount of 0 means only the
                    // minimum applies. With upCount "500000", the cap is 5000, so "5000.50" passes
                    // because its integer part 5000 is not greater, and "5001.00" is rejected.
                    if (Integer.parseInt(upCount) > 0) {
                        // 限额以分为单位，换算成元比较
                        if (Integer.parseInt(num) > (Double.parseDouble(upCount) / 100)) {
                            Toast.makeText(this, "不能超出转账限额", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The minimum is checked against the full decimal amount; downCount "1000"
                        // rejects anything below 10.
                        if (Double.parseDouble(transfernum) < (Double
                                .parseDouble(downCount) / 100)) {
                            Toast.makeText(this, "不能小于最低还款额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (Double.parseDouble(transfernum) < (Double.parseDouble(downCount) / 100)) {
                            Toast.makeText(this, "不能小于最低还款额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            } else {
                // Whole amounts follow the same rules. For repayment, an out-of-range value also
                // sets isTurnNextFlag false, which blocks submission until a later valid confirm.
                if ("2".equals(productId)) {
                    if (Integer.parseInt(transfernum) > 50000) {
                        Toast.makeText(this, "不能超出转账限额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if ("1".equals(productId)) {
                    if (Double.parseDouble(upCount) > 0 && Integer.parseInt(transfernum) > (Double.parseDouble(upCount) / 100)) {
                        Toast.makeText(this, "不能超出还款限额", Toast.LENGTH_SHORT).show();
                        isTurnNextFlag = false;
                        return;
                    }
                    if (Integer.parseInt(transfernum) < (Double
                            .parseDouble(downCount) / 100)) {
                        Toast.makeText(this, "不能低于最低还款额", Toast.LENGTH_SHORT).show();
                        isTurnNextFlag = false;
                        return;
                    }
                    isTurnNextFlag = true;
                }
                // Whole amounts are shown with two decimals, so "100" becomes "100.00".
                transfernumcommon_et.setText(transfernum + ".00");
            }
            moneyFlag = true;
            isTurnNextFlag = true;
            // The transfer fee depends on the amount, so it is queried only after a valid amount
            // is set. The request reads the normalized text from the amount field.
            if ("2".equals(productId)) {
                searchCounterFee();
            }
        }

    }

    /**
     * 做转账
     */
    public void orderBytransefer() {
        String bankCardName ="";
        String bankCard_user_name = "";
        String orderAmt = transfernumcommon_et.getText().toString().trim();
        String isUserCard = "0";
        String isSendSms = "0";
        String mobileNo = "";
        bankId = com_2.getBankId();
        // The phone number is checked again here, because attemToast can reach this method without
        // going through the submit button's checks.
        if (message_ck.isChecked()) {
            isSendSms = "1";
            mobileNo = etRechargePhoneNum.getText().toString().trim();
            if (StringUtil.isEmpty(mobileNo)) {
                etRechargePhoneNum.setError("请输入手机号");
                return;
            } else if (!StringUtil.isMobleNumber(mobileNo)) {
                etRechargePhoneNum.setError("号码格式有误");
                return;
            }
        }
        String tuserCardId = com_2.getId();
        // The fee is taken from poundage_tv's display text, which the fee handlers set to the fee
        // divided by 100.
        String feeAmt = poundage_tv.getText().toString().trim();
        // 获取encyptManager对象
        try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // With no fee on screen, nothing is sent and no message is shown.
        if (!StringUtil.isEmpty(feeAmt)) {
            CretidCardResponseParams request;
            // The two calls differ only in the fourth argument: the literal "username" for
            // repayment, and the empty bankCardName for transfer. In both, the user id and the
            // amount are DES-encrypted by the manager before being passed.
            if (productId.equals("1")) {
                request = RequestParamesUtil.getcretiCarOrder(app, encryptManager,
                        encryptManager.getEncryptDES(app.getBaseBean().getUserId()), bankCard, "username", bankCard_user_name, encryptManager.getEncryptDES(orderAmt),
                        tuserCardId, isUserCard, isSendSms, mobileNo, app.getBaseBean().getTaccountId(), feeAmt, productId);
            } else {
                request = RequestParamesUtil.getcretiCarOrder(app, encryptManager, encryptManager.getEncryptDES(app.getBaseBean().getUserId()),
                        bankCard, bankCardName, bankCard_user_name, encryptManager.getEncryptDES(orderAmt), tuserCardId, isUserCard, isSendSms,
                        mobileNo, app.getBaseBean().getTaccountId(), feeAmt, productId);
            }
            String[] paramNames = request.getParamNames();
            Map<String, String> map = request.getMap();
            // The signature covers the request's named parameters and values; if signing fails,
            // the order is dropped without a message.
            try {
                String sign = encryptManager.getMobResSign(paramNames, map);
                request.setSign(sign);
            } catch (Exception e) {
                return;
            }
            Gson gson = new Gson();
            String request_url = gson.toJson(request);
            orderHadler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_url);
        }
    }

    /**
     * 查询手续费
     */
    public void searchCounterFee() {
        // An existing manager is reused; each successful reply sets it to null, so the next query
        // builds a new one.
        if (encryptManager == null) {
            encryptManager = app.getAdapter(EncryptManager.class);
            try {
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        CounterFeeRequestParams request = null;
        if (productId.equals("1")) {
            request = RequestParamesUtil.getSearchCounterFee(app, encryptManager,
                    transfernumcommon_et.getText().toString().trim(), operType, bankCard.trim());
        } else if (productId.equals("2")) {
            request = RequestParamesUtil.getSearchCounterFee(app, encryptManager,
                    transfernumcommon_et.getText().toString().trim(), operType, bankCard.trim());
        }
        // The mob key is added before signing, so it is covered by the signature.
        request.setMobKey(encryptManager.getMobKey());
        String[] paramNames = request.getParamNames();
        Map<String, String> map = request.getMap();
        try {
            String sign = encryptManager.getMobResSign(paramNames, map);
            request.setSign(sign);
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }
        Gson gson = new Gson();
        String request_url = gson.toJson(request);
        searchCounterhandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_url);
    }

    /**
     * Handles fee query replies. Both branches verify the reply signature with the shared
     * encryptManager, show a toast if it does not match, and decrypt the fee; repayment replies
     * also carry the limits.
     */
    HttpsHandler searchCounterhandler = new HttpsHandler() {
        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            // Transfer reply: an empty fee or "0.00" counts as a failed query, so poundage_tv
            // keeps its old value and encryptManager is kept.
            if (productId.equals("2")) {
                ResponsCounterFeeParams respon = new Gson().fromJson(msg.obj.toString(), ResponsCounterFeeParams.class);
                String paramNames[] = respon.getParamNames();
                Map<String, String> map = respon.getMap();
                boolean flag;
                try {
                    flag = encryptManager.verifyMobRequestSign(paramNames, map);
                } catch (Exception e) {
                    e.printStackTrace();

                    return;
                }
                if (flag != true) {
                    Toast.makeText(CommonManRechargeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    feeAmt = encryptManager.getDecryptDES(respon.getFeeAmt());
                    if (StringUtil.isEmpty(feeAmt) || "0.00".equals(feeAmt)) {
                        Toast.makeText(CommonManRechargeActivity.this, "手续费查询失败，请重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The fee is in hundredths; for example, "150" is shown as 1.5.
                    poundage_tv.setText(Double.parseDouble(feeAmt) / 100 + "");
                    encryptManager = null;
                }
            } else if (productId.equals("1")) {
                // Repayment reply: stores the limits that keyBoardConfrim checks and writes them
                // into the amount hint.
                CreditCardInfoResponse respon = new Gson().fromJson(msg.obj.toString(), CreditCardInfoResponse.class);
                String paramNames[] = respon.getParamNames();
                Map<String, String> map = respon.getMap();
                boolean flag;
                try {
                    flag = encryptManager.verifyMobRequestSign(paramNames, map);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (flag != true) {
                    Toast.makeText(CommonManRechargeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    upCount = respon.getUpCount();
                    downCount = respon.getDownCount();
                    // An upper limit of 0 means no maximum, so only the minimum is shown;
                    // downCount "1000" reads as a minimum of 10. Otherwise the maximum goes
                    // through tran, for example 5000000 becomes "5万".
                    if (Integer.parseInt(upCount) == 0) {
                        transfernumcommon_et.setHint("最低还款" + deFormat.format(Double.parseDouble(downCount) / 100)
                                + "元。");
                    } else {
                        transfernumcommon_et.setHint("单笔最高" + tran(upCount) + "元，最低还款"
                                + deFormat.format(Double.parseDouble(downCount) / 100) + "元。");
                    }

                    feeAmt = encryptManager.getDecryptDES(respon.getFeeAmt());
                    poundage_tv.setText(Double.parseDouble(feeAmt) / 100 + "");
                    encryptManager = null;
                }
            }
            // Reached after any reply that did not return early, including the repayment reply
            // requested from onCreate before any amount is typed.
            moneyFlag = true;

        }


    };
    /**
     * Handles the order reply: it verifies the signature with the manager created in
     * orderBytransefer, then passes the typed amount, fee, receiver name, card number, decrypted
     * user id and order id to TransferConfirm.
     */
    HttpsHandler orderHadler = new HttpsHandler() {
        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            System.out.println("msg...." + msg.obj.toString());
            // A null msg.obj is passed to Gson as null, which gives a null response and a
            // NullPointerException on the next line.
            RechargeOrderReponseParams response = new Gson().fromJson((msg.obj != null ? msg.obj.toString() : null), RechargeOrderReponseParams.class);
            String[] paramNames = response.getParamNames();
            Map<String, String> map = response.getMap();
            boolean flag;
            try {
                flag = encryptManager.verifyMobRequestSign(paramNames, map);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (flag != true) {
                Toast.makeText(CommonManRechargeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent toConfirmIntent = new Intent(CommonManRechargeActivity.this, TransferConfirm.class);
                encryptManager.getDecryptDES(response.getPayAmt());
                String cardnum = null;
                if ("1".equals(productId)) {
                    cardnum = bankCard.trim();
                } else if ("2".equals(productId)) {
                    cardnum = bankCard.trim();
                }
                // The screen's own amount and fee are passed, not values from the reply.
                toConfirmIntent.putExtra("receiveAmt", transfernumcommon_et.getText().toString().trim());
                toConfirmIntent.putExtra("receiveFee",feeAmt);
                toConfirmIntent.putExtra("receiveName",bankhostname_tv.getText().toString().trim());
                toConfirmIntent.putExtra("action", "3");
                toConfirmIntent.putExtra("receiveCard",cardnum);
                toConfirmIntent.putExtra("productId", productId);
                toConfirmIntent.putExtra("userId", encryptManager.getDecryptDES(response.getUserId()));
                toConfirmIntent.putExtra("receiveOrderId", response.getTorderId());
                // This check runs after the extras are built. An empty user id stops navigation
                // with a toast and keeps encryptManager.
                if (response.getUserId() == null || response.getUserId().equals("")) {
                    Toast.makeText(CommonManRechargeActivity.this, "订单返回异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cleared before leaving, so the next request starts with a fresh manager.
                encryptManager = null;
                startActivity(toConfirmIntent);
            }

        }

    };

    /**
     * 确认交易信息的弹出框
     */
    public void confirmOrderBy() {
        dialog = new AlertDialog.Builder(CommonManRechargeActivity.this)
                .setView(view).create();
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * 提示是否放弃本次操作
     */
    public void attemToast() {
        Dialog dialog1 = new AlertDialog.Builder(CommonManRechargeActivity.this)
                .setTitle("操作提示").setMessage("是否放弃本次操作")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogone, int which) {
                        orderflag = false;
                        orderflag = false;
                        orderBytransefer();
                        dialog.dismiss();
                        dialogone.dismiss();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogone, int which) {
                        dialogone.dismiss();
                    }
                }).create();
        dialog1.show();
        dialog1.setCancelable(false);
    }

    /**
     * 初始化自定义键盘
     */
    public void keyBoard() {
        View v = getLayoutInflater().inflate(R.layout.keyboard_view, null);
        Display display = getWindowManager().getDefaultDisplay();
        int height = (int) getResources().getDimension(R.dimen.keyboard_height);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(v);
        popupWindow.setHeight(height * 5);
        popupWindow.setWidth(display.getWidth());
        // Because the popup does not take focus, key events such as back still reach the
        // activity's onKeyDown.
        popupWindow.setFocusable(false);
        // find view
        this.keyboard_show = (EditText) v.findViewById(R.id.keyboard_show);
        this.editable = this.keyboard_show.getEditableText();
        this.btn0 = (Button) v.findViewById(R.id.keyboard_btn0);
        this.btn0.setOnClickListener(this);
        this.btn1 = (Button) v.findViewById(R.id.keyboard_btn1);
        this.btn1.setOnClickListener(this);
        this.btn2 = (Button) v.findViewById(R.id.keyboard_btn2);
        this.btn2.setOnClickListener(this);
        this.btn3 = (Button) v.findViewById(R.id.keyboard_btn3);
        this.btn3.setOnClickListener(this);
        this.btn4 = (Button) v.findViewById(R.id.keyboard_btn4);
        this.btn4.setOnClickListener(this);
        this.btn5 = (Button) v.findViewById(R.id.keyboard_btn5);
        this.btn5.setOnClickListener(this);
        this.btn6 = (Button) v.findViewById(R.id.keyboard_btn6);
        this.btn6.setOnClickListener(this);
        this.btn7 = (Button) v.findViewById(R.id.keyboard_btn7);
        this.btn7.setOnClickListener(this);
        this.btn8 = (Button) v.findViewById(R.id.keyboard_btn8);
        this.btn8.setOnClickListener(this);
        this.btn9 = (Button) v.findViewById(R.id.keyboard_btn9);
        this.btn9.setOnClickListener(this);
        this.btnPoint = (Button) v.findViewById(R.id.keyboard_btnpoint);
        this.btnPoint.setOnClickListener(this);
        this.btn_del = (Button) v.findViewById(R.id.keyboard_btn_del);
        this.btn_del.setOnClickListener(this);
        // Only delete also takes a long press, which onLongClick uses to clear all input.
        this.btn_del.setOnLongClickListener(this);
        this.btn_clear = (Button) v.findViewById(R.id.keyboard_btn_clear);
        this.btn_clear.setOnClickListener(this);
        this.btn_conf = (Button) v.findViewById(R.id.keyboard_btn_conf);
        this.btn_conf.setOnClickListener(this);
    }

    /**
     * Shows the phone number row only while the SMS box is checked. Submission also checks the
     * number only in that state.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                messagesend_tb.setVisibility(View.VISIBLE);
            } else {
                messagesend_tb.setVisibility(View.GONE);
            }

        }
    };

    /**
     * For request 12, reads the picked contact; if it has a phone number, it queries that
     * contact's phone rows and puts the number, with spaces removed, into the phone field. Request
     * code 3 does nothing, and any other code shows a device error toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            String phoneNumber = null;
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Cursor c = managedQuery(uri, null, null, null, null);
                    if (c.moveToFirst()) {
                        String hasPhone = c
                                .getString(c
                                        .getColumnIndex("has_phone_number"));
                        String id = c.getString(c
                                .getColumnIndex("_id"));
                        // The has_phone_number column holds "1" when the contact has at least one
                        // number; it is turned into "true" or "false" for Boolean.parseBoolean.
                        if (hasPhone
                                .equalsIgnoreCase("1")) {
                            hasPhone = "true";
                        } else {
                            hasPhone = "false";
                        }
                        if (Boolean.parseBoolean(hasPhone)) {
                            Cursor phones = getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            "contact_id = ?",
                                            new String[]{id},
                                            null);
                            // Each row overwrites the last one, so a contact with several numbers
                            // gives the last row's number.
                            while (phones.moveToNext()) {
                                phoneNumber = phones
                                        .getString(phones
                                                .getColumnIndex("data1"));
                            }
                            phones.close();
                            // The field is cleared before the new number is set, and any spaces in
                            // the number are removed.
                            etRechargePhoneNum.setText("");
                            etRechargePhoneNum.setText(phoneNumber.trim()
                                    .replaceAll(" ", ""));
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (requestCode == 3) {

        } else {
            Toast.makeText(this, "设备没有插入或设备出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 金额大于1000000时换算为以"万"为单位的文字
     */
    private static String tran(String text) {
        Double d = Double.parseDouble(text);

        if (d / 1000000 > 1) {
            text = ((Double) (d / 1000000)).toString();
            String end = text.substring(text.indexOf(".") + 1, text.length());

            // A zero fraction drops the ".0", so 5.0 becomes 5.
            if (Integer.valueOf(end).intValue() <= 0)
                text = ((int) Double.parseDouble(text)) + "";

            text += "万";

        }
        return text;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean consumed = false;
        switch (v.getId()) {
            case R.id.keyboard_btn_del:
                this.editable.clear();
                consumed = true;
                break;
        }

        return consumed;
    }

    /**
     * 查询信用卡还款信息或转账手续费
     *
     * @param amt        转账金额
     * @param recivecard 收款卡号
     */
    private void goSearchFee(String amt, String recivecard, CardBean cardBean) {
        if (encryptManager == null) {
            encryptManager = app.getAdapter(EncryptManager.class);
            try {
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        CounterFeeRequestParams request = null;
        if (productId.equals("1")) {
            request = RequestParamesUtil.getCreditInfo(app,
                    encryptManager, "0",
                    operType, tailnumber_tv.getText().toString().trim());
        } else if (productId.equals("2")) {
            request = RequestParamesUtil.getSearchCounterFee(app, encryptManager,
                    amt, operType, recivecard);
        }

        // The mob key is set before signing so the signature covers it. If signing fails, the
        // query is dropped silently.
        request.setMobKey(encryptManager.getMobKey());


        String[] paramNames = request.getParamNames();
        Map<String, String> map = request.getMap();
        try {
            String sign = encryptManager.getMobResSign(paramNames, map);
            request.setSign(sign);

        } catch (Exception e) {
            e.printStackTrace();

            return;
        }
        Gson gson = new Gson();
        String request_url = gson.toJson(request);
        searchCounterhandler.getHttpsResponse(this,
                Constant.MOBILE_FRONT_SERVER_HOST, request_url);
    }

}
