/*
 * Shows a pick list and returns the tapped entry to the caller as an activity result. The intent's
 * "type" extra picks the source: 0 lists the distinct face values of the passed card beans, 1
 * expands one bean's amount spec through amountsStr into distinct quantities, 2 and 3 list the
 * area or server strings as given. onCreate fills mListItems after initView has wired it into the
 * adapter. onItemClick then maps the tapped text back to a result under a key that depends on
 * which field onCreate set.
 */
package com.zalvovia.pay.aty.business.gameCardRecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.bean.GameCardBean;
import com.zalvovia.pay.custom.DefaultListView;
import com.zalvovia.pay.custom.PullToRefreshBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 该页面主体为一个ListView，列出充值卡面值、充值数量或游戏区服列表，
 * 点击列表中任一项后返回所选结果
 */
public class GameIntegerListActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = GameIntegerListActivity.class
			.getSimpleName();
	private DefaultListView listView;
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems;
	private ArrayList<GameCardBean> gameCardBeans = null;
	private GameCardBean gameCardBean = null;
	private ArrayList<String> gameASInfo = null; // 游戏区服
	// 标识列表内容的类型
	private int currentType = -1;

	/**
	 * Expands an amount spec into integers: an optional "a-b" range (both ends inclusive) followed
	 * by comma-separated single values. Example "1-3,5,8": the dash is at 1 and the comma at 3, so
	 * the range is "1" to "3", giving 1,2,3. The text after the first comma then gives 5 and 8, so
	 * the result is [1,2,3,5,8]. The range must come before the first comma. Only its start is
	 * trimmed. Any non-numeric or empty part throws NumberFormatException.
	 */
	public static List<Integer> amountsStr(String amounts) {
		List<Integer> amount = new ArrayList<Integer>();
		if (amounts.contains("-") || amounts.contains(",")) {
			if (amounts.contains("-")) {
				String amount4 = null;
				if (amounts.contains(",")) {
					amount4 = amounts.substring(amounts.indexOf("-") + 1,
							amounts.indexOf(","));
				} else {
					amount4 = amounts.substring(amounts.indexOf("-") + 1);
				}
				int amount1 = Integer.parseInt(amount4);
				int amount0 = Integer.parseInt(amounts.substring(0,
						amounts.indexOf("-")).trim());
				// If the start exceeds the end, the range adds nothing.
				for (int i = amount0; i <= amount1; i++) {
					amount.add(i);
				}
				if (amounts.contains(",")) {
					String amount2 = amounts
							.substring(amounts.indexOf(",") + 1);
					String[] ts = amount2.split("\\,");
					for (int i = 0; i < ts.length; i++) {
						amount.add(Integer.parseInt(ts[i]));
					}
				}
			} else if (amounts.contains(",")) {
				String[] ts = amounts.split("\\,");
				for (int i = 0; i < ts.length; i++) {
					amount.add(Integer.parseInt(ts[i]));
				}
			}
		} else {
			// No dash or comma, so the whole string must be a single number; "10" gives [10].
			amount.add(Integer.parseInt(amounts));
		}
		return amount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_product_names);
		mListItems = new LinkedList<String>();
		Bundle extras = getIntent().getExtras();
		currentType = extras.getInt("type");
		initView();

		// Only the field that matches the type is set, and onItemClick relies on this to decide
		// which result key to return. Types 0 and 1 drop duplicates; types 2 and 3 keep the list
		// as passed.
		switch (currentType) {
		case 0:
			gameCardBeans = extras.getParcelableArrayList("currentCardBeans");
			for (GameCardBean i : gameCardBeans) {
				if (!mListItems.contains(i.getPerValue()))
					mListItems.addLast(i.getPerValue());
			}
			break;

		case 1:
			gameCardBean = (GameCardBean) extras.getParcelable("currentGameCardBean");
			String amounts = gameCardBean.getAmounts();
			List<Integer> amountList = amountsStr(amounts);
			for (int i : amountList) {
				if (!mListItems.contains(String.valueOf(i)))
					mListItems.addLast(i + "");
			}
			break;

		case 2:
			gameASInfo = extras.getStringArrayList("gameAreaList");
			mListItems.addAll(gameASInfo);
			break;
		case 3: // 服务器
			gameASInfo = extras.getStringArrayList("gameSerList");
			mListItems.addAll(gameASInfo);
			break;
		default:
			// Any type outside 0 to 3 fails the creation of the activity.
			throw new IllegalArgumentException();
		}
	}

	private void initView() {
		/* 左侧导航键 */
		LinearLayout action_bar_left = (LinearLayout) this
				.findViewById(R.id.action_bar_left);
		/* 右侧导航键 */
		ImageView action_bar_right = (ImageView) this
				.findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		listView = (DefaultListView) this.findViewById(R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}
		});
		ListView actualListView = listView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		// The adapter is backed by mListItems itself, so the items added in onCreate after this
		// call appear when the list is first drawn.
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mListItems);
		actualListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// For type 0 the tapped face value is matched back to the first bean with that value, and
		// that whole bean is returned.
		if (gameCardBeans != null) {
			String perValue = mListItems.get(position);
			for (GameCardBean b : gameCardBeans) {
				if (TextUtils.equals(perValue, b.getPerValue())) {
					bundle.putParcelable("gameCardBean", b);
					break;
				}
			}
		}
		if (gameCardBean != null) {
			bundle.putString("numbers", mListItems.get(position));
		}
		if (gameASInfo != null && currentType == 2) {
			bundle.putString("gameArea", mListItems.get(position));
		}
		if (gameASInfo != null && currentType == 3) {
			bundle.putString("gameSer", mListItems.get(position));
		}
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.action_bar_left:
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		// The activity finishes without calling setResult here, so the caller gets the default
		// cancelled result.
		case R.id.action_bar_right:
			intent.setClass(GameIntegerListActivity.this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			throw new IllegalArgumentException(
					getString(R.string.click_key_error));
		}
	}
}
