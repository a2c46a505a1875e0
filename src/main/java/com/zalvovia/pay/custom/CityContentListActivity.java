/*
 * Lets the user choose one entry from a caller-supplied list of strings, such as city names.
 * Entries arrive as "item0" to "item(size-1)" with a "size" count. Tapping one returns its index
 * as "sec" with RESULT_OK.
 */
package com.zalvovia.pay.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calneria.tcpay.R;

public class CityContentListActivity extends Activity implements AdapterView.OnItemClickListener
{

    private ListView lv_content;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_content_list_activity);

        lv_content = (ListView) findViewById(R.id.lv_content);

        Bundle bundle = getIntent().getExtras();
        // A missing "size" reads as 0, which gives an empty list; with size 2 only item0 and item1
        // are read.
        int size = bundle.getInt("size");
        String[] strings = new String[size];
        for (int i = 0; i < size; i++)
        {
            // An absent key yields a null string in that slot, because Bundle.getString returns
            // null when the key is missing.
            strings[i] = bundle.getString("item" + i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.recharge_product_spinner, strings);
        lv_content.setAdapter(adapter);
        lv_content.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        // The position is zero-based and follows the order of the items, so the caller can use it
        // directly as an array index.
        bundle.putInt("sec", position);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
