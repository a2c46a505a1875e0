/*
 * Shows a list of strings passed in by the caller and returns the index of the tapped entry. The
 * caller supplies a "size" extra and entries "item0" to "item(size-1)". A tap sets RESULT_OK with
 * that index as "sec" and closes the screen.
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

public class AuthBankContentListActivity extends Activity implements AdapterView.OnItemClickListener
{

    private ListView lv_content;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_content_list_activity);

        lv_content = (ListView) findViewById(R.id.lv_content);

        Bundle bundle = getIntent().getExtras();
        // A missing "size" reads as 0, which gives an empty list; a size of 3 reads item0, item1
        // and item2.
        int size = bundle.getInt("size");
        String[] strings = new String[size];
        for (int i = 0; i < size; i++)
        {
            // Bundle.getString returns null for an absent key, so a gap in the item numbering
            // leaves a null entry.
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
        // Entries keep the caller's order, so this zero-based position indexes straight into the
        // caller's own item list.
        bundle.putInt("sec", position);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
