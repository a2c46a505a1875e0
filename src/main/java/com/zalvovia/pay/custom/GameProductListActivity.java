/*
 * Loads the server's game product list one page at a time into a pull-to-refresh list and returns
 * the tapped product to the caller. initView sends the first request, and each pull-to-refresh
 * asks for the next page. A reply passes only if its retCode is "0000" and its signed fields
 * verify. It then adds the products to gameProductAll and their display names to mListItems, which
 * backs the adapter. A tap returns the product at that position as a Parcelable.
 */
package com.zalvovia.pay.custom;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.GameProduct;
import com.zalvovia.pay.bean.ResponseParams4CheckGames;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameProductListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = GameProductListActivity.class.getSimpleName();

	private BaseApplication app;
	/**
	 * Fetched and initialised again for each request, then used by the reply handler. It is set to
	 * null only after a successful verification.
	 */
	private EncryptManager encryptManager;
	/**
	 * This is the adapter's backing list, so names appended here appear once notifyDataSetChanged
	 * runs.
	 */
	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mAdapter;
	private DefaultListView listView;

	/**
	 * Every verified reply adds its products here in arrival order. onItemClick looks up the
	 * tapped row by its position in this list.
	 */
	List<GameProduct> gameProductAll = null;
	/**
	 * The next page to ask for, starting at 1. It advances when a request is sent, before any
	 * reply arrives.
	 */
	private int current_pages = 1;
	/**
	 * Sent as the page size and also used as the divisor when computing total_pages.
	 */
	private int pagesSize = 10;
	private int total_pages = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_product_names);
		app = (BaseApplication) getApplication();
		gameProductAll = new ArrayList<GameProduct>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// initView runs on the first onStart only, so a return to the foreground keeps the loaded
		// pages and mListItems.
		if (listView == null) {
			initView();
		}
	}

	private void initView() {
		listView = (DefaultListView) findViewById(R.id.pull_refresh_list);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				attemptGetGameProduct(current_pages);
			}
		});
		ListView actualListView = listView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		mListItems = new LinkedList<String>();
		// The first request goes out before mAdapter is assigned. The adapter wraps this same
		// mListItems, so names added by the reply still appear.
		attemptGetGameProduct(current_pages);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mListItems);
		actualListView.setAdapter(mAdapter);

		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		// 设置标题栏名
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.game_Product_list_title));

	}

	/**
	 * Page numbers advance on send, not on success, so after a failed request the next refresh
	 * asks for the following page. If encryption setup fails, a toast is shown and nothing is
	 * sent.
	 */
	private void attemptGetGameProduct(int pages) {

		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		current_pages++;
		// The request asks for type "0", pagesSize items per page and the given page number, all
		// as strings.
		String requestStr = RequestParamesUtil.getGameProduct(app, encryptManager, "0", pagesSize + "", pages + "");
		
		checkGameHandler.getHttpsResponse(GameProductListActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, requestStr,
				false);
	}

	private HttpsHandler checkGameHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// A failed request only stops the refresh indicator; current_pages has already moved
			// on.
			listView.onRefreshComplete();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			Gson gson = new Gson();
			ResponseParams4CheckGames responseParams = gson.fromJson(msg.obj.toString(),
					ResponseParams4CheckGames.class);

			// A retCode other than "0000" shows the server's message and returns before the
			// signature is checked.
			if (!"0000".equals(responseParams.getRetCode())) {
				Toast.makeText(GameProductListActivity.this, responseParams.getRetMsg(), Toast.LENGTH_SHORT).show();
				return;
			}

			// Only seq, funCode and retCode are checked against sign; the product list itself is
			// not among the verified names.
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", responseParams.getSeq());
			map.put("funCode", responseParams.getFunCode());
			map.put("retCode", responseParams.getRetCode());
			map.put("sign", responseParams.getSign());

			boolean checkResult = false;
			try {
				checkResult = encryptManager.verifyMobRequestSign(paramNames, map);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(GameProductListActivity.this, "签名失败", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
				return;
			}
			if (!checkResult) {
				Toast.makeText(GameProductListActivity.this, "签名失败", Toast.LENGTH_SHORT).show();
				// A failed check shows a toast and returns, leaving encryptManager set.
				return;
			} else {
				encryptManager = null;
				
				List<GameProduct> tempProduct = responseParams.getGameList();
				// Products are added to gameProductAll before the page-range check below.
				gameProductAll.addAll(tempProduct);
				String pagesCount = responseParams.getPageCount();
				// pageCount is rounded up to whole pages of pagesSize: "25" gives 25/10 = 2 with
				// remainder 5, so 3 pages, while "20" gives exactly 2.
				total_pages = Integer.parseInt(pagesCount) / pagesSize;
				int mod = Integer.parseInt(pagesCount) % pagesSize;
				if (mod != 0) {
					total_pages++;
				}

				// current_pages is already one past the page just requested: its names are added
				// while that page is within total_pages.
				if (current_pages - 1 <= total_pages) {
					for (GameProduct product : tempProduct) {
						mListItems.addLast(product.getOtherName());
					}

					mAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				} else {
					listView.onRefreshComplete();
					return;
				}
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unused")
		String item = mListItems.get(position);

		GameProduct itemProduct = gameProductAll.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The chosen product goes back to the caller as the Parcelable extra "gameProduct" with
		// RESULT_OK.
		bundle.putParcelable("gameProduct", itemProduct);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// RESULT_CANCELED is set before finishing so the caller receives an explicit cancel;
		// super.onBackPressed then runs on an activity that is already finishing.
		setResult(RESULT_CANCELED, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.action_bar_left:
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.action_bar_right:
			// The right action-bar icon opens AppCenterActivity and closes this screen without
			// setting a result, so the caller receives RESULT_CANCELED.
			intent.setClass(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			// Only the two action-bar views register this listener in initView, so any other view
			// id throws.
			throw new IllegalArgumentException("按键错误");
		}
	}

}
