/*
 * Drives a card payment through a Bluetooth card reader, showing the amount from the incoming
 * PaymentModel and registering qposHandler with the QposManager. From there the reader's callbacks
 * move the flow forward: open Bluetooth, then connect to the saved address or to a device picked
 * from a search dialog, then read the reader's KSN. Next, checkBoxBind checks online whether that
 * reader is bound to the logged-in user, getworkKey fetches work keys, the keys are written to the
 * reader, and a card swipe starts. Both signed requests share the encryptManager field, which
 * checkBoxBind and getworkKey set up before signing and the bind-check reply handler clears. The
 * swiped card is forwarded with the model and SMS settings to the signature screen, while one
 * progressDialog field is reused across steps, opened only when null and dismissed and nulled when
 * a step reports back.
 */
package com.zalvovia.pay.aty.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BluthQposHandler;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.QposManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.water.WritepayamentCodeActivity;
import com.zalvovia.pay.aty.model.PaymentModel;
import com.zalvovia.pay.aty.model.PayuserSignatureActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.PosGetkeyBean;
import com.zalvovia.pay.bean.PosSignResponse;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import fncat.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;
import java.util.Map;

public class PaymentQPosActivity extends BaseActivity implements View.OnClickListener {
    /**
     * All reader operations go through this manager, and their outcomes come back asynchronously
     * through qposHandler.
     */
    private QposManager qposManager;
    /**
     * Latest device list from discovery; the adapter, the item click and onActivityResult all
     * index into it, so it is replaced on every discovery result.
     */
    private ArrayList<DeviceBean> aposlist;
    /**
     * Device picker, built lazily once in confirmOrderBy and reshown on later discoveries;
     * onDestroy dismisses it.
     */
    private Dialog dialog;
    private ListView select_listview;
    private View dialogView;
    private Button sousuoBt;
    private listAdapter listadapter;
    private PaymentModel model;
    private CardBean cardbean;
    /**
     * Shared by checkBoxBind, getworkKey and the bind-check reply, which needs the same instance
     * that signed the request in order to verify and decrypt the answer.
     */
    private EncryptManager encryptManager;
    private TextView recivemoney;
    /**
     * Set from getBTDKsn; getworkKey reads this field, not its argument, when building the key
     * request.
     */
    private String Ksn;
    /**
     * Single progress dialog for all steps; callers create one only when this is null, so a step's
     * dialog must be dismissed and nulled before another can appear.
     */
    private ProgressDialog progressDialog;
    /**
     * Overwritten in initView by the "isSendSms" extra and passed through unchanged to the
     * signature screen.
     */
    private String isSendSms = "0";
    private String notifyMobileNo;
    TextView action_bar_title;
    private LinearLayout action_bar_left;
    private ImageView action_bar_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluthpos_swiper);
        initView();
    }

    public void initView() {

        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        action_bar_left.setOnClickListener(this);
        action_bar_right.setVisibility(View.GONE);

        // These extras are not used here except to be forwarded with the swiped card.
        notifyMobileNo = getIntent().getStringExtra("notifyMobileNo");
        isSendSms = getIntent().getStringExtra("isSendSms");
        String operType = getIntent().getStringExtra("operType");
        // "91" and "92" pick the action bar title; a null or any other operType keeps the layout's
        // title.
        if (operType != null) {
            if (operType.equals("91"))
                action_bar_title.setText("自来水缴费");
            else if (operType.equals("92"))
                action_bar_title.setText("电费缴费");
        }
        recivemoney = (TextView) findViewById(R.id.recivemoney);
        model = (PaymentModel) getIntent().getSerializableExtra("model");
        // The picker layout is inflated once, so its list and rescan button stay the same objects
        // every time the dialog is shown.
        dialogView = LayoutInflater.from(this).inflate(R.layout.activity_selectdevice, null);
        select_listview = (ListView) dialogView.findViewById(R.id.select_listview);
        sousuoBt = (Button) dialogView.findViewById(R.id.re_sousuo);
        sousuoBt.setOnClickListener(this);
        select_listview.setOnItemClickListener(itemListener);

        // For example a pay amount of 100 is shown as "100元".
        recivemoney.setText(String.valueOf(model.getPayAmt()) + "元");
        qposManager = app.getAdapter(QposManager.class);
        // From here the reader reports progress through qposHandler, starting the callback chain
        // described above.
        qposManager.initQposManager(this, qposHandler);
    }

    private void gotoDeviceList() {
    }

    /**
     * A null ksn sends nothing; an encryption init failure shows a toast and stops, while a
     * signing failure stops silently.
     */
    private void checkBoxBind(String ksn) {

        if (ksn != null) {
            encryptManager = app.getAdapter(EncryptManager.class);
            try {
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                return;
            }
            RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
            // 在这里设置mobKey
            request.setMobKey(encryptManager.getMobKey());
            String[] paramNames = request.getParamNames();
            Map<String, String> map = request.getMap();
            try {
                request.setSign(encryptManager.getMobResSign(paramNames, map));
            } catch (Exception e) {
                return;
            }
            String request_url = new Gson().toJson(request);
            // The reply is handled asynchronously by checkBoxBindHandler.
            checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
        }

    }

    /**
     * Handles the bind-status reply: verifies its signature, then either continues to key
     * download, refuses a reader bound to another user, or asks whether to bind.
     */
    private HttpsHandler checkBoxBindHandler = new HttpsHandler() {
        public void onHttpStart(android.os.Message msg) {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpFailure(android.os.Message msg) {
            super.onHttpFailure(msg);
        };

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpSuccess(android.os.Message msg) {
            super.onHttpSuccess(msg);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, msg.obj.toString());
            }
            // The response is parsed before verification because the signature check works on its
            // field map.
            ResponseParams4CheckBox response = new Gson().fromJson(msg.obj.toString(), ResponseParams4CheckBox.class);
            // 底层验签
            String[] paramNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState" };
            Map<String, String> map = response.getMap();
            boolean verifyMobRequestSign;
            try {
                // An exception here returns without clearing encryptManager; a false result clears
                // it and stops with no message.
                verifyMobRequestSign = encryptManager.verifyMobRequestSign(paramNames, map);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (!verifyMobRequestSign) {
                encryptManager = null;
                return;
            }
            // "1" means bound: the decrypted userId must equal the logged-in user's id, otherwise
            // the screen closes with a toast.
            if (response.getBindState().equals("1")) {
                String userId = encryptManager.getDecryptDES(response.getUserId());
                if (!app.getBaseBean().getUserId().equals(userId)) {
                    Toast.makeText(PaymentQPosActivity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT)
                            .show();
                    encryptManager = null;
                    finish();
                    return;
                } else {
                    // Key download uses the stored Ksn; getworkKey sends its request before
                    // returning, so clearing encryptManager right after does not affect it.
                    getworkKey(Ksn);
                    encryptManager = null;
                    return;
                }
            } else if (response.getBindState().equals("0")) {
                // "0" shows a non-cancelable dialog, so the user must pick a button; choosing no
                // closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentQPosActivity.this);
                builder.setMessage(R.string.boxBindContent);
                builder.setTitle(R.string.title_box_bind);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();
                encryptManager = null;
            }
        }
    };

    /**
     * Reader callbacks, in flow order: opened, connected, KSN read, keys written, card swiped,
     * with discovery and error paths in between.
     */
    private BluthQposHandler qposHandler = new BluthQposHandler() {

        @Override
        protected void BTDconnected(String address) {

            // The KSN arrives later in getBTDKsn.
            qposManager.getQposKsn();

        }

        @Override
        protected void unConnected(String state) {

            // Any open progress dialog is replaced with a search message before discovery
            // restarts; results come back in BTDdescoveryed.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(PaymentQPosActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);
            }
            qposManager.reDescovery();
        }

        @Override
        protected void BTDdescoverying(String message) {
            Toast.makeText(PaymentQPosActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void errorBTD(String message) {
            // Any reader error ends the payment screen after closing the progress dialog.
            Toast.makeText(PaymentQPosActivity.this, message, Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            finish();
        }

        @Override
        protected void getBTDKsn(String message) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Stored for getworkKey, which runs only after the bind check succeeds.
            Ksn = message;
            // 将获取的KSN调用验证绑定状态接口，网络验证
            checkBoxBind(message);
        }

        @Override
        protected void BTDdescoveryed(ArrayList<DeviceBean> lpos) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A null list leaves everything as is; an empty one still opens the picker so the user
            // can rescan.
            aposlist = lpos;
            if (lpos != null) {
                if (aposlist.size() == 0) {

                    // The button is relabelled only when the dialog already exists, so on the very
                    // first empty search it keeps its layout text.
                    if (dialog != null) {
                        sousuoBt.setText("没有可用设备，重新搜索？");
                    }
                }
                // A fresh adapter is set so the list reflects the new aposlist.
                listadapter = new listAdapter();
                select_listview.setAdapter(listadapter);

                if (dialog == null) {
                    confirmOrderBy();
                } else {
                    dialog.show();
                }
            }
        }

        @Override
        protected void getCardNUm(String message) {

        }

        @Override
        protected void openBTDed(String message) {

            // With an address saved from an earlier pick, the reader is connected directly;
            // otherwise a device search starts and the picker follows.
            if (app.getBaseBean().getAddress() != null) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(PaymentQPosActivity.this, "温馨提示", "正在连接蓝牙设备", true, false);
                }
                String address = app.getBaseBean().getAddress();
                qposManager.connectBTD(address);
            } else {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(PaymentQPosActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);
                }
                qposManager.reDescovery();
            }
        }

        @Override
        protected void openBTDing(String message) {
            Toast.makeText(PaymentQPosActivity.this, message, Toast.LENGTH_SHORT).show();

        }

        // 工作密钥已写入，开始刷卡
        @Override
        protected void inputBTDworkKey(String message) {
            Toast.makeText(PaymentQPosActivity.this, message, Toast.LENGTH_SHORT).show();
            // The amount from the model is sent to the reader as the swipe amount.
            qposManager.startSwipCard(model.getPayAmt());
        }

        // 刷卡返回信息回调
        @Override
        protected void startSwipedResult(CardBean cbean) {
            cardbean = cbean;
            // The extra key "operTpye" is used as written; this activity is not finished, so it
            // stays on the back stack behind the signature screen.
            Intent startIn = new Intent(PaymentQPosActivity.this, PayuserSignatureActivity.class);
            startIn.putExtra("cardBean", cardbean);
            startIn.putExtra("model", model);
            startIn.putExtra("operTpye", getIntent().getStringExtra("operType"));
            startIn.putExtra("notifyMobileNo", notifyMobileNo);
            startIn.putExtra("isSendSms", isSendSms);
            PaymentQPosActivity.this.startActivity(startIn);
        }

    };

    /**
     * Connects to the tapped device and saves its address in the shared BaseBean, so the next
     * openBTDed connects without searching.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            qposManager.connectBTD(aposlist.get(position).getAddress());
            app.getBaseBean().setAddress(aposlist.get(position).getAddress());
            dialog.dismiss();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(PaymentQPosActivity.this, "温馨提示", "正在连接蓝牙", true, false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the "position" extra (default 0) picks the entry in aposlist; any
                // other result closes the screen.
                qposManager.connectBTD(aposlist.get(data.getIntExtra("position", 0)).getAddress());
                app.getBaseBean().setAddress(aposlist.get(data.getIntExtra("position", 0)).getAddress());
            } else {
                finish();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Reads aposlist live, so it always shows the list from the latest discovery.
     */
    class listAdapter extends BaseAdapter {
        class ViewHolder {
            TextView btdName;
        }

        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return aposlist.size();
        }

        @Override
        public Object getItem(int position) {
            return aposlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder from the tag instead of looking the TextView up
            // again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PaymentQPosActivity.this)
                        .inflate(R.layout.listview_qpos_devices_item, null);
                viewHolder.btdName = (TextView) convertView.findViewById(R.id.qpos_devices_item);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.btdName.setText(aposlist.get(position).getName());
            return convertView;
        }
    }

    /**
     * Builds the picker around the shared dialogView on first use; touches outside it do not close
     * it.
     */
    public void confirmOrderBy() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the reader connection when the screen goes away, whichever step it reached.
        qposManager.closeDevice();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left:
                // Back returns to the payment code screen with the query extras it needs, then
                // closes this one.
                Intent intent = new Intent(this, WritepayamentCodeActivity.class);
                intent.putExtra("QUERY_NO", getIntent().getStringExtra("QUERY_NO"));
                intent.putExtra("city_code", getIntent().getStringExtra("city_code"));
                intent.putExtra("type", getIntent().getIntExtra("type", 0));
                startActivity(intent);
                finish();
                break;
            case R.id.re_sousuo:
                // Rescan hides the picker; the next BTDdescoveryed reshows the same dialog with
                // the new list.
                if (dialog != null) {
                    dialog.dismiss();
                }
                qposManager.reDescovery();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(PaymentQPosActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);
                }
                break;
        }

    }

    /**
     * Parses the key reply and writes the keys to the reader; success comes back through
     * inputBTDworkKey.
     */
    private HttpsHandler keyhandler = new HttpsHandler() {

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            PosSignResponse response = new Gson().fromJson(msg.obj.toString(), PosSignResponse.class);
            // The TDK and PIN keys are each joined with their check values, and the MAC argument
            // is built from the MAC key fields followed by its check value.
            qposManager.qposInputworkKey(response.getTdkKey() + response.getTdkKeyCheckValue(), response.getPinKey() + response.getPinKeyCheckValue(), response.getMacKey() + response.getMacKey() + response.getMacKeyCheckValue());
        }
    };

    /**
     * Needs the logged-in user's taccountId and the stored Ksn; an init failure shows a toast and
     * a signing failure returns without a message.
     */
    public void getworkKey(String ksn) {
        BaseBean baseBean = app.getBaseBean();
        baseBean.getUserId();
        try {
            // A fresh EncryptManager is fetched and initialised because the bind-check path may
            // have nulled the field.
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
            return;
        }
        PosGetkeyBean request = RequestParamesUtil.getPosKey(app, encryptManager, baseBean.getTaccountId(), Ksn);
        String[] paramNames = request.getParamNames();
        Map<String, String> map = request.getMap();
        try {
            request.setSign(encryptManager.getMobResSign(paramNames, map));
        } catch (Exception e) {
            return;
        }
        Gson gson = new Gson();
        String strRequest = gson.toJson(request);
        keyhandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
    }

}
