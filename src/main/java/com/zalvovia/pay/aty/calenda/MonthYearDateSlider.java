/*
 * Month-and-year date slider: inflates its own layout and titles itself with the selected month;
 * the short constructor leaves both bounds null.
 */
package com.zalvovia.pay.aty.calenda;

import android.content.Context;

import com.calneria.tcpay.R;

import java.util.Calendar;

public class MonthYearDateSlider extends DateSlider {

	public MonthYearDateSlider(Context context, OnDateSetListener callBack,
			Calendar initialDate) {
		this(context, callBack, initialDate, null, null);
	}

	public MonthYearDateSlider(Context context, OnDateSetListener callBack,
			Calendar initialDate, Calendar minDate, Calendar maxDate) {
		super(context, R.layout.monthyeardateslider, callBack, initialDate,
				minDate, maxDate);
	}

	@Override
	protected void setTitle() {
		if (mTitleText != null) {
			Calendar c = getTime();
			// Title reads the localized prefix, then the full month name and four-digit year; c is
			// passed twice since each %t conversion takes its own argument.
			mTitleText.setText(getContext()
					.getString(R.string.dateSliderTitle)
					+ String.format(": %tB %tY", c, c));
		}
	}

}
