/*
 * Lets the user pick passengers from their saved list and return the choice to the screen that
 * opened it. On creation it sends a signed query keyed to the user id through an HttpsHandler; if
 * the response is non-null and its signature verifies, it fills listItem and a checkbox adapter.
 * The delete button switches between that adapter and a delete adapter, whose row icons send a
 * signed delete request; a confirmed reply removes the row at deletePosition. Both requests share
 * the encryptManager field: the request method sets it, and the reply handler uses it to verify
 * the reply and then clears it. Confirm packs the checked rows' ids and names into the result
 * Intent, and coming back from the add screen with "bool" true runs the query again.
 */
package com.zalvovia.pay.aty.business.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.Register;
import com.zalvovia.pay.bean.RequestParams4DeleteRegister;
import com.zalvovia.pay.bean.RequestParams4QueryByUserId;
import com.zalvovia.pay.bean.ResponseParams4RegisterList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;
import com.zalvovia.pay.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机票选择登机人界面
 * 
 */
public class FlightBoardingActivity extends Activity implements
		View.OnClickListener {
	public static final String TAG = FlightBoardingActivity.class
			.getSimpleName();
	Button btn_add_people_boarding;
	Button btn_delete_people_boarding;
	Button btn_confirm_people_boarding;
	TextView action_bar_title;
	LinearLayout action_bar_left;
	ImageView action_bar_right;
	ListView lv_people_boarding;
	/** 登机人list */
	List<Register> listItem = new ArrayList<Register>();
	/** 登机人IDlist */
	ArrayList<String> listItemID = new ArrayList<String>();
	/**
	 * Built anew each time delete mode is entered; the delete handler calls notifyDataSetChanged
	 * on it after a row is removed.
	 */
	MyListDeleteAdapter deleteAdapter;
	/**
	 * Holds the checkbox states (mChecked) that the confirm button reads. It is replaced on every
	 * successful query and every return to selection mode, which resets all checks to false.
	 */
	MyListAdapter adapter;
	Toast toast;
	private BaseApplication app;
	TextView message;// 无登机人时显示的TextView

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_boarding_activity);

		// app supplies the user's BaseBean, the EncryptManager for each request and the context
		// the adapters inflate rows with.
		app = (BaseApplication) getApplication();
		initView();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	private void initView() {
		btn_add_people_boarding = (Button) findViewById(R.id.btn_add_people_boarding);
		btn_delete_people_boarding = (Button) findViewById(R.id.btn_delete_people_boarding);
		btn_confirm_people_boarding = (Button) findViewById(R.id.btn_confirm_people_boarding);

		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		message = (TextView) findViewById(R.id.msg);
		action_bar_title.setText(getString(R.string.add_flighter));
		lv_people_boarding = (ListView) findViewById(R.id.lv_people_boarding);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		btn_add_people_boarding.setOnClickListener(this);
		btn_delete_people_boarding.setOnClickListener(this);
		btn_confirm_people_boarding.setOnClickListener(this);
		// The list is fetched here once per creation; later refreshes come only from
		// onActivityResult.
		queryRegisterList();
		btn_confirm_people_boarding.setOnClickListener(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Shared by each request method and its reply handler. It is set and initialised before
	 * signing, read by onHttpSuccess to verify the reply, and set to null only after a reply
	 * verifies.
	 */
	private EncryptManager encryptManager;

	/**
	 * 查询登机人
	 */
	private void queryRegisterList() {
		BaseBean baseBean = app.getBaseBean();
		String userId = baseBean.getUserId();

		try {
			// If getting or initialising the manager throws, a toast is shown and no request is
			// sent.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		RequestParams4QueryByUserId request = RequestParamesUtil
				.getQueryByUserId(app,
						encryptManager.getEncryptDES(userId), "5003");

		// setMobKey runs before the names and values are read, so the signature is computed over
		// the request as it stands after this call.
		request.setMobKey(encryptManager.getMobKey());
		String params[] = request.getParamNames();
		Map<String, String> paramValuesMap = request.getMap();
		String sign;
		try {
			// The signature is set on the request before Gson serialises it, so the JSON body
			// carries it to MOBILE_FRONT_SERVER_HOST.
			sign = encryptManager.getMobResSign(params, paramValuesMap);
			request.setSign(sign);
		} catch (Exception e) {
			Log.e(TAG, "sign query request failed", e);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		queryRegisterListHandler.getHttpsResponse(FlightBoardingActivity.this,
				Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	/**
	 * 用于查询登机人的handler
	 */
	private HttpsHandler queryRegisterListHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// msg.obj holds the reply text, which is parsed as JSON into the list response type.
			ResponseParams4RegisterList response = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4RegisterList.class);
			if (response != null) {
				String resParamNames[] = response.getParamNames();
				Map<String, String> resParamValuesMap = response.getMap();
				try {
					// A reply whose signature does not verify, or whose check throws, is dropped
					// without any message, and the list and views stay as they were.
					boolean isOk = encryptManager.verifyMobRequestSign(
							resParamNames, resParamValuesMap);
					if (!isOk) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				encryptManager = null;
				listItem = response.getRegisterList();
				// A null list becomes an empty one, so listItem is never null after a verified
				// reply. The empty case shows the message view and hides the list.
				if (listItem == null) {
					listItem = new ArrayList<Register>();
				}
				if (listItem != null && listItem.size() != 0) {
					message.setVisibility(View.GONE);
					lv_people_boarding.setVisibility(View.VISIBLE);
					// The new adapter starts with one false entry per row, so no passenger is
					// preselected.
					adapter = new MyListAdapter(listItem);
					lv_people_boarding.setAdapter(adapter);
					// The ListView's height is set from its children so the whole list is laid out
					// at once.
					new Utility()
							.setListViewHeightBasedOnChildren(lv_people_boarding);
				} else {
					message.setVisibility(View.VISIBLE);
					lv_people_boarding.setVisibility(View.GONE);
				}
			}

		}
	};

	/**
	 * true while the checkbox adapter is shown, false while the delete adapter is shown.
	 */
	private boolean selecting = true;
	/**
	 * Index of the row whose delete icon was tapped last; the delete handler removes that index
	 * once the server's reply verifies.
	 */
	private int deletePosition = 0;

	/**
	 * 删除登机人调用的handler
	 */
	private HttpsHandler deleteRegisterHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			BaseResponseParams response = new Gson().fromJson(
					msg.obj.toString(), BaseResponseParams.class);
			if (response != null) {
				String resParamNames[] = response.getResParamNames();
				Map<String, String> resParamValuesMap = response.getResMap();
				try {
					boolean isOk = encryptManager.verifyMobRequestSign(
							resParamNames, resParamValuesMap);
					if (!isOk) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				encryptManager = null;
				// The same index is dropped from listItem and from mChecked so the confirm loop's
				// index still pairs each check with its row. Example: rows A, B, C with B deleted
				// leave A, C, and C's check moves from index 2 to 1 with it.
				listItem.remove(deletePosition);
				adapter.mChecked.remove(deletePosition);
				if (listItem != null && listItem.size() != 0) {
					// deleteAdapter was built over the same list object as listItem, so this
					// redraw already leaves out the removed row.
					deleteAdapter.notifyDataSetChanged();
					new Utility()
							.setListViewHeightBasedOnChildren(lv_people_boarding);
				} else {
					message.setVisibility(View.VISIBLE);
					lv_people_boarding.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * 删除登机人
	 * 
	 * @param registerId
	 */
	private void deleteRegister(String registerId) {
		BaseBean baseBean = app.getBaseBean();
		String userId = baseBean.getUserId();

		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Same steps as queryRegisterList, but the request carries the id of the passenger to
		// delete and its reply goes to deleteRegisterHandler.
		RequestParams4DeleteRegister request = RequestParamesUtil
				.getDeleteRegister(app,
						encryptManager.getEncryptDES(userId), registerId);

		request.setMobKey(encryptManager.getMobKey());
		String params[] = request.getParamNames();
		Map<String, String> paramValuesMap = request.getMap();
		String sign;
		try {
			sign = encryptManager.getMobResSign(params, paramValuesMap);
			request.setSign(sign);
		} catch (Exception e) {
			Log.e(TAG, "sign delete request failed", e);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		deleteRegisterHandler.getHttpsResponse(FlightBoardingActivity.this,
				Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			Intent intent = new Intent(FlightBoardingActivity.this,
					AppCenterActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.btn_add_people_boarding:
			Intent intent2 = new Intent(FlightBoardingActivity.this,
					FlightAddBoardingActivity.class);
			// Request code 1 is what onActivityResult checks before refreshing the list.
			startActivityForResult(intent2, 1);
			break;
		case R.id.btn_delete_people_boarding:
			// selecting true means normal selection mode; each press switches between selection and
			// delete mode and swaps the adapter.
			if (selecting) {
				toast.makeText(FlightBoardingActivity.this,
						getString(R.string.delete_flighter), Toast.LENGTH_SHORT).show();
				selecting = false;
				btn_delete_people_boarding
						.setText(getString(R.string.delete_complete));
				// The delete adapter wraps the current listItem; the checkbox adapter and its
				// checks are left as they are while delete mode is shown.
				deleteAdapter = new MyListDeleteAdapter(listItem);
				lv_people_boarding.setAdapter(deleteAdapter);
			} else {
				toast.makeText(FlightBoardingActivity.this,
						getString(R.string.add_flighter_from_right), Toast.LENGTH_SHORT).show();
				selecting = true;
				btn_delete_people_boarding
						.setText(getString(R.string.delete_flighter));
				// Going back to selection mode creates a new MyListAdapter, so every earlier check
				// is cleared.
				adapter = new MyListAdapter(listItem);
				lv_people_boarding.setAdapter(adapter);
			}
			break;

		case R.id.btn_confirm_people_boarding:
			listItemID.clear();

			StringBuilder registerNames = new StringBuilder();
			if (adapter != null && adapter.mChecked != null
					&& adapter.mChecked.size() > 0) {
				// Walks mChecked by index, with i matching the row in listItem. Example: checks at
				// 0 and 2 over rows A, B, C give A's and C's ids and the names "A  C  ".
				for (int i = 0; i < adapter.mChecked.size(); i++) {
					if (adapter.mChecked.get(i)) {
						listItemID.add(listItem.get(i).getRegisterId());
						// String.valueOf turns a null name into the text "null".
						registerNames.append(new StringBuilder(String.valueOf(listItem.get(i)
								.getRegisterName())).append("  ").toString());
					}
				}
			}

			Intent returnIntent = new Intent();
			Bundle b = new Bundle();
			// The result is always RESULT_OK. With nothing checked, it carries an empty id list
			// under "personInfoList" and an empty string under "registerName".
			b.putStringArrayList("personInfoList", listItemID);
			b.putString("registerName", registerNames.toString());
			returnIntent.putExtras(b);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Row adapter for delete mode: each row shows a name, an identity number and a delete icon
	 * that starts a delete request for that row.
	 */
	class MyListDeleteAdapter extends BaseAdapter {
		List<Register> listboardingPeopleItem = new ArrayList<Register>();

		public MyListDeleteAdapter(List<Register> listboardingPeopleItem) {
			this.listboardingPeopleItem = listboardingPeopleItem;
		}

		@Override
		public int getCount() {
			return listboardingPeopleItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listboardingPeopleItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call instead of reusing convertView, so the
			// holder set as its tag is never read back.
			LayoutInflater inflater = (LayoutInflater) app
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.filght_boarding_people_delete_item, null);

			ViewHolder holder = new ViewHolder();
			holder.imageDelete = (ImageView) convertView
					.findViewById(R.id.list_ivDelete);
			holder.name = (TextView) convertView.findViewById(R.id.list_name);
			holder.identityId = (TextView) convertView
					.findViewById(R.id.list_identityId);

			// 点击删除按钮
			final int itemPosition = position;
			// The click looks up the register id in listItem rather than in this adapter's list;
			// both are the same object when the adapter was built from listItem.
			holder.imageDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePosition = itemPosition;
					String registerId = listItem.get(deletePosition)
							.getRegisterId();
					deleteRegister(registerId);
				}
			});
			convertView.setTag(holder);
			holder.name.setText(listboardingPeopleItem.get(position)
					.getRegisterName());
			holder.identityId.setText(listboardingPeopleItem.get(position)
					.getIdentityId());
			return convertView;
		}
	}

	/**
	 * Delete rows fill imageDelete and selection rows fill selected; the field a row type does not
	 * use stays null.
	 */
	static class ViewHolder {
		TextView name;// 名字
		TextView identityId;// 身份证号
		ImageView imageDelete;// 删除

		CheckBox selected;// 选择

	}

	/**
	 * 继承BaseAdapter type
	 */
	class MyListAdapter extends BaseAdapter {
		/**
		 * Keeps the last row view inflated for each position, overwritten whenever that position
		 * is drawn again.
		 */
		HashMap<Integer, View> map = new HashMap<Integer, View>();
		List<Register> listboardingPeopleItem = new ArrayList<Register>();
		/**
		 * One Boolean per row, at the same index as the list. Checkbox clicks update it and the
		 * confirm button reads it.
		 */
		List<Boolean> mChecked;

		public MyListAdapter(List<Register> listboardingPeopleItem) {
			this.listboardingPeopleItem = listboardingPeopleItem;
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < listboardingPeopleItem.size(); i++) {
				mChecked.add(false);
			}
		}

		@Override
		public int getCount() {
			return listboardingPeopleItem.size();

		}

		@Override
		public Object getItem(int position) {
			return listboardingPeopleItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) app
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.filght_boarding_people_item, null);
			ViewHolder holder = new ViewHolder();
			holder.selected = (CheckBox) convertView
					.findViewById(R.id.list_select);

			holder.name = (TextView) convertView.findViewById(R.id.list_name);

			holder.identityId = (TextView) convertView
					.findViewById(R.id.list_identityId);
			final int itemPosition = position;

			map.put(position, convertView);
			holder.selected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					mChecked.set(itemPosition, cb.isChecked());
				}
			});
			convertView.setTag(holder);
			holder.selected.setChecked(mChecked.get(position));
			holder.name.setText(listboardingPeopleItem.get(position)
					.getRegisterName());
			holder.identityId.setText(listboardingPeopleItem.get(position)
					.getIdentityId());

			return convertView;

		}

	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Only RESULT_OK is handled. A result for request 1 with "bool" true fetches the whole
		// list again, which replaces listItem and the adapter and clears every check.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 1) {
				Bundle b = data.getExtras();
				boolean result = b.getBoolean("bool");
				// 更新联系人列表
				if (result) {
					queryRegisterList();
				}
			}
			break;
		default:
			break;
		}
	}
}
