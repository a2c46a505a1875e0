/*
 * Gives PullToRefreshBase a ListView as its content, together with the rule for when a pull may
 * start.
 */
package com.zalvovia.pay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新的列表
 */
public class DefaultListView extends PullToRefreshBase<ListView> {

	public DefaultListView(Context context) {
		super(context);
	}

	public DefaultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		// 布局里给本视图的 id 留给外层，列表用 android.R.id.list
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		// An empty list, or one with no child views laid out yet, counts as being at the top.
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		// Otherwise the first adapter position must be visible and its top must not sit above the
		// top padding, meaning the list is scrolled fully up.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}
}
