/*
 * Gives every tab the same kind of content: a new empty View, whatever the tag.
 */
package com.zalvovia.pay.custom;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class BBTabContentFactory implements TabHost.TabContentFactory
{

    private Context mContext;

    public BBTabContentFactory(Context context)
    {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag)
    {
        // The tag is ignored. Each call returns a fresh blank View built from the stored context.
        View view = new View(mContext);
        return view;
    }

}
