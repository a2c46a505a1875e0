/*
 * Lists the user's saved cards for one product as fetched from the server, and lets the user pick
 * one to pay, long-press one to delete it, or add a new card. productId is read once from the
 * intent; it picks the title, goes into both requests and is forwarded to the next screen. Both
 * requests follow one flow: initEncrypt fills the encryptManager field, the request is signed and
 * sent as JSON through a HttpsHandler, and the handler verifies the reply's signature with that
 * same manager before it touches the list. A successful delete reloads the whole list from the
 * server instead of removing the row locally.
 */
package com.zalvovia.pay.aty.business.cardtransfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.CommonCardList;
import com.zalvovia.pay.bean.DeleteCommmonmanRequest;
import com.zalvovia.pay.bean.RequestSearchCommonManParams;
import com.zalvovia.pay.bean.commonCardInfoBean;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;

/**
 * 常用联系人（productId 1 信用卡，2 转账收款人）：列表（0531），点一项去付款，长按删除（0532），
 * “新增”去 CardtransferActivity 输入新的卡。
 */
public class CommonManList extends BaseActivity implements View.OnClickListener {

	/**
	 * Product code from the intent: "1" means credit cards, and any other value, including null,
	 * is treated as the payee list.
	 */
	private String productId;
	private ListView bankcardmanage_list;
	/**
	 * Backing list of the adapter; it is refilled only in listHandler after the signature check,
	 * and it holds bank numbers already passed through getDecryptDES.
	 */
	private ArrayList<commonCardInfoBean> cardList = new ArrayList<commonCardInfoBean>();
	private CardAdapter adapter;
	/**
	 * Set by initEncrypt before every request and read again by both response handlers, so a reply
	 * is checked with the manager of the request that was just sent.
	 */
	private EncryptManager encryptManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlinkmanlist);
		productId = getIntent().getStringExtra("productId");
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText("1".equals(productId) ? "常用信用卡" : "常用收款人");
		findViewById(R.id.action_bar_left).setOnClickListener(this);
		findViewById(R.id.commonmantv_click).setOnClickListener(this);
		bankcardmanage_list = (ListView) findViewById(R.id.bankcardmanage_list);
		adapter = new CardAdapter();
		bankcardmanage_list.setAdapter(adapter);
		bankcardmanage_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen card and productId go to the recharge screen, and this list is
				// finished so that back does not return to it.
				Intent intent = new Intent(CommonManList.this, CommonManRechargeActivity.class);
				intent.putExtra("com", cardList.get(position));
				intent.putExtra("productId", productId);
				startActivity(intent);
				finish();
			}
		});
		bankcardmanage_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(CommonManList.this).setMessage("删除这个常用联系人？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteCommonMan(cardList.get(position));
							}
						}).setNegativeButton("取消", null).show();
				// Returning true consumes the long press, so the item click does not also open the
				// payment screen.
				return true;
			}
		});
		// The list starts empty and fills only when the 0531 reply arrives.
		getCommonManList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.commonmantv_click:
			Intent intent = new Intent(this, CardtransferActivity.class);
			// The add screen is told which flow to run: "creditCard" when productId is "1",
			// otherwise "transfer".
			intent.putExtra("paytype", "1".equals(productId) ? "creditCard" : "transfer");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the app's EncryptManager and initializes it; on any exception it shows the encrypt
	 * error toast and returns false, so the caller sends nothing.
	 */
	private boolean initEncrypt() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * 查常用联系人（0531）
	 */
	private void getCommonManList() {
		if (!initEncrypt()) {
			return;
		}
		RequestSearchCommonManParams request = RequestParamesUtil.getSearchCommonManList(app, encryptManager,
				app.getBaseBean().getTaccountId(), productId);
		try {
			// The signature is computed over the names from getParams with values from getMap; if
			// signing throws, the request is dropped with a toast.
			request.setSign(encryptManager.getMobResSign(request.getParams(), request.getMap()));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		listHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, new Gson().toJson(request));
	}

	private HttpsHandler listHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			CommonCardList response = new Gson().fromJson(msg.obj.toString(), CommonCardList.class);
			boolean flag = false;
			// flag stays false when verification throws, so an exception and a bad signature end
			// the same way: a toast, with the old list left on screen.
			try {
				flag = encryptManager.verifyMobRequestSign(response.getParamNames(), response.getMap());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!flag) {
				Toast.makeText(CommonManList.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			cardList.clear();
			if (response.getUserCardList() != null) {
				for (commonCardInfoBean card : response.getUserCardList()) {
					// Each bank number is replaced in place by its getDecryptDES result before
					// display, so the adapter only sees the decrypted form.
					card.setBankNo(encryptManager.getDecryptDES(card.getBankNo()));
					cardList.add(card);
				}
			}
			adapter.notifyDataSetChanged();
			// An empty or missing card list still clears the screen, then tells the user there are
			// no saved contacts.
			if (cardList.isEmpty()) {
				Toast.makeText(CommonManList.this, "还没有常用联系人", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 删除常用联系人（0532）
	 */
	private void deleteCommonMan(commonCardInfoBean card) {
		if (!initEncrypt()) {
			return;
		}
		DeleteCommmonmanRequest request = RequestParamesUtil.getDeleteCommonMan(app, encryptManager,
				app.getBaseBean().getTaccountId(), card.getId(), productId);
		try {
			request.setSign(encryptManager.getMobResSign(request.getParams(), request.getMap()));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		deleteHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, new Gson().toJson(request));
	}

	private HttpsHandler deleteHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(response.getResParamNames(), response.getResMap());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!flag) {
				Toast.makeText(CommonManList.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(CommonManList.this, "删除成功", Toast.LENGTH_SHORT).show();
			// Reloading runs initEncrypt and a fresh 0531 request, so after a delete the rows
			// shown come from the server.
			getCommonManList();
		}
	};

	private class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cardList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change whenever the list reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonManList.this).inflate(R.layout.transfer_line, parent, false);
				holder = new ViewHolder();
				holder.bank_img = (ImageView) convertView.findViewById(R.id.bank_img);
				holder.bankhostname_tv = (TextView) convertView.findViewById(R.id.bankhostname_tv);
				holder.bankname_tv = (TextView) convertView.findViewById(R.id.bankname_tv);
				holder.tailnumber_tv = (TextView) convertView.findViewById(R.id.tailnumber_tv);
				convertView.setTag(holder);
			} else {
				// Rows are recycled through the ViewHolder kept in the view's tag, so findViewById
				// runs only when a row is first inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			commonCardInfoBean card = cardList.get(position);
			String no = card.getBankNo() == null ? "" : card.getBankNo();
			holder.bank_img.setImageResource(R.drawable.bank);
			holder.bankhostname_tv.setText(card.getBankUserName());
			holder.bankname_tv.setText(card.getBankName());
			// Only the last four digits are shown: "6222021234567890" gives "尾号7890"; a number of
			// four or fewer digits is shown whole, and a null number shows "尾号" alone.
			holder.tailnumber_tv.setText("尾号" + (no.length() > 4 ? no.substring(no.length() - 4) : no));
			return convertView;
		}
	}
}
