package com.zalvovia.pay.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentListActivityTest {

    @Test
    public void listsTheItemsAndReturnsTheTappedIndex() {
        Intent intent = new Intent().putExtra("size", 2).putExtra("item0", "移动").putExtra("item1", "联通");
        ActivityController<ContentListActivity> controller =
                Robolectric.buildActivity(ContentListActivity.class, intent).setup();
        ContentListActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        assertEquals(0x7f070398, R.id.lv_content);
        assertEquals(2, list.getAdapter().getCount());
        TextView second = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("联通", second.getText().toString());

        list.performItemClick(second, 1, 1);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(1, Shadows.shadowOf(activity).getResultIntent().getIntExtra("sec", -1));
    }
}
