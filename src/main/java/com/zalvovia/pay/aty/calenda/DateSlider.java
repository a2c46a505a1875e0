/*
 * Builds a year-and-month picker dialog: onCreate inflates the caller's layout, adds two
 * NumberPickers to its container and wires both to setTime, which keeps mTime on the first day of
 * the chosen month within the optional bounds. mTime is the single state shared by the pickers,
 * the title and getTime. The OK button hands a copy of it to the listener and closes; cancel
 * closes without any callback. The layout must contain the container and both buttons; the title
 * view is optional.
 */
package com.zalvovia.pay.aty.calenda;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calneria.tcpay.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 年月选择对话框：布局里的 dateSliderContainer 放年、月两个选择器，确定后把选中的年月
 * （该月1日）交给 OnDateSetListener。
 */
public class DateSlider extends Dialog {

	/** 选定日期的回调 */
	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	/** 不给最小、最大日期时，可选的年份在初始年份前后各这么多年 */
	private static final int YEAR_SPAN = 10;

	protected TextView mTitleText;

	private final int mLayoutId;
	private final OnDateSetListener mListener;
	private final Calendar mTime;
	private final Calendar mMinTime;
	private final Calendar mMaxTime;
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;

	public DateSlider(Context context, int layoutId, OnDateSetListener listener,
			Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		mLayoutId = layoutId;
		mListener = listener;
		// Time of day is dropped at once: a start of 2024-05-17 14:30 becomes 2024-05-01 00:00.
		mTime = startOfMonth(initialTime != null ? initialTime : Calendar.getInstance());
		mMinTime = minTime;
		mMaxTime = maxTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);

		ViewGroup container = (ViewGroup) findViewById(R.id.dateSliderContainer);
		int year = mTime.get(Calendar.YEAR);
		// Without bounds the year range is centered on the start year, so 2024 gives 2014 to 2034.
		mYearPicker = addPicker(container,
				mMinTime != null ? mMinTime.get(Calendar.YEAR) : year - YEAR_SPAN,
				mMaxTime != null ? mMaxTime.get(Calendar.YEAR) : year + YEAR_SPAN);
		// Months run 0 to 11 to match Calendar.MONTH, with localized month names shown instead of
		// numbers.
		mMonthPicker = addPicker(container, 0, 11);
		mMonthPicker.setDisplayedValues(new DateFormatSymbols().getMonths());
		mYearPicker.setValue(year);
		mMonthPicker.setValue(mTime.get(Calendar.MONTH));
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Both pickers share one listener that reads both current values, so a change to
				// either one rebuilds the whole date.
				setTime(mYearPicker.getValue(), mMonthPicker.getValue());
			}
		};
		mYearPicker.setOnValueChangedListener(change);
		mMonthPicker.setOnValueChangedListener(change);

		Button ok = (Button) findViewById(R.id.dateSliderOkButton);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		Button cancel = (Button) findViewById(R.id.dateSliderCancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setTitle();
	}

	private NumberPicker addPicker(ViewGroup container, int min, int max) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Wrapping is off, so scrolling past December or the last year stops instead of jumping to
		// the other end.
		picker.setWrapSelectorWheel(false);
		container.addView(picker, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * 设定选中的年月（超出最小、最大日期时取边界）
	 */
	protected void setTime(int year, int month) {
		// clear() zeroes the time fields before day 1 is set, so the bound checks compare only
		// year and month.
		mTime.clear();
		mTime.set(year, month, 1);
		// Example: with a minimum of 2020-03-15, choosing January 2020 gives 2020-01-01, which is
		// before 2020-03-01, so mTime becomes 2020-03-01.
		if (mMinTime != null && mTime.before(startOfMonth(mMinTime))) {
			mTime.setTimeInMillis(startOfMonth(mMinTime).getTimeInMillis());
		}
		if (mMaxTime != null && mTime.after(mMaxTime)) {
			mTime.setTimeInMillis(startOfMonth(mMaxTime).getTimeInMillis());
		}
		// The pickers are moved to the clamped value so they show what getTime returns; this step
		// is skipped when setTime runs before onCreate has created them.
		if (mYearPicker != null) {
			mYearPicker.setValue(mTime.get(Calendar.YEAR));
			mMonthPicker.setValue(mTime.get(Calendar.MONTH));
		}
		setTitle();
	}

	private static Calendar startOfMonth(Calendar c) {
		Calendar s = Calendar.getInstance();
		s.clear();
		s.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		return s;
	}

	/**
	 * @return 选中年月的1日（副本）
	 */
	public Calendar getTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mTime.getTimeInMillis());
		return c;
	}

	/**
	 * 更新标题，子类按自己的格式显示
	 */
	protected void setTitle() {
		if (mTitleText != null) {
			// March 2024 is shown as "2024-03".
			mTitleText.setText(String.format("%tY-%tm", mTime, mTime));
		}
	}
}
