/*
 * Lets the logged-in user move money from their own wallet to another wallet account, which is
 * identified by an 11-digit mobile number. On creation the screen builds its views, wires the
 * click listeners and requests the current balance. Typing or picking a full number starts a
 * recipient lookup, and a verified reply fills in the real name, taccountIdIn and moneyFlag. The
 * confirm button checks that state and the amount, then opens a payment-password dialog, whose
 * confirm button sends the signed, encrypted transfer. Every request method reassigns the shared
 * encryptManager, and the response handlers read it to verify signatures and decrypt fields.
 */
package com.minotec.ktb.aty.business.userbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.minotec.ktb.aty.business.finacial.BuyFinacSucess;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4QueryAccountBlance;
import com.zalvovia.pay.bean.RequestParamsSearchRealName;
import com.zalvovia.pay.bean.RequestParamsWalletTra;
import com.zalvovia.pay.bean.ResponseParamsGetRealName;
import com.zalvovia.pay.bean.ResponseRequestParamsUserBanlance;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that handles every click in the page and in the password dialog through the single
 * onClick switch.
 */
public class walletTowalletActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout actionLeft;
    private ImageView actionRight;
    private TextView actionTitle;
    /**
     * Button that runs the full validation chain and, only if every check passes, shows the
     * password dialog.
     */
    private Button wa_confirm;
    /**
     * Shows the recipient's name after a verified lookup, a notice text on lookup failure, or
     * nothing while the number is incomplete.
     */
    private TextView real_name;//真实姓名
    private EditText transfer_num;// 手机号
    private EditText transfer_acount;// 金额
    private ImageView clearnum;// 清空电话号码区域
    private ImageView clearnumtwo;//清空金额区域
    private ImageView addressPhone;// 通讯录打开
    private TextView user_balance;// 当前余额
    /**
     * Becomes true only when a recipient lookup reply passes signature verification, and false
     * when the lookup fails; the confirm button refuses to continue while it is false.
     */
    private boolean moneyFlag = false;
    private EncryptManager encryptManager;
    /**
     * Per-transfer ceiling in whole currency units, compared against the integer part of the typed
     * amount.
     */
    private int limitAmount = 100000;
    /**
     * Balance decrypted from the balance reply; it stays 0.00 if that reply never arrives or
     * cannot be parsed, so any positive amount then fails the balance check.
     */
    private double balance = 0.00;
    /**
     * Recipient account id, decrypted from the lookup reply and encrypted again as the incoming
     * account when the transfer is sent.
     */
    private String taccountIdIn;
    private TextView text;
    private EditText paypwd;// 支付密码
    private LinearLayout cancle_bt;
    private LinearLayout yes_bt;
    /**
     * Password dialog, created lazily on the first confirm and reused on every later one.
     */
    private Dialog dialog;
    /*支付密码*/
    private String pwd;
    /**
     * Dialog content view, inflated once in initView so the dialog buttons and password field
     * exist before the dialog is built.
     */
    private View v;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before initView looks up views, and listeners are attached only
        // after the views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_transfer);
        initView();
        setListener();
        // Starts the balance request right away, so balance and user_balance are normally filled
        // before the user confirms.
        getUserBalance();
    }

    public void initView()
    {
        actionLeft = (LinearLayout) findViewById(R.id.action_bar_left);
        actionRight = (ImageView) findViewById(R.id.action_bar_right);
        actionTitle = (TextView) findViewById(R.id.action_bar_title);
        // The right action-bar icon is not used on this page.
        actionRight.setVisibility(View.GONE);
        actionTitle.setText("转到卡通宝钱包");
        wa_confirm = (Button) findViewById(R.id.wa_confirm);
        real_name = (TextView) findViewById(R.id.real_name);
        clearnum = (ImageView) findViewById(R.id.clearnum);
        clearnumtwo = (ImageView) findViewById(R.id.clearnumtwo);
        addressPhone = (ImageView) findViewById(R.id.addressPhone);
        user_balance = (TextView) findViewById(R.id.user_balance);
        transfer_acount = (EditText) findViewById(R.id.transfer_acount);
        transfer_num = (EditText) findViewById(R.id.transfer_num);
        // Watches the account field so that a recipient lookup starts as soon as the number is
        // complete.
        transfer_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                s.length();
                // Only an exact length of 11 triggers checks; for example, the tenth digit clears
                // the name, and the eleventh runs the format check, the self-transfer check and
                // then the lookup.
                if (s.length() == 11) {
                    if (!StringUtil.isMobleNumber(s.toString())) {
                        Toast.makeText(walletTowalletActivity.this, "账户号不正确",
                                Toast.LENGTH_SHORT).show();
                    } else if(app.getBaseBean().getUserId().equals(s.toString())){

                        Toast.makeText(walletTowalletActivity.this, "转账账号与当前账号相同",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        searchRealName();
                    }
                } else {
                    // Clears the shown name on any other length, but moneyFlag keeps whatever
                    // value the last lookup left.
                    real_name.setText("");
                }

            }
        });

        // Inflated with no parent because the view becomes the content of the AlertDialog built in
        // initDialog.
        v = LayoutInflater.from(this).inflate(R.layout.buyfinacialdialog,
                null);
        cancle_bt = (LinearLayout) v.findViewById(R.id.cancle_bt);
        yes_bt = (LinearLayout) v.findViewById(R.id.yes_bt);
        text = (TextView) v.findViewById(R.id.text);
        paypwd = (EditText) v.findViewById(R.id.paypwd);
        cancle_bt.setOnClickListener(this);
        yes_bt.setOnClickListener(this);
        // The extra text line of the shared dialog layout is hidden, so the dialog shows only the
        // password field and the two buttons.
        text.setVisibility(View.GONE);
    }

    public void setListener()
    {
        actionLeft.setOnClickListener(this);
        clearnum.setOnClickListener(this);
        addressPhone.setOnClickListener(this);
        wa_confirm.setOnClickListener(this);
        clearnumtwo.setOnClickListener(this);

    }

    /**
     * 初始化弹出框
     */
    public void initDialog() {
        // Creating the dialog only once keeps v attached to a single dialog, because setView on a
        // new dialog would reuse the same view instance.
        if(dialog==null){
            dialog = new AlertDialog.Builder(this).setView(v).create();
        }
        dialog.show();
        // Outside touches do not close the dialog, so the password field is only cleared through
        // the cancel button.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.action_bar_left:
                finish();
                break;
            case R.id.addressPhone:// 获取通讯录
                Intent in = new Intent();
                in.setAction(Intent.ACTION_PICK);
                in.setData(ContactsContract.Contacts.CONTENT_URI);

                // Request code 11 marks the contact picker result that onActivityResult reads.
                startActivityForResult(in, 11);
                break;
            case R.id.cancle_bt://取消
                dialog.dismiss();
                // Clears the typed password so it is not shown again the next time the dialog
                // opens.
                paypwd.setText("");
                break;
            case R.id.yes_bt://确定
                if (StringUtil.isEmpty(paypwd.getText().toString().trim())) {
                    Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
                } else if (paypwd.getText().toString().trim().length() < 8) {
                    Toast.makeText(this, "支付密码长度不正确", Toast.LENGTH_SHORT).show();
                } else {
                    // Keeps the raw password only until walletTransfer replaces it with its
                    // encrypted form.
                    pwd = paypwd.getText().toString().trim();
                    walletTransfer();
                }
                break;
            case R.id.clearnum:
                transfer_num.setText("");
                break;
            case R.id.clearnumtwo:
                transfer_acount.setText("");
                break;
            case R.id.wa_confirm://确定
                String phone = transfer_num.getText().toString().trim();
                String transfernum = transfer_acount.getText().toString().trim();
                if (StringUtil.isEmpty(phone))
                {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                } else
                {
                    if (!StringUtil.isMobleNumber(phone))
                    {
                        Toast.makeText(this, "您输入的账号不正确", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        // An empty name means no lookup result is showing; a failed lookup leaves
                        // a non-empty notice, and the moneyFlag check further down catches that
                        // case.
                        if (StringUtil.isEmpty(real_name.getText().toString()
                                .trim()))
                        {
                            Toast.makeText(this, "您输入的账号不正确", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                if (StringUtil.isEmpty(transfernum))
                {
                    Toast.makeText(this, "你输入的是无效金额", Toast.LENGTH_SHORT).show();
                    return;
                } else
                {
                    try
                    {
                    // Amounts with a decimal point are split so that the integer part can be
                    // compared with limitAmount and the fraction can decide the exact-limit case.
                    if (transfernum.indexOf(".") != -1)
                    {
                        // A leading point such as ".5" is rejected at once.
                        if (transfernum.indexOf(".") == 0)
                        {
                            Toast.makeText(this, "你输入的是无效金额",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else
                        {
                            String num = "";
                            String num2 = "";
                            // An input like "12." splits into a single element, so reading index 1
                            // throws and the catch reports an invalid amount.
                            try
                            {
                                num = transfernum.split("\\.")[0];
                                num2 = transfernum.split("\\.")[1];
                            } catch (Exception e)
                            {
                                Toast.makeText(this, "你输入的是无效金额",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (Integer.parseInt(num) > limitAmount)
                            {
                                Toast.makeText(this, "不能超出单笔限额",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (Integer.parseInt(num) == limitAmount)
                            {
                                if (Integer.parseInt(num2) > 0)
                                {
                                    Toast.makeText(this, "不能超出单笔限额",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    } else
                    {
                        // Amounts without a point are compared whole, so "100001" is refused and
                        // "100000" passes.
                        if (Integer.parseInt(transfernum) > limitAmount)
                        {
                            Toast.makeText(this, "不能超出单笔限额",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    } catch (NumberFormatException e)
                    {
                        Toast.makeText(this, "不能超出单笔限额",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try
                    {
                        // Rejects values that parse to zero, such as "0" or "0.00"; a string like
                        // "1.2.3" passes the split checks but fails parseDouble here and gets the
                        // same message.
                        if (Double.parseDouble(transfernum) == 0)
                        {
                            Toast.makeText(this, "请输入有效金额",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(this, "请输入有效金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // An empty balance label means the balance reply has not been shown yet, so the
                // transfer is treated as unaffordable.
                if (StringUtil.isEmpty(user_balance.getText().toString()))
                {
                    Toast.makeText(this, "您的账户余额不足", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else
                {
                    // Compares the parsed amount with the decrypted balance, so 50.5 against a
                    // balance of 50.00 is refused.
                    if (Double.parseDouble(transfernum) > balance)
                    {
                        Toast.makeText(this, "您的账户余额不足", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                if (!moneyFlag)
                {
                    Toast.makeText(this, "请重新输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A flag value of "0" on the session bean means no payment password exists yet, so
                // the dialog is not opened.
                if ("0".equals(app.getBaseBean().getIsSetPwd())){
                    Toast.makeText(this, "您还没有设置支付密码，请到用户中心设置", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reached only after every check above has passed, so the dialog is the last step
                // before sending.
                initDialog();
                break;
            default:
                break;
        }
    }

    /*钱包转账接口*/
    public void walletTransfer(){
        // Without a login the request goes to the login screen under request code 2 and no
        // transfer is sent.
        BaseBean baseBean = app.getBaseBean();
        boolean isLogin = baseBean.isLogin();
        if (!isLogin)
        {
            Intent intent = new Intent(walletTowalletActivity.this, LoginActivity.class);
            startActivityForResult(intent, 2);
        } else
        {
            try
            {
                // Takes a fresh EncryptManager and initialises it before any field is encrypted;
                // if that fails the method stops with a toast and nothing is sent.
                encryptManager = app.getAdapter(EncryptManager.class);
                encryptManager.initEncrypt();
            } catch (Exception e)
            {
                Toast.makeText(walletTowalletActivity.this, getString(R.string.encrypt_manager_error),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The outgoing account, the incoming account, the amount and both phone numbers are
            // each DES-encrypted with the manager initialised above.
            String taccountId = encryptManager.getEncryptDES(baseBean.getTaccountId());

            String turnInNum= encryptManager.getEncryptDES(taccountIdIn);

            String orderAmt= encryptManager.getEncryptDES(transfer_acount.getText().toString().trim());

            // The password is first hashed and Base64-encoded through encryptByMd5AndBASE64, then
            // DES-encrypted, and the result overwrites the pwd field.
            pwd = encryptManager.getEncryptDES(encryptManager.encryptByMd5AndBASE64(pwd));

            String phoneNumIn = encryptManager.getEncryptDES(transfer_num.getText().toString().trim());
            String  phoneNumOut = encryptManager.getEncryptDES(baseBean.getUserId());

            RequestParamsWalletTra params =RequestParamesUtil.getWalletTowallet(app,taccountId,turnInNum,orderAmt,pwd,phoneNumIn,phoneNumOut);
            // The mobKey is set before the map below is built, because the map reads it back from
            // params.
            params.setMobKey(encryptManager.getMobKey());
            // Lists the parameter names whose values are signed; the map supplies each value under
            // the same key.
            String[] param ={"seq","funCode","IMEI","MAC","IP","mobKey","taccountIdOut","taccountIdIn","orderAmt","payPwd"};
            Map<String, String> wamap = new HashMap<String, String>();
            wamap.put("seq", params.getSeq());
            wamap.put("funCode", params.getFunCode());
            wamap.put("IMEI", params.getIMEI());
            wamap.put("MAC", params.getMAC());
            wamap.put("IP", params.getIP());
            wamap.put("mobKey", params.getMobKey());
            wamap.put("taccountIdOut", params.getTaccountIdOut());
            wamap.put("taccountIdIn", params.getTaccountIdIn());
            wamap.put("orderAmt", params.getOrderAmt());
            wamap.put("payPwd", params.getPayPwd());

            try
            {
                // If signing throws, the method returns silently and no request is sent.
                params.setSign(encryptManager.getMobResSign(param, wamap));
            } catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            Gson gson = new Gson();
            String strRequest = gson.toJson(params);

            // Transfers go to the pay front host, while the lookup and the balance query use the
            // general front host.
            waHandler.getHttpsResponse(walletTowalletActivity.this,Constant.MOBILE_PAY_FRONT_SERVER_HOST,strRequest);
        }
    }

    /**
     * Receives the transfer reply; the failure and error callbacks only pass the message on to the
     * base handler.
     */
    private HttpsHandler waHandler = new HttpsHandler()
    {
        @Override
        public void onHttpFailure(Message msg)
        {
            super.onHttpFailure(msg);
        }

        @Override
        public void onHttpError(Message msg)
        {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpSuccess(Message msg)
        {
            super.onHttpSuccess(msg);

            // On success it opens the result screen with the "transfer" extra set to "yes", closes
            // the password dialog if it is showing and finishes this page.
            Intent in = new Intent();
            in.setClass(walletTowalletActivity.this, BuyFinacSucess.class);
            in.putExtra("transfer", "yes");
            startActivity(in);
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            finish();
            // Drops the manager reference because the page is finishing and no further replies are
            // expected here.
            encryptManager = null;

        }
    };
    /*校验账号*/
    public void searchRealName()
    {
        // Follows the same login check and encryption setup as walletTransfer, here for the
        // recipient lookup.
        BaseBean baseBean = app.getBaseBean();
        boolean isLogin = baseBean.isLogin();
        if (!isLogin)
        {
            Intent intent = new Intent(walletTowalletActivity.this, LoginActivity.class);
            startActivityForResult(intent, 2);
        } else
        {
            try
            {
                encryptManager = app.getAdapter(EncryptManager.class);
                encryptManager.initEncrypt();
            } catch (Exception e)
            {
                Toast.makeText(walletTowalletActivity.this, getString(R.string.encrypt_manager_error),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The number is read again from the field instead of from the watcher's text, and it
            // is DES-encrypted before it goes into the request.
            String userId = transfer_num.getText().toString().trim();

            userId = encryptManager.getEncryptDES(userId);
            RequestParamsSearchRealName  realName = RequestParamesUtil.getRealName(app, userId);

            realName.setMobKey(encryptManager.getMobKey());

            // Signed names for the lookup; phoneNum carries the encrypted recipient number.
            String[] realparms ={"seq","funCode","IMEI","MAC","IP","mobKey","phoneNum"};
            Map<String, String> realMap = new HashMap<String,String>();
            realMap.put("seq", realName.getSeq());
            realMap.put("funCode", realName.getFunCode());
            realMap.put("IMEI",realName.getIMEI());
            realMap.put("MAC",realName.getMAC());
            realMap.put("IP",realName.getIP());
            realMap.put("mobKey",realName.getMobKey());
            realMap.put("phoneNum",realName.getPhoneNum());
            try
            {
                realName.setSign(encryptManager.getMobResSign(realparms, realMap));
            } catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            Gson gson = new Gson();
            String strRequest = gson.toJson(realName);

            // The reply is handled by realHandler, which decides the values of moneyFlag and
            // taccountIdIn.
            realHandler.getHttpsResponse(walletTowalletActivity.this,Constant.MOBILE_FRONT_SERVER_HOST,strRequest);
        }
    }

    private HttpsHandler realHandler = new HttpsHandler()
    {


        @Override
        public void onHttpError(Message msg)
        {
            super.onHttpError(msg);
            // A transport error only clears the name label and leaves moneyFlag as it was.
            real_name.setText("");

        }

        @Override
        public void onHttpFailure(Message msg)
        {
            super.onHttpFailure(msg);
            // A failure reply shows a not-yet-opened notice and clears moneyFlag, which blocks the
            // confirm step.
            real_name.setText("对方账号暂未开通");
            moneyFlag = false;
        }

        @Override
        public void onHttpSuccess(Message msg)
        {
            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            // Parses the JSON reply and takes the parameter names and values used for signature
            // verification.
            ResponseParamsGetRealName name = gson.fromJson(msg.obj.toString(), ResponseParamsGetRealName.class);

            String[] paramNames = name.getParamNames();
            Map<String, String> map = name.getMap();

            boolean flag = false;

            try
            {
                // Uses the encryptManager set by searchRealName; a failed or throwing verification
                // returns with no change to the name, moneyFlag or taccountIdIn.
                flag = encryptManager.verifyMobRequestSign(paramNames, map);

                if (!flag)
                {
                    return;
                }

            } catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            // All three values are set together, so moneyFlag is true only when taccountIdIn holds
            // a decrypted recipient id.
            moneyFlag = true;
            real_name.setText("真实姓名：" + name.getUserName());
            real_name.setVisibility(View.VISIBLE);
            taccountIdIn = encryptManager.getDecryptDES(name.getTaccountId());
        }

    };
    /*账户余额*/
    public void getUserBalance() {

        // Only queries when the session has a taccountId; with an empty one the balance label
        // stays empty and the confirm step reports too little balance.
        BaseBean baseBean = app.getBaseBean();
        String taccountId = baseBean.getTaccountId();
        if (!StringUtil.isEmpty(taccountId)) {
            try {
                encryptManager = app.getAdapter(EncryptManager.class);
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(walletTowalletActivity.this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
                return;
            }

            taccountId = encryptManager.getEncryptDES(taccountId);
            RequestParams4QueryAccountBlance request = RequestParamesUtil
                    .queryAccountBalanceInfo(app, taccountId);
            request.setMobKey(encryptManager.getMobKey());
            String[] paramNames = {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountId"};
            // Here the signing map comes from the request itself, not from a hand-built map as in
            // the other two request methods.
            Map<String, String> map = request.getMap();
            try {
                request.setSign(encryptManager.getMobResSign(paramNames, map));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Gson gson = new Gson();
            String strRequest = gson.toJson(request);

            // The reply is handled by balanceHandler, which fills both balance and user_balance.
            balanceHandler.getHttpsResponse(walletTowalletActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);

        }
    }

    private HttpsHandler balanceHandler = new HttpsHandler()
    {
        @Override
        public void onHttpSuccess(Message msg)
        {
            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            ResponseRequestParamsUserBanlance response = gson.fromJson(msg.obj.toString(), ResponseRequestParamsUserBanlance.class);
            // Any return code other than "0000" shows the server's message and leaves the balance
            // unchanged.
            if (!response.getRetCode().equals("0000"))
            {
                Toast.makeText(walletTowalletActivity.this, "错误信息是：" + response.getRetMsg(), Toast.LENGTH_SHORT).show();
            } else
            {
                String[] paramNames = response.getParamNames();

                Map<String, String> map = response.getMap();
                boolean retFlag = false;
                try
                {
                    // A throwing verification returns silently, while a false result shows a
                    // verification-failed toast; in both cases the balance is not updated.
                    retFlag = encryptManager.verifyMobRequestSign(paramNames, map);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }

                if (!retFlag)
                {
                    Toast.makeText(walletTowalletActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                } else
                {

                    try
                    {
                        // Decrypts the balance twice, once to parse into balance and once to
                        // format for display through AmountUtils.splitAmount.
                        balance = Double.parseDouble(encryptManager.getDecryptDES(response.getBalanceCash()));
                        user_balance.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(response.getBalanceCash())));

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // If parsing or formatting throws, the raw decrypted text is shown instead
                        // and balance keeps its earlier value.
                        user_balance.setText(encryptManager.getDecryptDES(response.getBalanceCash()));

                    }
                }
            }
        }

        @Override
        public void onHttpError(Message msg)
        {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpFailure(Message msg)
        {
            super.onHttpFailure(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, for either request code, shows the contact-failure
        // toast.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 11 && data != null)
            {
                Uri contactData = data.getData();
                String phoneNumber = null;
                if (contactData != null)
                {
                    // Reads the picked contact row to learn its id and whether it has any phone
                    // number.
                    Cursor cursor = managedQuery(contactData, null, null, null,
                            null);
                    if (cursor.moveToFirst())
                    {
                        String hasPhone = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        String contactId = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.Contacts._ID));

                        // The column holds "1" when the contact has a number, so the string is
                        // mapped to "true" or "false" before parseBoolean.
                        if (hasPhone.equalsIgnoreCase("1"))
                        {
                            hasPhone = "true";
                        } else
                        {
                            hasPhone = "false";
                        }

                        if (Boolean.parseBoolean(hasPhone))
                        {
                            // Queries every phone row for that contact id; the loop keeps the last
                            // number returned.
                            Cursor phones = getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                    + " = ?", new String[]{contactId},
                                            null);

                            while (phones.moveToNext())
                            {
                                phoneNumber = phones
                                        .getString(phones
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            phones.close();
                            // Only spaces are removed; a number longer than 11 keeps its last 11
                            // characters, so "+86 123 4567 8901" becomes "+8612345678901" (14
                            // characters) and then "12345678901".
                            int numLength = phoneNumber.trim().replaceAll(" ",
                                    "").length();

                            if (numLength > 11)
                            {
                                phoneNumber = phoneNumber
                                        .trim()
                                        .replaceAll(" ", "")
                                        .substring(numLength - 11, numLength);
                            } else
                            {
                                phoneNumber = phoneNumber.trim()
                                        .replaceAll(" ", "");
                            }
                            // Clearing first runs the watcher's non-11 branch and blanks the shown
                            // name; setting the new number then starts a fresh lookup when it is
                            // exactly 11 characters.
                            transfer_num.setText("");
                            transfer_num.setText(phoneNumber);
                            // Puts the cursor after the last character of the inserted number.
                            transfer_num.setSelection(phoneNumber.length());
                        }
                    }
                }
            }
        } else
        {
            Toast.makeText(this, "联系人获取失败", Toast.LENGTH_SHORT).show();
        }
    }
}
