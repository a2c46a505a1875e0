/*
 * Runs a card-reader payment step. onStart checks the headset flags and calls initBox, which opens
 * the reader and asks for its KSN. The KSN callback triggers checkBoxBind, a signed request whose
 * reply decides whether to read the card, offer to bind the reader to the user, or finish. Once a
 * card is decoded, jumpBack either starts a signature or PIN activity and forwards its result, or
 * returns the card as this activity's result. encryptManager is fetched before each signed request
 * and set to null after its reply is handled, while a separate intent action only sends print data
 * to the reader.
 */
package com.zalvovia.pay.aty.business.box;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.bean.M_POSPrintBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BoxHandler;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.BoxManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens for clicks on the action-bar left item only; the reader callbacks come through
 * boxHandler and the server replies through the two HttpsHandler fields.
 */
public class OrderPayBoxActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = OrderPayBoxActivity.class.getSimpleName();

    /**
     * Value of currentType when the reader is opened in FSK mode; jumpBack then returns the card
     * as this activity's result instead of starting another screen.
     */
    public static final String TYPE_M_POS = "type-m-pos";

    /**
     * Value of currentType for F2F mode; jumpBack also puts this string into the next screen's
     * bundle, as both the key and the value.
     */
    public static final String TYPE_BOX = "type-box";

    /**
     * Intent actions compared in init. An intent with no action is treated as
     * BOX_ACTION_GET_CARD_INFO, and any unlisted action finishes the activity at once.
     */
    public static final String BOX_ACTION_GET_KSN = "com.zalvovia.pay.box_action.get_ksn";
    public static final String BOX_ACTION_GET_CARD_INFO = "com.zalvovia.pay.box_action.get_card_info";

    /**
     * Print mode: init reads the "printDate" parcelable, starts printing and finishes while still
     * in onCreate.
     */
    public static final String BOX_ACTION_PRINT_DATE = "com.zalvovia.pay.box_action.print_data";
    /**
     * Set by initBox, the type-select dialog or initPos; jumpBack compares it with equals, so it
     * has to be set before a card is decoded.
     */
    private String currentType;
    private AnimationDrawable animDrawable;
    private ProgressDialog progressDialog;

    private TextView getfous;
    private GifView gf1;
    private GifView gf2;

    private Resources res;

    private Toast toast = null;
    /**
     * Last non-blank KSN reported by the reader; jumpBack copies it into the CardBean in M_POS
     * mode.
     */
    private String ksn = null;
    private BoxManager boxManager = null;
    // 订单金额
    private String amt = null;

    /**
     * Business code from the "action" string extra, separate from the intent action. "1" sends box
     * payments to the signature screen, and "3" turns on the transfer path that also reads userId,
     * torderId and cardnum.
     */
    private String action = null;

    // 用户id
    private String useid = null;

    // 订单号
    private String torderId = null;

    // 转账卡
    private String cardnum = null;

    private TextView phone_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_swiper);
        init();
    }

    private void init() {
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        getfous = (TextView) findViewById(R.id.getfous);
        gf1 = (GifView) findViewById(R.id.iv_box_swiper);
        gf1.setGifImage(R.drawable.box_swiper);
        gf1.setGifImageType(GifView.GifImageType.COVER);
        // Obtained through the application adapter. Back, the action-bar button and onDestroy
        // release and null it.
        boxManager = app.getAdapter(BoxManager.class);
        res = getResources();
        Intent intent = getIntent();
        // This local shadows the field: the intent action picks the mode below, while the field is
        // filled from the extra on the next lines.
        String action = intent.getAction();
        if (action == null) {
            action = OrderPayBoxActivity.BOX_ACTION_GET_CARD_INFO;
        }
        this.action = intent.getStringExtra("action");
        // Only code "3" loads the transfer extras; for any other code useid, torderId and cardnum
        // stay null.
        if (this.action != null && this.action.equals("3")) {
            this.useid = intent.getStringExtra("userId");
            this.torderId = intent.getStringExtra("torderId");
            this.cardnum = intent.getStringExtra("cardnum");

        }

        // The KSN branch takes no extra data here; the KSN itself is still requested later, in
        // onStart, through initBox.
        if (action.equals(OrderPayBoxActivity.BOX_ACTION_GET_KSN)) {
            // 获取pos的KSN，不处理
        } else if (action.equals(OrderPayBoxActivity.BOX_ACTION_GET_CARD_INFO)) {
            // 获取金额
            amt = intent.getStringExtra("amt");
        } else if (action.equals(OrderPayBoxActivity.BOX_ACTION_PRINT_DATE)) {
            // The print thread is started, and then the result is set, the receiver unregistered,
            // the device released and the activity finished, all in this same call.
            M_POSPrintBean printBean = intent.getParcelableExtra("printDate");
            printDate(printBean);
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            boxManager.unRegisterBoxReceiver();
            boxManager.releaseDevice();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void initBox() {
        // The progress dialog is created once, cannot be cancelled by the user, and is dismissed
        // by the bind-check reply, an HTTP failure or error, a signing failure in checkBoxBind, or
        // a reader "onTimeout" message.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getResources().getString
                    (R.string.dialog_title), getResources().getString
                    (R.string.progress_content_message), true, false);
        }
        // Opens the reader in F2F mode and requests the KSN; the answer arrives asynchronously in
        // boxHandler.onBoxCardGetKSN, which starts the bind check.
        boxManager.initBox(this, boxHandler, BoxManager.POSType.F2F);
        boxManager.getKSN(1);
        currentType = OrderPayBoxActivity.TYPE_BOX;
    }

    /**
     * Same sequence as initBox but in FSK mode and without a progress dialog. amt goes through
     * AmountUtils.changeY2F here, and jumpBack applies changeF2Y before returning it.
     */
    private void initPos() {
        boxManager.initBox(this, boxHandler, BoxManager.POSType.FSK);
        boxManager.getKSN(1);
        amt = AmountUtils.changeY2F(amt);
        currentType = OrderPayBoxActivity.TYPE_M_POS;
    }

    private void printDate(final M_POSPrintBean printBean) {
        // A null bean only shows an error toast. Otherwise a background thread re-initialises the
        // reader in FSK mode and sends the data, and the outcome comes back through
        // boxHandler.onPrintResult.
        if (printBean == null) {
            Toast.makeText(this, getString(R.string.print_data_error), Toast
                    .LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boxManager.initBox(OrderPayBoxActivity.this, boxHandler,
                            BoxManager.POSType.FSK);
                    boxManager.printData(printBean);

                }
            }).start();
        }
    }

    /**
     * Shows the toast now and re-shows it every 3300 ms through toastThread, then a main-thread
     * timer, restarted on each call, calls stopToast after length ms. For example, showToast(60000)
     * keeps the prompt up for about
     * a minute, roughly 18 re-shows. handler must already be assigned before this is called.
     */
    public void showToast(long length) {
        handler.post(toastThread);
        toastTimer.removeCallbacks(toastTimeout);
        toastTimer.postDelayed(toastTimeout, length);
    }

    public void stopToast() {
        // Removes the pending re-show from the current handler and hides the toast. The toast
        // object itself is kept so initToast can reuse it.
        handler.removeCallbacks(toastThread);
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Created anew on the main looper in onBoxUserOperation right before each showToast call, and
     * null until the first such callback.
     */
    private Handler handler;
    /**
     * Bound to the main looper when the activity is constructed, so the timeout that calls
     * stopToast always runs on the UI thread.
     */
    private final Handler toastTimer = new Handler(Looper.getMainLooper());
    private final Runnable toastTimeout = new Runnable() {
        @Override
        public void run() {
            stopToast();
        }
    };
    /**
     * Set by checkBoxBind and bindBox just before each signed request, then set to null by the
     * reply handlers once they have verified the reply and, where needed, decrypted with it.
     */
    private EncryptManager encryptManager;
    /**
     * Each run posts itself again, so the loop only ends when stopToast removes it from handler.
     */
    private Runnable toastThread = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.show();
            }
            handler.postDelayed(toastThread, 3300);
        }
    };

    private void initToast(String content, int duration) {
        // The toast is built once and then reused. The image is inserted at index 0 of the default
        // toast view so it sits above the text, and the toast is centred on screen.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), content,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LinearLayout toastView = (LinearLayout) toast.getView();
            ImageView iv = new ImageView(getApplicationContext());
            iv.setLayoutParams(new LinearLayout.LayoutParams(230, 243));
            iv.setImageResource(R.drawable.poseey_check_dialog);
            // 设置容器布局为水平居中
            toastView.setGravity(Gravity.CENTER_HORIZONTAL);
            toastView.addView(iv, 0);
        }
        // Later calls only swap the text, so the same toast shows each new reader prompt.
        toast.setText(content);
        // Showing also moves focus to getfous and disables phone_tv. All of this is skipped once
        // the activity is finishing.
        if (!isFinishing()) {
            toast.show();
            getfous.setFocusable(true);
            getfous.requestFocus();
            phone_tv.setFocusable(false);
            phone_tv.setClickable(false);
            phone_tv.setEnabled(false);
        }
    }

    /**
     * 检查耳机并初始化设备
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity opens the reader and requests the KSN
        // again. initView reads res, so init must already have run.
        initView();
        // headsetDetect and hasHeadset are inherited fields; updateHeadsetFlags is called before
        // hasHeadset is read. Either flag being false shows the connect error and finishes.
        if (!headsetDetect) {
            Toast.makeText(this, getString(R.string.connect_error), Toast
                    .LENGTH_SHORT).show();
            finish();
        } else {
            updateHeadsetFlags();
            if (hasHeadset) {
                initBox();
            } else {
                Toast.makeText(this, getString(R.string.connect_error), Toast
                        .LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void initView() {
        // Only the left action-bar item is wired, to onClick; the right one is hidden.
        LinearLayout action_bar_left = (LinearLayout) findViewById(R.id
                .action_bar_left);
        ImageView action_bar_right = (ImageView) findViewById(R.id
                .action_bar_right);
        action_bar_left.setVisibility(View.VISIBLE);
        action_bar_right.setVisibility(View.GONE);
        TextView action_bar_title = (TextView) findViewById(R.id
                .action_bar_title);
        action_bar_title.setText(res.getString(R.string.box_swiper));
        action_bar_left.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The toast is cancelled and dropped when the activity is hidden, so the next initToast
        // builds a fresh one.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // The null check matters because Back and the action-bar button may already have released
        // and nulled boxManager.
        if (boxManager != null) {
            boxManager.unRegisterBoxReceiver();
            boxManager.releaseDevice();
            boxManager = null;
        }
    }

    /**
     * 验证登陆
     */
    private void checkUserLogin() {
        if (toast != null) {
            toast.cancel();
        }
        // Used by the type-select dialog. When no user is logged in it opens LoginActivity and
        // finishes this activity.
        if (!app.getBaseBean().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Handles the reply to bindBox. If the signature check fails or throws, it returns without any
     * message. On retCode "0000" the card read starts with amt; any other code shows the server's
     * retMsg and leaves the activity open.
     */
    private HttpsHandler bindBoxHandler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            String json = null;
            if (msg.obj != null) {
                json = msg.obj.toString();
            }
            Gson gson = new Gson();
            ResponseParams4BindBox res = gson.fromJson(
                    json,
                    ResponseParams4BindBox.class);
            // The signature covers these six fields. "sign" is also put in the map so the verifier
            // can read it, but it is not listed here.
            String[] resParamNames = {"seq", "funCode", "retCode", "ksn",
                    "userId", "taccountId"};
            Map<String, String> map = new HashMap<>();
            map.put("seq", res.getSeq());
            map.put("funCode", res.getFunCode());
            map.put("retCode", res.getRetCode());
            map.put("ksn", res.getKsn());
            map.put("userId", res.getUserId());
            map.put("taccountId", res.getTaccountId());
            map.put("sign", res.getSign());

            boolean verifyResult;
            try {
                verifyResult = encryptManager.verifyMobRequestSign(resParamNames, map);
                if (!verifyResult) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
            // The hardware type from the reply is stored on the shared BaseBean before the result
            // code is checked.
            app.getBaseBean().setHard_type(res.getHard_type());
            encryptManager = null;
            if (res.getRetCode().equals("0000")) {
                boxManager.getCardInfo(amt);
            } else {
                Toast.makeText(OrderPayBoxActivity.this, res.getRetMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * On success, the reply is checked against seven signed fields including bindState before
     * anything is acted on. The progress dialog is dismissed before that check runs.
     */
    private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            Log.isLoggable(TAG, Log.DEBUG);
            Gson gson = new Gson();
            final ResponseParams4CheckBox res = gson.fromJson(
                    msg.obj.toString(),
                    ResponseParams4CheckBox.class);

            String[] paramNames = {"seq", "funCode", "retCode", "ksn",
                    "userId", "taccountId", "bindState"};
            // Unlike bindBoxHandler, the map to verify comes straight from the response bean.
            Map<String, String> map = res.getMap();
            // The dialog is dismissed before verification, so every outcome below leaves it
            // closed.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            boolean isTrue = false;
            try {
                isTrue = encryptManager
                        .verifyMobRequestSign(paramNames, map);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(OrderPayBoxActivity.this,
                        getString(R.string.encrypt_manager_error),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Both a throwing check and a false result show the same encrypt error toast and stop;
            // only the false case clears encryptManager.
            if (!isTrue) {
                encryptManager = null;
                Toast.makeText(OrderPayBoxActivity.this,
                        getString(R.string.encrypt_manager_error),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // "1" is handled as bound and "0" as unbound. Any other bindState does nothing and
            // leaves encryptManager set.
            if (res.getBindState().equals("1")) {
                // 已绑定
                // 验证userId
                String userId = encryptManager.getDecryptDES(res.getUserId());
                if (!app.getBaseBean().getUserId().equals(userId)) {
                    Toast.makeText(
                            OrderPayBoxActivity.this,
                            getString(R.string.box_bind_with_others),
                            Toast.LENGTH_SHORT).show();
                    encryptManager = null;
                    finish();
                } else {
                    boxManager.getCardInfo(amt);
                    encryptManager = null;
                }
            } else if (res.getBindState().equals("0")) {
                // 未绑定
                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                        OrderPayBoxActivity.this);
                // The bind prompt cannot be dismissed except through its buttons: Yes calls
                // bindBox with the KSN from the reply, and No finishes.
                builder.setMessage(R.string.boxBindContent);
                builder.setTitle(R.string.title_box_bind);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                bindBox(res.getKsn());
                            }
                        });
                builder.setNegativeButton(R.string.no,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        });
                builder.create().show();
                // Cleared right after the prompt is shown; bindBox fetches and initialises a new
                // instance if the user agrees.
                encryptManager = null;
            }

        }
    };

    /**
     * 查询设备绑定状态
     */
    private void checkBoxBind(String ksn) {
        // Called from onBoxCardGetKSN with a non-blank KSN. It fetches and initialises the encrypt
        // manager, builds the bind-status request, attaches the mob key, signs the named
        // parameters, stores the sign, then sends the request bean as JSON. Any failure before
        // sending shows a toast and returns.
        if (toast != null) {
            toast.cancel();
        }

        if (ksn != null) {
            encryptManager = app.getAdapter(EncryptManager.class);
            try {
                encryptManager.initEncrypt();
            } catch (Exception e1) {
                Log.isLoggable(TAG, Log.DEBUG);
                Toast.makeText(this,
                        getString(R.string.encrypt_manager_error),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            RequestParams4CheckBox requestMap = RequestParamesUtil
                    .getBoxBindStatus(app, ksn);
            requestMap.setMobKey(encryptManager.getMobKey());
            String paramNames[] = requestMap.getParamNames();
            Map<String, String> map = requestMap.getMap();
            String resSign = null;
            try {
                resSign = encryptManager.getMobResSign(paramNames, map);
            } catch (Exception e) {
                Log.isLoggable(TAG, Log.DEBUG);
                Toast.makeText(this,
                        getString(R.string.encrypt_manager_error),
                        Toast.LENGTH_SHORT).show();
                // The signing failure path also dismisses the progress dialog that initBox showed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                return;
            }
            requestMap.setSign(resSign);
            Gson gson = new Gson();
            // The serialized request bean, sign included, is the request body sent to the front
            // server host; the reply goes to checkBoxBindHandler.
            String request_url = gson.toJson(requestMap);
            checkBoxBindHandler.getHttpsResponse(
                    this,
                    Constant.MOBILE_PAY_FRONT_SERVER_HOST,
                    request_url,
                    false);
        }
    }

    private void bindBox(String ksn) {
        // Reached from the bind prompts. RequestParamesUtil.bindBox builds the whole request
        // string from the KSN and the logged-in user's id and account id, using the freshly
        // initialised encryptManager; the reply goes to bindBoxHandler.
        if (toast != null) {
            toast.cancel();
        }
        BaseBean bean = app.getBaseBean();
        try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Log.isLoggable(TAG, Log.DEBUG);
            Toast.makeText(this,
                    getString(R.string.encrypt_manager_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String request_url = RequestParamesUtil.bindBox(app, encryptManager,
                ksn, bean.getUserId(), bean.getTaccountId());

        // Unlike checkBoxBind, this passes true as the last argument to getHttpsResponse.
        bindBoxHandler
                .getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST,
                        request_url, true);
    }

    @SuppressLint("NewApi")
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Builds the managed dialog for a given id; ids other than 0, 1 and 3 return null.
        Dialog dialog = null;
        switch (id) {
            case 0:
                // Id 0 needs a "ksn" entry in args, which Yes passes to bindBox; No finishes.
                final String ksn = args.getString("ksn");
                dialog = new AlertDialog.Builder(this,
                        AlertDialog.THEME_TRADITIONAL)
                        .setIconAttribute(R.drawable.icon)
                        .setTitle(R.string.title_box_bind).setCancelable(false)
                        .setMessage(R.string.boxBindContent)
                        .setPositiveButton(R.string.yes,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            android.content.DialogInterface dialog,
                                            int whichButton) {
                                        bindBox(ksn);
                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            android.content.DialogInterface dialog,
                                            int whichButton) {
                                        finish();
                                    }
                                }).create();
                break;
            case 1:
                // Type choice: item 0 opens the reader in FSK mode and converts amt with
                // changeY2F, item 1 opens it in F2F mode, and any other index throws.
                // checkUserLogin runs first in either case.
                dialog = new AlertDialog.Builder(OrderPayBoxActivity.this)
                        .setTitle(R.string.select_dialog_type)
                        .setItems(R.array.select_dialog_items_type,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        checkUserLogin();
                                        switch (which) {
                                            case 0:
                                                boxManager
                                                        .initBox(OrderPayBoxActivity.this, boxHandler, BoxManager.POSType.FSK);
                                                boxManager
                                                        .getKSN(1);
                                                amt = AmountUtils
                                                        .changeY2F(amt);
                                                currentType = OrderPayBoxActivity.TYPE_M_POS;
                                                break;
                                            case 1:
                                                boxManager.initBox(OrderPayBoxActivity
                                                        .this, boxHandler, BoxManager.POSType
                                                        .F2F);
                                                boxManager
                                                        .getKSN(1);
                                                currentType = OrderPayBoxActivity.TYPE_BOX;
                                                break;
                                            default:
                                                throw new IllegalArgumentException("");
                                        }
                                    }
                                }).
                                setCancelable(false).create();
                break;

            case 3:
                // Same prompt as id 0, but Yes only closes the dialog; No still finishes.
                dialog = new AlertDialog.Builder(this,
                        AlertDialog.THEME_TRADITIONAL)
                        .setIconAttribute(R.drawable.icon)
                        .setTitle(R.string.title_box_bind).setCancelable(false)
                        .setMessage(R.string.boxBindContent)
                        .setPositiveButton(R.string.yes,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            android.content.DialogInterface dialog,
                                            int whichButton) {
                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            android.content.DialogInterface dialog,
                                            int whichButton) {
                                        finish();
                                    }
                                }).create();
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * Reader callbacks that move the flow from KSN to card decode, print result and operation
     * prompts.
     */
    private BoxHandler boxHandler = new BoxHandler() {

        @Override
        protected void onShowDebugInfo(String debugInfo) {
            Log.d(TAG, debugInfo);

            // Only the exact "onTimeout" string dismisses the progress dialog; any other debug
            // text is only logged.
            if (debugInfo.equals("onTimeout")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        @Override
        protected void onBoxUserOperationStart() {
        }

        @Override
        protected void onBoxUserOperationWaitingForDevice(Message msg) {

        }

        @Override
        protected void onBoxCardGetKSN(String ksn) {
            // Null or blank KSNs are ignored, so no bind check is sent for them; a valid one is
            // kept for jumpBack before the check starts.
            super.onBoxCardGetKSN(ksn);
            if (ksn != null && !ksn.trim().equals("")) {
                OrderPayBoxActivity.this.ksn = ksn;
                checkBoxBind(ksn);
            }
        }

        @Override
        protected void onPrintResult(boolean isPrintSucceed) {
            // Success sets RESULT_OK; failure shows a message and finishes without setting a
            // result. Both paths release the reader first.
            if (isPrintSucceed) {
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                boxManager.unRegisterBoxReceiver();
                boxManager.releaseDevice();
                finish();
            } else {
                Toast.makeText(OrderPayBoxActivity.this, "打印失败", Toast.LENGTH_SHORT).show();
                boxManager.unRegisterBoxReceiver();
                boxManager.releaseDevice();
                finish();
            }

        }

        @Override
        protected void onBoxRestartSwipe(String info) {
            // The reader is released before a fresh card read starts for the same amt.
            boxManager.releaseDevice();
            boxManager.getCardInfo(amt);
        }

        /**
         * 设备操作提示回调
         */
        @Override
        protected void onBoxUserOperation(String operation) {
            // With code "3" and a cardnum, the two decode messages only update the toast text,
            // while other messages also start the repeating display; with no cardnum nothing is
            // shown. Every other code repeats the prompt for 60000 ms.
            if ("3".equals(OrderPayBoxActivity.this.action)) {
                if (OrderPayBoxActivity.this.cardnum != null) {
                    // 转账操作
                    if (operation.equals("开始解码")) {
                        initToast(operation, 60000);
                    } else if (operation.equals("解码成功")) {
                        initToast(operation, 60000);
                    } else {
                        // A new main-looper handler is assigned before showToast so toastThread
                        // has a handler to post on.
                        handler = new Handler(getMainLooper());
                        initToast(operation, 60000);
                        showToast(60000);
                    }
                }

            } else {
                handler = new Handler(getMainLooper());
                initToast(operation, 60000);
                showToast(60000);
            }
        }

        @Override
        protected void onBoxDecodeCompleted(CardBean cardBean) {
            super.onBoxDecodeCompleted(cardBean);
            jumpBack(cardBean);
        }

        private void jumpBack(CardBean cardBean) {
            // Box mode starts the next screen, M_POS mode returns the card directly, and any other
            // value finishes.
            if (currentType.equals(TYPE_BOX)) {
                Intent intent;
                // Code "1" goes to the signature screen and other codes go to the PIN screen; code
                // "3" replaces this choice further down.
                if ("1".equals(action)) {
                    intent = new Intent(
                            OrderPayBoxActivity.this,
                            UserSignatureActivity.class);

                } else {
                    intent = new Intent(
                            OrderPayBoxActivity.this,
                            BoxSwiperGetPinActivity.class);

                }
                String cardid = cardBean.getMaskedPAN();

                Bundle bundle = new Bundle();
                // 转账自动弹出数据
                if ("3".equals(OrderPayBoxActivity.this.action)) {
                    String cradonllcardi = OrderPayBoxActivity.this.cardnum;
                    if (cradonllcardi != null) {
                        // 与支付卡为同一张卡（前六后四相同），不进下一步
                        String card_44 = cardid.substring(0, 6) +
                                cardid.subSequence(cardid.length() - 4, cardid.length());
                        if (cradonllcardi.equals(card_44)) {
                            if (toast != null) {
                                toast.cancel();
                                stopToast();
                                toast = null;
                            }
                            // Same card: the toast loop is stopped and a dialog offers to go back
                            // or to the app center; no next screen is started.
                            setDialog("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付");
                            return;
                        }
                    }
                    // 转账卡自动跳到签名
                    if (toast != null) {
                        toast.cancel();
                        stopToast();
                        toast = null;
                    }
                    // For code "3" the signature screen is always used, with userId and torderId
                    // added as extras.
                    intent = new Intent(OrderPayBoxActivity.this, UserSignatureActivity.class);
                    intent.putExtra("userId", useid);
                    intent.putExtra("torderId", torderId);
                }

                if (cardBean != null) {
                    bundle.putSerializable("cardBean", cardBean);
                }
                if (amt != null) {
                    bundle.putString("amt", amt);
                }
                // The bundle always carries the type marker, and carries cardBean and amt only
                // when they are not null.
                bundle.putString(OrderPayBoxActivity.TYPE_BOX, OrderPayBoxActivity.TYPE_BOX);
                intent.putExtras(bundle);
                // Request code 1 is the one onActivityResult forwards back to this activity's
                // caller.
                startActivityForResult(intent, 1);
            } else if (currentType.equals(TYPE_M_POS)) {
                Intent data = new Intent();
                // The KSN saved in onBoxCardGetKSN is attached to the card before it is returned.
                cardBean.setKsn(OrderPayBoxActivity.this.ksn);

                if (cardBean != null) {
                    data.putExtra("cardBean", cardBean);
                }
                if (amt != null) {
                    try {
                        // Undoes the changeY2F conversion from initPos or the type dialog. If the
                        // conversion throws, the unconverted value is returned.
                        amt = AmountUtils.changeF2Y(amt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data.putExtra("amt", amt);
                }
                setResult(RESULT_OK, data);
                finish();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 is handled here. On RESULT_OK the card, amt, pwd, signature and phoneNum
        // from the child screen are copied into this activity's result, with null extras left out
        // except phoneNum; any other result just finishes.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");
                    String pwd = data.getStringExtra("pwd");
                    String amt = data.getStringExtra("amt");
                    String signature = data.getStringExtra("signature");
                    String phoneNum = data.getStringExtra("phoneNum");

                    Intent intent = new Intent();
                    intent.putExtra("phoneNum", phoneNum);
                    if (cardBean != null) {
                        intent.putExtra("cardBean", cardBean);
                    }
                    if (amt != null) {
                        intent.putExtra("amt", amt);
                    }
                    if (pwd != null) {
                        intent.putExtra("pwd", pwd);
                    }
                    if (signature != null) {
                        intent.putExtra("signature", signature);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the activity is already finishing, the toast is cancelled and dropped before the key
        // is handled.
        if (isFinishing()) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
        if ("3".equals(this.action)) {

        }
        // Every key press reaches here, but only Back releases the device.
        if (keyCode == KeyEvent.KEYCODE_BACK && boxManager != null) {
            boxManager.unRegisterBoxReceiver();
            boxManager.releaseDevice();
            boxManager = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The action-bar back item releases and nulls the reader before finishing, so onDestroy
        // skips the release.
        if (v.getId() == R.id.action_bar_left) {
            if (boxManager != null) {
                boxManager.unRegisterBoxReceiver();
                boxManager.releaseDevice();
                boxManager = null;
            }
            finish();
        }
    }

    private void setDialog(String mete) {
        // Yes ("返回支付") finishes this activity. The other button opens AppCenterActivity and leaves
        // this activity in place. Touches outside the dialog do not close it.
        Dialog dialog = new AlertDialog.Builder(this).setMessage(mete).
                setPositiveButton("返回支付",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消支付",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int whichButton) {
                        dialog.dismiss();
                        Intent userin = new Intent(
                                OrderPayBoxActivity.this,
                                AppCenterActivity.class);
                        startActivity(userin);
                    }
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
