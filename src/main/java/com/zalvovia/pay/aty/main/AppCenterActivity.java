/*
 * Shows the app centre tab as a ViewPager whose pages are grids of function items, 12 per page,
 * built from a function-list JSON parsed with Gson. onCreate sets the layout, opens the "user"
 * preferences and marks this tab. It then calls initView, which creates the pager adapter over the
 * shared mListViews list before getLocalFunList fills that list from a JSON literal. The
 * HttpsHandler success path pages a server reply the same way. Back must be pressed twice within 2
 * seconds to exit, and results for request code 1 are routed to other screens by an int id.
 */
package com.zalvovia.pay.aty.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.adapter.AppsGridViewAdapter;
import com.zalvovia.pay.aty.adapter.AppsPagerAdapter;
import com.zalvovia.pay.aty.business.OrderPay.OrderListActivity;
import com.zalvovia.pay.aty.business.bankbalance.BankBalanceConfirmActivity;
import com.zalvovia.pay.base.BaseMainActivity;
import com.zalvovia.pay.bean.FunItem;
import com.zalvovia.pay.bean.RequestParams4FunList;
import com.zalvovia.pay.bean.ResponseParams4FunList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心
 */
public class AppCenterActivity extends BaseMainActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String TAG = AppCenterActivity.class.getSimpleName();

	/**
	 * Wraps mListViews itself, so pages appended to that list appear after notifyDataSetChanged;
	 * both must share the same list instance.
	 */
	private AppsPagerAdapter mAppsPagerAdapter;
	/** 装ViewPager数据的View */
	private List<View> mListViews;
	/** 底部状态 */
	private LinearLayout linearLayout;
    private SharedPreferences userDb;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_app_center);
        userDb = getSharedPreferences("user", MODE_PRIVATE);
		changeRadioBtnStatus(R.id.app_center_tab_index);
		// Must follow setContentView, because initView looks up views in that layout.
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		linearLayout = (LinearLayout) findViewById(R.id.app_center_point_container);

		ViewPager viewPager = (ViewPager) findViewById(R.id.app_center_view_pager);
		mListViews = new ArrayList<View>();
		mAppsPagerAdapter = new AppsPagerAdapter(mListViews);

		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(mAppsPagerAdapter);
		
		// The adapter and mListViews must exist before this call, because the paging loop appends
		// to the list and notifies the adapter.
		getLocalFunList();
	}

	@Override
	public void onClick(View v) {
		// Only the four tab ids are handled; any other view routed here throws
		// IllegalArgumentException.
		switch (v.getId()) {
		// 应用中心
		case R.id.app_center_tab_index:
		case R.id.trade_log_tab_index:
		case R.id.user_center_tab_index:
		case R.id.more_setting_tab_index:
			changeTab(v.getId());
			break;
		default:
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) { }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	@Override
	public void onPageSelected(int currentPage) {
		// Resets every indicator dot in the bottom container to the common drawable.
		int num = linearLayout.getChildCount();
		for (int i = 0; i < num; i++) {
			ImageView imageView = (ImageView) linearLayout.getChildAt(i);
			imageView.setImageResource(R.drawable.page_common);
		}
		ImageView childAt = (ImageView) linearLayout.getChildAt(currentPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the bitmap's
        // memory.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
        try {
            // Returns the decoded bitmap, or null if the stream cannot be decoded; the finally
            // block closes the stream either way.
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // A failed close is only logged, so it cannot replace the bitmap already being
                // returned.
                Log.w(TAG, e);
            }
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//改写手机按键中的back键
		boolean ret = true;
		// Only the key-down of back is handled here; every other key event goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a press at 10000 ms shows the toast and stores 10000; a press at 11500
			// ms exits, while one at 12500 ms shows the toast again.
			if((System.currentTimeMillis()-exitTime) > 2000){//System.currentTimeMillis()无论何时调用，肯定大于2000
	        	Toast.makeText(getApplicationContext(), getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
	        	exitTime = System.currentTimeMillis();
	        }else {
	            finish();
	            // After finish, the process is killed and the VM exited, so no part of the app
	            // keeps running.
	            android.os.Process.killProcess(android.os.Process.myPid());
	            System.exit(0);
	        }
		} else {
			//将事件继续传播下去，否则点击事件会无效的
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Holds the most recently parsed function list, written by both the local loader and the HTTP
	 * success handler.
	 */
	private ResponseParams4FunList reponse = null;
	
	private HttpsHandler handler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message message) {
			super.onHttpStart(message);
		}

		@Override
		public void onHttpSuccess(Message message) {
			super.onHttpSuccess(message);

			// message.obj must carry the JSON body, since its toString is parsed directly.
			reponse = new Gson().fromJson(message.obj.toString(), ResponseParams4FunList.class);
			
			if (reponse == null || reponse.getFunList() == null) {
				return;
			}
		
			// Paging is driven by the funcNum string, not the list's size; a non-numeric value
			// throws NumberFormatException.
			int funcNum = Integer.valueOf(reponse.getFuncNum());
			reponse.getModTime();
			
			// With funcNum 30, this gives 2 full pages (indexes 0-23) and more is 6 (indexes
			// 24-29).
			int pages = funcNum / 12;
			int more = funcNum % 12;
	
			ArrayList<FunItem> tempList = null;
			
			for (int m = 0; m < pages; m++) {
				
				tempList = new ArrayList<FunItem>();
				
				for (int n = 0; n < 12; n++) {
					// Reads by absolute index m*12+n, so the list needs at least funcNum entries
					// or get throws IndexOutOfBoundsException.
					tempList.add(reponse.getFunList().get(m * 12 + n));
				}
				
				mListViews.add(buildGridView(tempList));
			}
			
			// A last page is always added, even when more is 0, so funcNum 24 gives two full pages
			// and an empty third.
			tempList = new ArrayList<FunItem>();
			
			for (int m = 0; m < more; m++) {
				tempList.add(reponse.getFunList().get(pages * 12 + m));
			}
			mListViews.add(buildGridView(tempList));
			
			mAppsPagerAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Runs the same paging as onHttpSuccess, but on a JSON literal held in the code instead of a
	 * server reply.
	 */
	private void getLocalFunList() {
		
		String localResponese = "{'funCode':'0007','funList':[{'funcAction':'3','funcIcon':'https://payfront.example/mobileFront/images/water_icon.png','funcName':'便民缴费','funcUrl':'http://www.baidu.com','onlineTime':'2013-05-21 12:12:12'},{'funcAction':'9','funcIcon':'https://payfront.example/mobileFront/images/balance_icon.png','funcName':'银行卡余额','funcUrl':'http://www.baidu.com','onlineTime':'2013-05-21 12:12:12'},{'funcAction':'17','funcIcon':'','funcName':'收款','funcUrl':'','onlineTime':'2013-05-21 12:12:12'},{'funcAction':'19','funcIcon':'','funcName':'收款明细','funcUrl':'','onlineTime':'2013-05-21 12:12:12'},{'funcAction':'20','funcIcon':'','funcName':'收款撤销','funcUrl':'','onlineTime':'2013-05-21 12:12:12'},{'funcAction':'21','funcIcon':'','funcName':'签购单上传','funcUrl':'','onlineTime':'2013-05-21 12:12:12'},{'funcAction':'2','funcIcon':'https://payfront.example/mobileFront/images/balance_icon.png','funcName':'手机充值','funcUrl':'http://www.baidu.com','onlineTime':'2013-05-21 12:12:12'},{'funcAction':'10','funcIcon':'https://payfront.example/mobileFront/images/balance_icon.png','funcName':'转账','funcUrl':'http://www.baidu.com','onlineTime':'2013-05-21 12:12:12'},{'funcAction':'11','funcIcon':'https://payfront.example/mobileFront/images/balance_icon.png','funcName':'信用卡还款','funcUrl':'http://www.baidu.com','onlineTime':'2013-05-21 12:12:12'},],'funcNum':'9','modTime':'20130507111111','retCode':'0000','retMsg':'获取功能列表成功','seq':'20130703162059000002','sign':''}";
		
		// Gson's fromJson(String) parses leniently, which is what lets it accept the single-quoted
		// keys and values in this literal.
		reponse = new Gson().fromJson(localResponese, ResponseParams4FunList.class);
		
		if (reponse == null || reponse.getFunList() == null) {
			return;
		}
	
		int funcNum = Integer.valueOf(reponse.getFuncNum());
		reponse.getModTime();
		
		int pages = funcNum / 12;
		int more = funcNum % 12;

		List<FunItem> tempList = null;
		
		for (int m = 0; m < pages; m++) {
			
			tempList = new ArrayList<FunItem>();
			
			for (int n = 0; n < 12; n++) {
				tempList.add(reponse.getFunList().get(m * 12 + n));
			}
			
			mListViews.add(buildGridView(tempList));
		}
		
		tempList = new ArrayList<FunItem>();
		
		for (int m = 0; m < more; m++) {
			tempList.add(reponse.getFunList().get(pages*12+m));
		}
		mListViews.add(buildGridView(tempList));
		
		mAppsPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取功能列表
	 */
	private void attemptGetFunList() {
		String mobileNum = "";
		RequestParams4FunList request = RequestParamesUtil.getFunListRequestBean(app, mobileNum);
		
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		
    	// This concatenated URL is built only for the debug log; the real call below passes the
    	// host and the request body separately.
    	String url = new StringBuilder()
				.append(Constant.MOBILE_FRONT_SERVER_HOST)
				.append(strRequest).toString();
    	
    	// isLoggable is false for DEBUG unless the tag's log level is raised, so the URL is
    	// normally not logged.
    	if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, url);
            
        }
    	
    	// The reply arrives in handler.onHttpSuccess, which splits it into pages of 12.
    	handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	/**
	 * 创建功能列表的GridView
	 * 
	 * @param appEntities
	 *            功能项
	 * @return GridView
	 */
	private GridView buildGridView(List<FunItem> appEntities) {

		// Each page is its own inflated GridView with an adapter over just that page's items.
		GridView gv = (GridView) getLayoutInflater()
				.inflate(R.layout.fragment_app_center_grid_view, null);
		
		AppsGridViewAdapter appsGridViewAdapter = new AppsGridViewAdapter(this, appEntities, app);
		
		gv.setAdapter(appsGridViewAdapter);

		// The pager is notified before the caller appends this grid to mListViews; the caller
		// notifies again after the last page is added.
		mAppsPagerAdapter.notifyDataSetChanged();
		return gv;
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled, and result code 0, RESULT_CANCELED, does nothing.
		if (requestCode == 1) {
			if (resultCode == 0) {
				
			} else if (resultCode == RESULT_OK) {
				// The returned intent must carry an int "result": one of the four tab ids opens
				// that tab's activity, 16 opens the order list, 9 opens bank balance confirmation,
				// and any other value reopens this activity.
				if (data.hasExtra("result")) {
					Bundle bundle = data.getExtras();
					int x_id = bundle.getInt("result");
					switch (x_id) {
					case R.id.app_center_tab_index:
						Intent intent = new Intent(AppCenterActivity.this, AppCenterActivity.class);
						startActivity(intent);
						break;
					case R.id.trade_log_tab_index:
						Intent intent1 = new Intent(AppCenterActivity.this, TransactionActivity.class);
						startActivity(intent1);
						break;
					case R.id.user_center_tab_index:
						Intent intent2 = new Intent(AppCenterActivity.this, UserActivity.class);
						startActivity(intent2);
						break;
					case R.id.more_setting_tab_index:
						Intent intent3 = new Intent(AppCenterActivity.this, MoreActivity.class);
						startActivity(intent3);
						break;
					case 16:
						Intent intent4 = new Intent(AppCenterActivity.this, OrderListActivity.class);
						startActivity(intent4);
						break;
					case 9:
						Intent intent5 = new Intent(AppCenterActivity.this, BankBalanceConfirmActivity.class);
						startActivity(intent5);
						break;
					default:
						Intent intent6 = new Intent(AppCenterActivity.this, AppCenterActivity.class);
						startActivity(intent6);
						break;
					}
				}
			}
		}
	}
}
