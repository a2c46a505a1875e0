/*
 * Pages a ViewPager through a list of ready-made views, one per page.
 */
package com.zalvovia.pay.aty.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 应用中心功能列表分页适配器：每页一个 View（功能 GridView）
 */
public class AppsPagerAdapter extends PagerAdapter {

	/**
	 * Kept as given, not copied.
	 */
	private List<View> mListViews;

	public AppsPagerAdapter(List<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// The page view itself serves as the page's key, which is why isViewFromObject compares by
		// identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in the list for the next time that page is shown.
		container.removeView((View) object);
	}
}
