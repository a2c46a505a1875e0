/*
 * Checks that a month-year slider opened on the last day of January returns February when February
 * is picked. Adding a month to day 31 with a lenient Calendar would roll over into March.
 */
package com.zalvovia.pay.aty.calenda;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calneria.tcpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateSliderTest {

    @Test
    public void choosingFebruaryFromJanuaryThe31stReturnsFebruary() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar jan31 = Calendar.getInstance();
        // clear() zeroes every field first, so no time of day or leftover value affects the date
        // set next.
        jan31.clear();
        jan31.set(2015, Calendar.JANUARY, 31);
        // A one-slot array lets the anonymous listener hand the chosen date back to the test.
        final Calendar[] chosen = new Calendar[1];
        MonthYearDateSlider slider = new MonthYearDateSlider(activity, new DateSlider.OnDateSetListener() {
            @Override
            public void onDateSet(DateSlider view, Calendar selectedDate) {
                chosen[0] = selectedDate;
            }
        }, jan31);
        slider.show();

        slider.setTime(2015, Calendar.FEBRUARY);
        slider.findViewById(R.id.dateSliderOkButton).performClick();

        assertEquals(2015, chosen[0].get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, chosen[0].get(Calendar.MONTH));
        // %tY-%tm gives a four-digit year and a two-digit month, so a rollover into March would
        // read 03 and fail.
        assertEquals("2015-02", String.format("%tY-%tm", chosen[0], chosen[0]));
    }
}
