/*
 * Shows the logged-in user's recent transfer recipients in a list and sends each tap to the next
 * step of a transfer. onCreate builds the views and calls getRecentRecorde. That method either
 * opens login with request code 2, which onActivityResult uses to retry once the user is logged
 * in, or encrypts the account id, signs a request and posts it through recordeHandler. The handler
 * decrypts each returned bank number in place, then gives the list to listAdapter and attaches
 * itemListener. The shared encryptManager field is set by the request step and read again when the
 * response arrives.
 */
package com.zalvovia.pay.aty.business.cardtransfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.ktb.aty.business.userbalance.RecentWaTowaTransferActivity;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.CommonCardList;
import com.zalvovia.pay.bean.RequestParams4TaccountInfo;
import com.zalvovia.pay.bean.commonCardInfoBean;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.Map;

public class SelectTransferActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout actionLeft;
	private ImageView actionRight;
	private TextView actionTitle;
	private ListView recently;
	/**
	 * Filled by the latest response with bank numbers already decrypted; the same list object goes
	 * to the adapter, so click positions line up with rows.
	 */
	private ArrayList<commonCardInfoBean> cardList;
	private listAdapter adapeter;
	/**
	 * Set in getRecentRecorde and reused by recordeHandler to decrypt the reply, so decryption
	 * relies on the request step having run first.
	 */
	private EncryptManager encryptManager;
	private LinearLayout katoka_ly;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_transfer);
		initView();
		getRecentRecorde();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the login screen opened from getRecentRecorde returns
		// with the user now logged in; if login was abandoned, nothing is requested.
		if (requestCode == 2 && app.getBaseBean().isLogin()) {
			getRecentRecorde();
		}
	}

	public void initView() {
		actionLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionRight = (ImageView) findViewById(R.id.action_bar_right);
		actionTitle = (TextView) findViewById(R.id.action_bar_title);
		actionRight.setVisibility(View.GONE);
		actionTitle.setText("转账");
		actionLeft.setOnClickListener(this);
		recently = (ListView) findViewById(R.id.recently);
		katoka_ly = (LinearLayout) findViewById(R.id.katoka_ly);
		katoka_ly.setOnClickListener(SelectTransferActivity.this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.katoka_ly:
			Intent intent = new Intent();
			intent.setClass(SelectTransferActivity.this,
					CardtransferActivity.class);
			intent.putExtra("paytype", "transfer");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void getRecentRecorde() {
		BaseBean baseBean = app.getBaseBean();
		boolean isLogin = baseBean.isLogin();
		// Request code 2 is the value onActivityResult checks before retrying after login.
		if (!isLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 2);
		} else {
			try {
				// Encryption must be initialised before any value is encrypted; if that fails, a
				// toast is shown and no request is sent.
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(SelectTransferActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The account id is encrypted with the manager's DES routine before it goes into the
			// request parameters.
			String taccountId = encryptManager.getEncryptDES(baseBean
					.getTaccountId());
			RequestParams4TaccountInfo request = RequestParamesUtil
					.getRecentlyRecorde(app, taccountId);
			request.setMobKey(encryptManager.getMobKey());
			// Signing happens after the mob key is set and reads the request's parameter names and
			// value map; if signing throws, the trace is printed and nothing is sent.
			String[] params = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				request.setSign(encryptManager.getMobResSign(params, map));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The signed request is serialised to JSON and posted to the front server host, and
			// the reply comes back through recordeHandler.
			Gson gson = new Gson();
			String strRequest = gson.toJson(request);
			recordeHandler.getHttpsResponse(SelectTransferActivity.this,
					Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}
	}

	private HttpsHandler recordeHandler = new HttpsHandler() {
		// Failure and error cases only defer to the base handler, leaving any list already shown
		// unchanged.
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			CommonCardList response = new Gson().fromJson(msg.obj.toString(),
					CommonCardList.class);
			cardList = response.getUserCardList();
			// Bank numbers arrive encrypted, and each is replaced in place with its decrypted
			// form, because the adapter reads getBankNo directly to show its last four digits.
			for (commonCardInfoBean i : cardList) {
				String cardNoString = encryptManager.getDecryptDES(i
						.getBankNo());
				i.setBankNo(cardNoString);
			}
			// A new adapter is built for every successful response, replacing any earlier one.
			adapeter = new listAdapter(cardList);
			recently.setAdapter(adapeter);
			recently.setOnItemClickListener(itemListener);
		}
	};

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			commonCardInfoBean com = cardList.get(position);
			Intent recordeIn = new Intent();
			// Entries with product id 2 open CommonManRechargeActivity with productId 2, and every
			// other entry opens RecentWaTowaTransferActivity; both carry the chosen entry as the
			// com extra.
			if ("2".equals(com.getProductId())) {
				recordeIn.setClass(SelectTransferActivity.this,
						CommonManRechargeActivity.class);
				recordeIn.putExtra("productId", "2");
			} else {
				recordeIn.setClass(SelectTransferActivity.this,
						RecentWaTowaTransferActivity.class);
			}
			recordeIn.putExtra("com", com);
			startActivity(recordeIn);
		}

	};

	/**
	 * Adapter over the recipient list that recycles rows through a ViewHolder kept in each row
	 * view's tag.
	 */
	public class listAdapter extends BaseAdapter {
		ArrayList<commonCardInfoBean> rcordeList;
		/**
		 * Holds the holder for the row currently being bound and is reassigned on every getView
		 * call.
		 */
		ViewHolder viewholder;

		public listAdapter(ArrayList<commonCardInfoBean> rcordeList) {
			this.rcordeList = rcordeList;
		}

		public int getCount() {
			return rcordeList.size();
		}

		public Object getItem(int position) {
			return rcordeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are inflated and looked up only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(SelectTransferActivity.this)
						.inflate(R.layout.select_transfer_line, null);
				viewholder.nametv = (TextView) convertView
						.findViewById(R.id.transname_tv);
				viewholder.infotv = (TextView) convertView
						.findViewById(R.id.transinfo_tv);
				viewholder.headimg = (ImageView) convertView
						.findViewById(R.id.select_img);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			viewholder.nametv.setText(rcordeList.get(position)
					.getBankUserName());
			// Product id 2 rows show the bank name plus the last four digits of the decrypted bank
			// number with a bank icon, e.g. 6222021234567890 shows as name(7890). Other rows show
			// getBankcard text with the default head image.
			if ("2".equals(rcordeList.get(position).getProductId())) {
				String cardNoString = rcordeList.get(position).getBankNo();
				viewholder
						.infotv
						.setText(rcordeList.get(position).getBankName()
								+ "("
								+ cardNoString.substring(
										cardNoString.length() - 4,
										cardNoString.length()) + ")");
				viewholder.headimg.setImageResource(R.drawable.bank);
			} else {
				viewholder.infotv.setText(rcordeList.get(position)
						.getBankcard());
				viewholder.headimg.setImageResource(R.drawable.defaulthead);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView nametv;
			private TextView infotv;
			private ImageView headimg;
		}

	}

}
