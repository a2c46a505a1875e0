/*
 * Shows today's transactions for a fixed state and type, five per page, and opens the detail
 * screen with a revocation flag when a row is tapped. Every request uses the current date in
 * yyyy-MM-dd as both start and end date, so each query covers a single day. loadM_POSList builds
 * the encrypted request and posListHandler checks the signature and counts pages as the
 * transaction list does, but each response replaces the shown rows with just that page instead of
 * appending. isNext carries the last page number while more pages follow and decides which of the
 * more and refresh buttons is visible.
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
import com.minotec.framework.utils.DateUtil;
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
 * M-POS撤销交易
 */
public class MposRevocationActivity extends BaseActivity implements 
	View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = MposRevocationActivity.class.getSimpleName();

	private EncryptManager encryptManager = null;
	private ListView listView = null;
	/**
	 * Holds only the orders from the most recent response, since the success handler replaces it
	 * outright.
	 */
	private ArrayList<M_POSOrder> listOrders;
	private int i = 0;
	private Button tv_trans_more;
	private Button tv_trans_refresh;
	private int isNext =0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mpos_main);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}
	
	private void initView() {
		TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.pos_revocation));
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
		listOrders = new ArrayList<M_POSOrder>();
		listOrders.clear();
		String date;
		date = DateUtil.getTodayString("yyyy-MM-dd");
		// Start and end are both today, with "1" and "0" passed through as the state and type
		// filters; page size 5 matches the divisor in posListHandler.
		loadM_POSList(date, date, "1", "0", "5", "1");
	}

	@Override
	public void onClick(View v) {
		String date;
		// The date is read again on each click, so a page requested after midnight queries the new
		// day even if earlier pages came from the previous one.
		date = DateUtil.getTodayString("yyyy-MM-dd");
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right://应用中心按钮
			Intent intent = new Intent(MposRevocationActivity.this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_trans_more:
			if (isNext > 0) {
				// After page 1 of 2, isNext is 1 and this requests page "2".
				loadM_POSList(date, date, "1", "0", "5", String.valueOf(isNext + 1));
			} else {
				Toast.makeText(this, getString(R.string.not_have_next), Toast.LENGTH_SHORT).show();
			}
		    break;
		case R.id.tv_trans_refresh:
			listOrders = new ArrayList<M_POSOrder>();
			listOrders.clear();
			loadM_POSList(date, date, "1", "0", "5", "1");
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
	private void loadM_POSList(String startDate, String endDate, String orderState,String type, 
			String pageSize, String pageNO) {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			// The manager is set up again for every request because the success handler sets the
			// field to null after use; on failure a toast is shown and no request is sent.
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(MposRevocationActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		String strRequest = RequestParamesUtil.getM_POSOrderList(app, encryptManager, 
				startDate, endDate, orderState, type, pageSize, pageNO);
		posListHandler.getHttpsResponse(MposRevocationActivity.this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest, true);
	}
	
	// M-POS撤销的交易查询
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
			String[] paramNames = { "seq", "funCode", "retCode", "taccountId" };
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("seq", response.getSeq());
			maps.put("funCode", response.getFunCode());
			maps.put("retCode", response.getRetCode());
			maps.put("taccountId", response.getTaccountId());
			maps.put("sign", response.getSign());

			try {
				// A false verification or an exception drops the response silently, leaving the
				// rows and buttons as they were.
				if (!encryptManager.verifyMobRequestSign(paramNames, maps)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			String taccount = response.getTaccountId();
			encryptManager.getDecryptDES(taccount);
			encryptManager = null;
			response.getStartDate();
			response.getEndDate();
			String pageCount = response.getPageCount();
			String pageNo = response.getPageNo();
			ArrayList<M_POSOrder> listOrder = (ArrayList<M_POSOrder>) response.getOrderList();
			// The page's orders replace the previous list rather than being added to it, and a
			// missing list becomes an empty one so the adapter below is not given null.
			listOrders = listOrder;
			if (listOrders == null) {
				listOrders = new ArrayList<M_POSOrder>();
			}
			// pageCount and pageNo must be numeric strings or Integer.valueOf throws. Pages are
			// count divided by 5 rounded up: count 6 gives 2, count 5 gives 1.
			int count = Integer.valueOf(pageCount);
			int pagecount;
			if (count % 5 == 0) {
				pagecount = count / 5;
			} else {
				pagecount = count / 5 + 1;
			}
			int nextpage = Integer.valueOf(pageNo);
			// With 6 orders there are 2 pages: page 1 sets isNext to 1 and shows the more button,
			// while page 2 sets isNext to 0 and shows refresh.
			if (nextpage < pagecount) {
				isNext = Integer.valueOf(pageNo);
				tv_trans_more.setVisibility(View.VISIBLE);
				tv_trans_refresh.setVisibility(View.GONE);
			} else {
				isNext = 0;
				tv_trans_more.setVisibility(View.GONE);
				tv_trans_refresh.setVisibility(View.VISIBLE);
			}
			// The adapter is still replaced after this toast, so an empty page clears the rows on
			// screen instead of leaving the previous page visible.
			if (listOrder == null || listOrder.size() == 0) {
				Toast.makeText(MposRevocationActivity.this, getString(R.string.no_trans_detail), Toast.LENGTH_SHORT).show();
			}
			final M_POSAdapter mPosAdapter = new M_POSAdapter(MposRevocationActivity.this, listOrders);
			listView.setAdapter(mPosAdapter);
			mPosAdapter.notifyDataSetChanged();
			listView.post(new Runnable() {
				
				@Override
				public void run() {
					// Posting defers the selection until the list view has the new adapter's rows;
					// with an empty list, getCount() - 1 is -1.
					listView.setSelection(mPosAdapter.getCount()-1);
					
				}
			});
			
		}
	};


	/**
	 * 点击ListView条目
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		TextView tv = (TextView) view.findViewById(R.id.tv_mobile_no);
		String TOrderID = tv.getText().toString().trim();
		Intent intent = new Intent(MposRevocationActivity.this, M_POSDetailActivity.class);
		intent.putExtra("TOrderID", TOrderID);
		// This extra is what sets this launch apart from the one in the transaction list, which
		// sends only TOrderID.
		intent.putExtra("Revocation", true);
		startActivity(intent);
	}

}
