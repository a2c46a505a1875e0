/*
 * Shows how many users the logged-in user has referred and lists each one with phone number and
 * registration date. Creating the screen binds the views and at once sends a signed, JSON-encoded
 * request for the referral data. On a response with return code "0000", myTroHandler stores the
 * user list and count in fields and then attaches a new MyTroduceAdapter. The adapter reads
 * troduList directly, so it may only be created after that list has been set. Tapping the back
 * area of the action bar closes the screen.
 */
package com.minotec.ktb.aty.userTroduce;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.MytroBean;
import com.zalvovia.pay.bean.RequsetParamsMytroduce;
import com.zalvovia.pay.bean.ResponseParamsMytroduce;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//我的推荐界面
public class MytroduceActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Action bar views: the right icon is hidden and the left container acts as the back button.
	 */
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView action_bar_title;
	
	private TextView  mytrodu_num;
	private ListView  mytroduce_lv;
	/**
	 * Stays null until a successful response arrives. The adapter reads this field directly for
	 * every count and row.
	 */
	private ArrayList<MytroBean> troduList;
	/**
	 * Referral count as sent by the server, shown unchanged.
	 */
	private String myTronum;
	
	private MyTroduceAdapter listAdapter;
	/**
	 * Fetched again for each request. It provides both the DES encryption of the user id and the
	 * request signature.
	 */
	private EncryptManager encryptManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytroduce);
		initView();
	}

	/**
	 * Binds the views and then starts the request, so the data is fetched again every time the
	 * activity is created.
	 */
	private void initView() {
		action_bar_left=(LinearLayout) this.findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) this.findViewById(R.id.action_bar_right);
		action_bar_title=(TextView) this.findViewById(R.id.action_bar_title);
		
		action_bar_right.setVisibility(View.GONE);
		action_bar_title.setText("我的推荐");
		// The activity is the only click listener, and onClick finishes whatever view was tapped.
		action_bar_left.setOnClickListener(this);
		mytrodu_num = (TextView)this.findViewById(R.id.mytrodu_num);
		mytroduce_lv=(ListView)this.findViewById(R.id.mytroduce_lv);
		
		gettroduceInfo();
		
	}
	//得到推荐人信息
	private void gettroduceInfo() {
		BaseBean bean=app.getBaseBean();
		bean.getTaccountId();
		// If encryption setup throws, a toast appears and no request is sent, so the list stays
		// empty.
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(MytroduceActivity.this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// The user id is DES-encrypted before it goes into the request. mobKey is set afterwards
		// so that it is present when the signature is computed.
		RequsetParamsMytroduce requestParams=RequestParamesUtil.getMytroduceInfo(app,encryptManager.getEncryptDES(app.getBaseBean().getUserId()));
		requestParams.setMobKey(encryptManager.getMobKey());
		// Names of the fields covered by the signature, in the order given to getMobResSign. The
		// map below must hold a value under each of these names.
		String[]paranmes={"seq","funCode","IMEI","MAC","IP","mobKey","phoneNum"};
		Map<String,String> parameters=new HashMap<String,String>();
		parameters.put("seq", requestParams.getSeq());
		parameters.put("funCode", requestParams.getFunCode());
		parameters.put("IMEI", requestParams.getIMEI());
		parameters.put("MAC", requestParams.getMAC());
		parameters.put("IP", requestParams.getIP());
		parameters.put("mobKey", requestParams.getMobKey());
		parameters.put("phoneNum", requestParams.getPhoneNum());
		String sign;
		// If signing throws, the method returns silently without a toast and nothing is sent.
		try {
			sign = encryptManager.getMobResSign(paranmes, parameters);
			requestParams.setSign(sign);
		} catch ( Exception e ) {
			return;
		}
		Gson g=new Gson();
		String strRequest=g.toJson(requestParams);
		// The serialized request goes to MOBILE_FRONT_SERVER_HOST, and the reply is delivered to
		// myTroHandler.
		myTroHandler.getHttpsResponse(MytroduceActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest, false);
		
	}
	
	private HttpsHandler myTroHandler = new HttpsHandler(){
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson g=new Gson();
			// msg.obj carries the response JSON text, which Gson maps onto
			// ResponseParamsMytroduce.
			ResponseParamsMytroduce response=g.fromJson(msg.obj.toString(), ResponseParamsMytroduce.class);
			// Only "0000" counts as success. Any other code shows the server's retMsg in a toast.
			if(response.getRetCode().equals("0000")){
				troduList=response.getUserList();
				myTronum=response.getUserCount();
				mytrodu_num.setText(myTronum);
				// Each success builds a new adapter, which replaces any earlier one.
				listAdapter=new MyTroduceAdapter();
				mytroduce_lv.setAdapter(listAdapter);
			}else{
				Toast.makeText(MytroduceActivity.this, "错误信息是："+response.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		finish();
		
	}
	//推荐人listview的adapter
	class MyTroduceAdapter extends BaseAdapter{
		/**
		 * One holder field shared by all getView calls. It points at whichever row was bound most
		 * recently.
		 */
		ViewHodler viewHodler;

		@Override
		public int getCount() {
			// Row count equals the size of the list from the last successful response.
			return troduList.size();
		}

		@Override
		public Object getItem(int position) {
			return (Object) troduList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is offered. Its holder is stored
			// in the view's tag, so a recycled row reuses the same TextViews without calling
			// findViewById again.
			if(convertView==null){
				viewHodler=new ViewHodler();
				convertView=LayoutInflater.from(MytroduceActivity.this).inflate(R.layout.mytrduce_item, null);
				viewHodler.troduceName=(TextView) convertView.findViewById(R.id.mytro_name);
				viewHodler.troduceDate=(TextView) convertView.findViewById(R.id.mytro_date);
				convertView.setTag(viewHodler);
			}else{
				viewHodler=(ViewHodler) convertView.getTag();
			}
			// Formats the name line as name followed by phone in parentheses, for example userName
			// "A" and phoneNo "123" give "A(123)".
			viewHodler.troduceName.setText(troduList.get(position).getUserName()+"("+troduList.get(position).getPhoneNo()+")");
			// The registration time is prefixed with the label "注册日期：" (registration date).
			viewHodler.troduceDate.setText("注册日期："+troduList.get(position).getRegTime());
			return convertView;
		}
	}
	//listView的优化类
	class ViewHodler{
		TextView troduceName;
		TextView troduceDate;
	}
}
