/*
 * Shows the logged-in user's orders as a paged list, six rows per request, under two tabs that
 * differ only in the order-state filter sent ("0,2" or "1"). Each load builds a request through
 * RequestParamesUtil, signs it with a freshly initialised EncryptManager and posts it as JSON
 * through checkOrderListHandler. The handler verifies the reply's signature with that same
 * manager, appends the rows to listItem numbered by the counter i, and rebuilds the adapter.
 * isNext records whether a further page exists, which decides whether the more or the refresh
 * button is shown. Refresh and tab switches clear listItem and i before loading page 1, while a
 * row tap opens PayOrderDetailsActivity with that row's order id.
 */
package com.zalvovia.pay.aty.business.OrderPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.order.PayOrderDetailsActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.OrderItem;
import com.zalvovia.pay.bean.RequestParams4OrderList;
import com.zalvovia.pay.bean.ResponseParams4OrderList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends Activity implements View.OnClickListener {

	private final static String TAG = OrderListActivity.class.getSimpleName();
	/**
	 * Static, so its value is shared by every instance of this activity. It holds the last loaded
	 * page number while more pages remain and 0 otherwise, and 0 stops the more button from
	 * loading.
	 */
	private static int isNext = 0;

	private BaseApplication app;
	private List<OrderItem> orderItems;
	LinearLayout linearlayout;
	private ListView list;
	private Button tv_trans_more;
	private Button tv_trans_refresh;
	/**
	 * True selects the "0,2" state filter and false selects "1". It also decides which empty-list
	 * toast is shown.
	 */
	private boolean isPay = true;
	TextView tv_pay, tv_revocation;

	private ResponseParams4OrderList response = null;
	/**
	 * Set by each loadOrderList call and read by the response handler to verify the reply, which
	 * then sets it back to null.
	 */
	private EncryptManager encryptManager = null;

	/**
	 * More-button loads append to this list, while refresh and tab switches replace it with an
	 * empty one.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * Next row number written to tv_no. It is reset to 1 whenever listItem is replaced, so
	 * numbering restarts on a fresh list.
	 */
	private int i = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		app = (BaseApplication) getApplication();
		BaseBean baseBean = app.getBaseBean();
		boolean isLogin = baseBean.isLogin();
		if (!isLogin) {
			// finish() does not end onCreate, so return before initView runs.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		/* ActionBar action */
		TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.order_pay));
		actionBarTitle.setOnClickListener(this);
		ImageView actionBarTriangle = (ImageView) findViewById(R.id.action_bar_triangle);
		actionBarTriangle.setVisibility(View.GONE);
		actionBarTriangle.setOnClickListener(this);
		LinearLayout actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarLeft.setOnClickListener(this);
		ImageView actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setOnClickListener(this);

		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_revocation = (TextView) findViewById(R.id.tv_revocation);
		tv_pay.setOnClickListener(this);
		tv_revocation.setOnClickListener(this);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		list = (ListView) findViewById(R.id.lv_order_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ListView lv = (ListView) arg0;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> index = (HashMap<String, Object>) lv
						.getItemAtPosition(arg2);
				// This key is written for each row by the response handler.
				String tv_order_id = (String) index.get("tv_order_id");
				Intent intent = new Intent(OrderListActivity.this,
						PayOrderDetailsActivity.class);
				intent.putExtra("orderId", tv_order_id);
				startActivity(intent);
			}
		});

		tv_trans_more = (Button) findViewById(R.id.tv_trans_more);
		tv_trans_refresh = (Button) findViewById(R.id.tv_trans_refresh);
		tv_trans_more.setOnClickListener(this);
		tv_trans_refresh.setOnClickListener(this);
		// Starts from a fresh list with no next page known, so the more button stays hidden until
		// a reply reports further pages.
		i = 1;
		isNext = 0;
		tv_trans_more.setVisibility(View.GONE);
		tv_trans_refresh.setVisibility(View.VISIBLE);
		listItem = new ArrayList<HashMap<String, Object>>();
		// Requests the first page of six rows on the "0,2" tab.
		loadOrderList(null, "0,2", null, null, "1", "6", "1");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Every caller here passes null for the order id and both dates and "1" for operType. Only the
	 * state filter and the page number vary.
	 */
	private void loadOrderList(String orderId, String orderState,
			String startDate, String endDate, String operType,
			String pageSize, String pageNo) {

		try {
			// A manager is fetched and initialised for each load. If either step throws, a toast
			// is shown and no request goes out.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		BaseBean baseBean = app.getBaseBean();
		// The user id goes through getEncryptDES before it is placed in the request.
		RequestParams4OrderList request = RequestParamesUtil
				.getOrderListRequest(
						app,
						encryptManager.getEncryptDES(baseBean.getUserId()),orderId, orderState, startDate,
						endDate, operType, pageSize, pageNo, "ASC");

		request.setMobKey(encryptManager.getMobKey());

		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		// If signing throws, the load ends without a request and without a toast.
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			return;
		}

		// The request is serialised only after setSign, so the JSON carries the signature. The
		// reply arrives in checkOrderListHandler.
		String strRequest = new Gson().toJson(request);
		checkOrderListHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	private HttpsHandler checkOrderListHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			response = new Gson().fromJson(msg.obj.toString(),
					ResponseParams4OrderList.class);
			String[] paramNames = response.getParamNames();
			Map<String, String> maps = response.getMap();
			try {
				// If the signature fails to verify or verification throws, the reply is dropped
				// and the rows, buttons and isNext keep their previous state.
				if (!encryptManager.verifyMobRequestSign(paramNames, maps)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			encryptManager = null;

			orderItems = response.getOrderList();

			// The page count is treated as a total row count and divided by the page size 6,
			// rounding up. For 14 rows, 14 % 6 = 2, so the result is 14 / 6 + 1 = 3 pages; 12 rows
			// give exactly 2. A non-numeric value makes Integer.valueOf throw
			// NumberFormatException.
			int count = Integer.valueOf(response.getPageCount());
			int pageCount = (count % 6 == 0) ? count / 6 : count / 6 + 1;
			// With 3 pages and pageNo 2, isNext becomes 2 and the more button replaces refresh. On
			// the last page isNext becomes 0 and refresh is shown instead.
			if (Integer.valueOf(response.getPageNo()) < pageCount) {
				isNext = Integer.valueOf(response.getPageNo());
				tv_trans_more.setVisibility(View.VISIBLE);
				tv_trans_refresh.setVisibility(View.GONE);
			} else {
				isNext = 0;
				tv_trans_more.setVisibility(View.GONE);
				tv_trans_refresh.setVisibility(View.VISIBLE);
			}

			// An empty page only adds a toast for the current tab. The adapter below is still
			// rebuilt from the rows already held.
			if (orderItems == null || orderItems.size() == 0) {
				if (isPay) {
					Toast.makeText(OrderListActivity.this,
							getString(R.string.no_pay_orders),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderListActivity.this,
							getString(R.string.no_revotation_order),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (orderItems != null && orderItems.size() > 0) {
				for (OrderItem orderItem : orderItems) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("tv_order_id", orderItem.getOrderId());
					map.put("tv_type", orderItem.getOperTypeStr());
					map.put("tv_mobile_no", orderItem.getUserId());
					// Numbering continues across appended pages, for example rows 1 to 6 and then
					// 7 to 12.
					map.put("tv_no", i++);
					map.put("tv_order_state", orderItem.getOrderStateStr());
					map.put("tv_order_amt", orderItem.getOrderAmt()
							+ getString(R.string.yuan));
					map.put("tv_order_time", orderItem.getOrderTime());
					listItem.add(map);
				}
			}
			// A new adapter is built over the whole of listItem on every reply. The order id is
			// shown in the view whose id is tv_mobile_no.
			SimpleAdapter listItemAdapter = new SimpleAdapter(
					OrderListActivity.this, listItem, R.layout.order_item,
					new String[] { "tv_type", "tv_order_id", "tv_no",
							"tv_order_state", "tv_order_amt", "tv_order_time" },
					new int[] { R.id.tv_type, R.id.tv_mobile_no, R.id.tv_no,
							R.id.tv_order_state, R.id.tv_order_amt,
							R.id.tv_order_time });
			// Once more than one page of rows is held, the list stacks from the bottom, which
			// brings the newly appended end into view.
			if (listItem.size() > 6) {
				list.setStackFromBottom(true);
			} else {
				list.setStackFromBottom(false);
			}
			list.setAdapter(listItemAdapter);
		}

		// Failures and errors get only HttpsHandler's own handling, so the list is left unchanged.
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}
	};

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.action_bar_title:
		case R.id.action_bar_triangle:
			break;
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			finish();
			Intent intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_trans_more:
			// Loads page isNext + 1 with the current tab's filter and appends it to the rows
			// already held; isNext 2 requests page "3".
			if (isNext > 0) {
				if (isPay) {
					loadOrderList(null, "0,2", null, null, "1", "6",
							String.valueOf(isNext + 1));
				} else {
					loadOrderList(null, "1", null, null, "1", "6",
							String.valueOf(isNext + 1));
				}
			} else {
				Toast.makeText(this, getString(R.string.not_have_next),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_trans_refresh:
			// Discards the held rows and restarts numbering, then reloads page 1 of the current
			// tab.
			i = 1;
			listItem = new ArrayList<HashMap<String, Object>>();
			if (isPay) {
				loadOrderList(null, "0,2", null, null, "1", "6", "1");
			} else {
				loadOrderList(null, "1", null, null, "1", "6", "1");
			}
			break;
		case R.id.tv_pay:
			// Acts only when switching tabs, so tapping the active tab does nothing. The
			// background change marks which tab is selected.
			if (!isPay) {
				linearlayout.setBackgroundResource(R.drawable.transaction_selected);
				listItem = new ArrayList<HashMap<String, Object>>();
				i = 1;
				isPay = true;
				loadOrderList(null, "0,2", null, null, "1", "6", "1");
			}
			break;
		case R.id.tv_revocation:
			if (isPay) {
				linearlayout.setBackgroundResource(R.drawable.transaction_common);
				listItem = new ArrayList<HashMap<String, Object>>();
				i = 1;
				isPay = false;
				loadOrderList(null, "1", null, null, "1", "6", "1");
			}
			break;
		// Every view given this listener in initView has a case above, so this is reached only by
		// a view registered elsewhere.
		default:
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}
}
