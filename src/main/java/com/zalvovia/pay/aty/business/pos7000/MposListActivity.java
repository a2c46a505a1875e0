/*
 * Shows a paged list of transactions fetched five at a time, appending each page to the rows
 * already shown. onResume and the refresh button start over from page 1, and the more button asks
 * for the page after the one last received. loadM_POSList builds the encrypted request, and
 * posListHandler answers it: it checks the response signature, works out whether a further page
 * exists, stores that in isNext and swaps the more and refresh buttons to match. Tapping a row
 * opens the detail screen with the text of that row's tv_mobile_no view as the order id.
 */
package com.zalvovia.pay.aty.business.pos7000;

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
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.adapter.M_POSAdapter;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.M_POSOrder;
import com.zalvovia.pay.bean.ResponseParams4M_POSList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * M-POS交易明细
 */
public class MposListActivity extends BaseActivity implements 
	View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = MposListActivity.class.getSimpleName();

	private EncryptManager encryptManager = null;
	private ListView listView = null;
	/**
	 * Accumulates orders across pages; it is replaced by a new empty list whenever loading
	 * restarts at page 1.
	 */
	private ArrayList<M_POSOrder> listOrders;
	private int i = 0;
	private Button tv_trans_more;
	private Button tv_trans_refresh;
	/**
	 * Page number of the last response when more pages follow it, and 0 when it was the last page;
	 * the more button treats 0 as nothing further to load.
	 */
	private int isNext =0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mpos_main);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// initView runs on every start, so view lookups and listeners are redone each time the
		// activity comes back to the foreground.
		initView();
		
	}
	
	private void initView() {
		TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.pos_detail));
		actionBarTitle.setOnClickListener(this);
		LinearLayout actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarLeft.setOnClickListener(this);
		ImageView actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.lv_order_list);
		listView.setOnItemClickListener(this);
		
		tv_trans_more	= (Button) findViewById(R.id.tv_trans_more);
		tv_trans_refresh= (Button) findViewById(R.id.tv_trans_refresh);
		tv_trans_more.setOnClickListener(this);
		tv_trans_refresh.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting a fresh list here means returning from the detail screen reloads from page 1
		// instead of appending the same orders a second time.
		listOrders = new ArrayList<M_POSOrder>();
		listOrders.clear();
		
		// The four nulls leave the date, state and type filters unset; page size 5 has to match
		// the divisor used to count pages in posListHandler.
		loadM_POSList(null, null, null, null, "5", "1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right://应用中心按钮
			Intent intent = new Intent(MposListActivity.this, AppCenterActivity.class);
			startActivity(intent);
			// The application centre is opened and this screen closed, so pressing back there does
			// not return here.
			finish();
			break;
		case R.id.tv_trans_more:
			if (isNext > 0) {
				// isNext + 1 is the page after the one last received: after page 2 of 3, this
				// requests page 3.
				loadM_POSList(null, null, null, null, "5", String.valueOf(isNext + 1));
			} else {
				Toast.makeText(this, getString(R.string.not_have_next), Toast.LENGTH_SHORT).show();
			}
		    break;
		case R.id.tv_trans_refresh:
			listOrders = new ArrayList<M_POSOrder>();
			listOrders.clear();
			loadM_POSList(null, null, null, null, "5", "1");
		    break;
		default:
			break;
		}
	}
	
	/**
	 * 加载pos交易记录
	 * @param startDate
	 * @param endDate
	 * @param orderState
	 * @param type
	 * @param pageSize
	 * @param pageNO
	 */
	private void loadM_POSList(String startDate, String endDate, String orderState, String type, 
			String pageSize, String pageNO) {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			// The manager is fetched and initialised again for every request because the success
			// handler sets the field to null after use; on failure a toast is shown and no request
			// is sent.
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(MposListActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		String strRequest = RequestParamesUtil.getM_POSOrderList(app, encryptManager, 
				startDate, endDate, orderState, type, pageSize, pageNO);
		posListHandler.getHttpsResponse(MposListActivity.this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest, true);
	}
	
	// M-POS交易明细列表查询
	private HttpsHandler posListHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4M_POSList response = gson.fromJson(msg.obj.toString(), 
					ResponseParams4M_POSList.class);
			// Only these four fields are named for verification, with the sign value supplied
			// under its own key; a false result or an exception drops the response silently,
			// leaving the list and buttons unchanged.
			String[] paramNames = { "seq", "funCode", "retCode", "taccountId" };
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("seq", response.getSeq());
			maps.put("funCode", response.getFunCode());
			maps.put("retCode", response.getRetCode());
			maps.put("taccountId", response.getTaccountId());
			maps.put("sign", response.getSign());

			try {
				if (!encryptManager.verifyMobRequestSign(paramNames, maps)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			String taccount = response.getTaccountId();
			encryptManager.getDecryptDES(taccount);
			// The field is cleared once the response is checked; the next loadM_POSList call
			// fetches it again.
			encryptManager = null;
			response.getStartDate();
			response.getEndDate();
			String pageCount = response.getPageCount();
			response.getPageNo();
			ArrayList<M_POSOrder> listOrder = (ArrayList<M_POSOrder>) response.getOrderList();
			// pageCount and pageNo must be numeric strings or Integer.valueOf throws. The number
			// of pages is count divided by 5 rounded up: count 11 gives 3, count 10 gives 2.
			int count = Integer.valueOf(pageCount);
			int pagecount;
			if (count % 5 == 0) {
				pagecount = count / 5;
			} else {
				pagecount = count / 5 + 1;
			}
			int nextPage = Integer.valueOf(response.getPageNo());

			// With 11 orders there are 3 pages: a response for page 2 sets isNext to 2 and shows
			// the more button, while page 3 sets isNext to 0 and shows refresh instead.
			if (nextPage < pagecount) {
				isNext = Integer.valueOf(response.getPageNo());
				tv_trans_more.setVisibility(View.VISIBLE);
				tv_trans_refresh.setVisibility(View.GONE);
			} else {
				isNext = 0;
				tv_trans_more.setVisibility(View.GONE);
				tv_trans_refresh.setVisibility(View.VISIBLE);
			}
			// An empty page only shows a toast; the rows and adapter already on screen stay as
			// they are.
			if (listOrder == null || listOrder.size() == 0) {
				Toast.makeText(MposListActivity.this, getString(R.string.no_trans_detail), Toast.LENGTH_SHORT).show();
			} else {
				listOrders.addAll(listOrder);
				// A new adapter over the whole accumulated list is installed for each page, and
				// the scroll to the last row is posted so it runs after the list view has taken
				// the new adapter.
				final M_POSAdapter mPosAdapter = new M_POSAdapter(MposListActivity.this, listOrders);
				listView.setAdapter(mPosAdapter);
				listView.post(new Runnable() {
					@Override
					public void run() {
					  listView.setSelection(mPosAdapter.getCount() - 1);
					}
				});
			}
		}
	};


	/**
	 * 点击ListView条目
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The order id comes from the text shown in the row's tv_mobile_no view, not from
		// listOrders at position.
		TextView tv = (TextView) view.findViewById(R.id.tv_mobile_no);
		String TOrderID = tv.getText().toString().trim();
		Intent intent = new Intent(MposListActivity.this, M_POSDetailActivity.class);
		intent.putExtra("TOrderID", TOrderID);
		startActivity(intent);
	}

}
