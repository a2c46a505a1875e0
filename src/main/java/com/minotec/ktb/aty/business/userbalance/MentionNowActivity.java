/*
 * Withdrawal screen: each time it becomes visible, onStart sends a signed account query, and the
 * verified, decrypted reply fills the bank card, balance and limit views and sets minLimit,
 * singlimit, userBalance and transCount. The confirm button checks the typed amount against those
 * fields, then shows a password dialog whose view is built once in initView. That dialog's confirm
 * button calls getMentionNowAction, which sends a signed withdrawal request. mentionNowHandler
 * then opens MentionNowSucessActivity with an isMetion flag telling it whether the request went
 * through. Both request methods obtain and initialize encryptManager just before use, and the
 * response handlers read that same field.
 */
package com.minotec.ktb.aty.business.userbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.minotec.ktb.aty.business.finacial.ServiceTermsWebviewActivity;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4WithdrawApply;
import com.zalvovia.pay.bean.RequestParamsmyFinacialInfo;
import com.zalvovia.pay.bean.ResponseParamsUserBankInfo;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 提现主界面
 *
 */
public class MentionNowActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout actionLeft;
    private ImageView actionRight;
    private TextView actionTitle;
    /**
     * Amount typed by the user; getMentionNowAction sends this trimmed text itself, not the
     * two-decimal string shown in the dialog.
     */
    private EditText mention_amount;
    private TextView balance_amount;
    private TextView balance_info;
    private TextView weihao_tv;
    private TextView limi_amount;
    private Button mention_confirm_bt;
    private TextView server_terms;

    private LinearLayout cancle_bt;
    private LinearLayout yes_bt;
    /**
     * Payment password field inside the dialog view v; the cancel button clears it, and
     * getMentionNowAction hashes and encrypts its trimmed text.
     */
    private EditText paypwd;
    private TextView orderbymobile_tv;

    /**
     * Created lazily by initDialog on the first valid confirm and reused afterwards, always
     * wrapping the same view v.
     */
    private Dialog dialog;
    /**
     * Obtained and initialized again at the start of each request method, used by the handlers to
     * verify and decrypt replies, and set to null once searchHandler finishes a verified reply.
     */
    private EncryptManager encryptManager;

    /**
     * Dialog content inflated once in initView, so the dialog's controls keep their listeners and
     * text between showings.
     */
    private View v;

    private double mentionAmount = 0.00;
    /**
     * Decrypted balance from the last verified query; it stays 0.00 until one arrives, so before
     * that any positive amount fails the balance check.
     */
    private double userBalance = 0.00;
    /**
     * Per-transaction limit; 0.00, which is both the default and the fallback when the decrypted
     * value does not parse, turns the single-limit check off.
     */
    private double singlimit = 0.00;
    private String singleLimit;

    /**
     * Decrypted daily count from the query reply, passed unchanged into the withdrawal request;
     * empty until a verified reply sets it.
     */
    private String transCount = "";
    private TextView text;
    /**
     * Minimum withdrawal, set only when the reply carries LimitAmtMin; with the 0.00 default the
     * minimum check passes for any non-negative amount.
     */
    private double minLimit = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mention_now);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Querying here rather than in onCreate refreshes the balance and limits each time the
        // screen comes back into view.
        searchUserInfo();
    }

    private void initView() {
        actionLeft = (LinearLayout) findViewById(R.id.action_bar_left);
        actionRight = (ImageView) findViewById(R.id.action_bar_right);
        actionTitle = (TextView) findViewById(R.id.action_bar_title);
        actionRight.setVisibility(View.GONE);
        actionTitle.setText("余额转出(提现)");
        actionLeft.setOnClickListener(this);
        mention_amount = (EditText) findViewById(R.id.mention_amount);
        balance_amount = (TextView) findViewById(R.id.balance_amount);
        balance_info = (TextView) findViewById(R.id.balance_info);
        weihao_tv = (TextView) findViewById(R.id.weihao_tv);
        limi_amount = (TextView) findViewById(R.id.limi_amount);
        mention_confirm_bt = (Button) findViewById(R.id.mention_confirm_bt);
        mention_confirm_bt.setOnClickListener(this);
        server_terms = (TextView) findViewById(R.id.server_terms);
        server_terms.setOnClickListener(this);

        // Inflated with a null parent so it can later be handed to AlertDialog.Builder.setView.
        v = LayoutInflater.from(this).inflate(R.layout.buyfinacialdialog, null);

        cancle_bt = (LinearLayout) v.findViewById(R.id.cancle_bt);
        yes_bt = (LinearLayout) v.findViewById(R.id.yes_bt);
        paypwd = (EditText) v.findViewById(R.id.paypwd);
        orderbymobile_tv = (TextView) v.findViewById(R.id.orderbymobile_tv);
        text = (TextView) v.findViewById(R.id.text);
        cancle_bt.setOnClickListener(this);
        yes_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left:
                this.finish();
                break;
            case R.id.cancle_bt:
                // Clearing the password means a reopened dialog starts empty.
                dialog.dismiss();
                paypwd.setText("");
                break;
            case R.id.yes_bt:
                // The password must be non-empty and at least 8 characters after trimming before a
                // request is sent; a 6-character entry only shows a toast and the dialog stays
                // open.
                if (StringUtil.isEmpty(paypwd.getText().toString().trim())) {
                    Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
                } else if (paypwd.getText().toString().trim().length() < 8) {
                    Toast.makeText(this, "支付密码长度不正确", Toast.LENGTH_SHORT).show();
                } else {
                    getMentionNowAction();
                }
                break;
            case R.id.server_terms:
                Intent server = new Intent(this, ServiceTermsWebviewActivity.class);
                server.putExtra("pageName", "risk.do");
                server.putExtra("pageTitle", "业务说明");
                this.startActivity(server);
                break;
            case R.id.mention_confirm_bt:
                if (StringUtil.isEmpty(mention_amount.getText().toString().trim())) {
                    Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                } else if (mention_amount.getText().toString().trim().indexOf(".") != -1 && (!mention_amount.getText().toString().trim().matches("[^\\.]*\\.[^\\.]*") || mention_amount.getText().toString().trim().equals("."))) {
                    Toast.makeText(this, "请输入正确金额", Toast.LENGTH_SHORT).show();
                } else {
                    double mount = Double.parseDouble(mention_amount.getText().toString().trim());
                    DecimalFormat dformat = new DecimalFormat("0.00");
                    // Checks run in this order and the first failing one shows its toast: minimum,
                    // single limit, balance, then zero. With minLimit 10.00, typing 5 shows the
                    // 10.00 minimum message; with minLimit 0.00 and amount 0, the zero check is
                    // the one that fires.
                    if (mount < minLimit) {
                        Toast.makeText(this, "提现金额不能低于" + dformat.format(minLimit) + "元", Toast.LENGTH_SHORT).show();
                    } else if (0.00 != singlimit && mount > singlimit) {
                        Toast.makeText(this, "超出单笔限额", Toast.LENGTH_SHORT).show();
                    } else if (mount > userBalance) {
                        Toast.makeText(this, "账户余额不足", Toast.LENGTH_SHORT).show();
                    } else if (mount == 0.00) {
                        Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                    } else {
                        // An IsSetPwd of "0" stops the flow here, so no password dialog is shown.
                        if ("0".equals(app.getBaseBean().getIsSetPwd())) {
                            Toast.makeText(this, "请到用户中心设置支付密码", Toast.LENGTH_LONG).show();
                        } else {
                            DecimalFormat format = new DecimalFormat("0.00");
                            // The dialog shows the amount at two decimals, so typing 5 displays
                            // "5.00" after splitAmount; the request still uses the raw text.
                            orderbymobile_tv.setText(AmountUtils.splitAmount(format.format(mount)));
                            text.setText("提现金额");
                            initDialog();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the dialog around v on the first call only, then shows it;
     * setCanceledOnTouchOutside(false) keeps a tap outside the dialog from closing it.
     */
    public void initDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setView(v).create();
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Handles the account query reply started by searchUserInfo; the error and failure callbacks
     * add nothing to the base handler.
     */
    private HttpsHandler searchHandler = new HttpsHandler() {

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            ResponseParamsUserBankInfo bankInfo = gson.fromJson(msg.obj.toString(), ResponseParamsUserBankInfo.class);
            // Only the "0000" code leads to signature checking; any other code shows the server's
            // message and leaves the fields unchanged.
            if (bankInfo.getRetCode().equals("0000")) {
                String[] Params = bankInfo.getParams();
                Map<String, String> map = bankInfo.getMap();
                boolean verifyMobRequestSign;
                try {
                    // The reply's params and map are checked with the encryptManager initialized
                    // for the request; an exception here is reported like a failed check and ends
                    // processing.
                    verifyMobRequestSign = encryptManager.verifyMobRequestSign(Params, map);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MentionNowActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!verifyMobRequestSign) {
                    Toast.makeText(MentionNowActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Fields are updated one by one, so if a later decrypt or parse throws,
                        // the values set before it remain and the outer catch shows a server error
                        // toast.
                        if (bankInfo.getLimitAmtMin() != null) {
                            minLimit = Double.parseDouble(bankInfo.getLimitAmtMin());
                        }
                        balance_info.setText(bankInfo.getBankName());
                        weihao_tv.setText("尾号" + encryptManager.getDecryptDES(bankInfo.getCardNum()) + "  " + bankInfo.getUserName());
                        balance_amount.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(bankInfo.getBalance())));
                        limi_amount.setText("单笔限额" + AmountUtils.splitAmount(encryptManager.getDecryptDES(bankInfo.getSingleLimit())) + "，单日最多" + encryptManager.getDecryptDES(bankInfo.getLimitAccount()) + "笔，单日限额" + AmountUtils.splitAmount(encryptManager.getDecryptDES(bankInfo.getLimitAmt())) + "\n下一工作日到账");
                        transCount = encryptManager.getDecryptDES(bankInfo.getLimitAccount());
                        // A bad single-limit value is absorbed here rather than by the outer
                        // catch, so the balance below is still parsed.
                        try {
                            singlimit = Double.parseDouble(encryptManager.getDecryptDES(bankInfo.getSingleLimit()));
                        } catch (Exception e) {
                            singlimit = 0.00;
                        }
                        userBalance = Double.parseDouble(encryptManager.getDecryptDES(bankInfo.getBalance()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MentionNowActivity.this, "服务器出错，稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    // Reached after any verified reply, whether or not the parsing above
                    // succeeded.
                    encryptManager = null;
                }
            } else {
                Toast.makeText(MentionNowActivity.this, "错误信息是：" + bankInfo.getRetMsg(), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Runs only when the session has a taccountId; otherwise nothing is sent and the limit fields
     * keep their current values. paramNames and map list the same seven keys, and together they
     * form the input to getMobResSign.
     */
    public void searchUserInfo() {
        BaseBean baseBean = app.getBaseBean();
        String taccountId = baseBean.getTaccountId();
        if (!StringUtil.isEmpty(taccountId)) {
            try {
                encryptManager = app.getAdapter(EncryptManager.class);
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
                return;
            }
            RequestParamsmyFinacialInfo request = RequestParamesUtil.getMyFinacialInfo(app, encryptManager.getEncryptDES(taccountId), "0206");
            request.setMobKey(encryptManager.getMobKey());
            String[] paramNames = { "seq", "funCode", "IMEI",
                    "MAC", "IP", "mobKey", "taccountId" };
            Map<String, String> map = new HashMap<String, String>();
            map.put("seq", request.getSeq());
            map.put("funCode", request.getFunCode());
            map.put("IMEI", request.getIMEI());
            map.put("MAC", request.getMAC());
            map.put("IP", request.getIP());
            map.put("mobKey", request.getMobKey());
            map.put("taccountId", request.getTaccountId());
            try {
                // If signing throws, the method returns without sending a request or showing a
                // message.
                request.setSign(encryptManager.getMobResSign(paramNames, map));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Gson gson = new Gson();
            String strRequest = gson.toJson(request);
            searchHandler.getHttpsResponse(MentionNowActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
        }
    }

    // 提现请求
    public void getMentionNowAction() {
        // Builds the withdrawal request from the trimmed amount text, the password run through
        // encryptByMd5AndBASE64 and then DES-encrypted, and transCount. Unlike searchUserInfo, it
        // takes the param names and map for signing from the request itself.
        BaseBean baseBean = app.getBaseBean();
        String taccountId = baseBean.getTaccountId();
        String payPwd = paypwd.getText().toString().trim();
        if (!StringUtil.isEmpty(taccountId)) {
            try {
                encryptManager = app.getAdapter(EncryptManager.class);
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
                return;
            }
            RequestParams4WithdrawApply request = RequestParamesUtil.getWithdrawApply(app, encryptManager.getEncryptDES(taccountId), encryptManager.getEncryptDES(mention_amount.getText().toString().trim()), null, encryptManager.getEncryptDES(encryptManager.encryptByMd5AndBASE64(paypwd.getText().toString().trim())), transCount);
            request.setMobKey(encryptManager.getMobKey());
            String[] paramNames = request.getParamNames();
            Map<String, String> map = request.getMap();
            try {
                request.setSign(encryptManager.getMobResSign(paramNames, map));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Gson gson = new Gson();
            String strRequest = gson.toJson(request);
            mentionNowHandler.getHttpsResponse(MentionNowActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
        }
    }

    /**
     * Handles the withdrawal reply: onHttpFailure opens the result screen with isMetion false,
     * onHttpSuccess opens it with true without reading msg, and onHttpError opens nothing.
     */
    private HttpsHandler mentionNowHandler = new HttpsHandler() {
        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            Intent inResult = new Intent();
            inResult.setClass(MentionNowActivity.this,
                    MentionNowSucessActivity.class);
            inResult.putExtra("isMetion", false);
            startActivity(inResult);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            Intent inResult = new Intent();
            inResult.setClass(MentionNowActivity.this,
                    MentionNowSucessActivity.class);
            inResult.putExtra("isMetion", true);
            startActivity(inResult);
        }
    };
}
