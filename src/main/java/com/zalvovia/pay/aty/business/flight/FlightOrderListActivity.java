/*
 * Shows the signed-in user's flight orders as a paged list of six rows per page. onCreate builds
 * the views and calls loadOrderList for page 1. loadOrderList fetches an EncryptManager, signs the
 * request and sends it through flightOrderListHandler. Its onHttpSuccess checks the response
 * signature, appends rows to listItem and sets up the more/refresh buttons. The handler uses the
 * encryptManager that loadOrderList stored, so each response depends on the request made just
 * before it.
 */
package com.zalvovia.pay.aty.business.flight;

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
import com.zalvovia.pay.aty.business.order.FlightOrderDetailsActivity;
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

public class FlightOrderListActivity extends Activity implements View.OnClickListener{

	public final static String TAG = FlightOrderListActivity.class.getSimpleName();
	LinearLayout action_bar_left;
	ImageView action_bar_right;
	TextView action_bar_title;
	ListView list;
	Button btn_order_more, btn_order_refresh;
	TextView tv_error_msg;
	private BaseApplication app;
	private EncryptManager encryptManager = null;
	/**
	 * Rows pile up across pages and are replaced only in onCreate or by refresh; each map is one
	 * row for the SimpleAdapter.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;

	/**
	 * Holds the page number just loaded while more pages remain, otherwise 0; the more button
	 * requests isNext+1.
	 */
	private int isNext = 0;//下一页
	/**
	 * Running row number shown in tv_no, continuing across pages; reset to 1 before each
	 * first-page load.
	 */
	private int i = 0;

	//http处理器
	private HttpsHandler flightOrderListHandler = new HttpsHandler() {	
		public void onHttpSuccess(Message msg) {

			super.onHttpSuccess(msg);     
			//解析json
			Gson gson = new Gson();
			// Stores the response and its order list in fields so they outlive this callback.
			response = gson.fromJson(msg.obj.toString(), ResponseParams4OrderList.class);
			String[] paramNames = response.getParamNames();
			Map<String,String> maps = response.getMap();
			boolean signVerifyPass = false;
			try {
				signVerifyPass = encryptManager.verifyMobRequestSign(paramNames,maps);
				if(!signVerifyPass) {
					Toast.makeText(FlightOrderListActivity.this, 
							getString(R.string.encrypt_manager_error), 
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(FlightOrderListActivity.this, 
						getString(R.string.encrypt_manager_error), 
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Cleared once the signature checks out; the next loadOrderList call fetches a new
			// instance before its response arrives.
			encryptManager = null;

			/**
			 * 按条件查询交易列表返回的结构
			 */
			orderItems  = response.getOrderList();
			int pageCount = 0, pageNum = 0;
			// Treated as the total record count and split into pages of 6 to match the page size
			// sent. For example, 14 gives 14 % 6 = 2, so pageNum = 14 / 6 + 1 = 3. A non-numeric
			// value makes Integer.valueOf throw.
			pageCount = Integer.valueOf(response.getPageCount());

			if(pageCount > 0){				
				list.setVisibility(View.VISIBLE);
				tv_error_msg.setVisibility(View.GONE);
				if(pageCount % 6 == 0){
					pageNum = pageCount / 6;
				}else{
					pageNum = pageCount / 6 + 1;
				}
				// With pageNo 2 of 3, isNext becomes 2 and the more button asks for page 3. On
				// page 3, isNext becomes 0 and refresh replaces more.
				if(Integer.valueOf(response.getPageNo()) < pageNum){
					isNext = Integer.valueOf(response.getPageNo());
					btn_order_more.setVisibility(View.VISIBLE);
					btn_order_refresh.setVisibility(View.GONE);
				}else{
					isNext = 0;
					btn_order_more.setVisibility(View.GONE);
					btn_order_refresh.setVisibility(View.VISIBLE);
				}

				//分析集合
				if(orderItems != null && orderItems.size() > 0){
					for (OrderItem temp: orderItems) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("tv_order_id", temp.getOrderId());
						map.put("tv_type", temp.getOperTypeStr());
						map.put("tv_mobile_no", temp.getUserId());
						map.put("tv_no", i++);
						map.put("tv_order_state", temp.getOrderStateStr());
						map.put("tv_order_amt",temp.getOrderAmt()+"元");
						map.put("tv_order_time", temp.getOrderTime());
						// The adapter binds keys to view ids by position, so tv_order_id fills the
						// tv_mobile_no view. The tv_mobile_no entry stays in the map but is never
						// bound.
						listItem.add(map);
					}					
				}

				//生成适配器的Item和动态数组对应的元素
				SimpleAdapter listItemAdapter = new SimpleAdapter(FlightOrderListActivity.this, listItem,//数据源
						R.layout.order_item,//ListItem的XML实现
						//动态数组中对应的键
						new String[] {"tv_type", "tv_order_id", "tv_no", "tv_order_state", "tv_order_amt", "tv_order_time"}, 
						//ListItem的XML文件里面对应的TextView ID
						new int[] {R.id.tv_type,R.id.tv_mobile_no, R.id.tv_no, 
						R.id.tv_order_state, R.id.tv_order_amt, R.id.tv_order_time}
						);
				// Past six rows, which means at least a second page has loaded, the list stacks
				// from the bottom so the newly appended rows are in view.
				if(listItem.size() > 6){
					list.setStackFromBottom(true);
				}else{
					list.setStackFromBottom(false);
				}
				// A new adapter is built over the whole accumulated listItem on every successful
				// page.
				list.setAdapter(listItemAdapter);
			}else{
				// A count of zero shows the error message and offers only refresh.
				list.setVisibility(View.GONE);
				tv_error_msg.setVisibility(View.VISIBLE);
				btn_order_more.setVisibility(View.GONE);
				btn_order_refresh.setVisibility(View.VISIBLE);
			}
		}

		// Failure and error only delegate to the base handler, so the list and buttons keep their
		// previous state.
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
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_order_list);
		app = (BaseApplication)this.getApplication();
		initView();
		listItem = new ArrayList<HashMap<String, Object>>();
		i = 1;
		// Leaves order id, state and dates empty; operType "4" and pageSize "6" match the divisor
		// used in onHttpSuccess, and "1" is the first page.
		this.loadOrderList(null, null, null, null, "4", "6", "1");
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		//自定义标题
		action_bar_title = (TextView) this.findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.flight_order_check));
		action_bar_left = (LinearLayout) this.findViewById(R.id.action_bar_left);
		action_bar_left.setVisibility(View.GONE);

		action_bar_right = (ImageView) this.findViewById(R.id.action_bar_right);
		action_bar_right.setVisibility(View.GONE);
		tv_error_msg = (TextView) this.findViewById(R.id.tv_error_msg);
		tv_error_msg.setVisibility(View.VISIBLE);

		list = (ListView) this.findViewById(R.id.lv_flight_order_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView list = (ListView) parent;
				String orderId = null;
				
				// The clicked item is the HashMap built in onHttpSuccess, so the order id comes
				// from its tv_order_id entry.
				HashMap<String, Object> map = (HashMap<String, Object>) list
						.getItemAtPosition(position);
				orderId = map.get("tv_order_id").toString();		
				Intent intent = new Intent();
				intent = new Intent(FlightOrderListActivity.this,FlightOrderDetailsActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);				
			}
		});
		list.setVisibility(View.GONE);
		btn_order_more = (Button) this.findViewById(R.id.btn_order_more);
		btn_order_more.setOnClickListener(this);
		btn_order_refresh = (Button) this.findViewById(R.id.btn_order_refresh);
		btn_order_refresh.setOnClickListener(this);
		btn_order_more.setVisibility(View.GONE);
		btn_order_refresh.setVisibility(View.VISIBLE);
	}

	/**
	 * 通过http请求检索列表信息
	 */
	private void loadOrderList(String orderId, String orderState, String startDate,
			String endDate, String operType, String pageSize, String pageNo) {

		//获取实例
		try {
			// If the instance or its initialisation fails, a toast is shown and no request is
			// sent.
			encryptManager = app.getAdapter(EncryptManager.class);	
			encryptManager.initEncrypt(); 
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(FlightOrderListActivity.this, 
					getString(R.string.encrypt_manager_error), 
					Toast.LENGTH_SHORT).show();
			return;
		}
		BaseBean baseBean = app.getBaseBean();
		// The user id goes into the request DES-encrypted, and results are requested in "DESC"
		// order.
		RequestParams4OrderList params = RequestParamesUtil
				.getOrderListRequest(app, 
						encryptManager.getEncryptDES(baseBean.getUserId()),
						orderId, orderState, startDate, endDate, 
						operType, pageSize, pageNo, "DESC");
		
		// The mob key is set before the parameter names and map are collected for signing below.
		params.setMobKey(encryptManager.getMobKey());
		
		//签名
		String[] paramNames = params.getParamNames();
		Map<String,String> map = params.getMap();
		try {
			// If signing fails, the method returns without a toast and no request is sent.
			params.setSign(encryptManager.getMobResSign(paramNames,map));
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			return ;
		}		

		Gson gson = new Gson();
		// The signed parameters go out as JSON, and the reply arrives in flightOrderListHandler's
		// callbacks.
		String paramsStr = gson.toJson(params);			
		//请求报文
		flightOrderListHandler.getHttpsResponse( this, Constant.MOBILE_FRONT_SERVER_HOST, paramsStr);
	}

	private List<OrderItem> orderItems;
	private ResponseParams4OrderList response;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_order_more:
			// isNext is positive only when onHttpSuccess found a later page.
			if(isNext > 0){
				this.loadOrderList(null, null, null, null, "4", "6", String.valueOf(isNext+1));
			}else{
				Toast.makeText(FlightOrderListActivity.this, getString(R.string.not_have_next), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_order_refresh:
			i = 1;
			// Refresh starts over with a fresh list and row numbering from 1, so page 1 is not
			// appended to the old rows.
			listItem = new ArrayList<HashMap<String, Object>>();
			this.loadOrderList(null, null, null, null, "4", "6", "1");
			break;
		default:

			break;
		}

	}
}
