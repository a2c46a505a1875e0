/*
 * Loads the signed-in user's saved contacts from the server, lets the user add, delete or pick
 * one, and hands the picked contact back to the caller. queryContactsList and deleteContact each
 * get an EncryptManager from the application, sign a JSON request and send it through an
 * HttpsHandler. The matching handler checks the response signature before it changes listItem or
 * the list view. listItem is shared by both adapters, bool records which adapter is showing, and
 * deletePosition carries the tapped row index from the delete adapter into deleteContactHandler.
 */
package com.zalvovia.pay.aty.business.flight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.ContactItem;
import com.zalvovia.pay.bean.RequestParams4DeleteContact;
import com.zalvovia.pay.bean.RequestParams4QueryByUserId;
import com.zalvovia.pay.bean.ResponseParams4ContactsList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;
import com.zalvovia.pay.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightLinkActivity extends Activity implements OnClickListener {
	public static final String TAG = FlightLinkActivity.class.getSimpleName();
	private BaseApplication app;
	LinearLayout action_bar_left;
	ListView lv_people_link;
	ImageView action_bar_right;
	TextView action_bar_title;
	TextView message;
	Toast toast;
	Button btn_add_link_name, btn_delete_link_name, btn_confirm_link_name;
	MyListAdapter adapter;
	MyListDeleteAdapter deleteAdapter;
	private EncryptManager encryptManager;
	List<ContactItem> listItem = new ArrayList<ContactItem>();
	/**
	 * Handles the contact-list reply: checks its signature, replaces listItem, and shows either
	 * the empty message or a fresh selection adapter.
	 */
	private HttpsHandler queryContactListHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4ContactsList responseParams = null;
			Gson gson = new Gson();
			responseParams = gson.fromJson(msg.obj.toString(),
					ResponseParams4ContactsList.class);
			if (responseParams != null) {
				String[] paramNamess = responseParams.getParamNames();
				Map<String, String> map = responseParams.getMap();
				try {
					// Checks the reply against the encryptManager set up in queryContactsList; a
					// failed check or an exception returns early and leaves the current list and
					// views unchanged.
					if (!encryptManager.verifyMobRequestSign(paramNamess, map)) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Cleared once the reply is verified; queryContactsList and deleteContact both
				// fetch a new manager from the application before they send.
				encryptManager = null;
				listItem = responseParams.getContactsList();
				// A missing list becomes an empty one, so the size check below and the adapters
				// always receive a list.
				if (listItem == null) {
					listItem = new ArrayList<ContactItem>();
				}
				if (listItem == null || listItem.size() == 0) {
					message.setVisibility(View.VISIBLE);
					lv_people_link.setVisibility(View.GONE);
				} else {
					message.setVisibility(View.GONE);
					lv_people_link.setVisibility(View.VISIBLE);
					// A reload always comes back in selection mode: bool is reset and the button
					// again offers deletion, matching the MyListAdapter set just below.
					bool = true;
					btn_delete_link_name
							.setText(getString(R.string.delete_contacts));
					adapter = new MyListAdapter(listItem);
					lv_people_link.setAdapter(adapter);
					new Utility().setListViewHeightBasedOnChildren(lv_people_link);
				}
			}
		}
	};

	/**
	 * True while the radio-button MyListAdapter is shown and false while MyListDeleteAdapter is
	 * shown; the delete button flips it.
	 */
	private boolean bool = true;
	/**
	 * Row index whose delete icon was tapped last; MyListDeleteAdapter sets it before calling
	 * deleteContact, and deleteContactHandler reads it once the server confirms.
	 */
	private int deletePosition = 0;

	private HttpsHandler deleteContactHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			BaseResponseParams responseParams = null;
			Gson gson = new Gson();
			responseParams = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);
			if (responseParams != null) {
				String[] paramNamess = responseParams.getResParamNames();
				Map<String, String> map = responseParams.getResMap();
				try {
					if (!encryptManager.verifyMobRequestSign(paramNamess, map)) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				encryptManager = null;
				// The row is removed only after the signed reply checks out, using the stored
				// index. For example, with three contacts and deletePosition 1, the former third
				// contact becomes index 1.
				listItem.remove(deletePosition);
				if (listItem == null || listItem.size() == 0) {
					message.setVisibility(View.VISIBLE);
					lv_people_link.setVisibility(View.GONE);
				} else {
					// Keeps the selection adapter's mChecked the same length as listItem, so index
					// i still matches contact i when a choice is confirmed.
					adapter.mChecked.remove(deletePosition);
					deleteAdapter.notifyDataSetChanged();
					new Utility().setListViewHeightBasedOnChildren(lv_people_link);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_link_activity);
		app = (BaseApplication) this.getApplication();
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		message = (TextView) findViewById(R.id.msg);
		action_bar_title.setText(getString(R.string.add_new_contacts));
		btn_add_link_name = (Button) findViewById(R.id.btn_add_link_name);
		btn_delete_link_name = (Button) findViewById(R.id.btn_delete_link_name);
		btn_confirm_link_name = (Button) findViewById(R.id.btn_confirm_link_name);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		btn_add_link_name.setOnClickListener(this);
		btn_delete_link_name.setOnClickListener(this);
		btn_confirm_link_name.setOnClickListener(this);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		lv_people_link = (ListView) findViewById(R.id.lv_people_link);
		// The contact list is requested as soon as the views are bound, because the handlers write
		// to message and lv_people_link.
		queryContactsList();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the query: initialises encryption, DES-encrypts the user id, adds the mob key, signs
	 * the parameter names and map, serialises with Gson and posts to MOBILE_FRONT_SERVER_HOST. If
	 * init or signing fails it shows a toast and returns without sending.
	 */
	private void queryContactsList() {
		BaseBean basebean = app.getBaseBean();
		String userId = basebean.getUserId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, 3);
			Toast.makeText(this, this.getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams4QueryByUserId requestParams = RequestParamesUtil
				.getQueryByUserId(app,
						encryptManager.getEncryptDES(userId), "5006");
		// The mob key is set before the parameter names and map are read for signing.
		requestParams.setMobKey(encryptManager.getMobKey());
		String[] paramNames = requestParams.getParamNames();
		Map<String, String> map = requestParams.getMap();
		try {
			requestParams.setSign(encryptManager.getMobResSign(paramNames,
					map));
		} catch (Exception e) {
			Log.isLoggable(TAG, 3);
			Toast.makeText(this, this.getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(requestParams);
		queryContactListHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	/**
	 * Follows the same signed-request flow as queryContactsList, but for one contact id. An init
	 * failure shows a toast, while a signing failure returns without one; either way nothing is
	 * sent.
	 */
	private void deleteContact(String contactsId) {
		BaseBean basebean = app.getBaseBean();
		String userId = basebean.getUserId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, 3);
			Toast.makeText(this, this.getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams4DeleteContact requestParams = RequestParamesUtil
				.getDeleteContact(app,
						encryptManager.getEncryptDES(userId), contactsId);
		requestParams.setMobKey(encryptManager.getMobKey());
		String[] paramNames = requestParams.getParamNames();
		Map<String, String> map = requestParams.getMap();
		try {
			requestParams.setSign(encryptManager.getMobResSign(paramNames,
					map));
		} catch (Exception e) {
			Log.isLoggable(TAG, 3);
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(requestParams);
		deleteContactHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			Intent intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_add_link_name:
			Intent intent_add = new Intent(this, FlightAddLinkActivity.class);
			// Request code 1 is the value onActivityResult checks before reloading.
			startActivityForResult(intent_add, 1);
			break;
		case R.id.btn_delete_link_name:

			// Toggles between modes by swapping adapters over the same listItem, so no reload is
			// needed; each swap builds a new adapter with every row unchecked.
			if (bool) {
				Toast.makeText(this, getString(R.string.delete_contacts), Toast.LENGTH_SHORT).show();
				bool = false;
				btn_delete_link_name
						.setText(getString(R.string.delete_complete));
				deleteAdapter = new MyListDeleteAdapter(listItem);
				lv_people_link.setAdapter(deleteAdapter);
			} else {
				Toast.makeText(this, getString(R.string.add_need_contact), Toast.LENGTH_SHORT).show();
				bool = true;
				btn_delete_link_name
						.setText(getString(R.string.delete_contacts));
				adapter = new MyListAdapter(listItem);
				lv_people_link.setAdapter(adapter);
			}
			break;
		case R.id.btn_confirm_link_name:

			// Empty strings are returned when there is no adapter or no row is checked.
			String contactName = "";
			String contactsId = "";
			if (adapter != null && adapter.mChecked != null
					&& adapter.mChecked.size() > 0) {
				// Takes the first checked index. The radio listener leaves at most one entry true,
				// so for mChecked [false, true, false] the result is listItem.get(1).
				for (int i = 0; i < adapter.mChecked.size(); i++) {
					if (adapter.mChecked.get(i)) {
						contactName = listItem.get(i).getContactsName();
						contactsId = listItem.get(i).getContactsId();
						break;
					}
				}
			}
			Intent i = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("contactsName", contactName);
			bundle.putString("contactsId", contactsId);
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the add screen returns RESULT_OK for request code 1 and its extras
		// hold "bool" as true; other results are ignored.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				// This local variable hides the field of the same name; the field's adapter mode
				// is not touched here.
				boolean bool = bundle.getBoolean("bool");
				if (bool) {
					queryContactsList();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Selection-mode adapter: each row has a radio button, and mChecked holds one flag per
	 * contact, all false at construction.
	 */
	class MyListAdapter extends BaseAdapter {
		HashMap<Integer, View> map = new HashMap<Integer, View>();
		List<ContactItem> listLinkPeopleItem = new ArrayList<ContactItem>();
		List<Boolean> mChecked;

		public MyListAdapter(List<ContactItem> list) {
			this.listLinkPeopleItem = list;
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++) {
				mChecked.add(false);
			}
		}

		@Override
		public int getCount() {
			return listLinkPeopleItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listLinkPeopleItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = View
					.inflate(FlightLinkActivity.this.app.getApplicationContext(),
							R.layout.filght_link_people_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.selected = (RadioButton) view
					.findViewById(R.id.list_selectRadio);
			holder.name = (TextView) view.findViewById(R.id.list_name);
			holder.mobile = (TextView) view.findViewById(R.id.list_mobile);
			holder.email = (TextView) view.findViewById(R.id.list_email);
			holder.other = (TextView) view.findViewById(R.id.list_other);
			final int p = position;
			holder.selected.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Single choice: the tapped position becomes true and every other entry false,
					// then the list redraws so only that radio shows checked.
					for (int i = 0; i < mChecked.size(); i++) {
						if (p == i) {

							mChecked.set(i, true);
						} else {
							mChecked.set(i, false);
						}
					}
					notifyDataSetChanged();
				}
			});
			view.setTag(holder);
			// The checked state comes from mChecked rather than the view, so the redraw after a
			// tap shows the current choice.
			holder.selected.setChecked(mChecked.get(position));
			holder.name.setText(listLinkPeopleItem.get(position)
					.getContactsName());
			holder.mobile.setText(listLinkPeopleItem.get(position)
					.getContactsMobile());
			holder.email.setText(listLinkPeopleItem.get(position)
					.getContactsEmail());
			holder.other.setText(listLinkPeopleItem.get(position).getOther());
			return view;
		}
	}

	/**
	 * Delete-mode adapter: each row has a delete icon that starts a server delete for that
	 * contact.
	 */
	class MyListDeleteAdapter extends BaseAdapter {
		HashMap<Integer, View> map = new HashMap<Integer, View>();
		List<ContactItem> listLinkPeopleItem = new ArrayList<ContactItem>();
		List<Boolean> mChecked;

		public MyListDeleteAdapter(List<ContactItem> list) {
			this.listLinkPeopleItem = list;
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++) {
				mChecked.add(false);
			}
		}

		@Override
		public int getCount() {
			return listLinkPeopleItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listLinkPeopleItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = View
					.inflate(FlightLinkActivity.this.app.getApplicationContext(),
							R.layout.filght_link_people_delete_item, null);

			final ViewHolder holder = new ViewHolder();
			holder.imageDelete = (ImageView) view
					.findViewById(R.id.list_ivDelete);
			holder.name = (TextView) view.findViewById(R.id.list_name);
			holder.mobile = (TextView) view.findViewById(R.id.list_mobile);
			holder.email = (TextView) view.findViewById(R.id.list_email);
			holder.other = (TextView) view.findViewById(R.id.list_other);
			final int p = position;
			map.put(position, view);
			holder.imageDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is stored before the request goes out, because the reply
					// handler has no other way to know which row to remove.
					deletePosition = p;
					// The contact id is read from the activity's listItem, the same list this
					// adapter was built on.
					String contactsId = listItem.get(p).getContactsId();
					deleteContact(contactsId);
				}
			});
			view.setTag(holder);

			holder.name.setText(listLinkPeopleItem.get(position)
					.getContactsName());
			holder.mobile.setText(listLinkPeopleItem.get(position)
					.getContactsMobile());
			holder.email.setText(listLinkPeopleItem.get(position)
					.getContactsEmail());
			holder.other.setText(listLinkPeopleItem.get(position).getOther());
			return view;
		}

	}

	/**
	 * Row view references; imageDelete is filled only by delete rows and selected only by
	 * selection rows.
	 */
	static class ViewHolder {
		ImageView imageDelete;
		RadioButton selected;
		TextView name;
		TextView mobile;
		TextView email;
		TextView other;
	}
}
