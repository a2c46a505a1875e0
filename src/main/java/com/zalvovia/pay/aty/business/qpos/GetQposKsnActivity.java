/*
 * Reads the KSN from a Bluetooth card reader through QposManager and hands it back to the calling
 * screen as the "ksn" extra with RESULT_OK. The QposManager reports each step of the connection to
 * qposHandler. When Bluetooth opens, the handler connects to the address saved in the app's base
 * bean, or else starts discovery behind a progress dialog. Discovery results fill a picker dialog,
 * and choosing a row connects to that device and saves its address. Once connected, the handler
 * asks for the KSN and finishes the screen. Any reported error finishes it with RESULT_CANCELED
 * instead. The handler, the listeners and the adapter all share aposlist, dialog and
 * progressDialog.
 */
package com.zalvovia.pay.aty.business.qpos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.handler.BluthQposHandler;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.QposManager;
import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;

import fncat.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;

public class GetQposKsnActivity extends BaseActivity implements View.OnClickListener{


	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private LinearLayout recive_ly;

	private ListView select_listview;
	private listAdapter listadapter;
	private ScrollView scrollview;

	private EncryptManager encryptManager;
	private QposManager qposManager;
    private ProgressDialog progressDialog;
	/**
	 * The latest discovery result. The adapter and both item-selection paths index into it, so
	 * when it is replaced a new adapter must be set.
	 */
	private ArrayList<DeviceBean> aposlist;// 蓝牙列表
    private String ksn;
    private RelativeLayout layout;
	/**
	 * The device picker built around dialogView. It is null until first built, and it is set back
	 * to null after a device is picked.
	 */
	private Dialog dialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Toast.makeText(getApplicationContext(), "keycode:" + keyCode, Toast.LENGTH_LONG).show();
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos_swiper);
		initView();
	}

	public void initView() {

		// Inflated with no parent so it can later become the AlertDialog's content. The device
		// list and the rescan button live here, not in the activity layout.
		dialogView = LayoutInflater.from(this).inflate(R.layout.activity_selectdevice, null);
		select_listview = (ListView) dialogView.findViewById(R.id.select_listview);
		sousuoBt = (Button) dialogView.findViewById(R.id.re_sousuo);
		sousuoBt.setOnClickListener(this);

		recive_ly = (LinearLayout) findViewById(R.id.recive_ly);
		recive_ly.setVisibility(View.INVISIBLE);

		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        action_bar_left.setOnClickListener(this);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setVisibility(View.GONE);

		select_listview.setOnItemClickListener(itemListener);
		qposManager = app.getAdapter(QposManager.class);
		// qposHandler receives every reader callback from here on, so it must already be assigned,
		// which the field initializer ensures.
		qposManager.initQposManager(this, qposHandler);// 初始化qpos
		layout = (RelativeLayout) findViewById(R.id.layout);
		layout.setVisibility(View.GONE);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setVisibility(View.GONE);
	}

	private void gotoDeviceList() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode 1 with RESULT_OK continues; any other result closes the screen. A
		// missing "position" extra defaults to 0, the first device, and aposlist must already hold
		// the discovered devices.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				qposManager.connectBTD(aposlist.get(data.getIntExtra("position", 0)).getAddress());
				// Saving the address lets openBTDed connect directly next time instead of
				// scanning.
				app.getBaseBean().setAddress(aposlist.get(data.getIntExtra("position", 0)).getAddress());
			}
			else {
				finish();
			}
		}
		else {
			finish();
		}
	}

	private View dialogView;
    private Button sousuoBt;

    /**
     * A View can have only one parent, so dialogView is detached before it is reused in a new
     * dialog. Cancelling the picker closes the whole screen, and touches outside it are ignored.
     */
    public void confirmOrderBy() {
		if (dialog == null) {
			if (dialogView.getParent() != null) {
				((ViewGroup) dialogView.getParent()).removeView(dialogView);
			}
			dialog = new AlertDialog.Builder(this).setView(dialogView).create();
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GetQposKsnActivity.this.finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 蓝牙qpos各操作的回调
	 */
	private BluthQposHandler qposHandler = new BluthQposHandler() {
		@Override
		protected void getCardNUm(String cardNum) {
		}

		@Override
		protected void startSwipedResult(CardBean cardBean) {
			Toast.makeText(GetQposKsnActivity.this, "刷卡成功" + cardBean.getMaskedPAN(), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void openBTDing(String message) {
			Toast.makeText(GetQposKsnActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void openBTDed(String message) {
            // A previously chosen reader is reconnected directly. Without one, a non-cancelable
            // spinner is shown once and discovery starts.
            if (app.getBaseBean().getAddress() != null) {
				String address = app.getBaseBean().getAddress();
				qposManager.connectBTD(address);
            }
            else {
	            if (progressDialog == null) {
		            progressDialog = ProgressDialog.show(GetQposKsnActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);
	            }
				qposManager.reDescovery();
			}
		}

		@Override
		protected void inputBTDworkKey(String message) {
			Toast.makeText(GetQposKsnActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void getBTDKsn(String ksn) {
            GetQposKsnActivity.this.ksn = ksn;
			Intent in = new Intent();
            in.putExtra("ksn", GetQposKsnActivity.this.ksn);
			GetQposKsnActivity.this.setResult(RESULT_OK, in);
			GetQposKsnActivity.this.finish();
		}

		@Override
		protected void errorBTD(String message) {
			// Any reader error dismisses the spinner and ends the screen as cancelled.
			Toast.makeText(GetQposKsnActivity.this, message, Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
			GetQposKsnActivity.this.setResult(RESULT_CANCELED);
            GetQposKsnActivity.this.finish();
		}

		@Override
		protected void BTDdescoverying(String message) {
			Toast.makeText(GetQposKsnActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
        protected void BTDdescoveryed(ArrayList<DeviceBean> aposlist) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
			GetQposKsnActivity.this.aposlist = aposlist;
			if (GetQposKsnActivity.this.aposlist != null) {

				if (GetQposKsnActivity.this.aposlist.size() == 0 && dialog != null) {
					sousuoBt.setText("没有可用设备，重新搜索？");
				}
				listadapter = new listAdapter();
				select_listview.setAdapter(listadapter);

                if (dialog == null) {
                    confirmOrderBy();
                }
                else {
                    dialog.show();
                }
			}
		}

		@Override
		protected void BTDconnected(String message) {
			Toast.makeText(GetQposKsnActivity.this, message, Toast.LENGTH_SHORT).show();
			// The connection is ready here, so the KSN request is sent; its answer arrives in
			// getBTDKsn.
			qposManager.getQposKsn();
		}

		@Override
		protected void unConnected(String message) {
			// A dropped connection restarts discovery without a spinner, and the picker reappears
			// when results arrive.
			qposManager.reDescovery();
		}

	};
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Connects to the tapped device and saves its address. Clearing dialog makes the next
			// result build a fresh picker through confirmOrderBy.
			qposManager.connectBTD(aposlist.get(position).getAddress());
			app.getBaseBean().setAddress(aposlist.get(position).getAddress());
			dialog.dismiss();
			dialog = null;
		}
	};

	/**
	 * 显示蓝牙设备的listview的adapter
	 */
	class listAdapter extends BaseAdapter {

		/**
		 * A single holder field that every getView call reassigns; it is valid only within that
		 * call.
		 */
		ViewHolder viewHolder;

		@Override
		public int getCount() {
			// Reads aposlist live. The adapter is created only after a non-null list has arrived.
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

			// Recycled rows carry their holder in the tag, so the text view is looked up only once
			// per row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GetQposKsnActivity.this).inflate(R.layout.listview_qpos_devices_item, null);

				viewHolder.btdName = (TextView) convertView.findViewById(R.id.qpos_devices_item);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.btdName.setText(aposlist.get(position).getName());
			return convertView;

		}

		class ViewHolder {
			TextView btdName;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the reader and dismisses the picker so its window does not outlive the
		// activity.
		qposManager.closeDevice();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.action_bar_left:
				finish();
				break;
			case R.id.re_sousuo:
				// The dialog is dismissed but kept, so the next discovery result shows the same
				// picker again. A spinner is created only if none is already showing.
				if (dialog != null) {
					dialog.dismiss();
				}
				qposManager.reDescovery();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(GetQposKsnActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);
                }
				break;
		}
	}
}
