/*
 * Lets the user choose a start and end date, defaulting to the first of the current month through
 * today, and opens AccountsDetailActivity with them. Tapping a date view sets the static state to
 * 1 or 2 and posts a message to dateandtimeHandler, which calls showDialog. onCreateDialog builds
 * a DatePickerDialog from mYear/mMonth/mDay, and mDateSetListener writes the chosen date back
 * through updateDateDisplay into the view that state selects. The next button first checks login,
 * sending the user to LoginActivity for a result if needed. Once logged in, it checks that neither
 * date is empty, that start is not after end, and that both share a year and month before opening
 * the detail screen.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 使用说明：1,进入当前账户明细，默认是当前月的1号到当天日期。
 * 用户可根据需要点击日期选择起始日期，结束日期必须等于或大于起始日期，且与起始日期在同一个月。
 * 2,查询前判断日期不能为空，判断结束日期不能早于起始日期，
 * 否则弹出toast提示,用户可以根据提示输入起始日期和结束日期。
 *
 */

public class AccountsActivity extends Activity {

	private TextView tv_user_starttime;
	private TextView tv_user_endtime;

	/**
	 * Extra key telling LoginActivity which view started the login; RESULT_FOR_CHECK_VIEW is the
	 * key read back from its result.
	 */
	public static final String KEY_FOR_CHECKED_VIEW = "checkView";
	public static final String RESULT_FOR_CHECK_VIEW = "result";

	private static final int SHOW_STARTDATE = 0;
	private static final int SHOW_ENDDATE = 1;
	/**
	 * Static, so shared across instances: 1 sends the picked date to the start view, 2 to the end
	 * view, and 0 to neither.
	 */
	private static int state = 0;
	/**
	 * Reused for the login request and replaced by a new Intent when opening the detail screen.
	 */
	Intent intent = new Intent();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_accounts);

		Button next_button = (Button) findViewById(R.id.next_button);
		tv_user_starttime = (TextView) findViewById(R.id.tv_user_starttime);
		tv_user_endtime = (TextView) findViewById(R.id.tv_user_endtime);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);

		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);

		action_bar_title.setText(getString(R.string.accounts_details));

		Date date = new Date();
		// Zero-padded yyyy-MM-dd strings are 10 characters, so the first 8 hold year, month and
		// the trailing dash, which the same-month check depends on.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String entdate = sDateFormat.format(date);
		tv_user_endtime.setText(entdate);

		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());

		SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-");
		// The "yyyy-MM-" pattern plus a literal "01" yields the first day of the current month.
		String startDate = startDateFormat.format(date) + "01";
		tv_user_starttime.setText(startDate);
		// TYPE_NULL keeps a soft keyboard from opening, so the dates change only through the
		// picker.
		tv_user_starttime.setInputType(InputType.TYPE_NULL);
		tv_user_endtime.setInputType(InputType.TYPE_NULL);

		tv_user_starttime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				state = 1; // 选择起始日期
				Message msg = new Message();
				msg.what = SHOW_STARTDATE;
				dateandtimeHandler.sendMessage(msg);
			}
		});

		tv_user_endtime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				state = 2; // 选择结束日期
				Message msg = new Message();
				msg.what = SHOW_ENDDATE;
				dateandtimeHandler.sendMessage(msg);
			}
		});

		next_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg) {
				boolean isLogin = ((BaseApplication) getApplication()).getBaseBean().isLogin();
				// 未登录的情况
				if (!isLogin) {
					intent.setClass(AccountsActivity.this, LoginActivity.class);
					intent.putExtra(KEY_FOR_CHECKED_VIEW, R.id.next_button);
					// Request code 1 is the only one onActivityResult acts on.
					startActivityForResult(intent, 1);
				} else {
					// 已经登录，检查日期
					String startDate = tv_user_starttime.getText().toString();
					String endDate = tv_user_endtime.getText().toString();
					if (StringUtil.isEmpty(startDate) || StringUtil.isEmpty(endDate)) {
						Toast.makeText(AccountsActivity.this, getString(R.string.date_not_be_null),
								Toast.LENGTH_SHORT).show();
					} else if (StringUtil.getStringToDateFormat(startDate).after(StringUtil.getStringToDateFormat(endDate))) {
						Toast.makeText(AccountsActivity.this, getString(R.string.end_date_early_than_start_date),
								Toast.LENGTH_SHORT).show();
					} else if (!startDate.substring(0, 8).equals(endDate.substring(0, 8))) {
						Toast.makeText(AccountsActivity.this, getString(R.string.just_be_one_day), Toast.LENGTH_SHORT)
								.show();
					} else {

						Bundle bundle = new Bundle();
						bundle.putString("startDate", startDate);
						bundle.putString("endDate", endDate);
						intent = new Intent(AccountsActivity.this, AccountsDetailActivity.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}

		});
		// With state reset to 0, this only seeds the picker, even when an earlier instance left
		// it at 1 or 2.
		state = 0;
		setDateTime();
	}

	/**
	 * Both cases go through showDialog, which creates each id's dialog once via onCreateDialog and
	 * reuses it on later openings.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATE:
				showDialog(SHOW_STARTDATE);
				break;
			case SHOW_ENDDATE:
				showDialog(SHOW_ENDDATE);
				break;
			}
		}
	};

	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Seeds the picker fields with today's date; with state at 0, updateDateDisplay leaves both
	 * views unchanged.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	// 抓取起始日期或结束日期的控价选择
	private void updateDateDisplay() {

		if (state == 1) {
			// Calendar months are zero-based, so one is added before padding; mMonth 2 with mDay 5
			// gives "-03-05".
			tv_user_starttime.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		} else if (state == 2) {
			tv_user_endtime.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// DatePicker reports monthOfYear zero-based like Calendar, so it is stored unchanged and
		// re-adjusted in updateDateDisplay.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SHOW_STARTDATE:
			// Both ids build identical dialogs that share one listener; only state decides which
			// view receives the date.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case SHOW_ENDDATE:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 1 that carries the view id is acted on.
		if (requestCode == 1 && resultCode != RESULT_CANCELED && resultCode == RESULT_OK) {
			if (data.hasExtra(RESULT_FOR_CHECK_VIEW)) {
				int id = data.getExtras().getInt(RESULT_FOR_CHECK_VIEW);
				switch (id) {

				case R.id.next_button: {
					// Login succeeded for the next button, so a fresh AccountsActivity is started
					// on top of this one.
					Intent intent = new Intent(AccountsActivity.this, AccountsActivity.class);
					startActivity(intent);
					break;
				}
				default: {
					// Any other returned id opens the login screen again.
					Intent intent = new Intent(AccountsActivity.this, LoginActivity.class);
					startActivity(intent);
					break;
				}
				}
			}
		}
	}

	/**
	 * Back finishes this screen; the right icon opens AppCenterActivity and then finishes this
	 * one.
	 */
	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.action_bar_left:
				AccountsActivity.this.finish();
				break;
			case R.id.action_bar_right:
				Intent i2 = new Intent(AccountsActivity.this, AppCenterActivity.class);
				AccountsActivity.this.startActivity(i2);
				AccountsActivity.this.finish();
				break;
			default:
				break;

			}
		}
	}

}
