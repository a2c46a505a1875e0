/*
 * Shows a paged list of card-terminal orders, asking the server for order states "1,4" and
 * transaction states "0,1,24", five orders per page. Each load gets and initializes an
 * EncryptManager, builds a signed request and sends it through posListHandler. The success
 * callback checks the response signature, works out whether another page exists, appends the
 * returned orders to listOrders and rebuilds the adapter. Resuming or pressing reload starts again
 * at page 1, while the more button asks for the page after isNext.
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

public class MposToUploadPicActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private static final String TAG = MposToUploadPicActivity.class.getSimpleName();
	private EncryptManager encryptManager = null;
	private ListView listView = null;
	private int pageIndex = 0;
	private Button tv_trans_more;
	private Button tv_trans_refresh;
	/**下一页*/
	private int isNext = 0;
	private HttpsHandler posListHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// The response body arrives as JSON in msg.obj and is parsed before its signature is
			// checked.
			ResponseParams4M_POSList responseParams4MposList = new Gson().fromJson(msg.obj.toString(), ResponseParams4M_POSList.class);
			// 接收的参数名
			String[] paramNames = {"seq", "funCode", "retCode", "taccountId"};
			// 接收.的参数值
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("seq", responseParams4MposList.getSeq());
			maps.put("funCode", responseParams4MposList.getFunCode());
			maps.put("retCode", responseParams4MposList.getRetCode());
			maps.put("taccountId", responseParams4MposList.getTaccountId());
			maps.put("sign", responseParams4MposList.getSign());
			// 验签名
			try {
				// Only seq, funCode, retCode and taccountId are named as signed fields, with the
				// signature itself passed under "sign". On a failed check or an exception the
				// response is dropped without a message, so the list and buttons stay as they
				// were.
				if(!encryptManager.verifyMobRequestSign(paramNames, maps)){
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String key = responseParams4MposList.getTaccountId();
			String ret = encryptManager.getDecryptDES(key);
			// clear instance
			encryptManager = null;
			String startDate = responseParams4MposList.getStartDate();
			String endDate = responseParams4MposList.getEndDate();
			String pageCount = responseParams4MposList.getPageCount();
			String pageNo = responseParams4MposList.getPageNo();
			ArrayList<M_POSOrder> list = (ArrayList<M_POSOrder>) responseParams4MposList
					.getOrderList();
			int onePageCount = Integer.valueOf(pageCount);
			int totalPage = 0;
			// Rounds up to whole pages of 5. For example, a pageCount of 11 gives 3 pages and 10
			// gives 2. A non-numeric pageCount throws NumberFormatException.
			if(onePageCount % 5 ==0){
				totalPage = onePageCount/5;
			}else{
				totalPage = onePageCount/5+1;
			}
			//是否有下页
			if(Integer.valueOf(pageNo)<totalPage){
				// For example, a pageCount of 11 gives totalPage 3. A pageNo of 2 then sets isNext
				// to 2 and shows the more button, while a pageNo of 3 sets isNext to 0 and shows
				// reload instead.
				isNext = Integer.valueOf(pageNo);
				tv_trans_more.setVisibility(View.VISIBLE);
				tv_trans_refresh.setVisibility(View.GONE);
			}else{
				isNext = 0;
				tv_trans_more.setVisibility(View.GONE);
				tv_trans_refresh.setVisibility(View.VISIBLE);
			}
			if (null == list || list.size() == 0) {
				Toast.makeText(MposToUploadPicActivity.this,getString(R.string.no_trans_detail), Toast.LENGTH_SHORT).show();
			}else{
				// New orders are appended to the existing list. The adapter is rebuilt over the
				// whole list, and the scroll to the last row is posted so that it runs after the
				// list has been laid out.
				listOrders.addAll(list);
				final M_POSAdapter mPosAdapter = new M_POSAdapter(MposToUploadPicActivity.this, listOrders);
				listView.setAdapter(mPosAdapter);
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(mPosAdapter.getCount() - 1);// 设置显示在最后一行
					}
				});
			}
		}
	};
	/**
	 * Collects orders across pages. It is null until onResume, and onResume and reload replace it
	 * with an empty list.
	 */
	private ArrayList<M_POSOrder> listOrders;
	private String orderState = "1,4";//等待签名和上传签名
	private String transState = "0,1,24";//成功交易
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mpos_main);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so views are looked up and listeners set again each time the screen
		// becomes visible.
		this.initView();
	}

	private void initView() {
		TextView title = (TextView) this.findViewById(R.id.action_bar_title);
		title.setText(getString(R.string.upload_sign_purchase_orders));
		title.setOnClickListener(this);
		LinearLayout back = (LinearLayout) this.findViewById(R.id.action_bar_left);
		back.setOnClickListener(this);
		ImageView iv = (ImageView) this.findViewById(R.id.action_bar_right);
		iv.setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.lv_order_list);
		listView.setOnItemClickListener(this);
		tv_trans_more = (Button) this.findViewById(R.id.tv_trans_more);
		tv_trans_refresh = (Button) this.findViewById(R.id.tv_trans_refresh);//重新加载
		tv_trans_more.setOnClickListener(this);
		tv_trans_refresh.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, coming back from the detail screen reloads page 1
		// from scratch.
		listOrders = new ArrayList<M_POSOrder>();
		listOrders.clear();
		// No start or end time is passed. The page size "5" matches the divisor 5 used to compute
		// totalPage in the success handler.
		loadM_POSList(null,null, orderState,transState,"5", "1");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			intent = new Intent(MposToUploadPicActivity.this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_trans_more:
			// isNext is 0 after the last page has loaded, and also before any response has passed
			// verification.
			if(isNext>0){
				loadM_POSList(null,null, orderState,transState,"5",String.valueOf(isNext+1));
			}else{
				Toast.makeText(this, getString(R.string.not_have_next), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_trans_refresh:
			listOrders = new ArrayList<M_POSOrder>();
			listOrders.clear();
			loadM_POSList(null,null, orderState,transState,"5","1");
			break;
		default:
			break;
		}
	}
	private void loadM_POSList(String startTime,String endTime, String state,String transState,String pageSize,
			String pageNO) {

		try {
			// If initialization fails, a toast is shown and no request is sent.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(MposToUploadPicActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		String mPost = RequestParamesUtil.getM_POSOrderList(app, encryptManager, startTime,endTime,state,transState,pageSize,pageNO);
		// The result is delivered to posListHandler's onHttpSuccess.
		this.posListHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, mPost, true);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The order id is read from the tapped row's tv_mobile_no text, not from listOrders.
		TextView tv_mobil_no = (TextView) view.findViewById(R.id.tv_mobile_no);
		String TOrderID = tv_mobil_no.getText().toString().trim();
		Intent intent = new Intent(MposToUploadPicActivity.this, M_POSDetailActivity.class);
		intent.putExtra("TOrderID", TOrderID);
		intent.putExtra("UploadPic", true);
		startActivity(intent);
	}
}
