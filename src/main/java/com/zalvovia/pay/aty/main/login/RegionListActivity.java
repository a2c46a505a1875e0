/*
 * Shows a list of sub-regions fetched from the mobile front server. onCreate creates the empty
 * backing list, wires the list view and action bar in initView, then requests the regions under
 * parent id 1. attemptGetRegion first initialises the encryption manager. If that fails, the user
 * sees a toast and no request is sent. Replies come back through getRegionHandler's callbacks. On
 * a failure reply whose return code isn't "0000", the server's message is shown as a toast.
 */
package com.zalvovia.pay.aty.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.ResponseParams4RegionList;
import com.zalvovia.pay.custom.DefaultListView;
import com.zalvovia.pay.custom.PullToRefreshBase;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.LinkedList;

public class RegionListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = RegionListActivity.class.getSimpleName();

	private String bankID;
	private String provinceId;
	private String cityId;
	/** 加密管理者 */
	private EncryptManager encryptManager;
	// 网络请求列表
	private DefaultListView listView;
	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mAdapter;
	private LinearLayout ll_bank_header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_list);
		// Must be created before initView, because the ArrayAdapter built there wraps this same
		// list.
		mListItems = new LinkedList<String>();
		initView();
		this.encryptManager = app.getAdapter(EncryptManager.class);
		// Starts the only load this screen makes; the reply arrives in getRegionHandler.
		attemptGetRegion(1);
	}

	private void initView() {
		// 动作栏
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		ll_bank_header = (LinearLayout) findViewById(R.id.ll_bank_header);
		ll_bank_header.setVisibility(View.VISIBLE);

		listView = (DefaultListView) this
				.findViewById(R.id.pull_refresh_list);
		// Refresh by pulling is turned off, and the listener set below does nothing, so the list
		// is loaded once.
		listView.setPullToRefreshEnabled(false);					// 禁用下拉刷新功能
		/** 设置监听下拉刷新事件 */
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}
		});
		// The click listener and adapter go on the inner ListView from getRefreshableView, not on
		// the pull-to-refresh wrapper.
		ListView lv = listView.getRefreshableView();
		lv.setOnItemClickListener(this);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mListItems);
		lv.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 单个项的点击事件 （每个子项之间的点击事件）
	}

	// 处理请求的地区信息
	private HttpsHandler getRegionHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// msg.obj is read as JSON text and parsed only into the common return code and
			// message.
			BaseResponseParams responseParams = new Gson().fromJson(msg.obj
					.toString(), BaseResponseParams.class);
			// "0000" is the success code, so only other codes show the server's message.
			if (!responseParams.getRetCode().equals("0000"))
				Toast.makeText(RegionListActivity.this,
						responseParams.getRetMsg(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4RegionList responseParams = new Gson().fromJson(msg.obj
					.toString(), ResponseParams4RegionList.class);
		}
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Hands result code 0 with an empty intent back to the calling activity before closing.
		setResult(0, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.action_bar_left:
			setResult(0, intent);
			finish();
			break;
		case R.id.action_bar_right:
			intent.setClass(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			// Only the two action bar views are wired to this listener, so any other id throws.
			throw new IllegalArgumentException(
					getString(R.string.click_key_error));
		}
	}

	// 获取地区信息
	private void attemptGetRegion(int parentId) {
		/** 初始化加密管理者 */
		// 初始化加密配置
		try {
			// If getAdapter or initEncrypt throws, the error is logged only when DEBUG logging is
			// on for TAG, a toast is shown and nothing is sent.
			this.encryptManager = app.getAdapter(EncryptManager.class);
			this.encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The request string is built from the app, the initialised manager and the parent id
		// passed in.
		String strRequest = RequestParamesUtil.getSubRegionInfo(app,
				this.encryptManager, parentId);

		// Sends to the mobile front server; the outcome is handled by getRegionHandler's onHttp
		// callbacks.
		getRegionHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}
}
