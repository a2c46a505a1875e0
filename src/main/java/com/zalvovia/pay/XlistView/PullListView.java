/*
 * A ListView that grows a header as the user drags down from the top and, on release past a set
 * height, calls onRefresh; dragging up with the end in view, or tapping the footer, calls
 * onLoadMore. onTouchEvent drives both by following the finger's raw Y from event to event.
 * mRefreshing and mLoading block repeat callbacks until the owner calls stopRefresh or
 * stopLoadMore. No load-more path fires unless setPullLoadEnable(true) has been called.
 */
package com.zalvovia.pay.XlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calneria.tcpay.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表。第0行是刷新提示头，所以列表数据从 position 1 开始；
 * 加载更多的底部在 setPullLoadEnable(true) 时显示。
 */
public class PullListView extends ListView {

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Finger travel is divided by this before it changes the header: a 90 px drag opens it by 50
	 * px.
	 */
	private static final float FRICTION = 1.8f;

	private IXListViewListener mListener;

	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final ProgressBar mHeaderProgress;
	/**
	 * Both the release threshold and the open height during a refresh: 56 dp, which is 112 px at
	 * density 2.
	 */
	private final int mHeaderHeight;

	private final View mFooterView;
	private final View mFooterContent;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	/**
	 * Keeps the footer from being added a second time when setAdapter is called again.
	 */
	private boolean mFooterAdded = false;

	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means no Y has been recorded; it is set on a down event and cleared on release or cancel.
	 */
	private float mLastY = -1;
	/**
	 * Set when the user drags up with the footer in view; only the next down event resets it, and
	 * only a release acts on it.
	 */
	private boolean mPullingUp = false;

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.listview_header, null);
		mHeaderContent = (LinearLayout) header.findViewById(R.id.listview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.listview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.listview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.listview_header_progressbar);
		mHeaderHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
		// Header rows cannot be selected, and the header starts collapsed, so nothing shows until
		// a pull.
		addHeaderView(header, null, false);
		setHeaderHeight(0);

		mFooterView = inflater.inflate(R.layout.listview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.listview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.listview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.listview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部要在最后，所以在第一次设置数据时才加
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 打开或关闭“加载更多”
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Also clears a pending load, so turning load-more off while a load runs leaves no
		// spinner, and a later enable starts fresh.
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.listview_footer_hint_normal);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新结束，收起提示头
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.listview_header_hint_normal);
		setHeaderHeight(0);
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.listview_footer_hint_normal);
	}

	/**
	 * 设置上次刷新的时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.listview_header_last_time) + time);
	}

	private void startLoadMore() {
		// Refuses while a refresh or a load is running, so footer taps and release gestures cannot
		// call onLoadMore twice; only stopLoadMore or setPullLoadEnable clears mLoading.
		if (!mPullLoadEnable || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.listview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the gesture's down event never reached this view, the first event seen becomes the
		// starting point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullingUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top and not refreshing, a header that is already open follows the finger both
			// ways, and a downward move opens a closed one; returning true keeps the list from
			// scrolling at the same time.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// Clamped at 0, so an upward drag closes the header but never gives it a negative
				// height.
				setHeaderHeight(Math.max(0, getHeaderHeight() + (int) (deltaY / FRICTION)));
				mHeaderHint.setText(getHeaderHeight() >= mHeaderHeight ? R.string.listview_header_hint_ready
						: R.string.listview_header_hint_normal);
				return true;
			}
			// getCount includes the header and footer rows, so this checks whether the footer row
			// is on screen.
			if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1 && mPullLoadEnable && !mLoading) {
				mPullingUp = true;
				mFooterHint.setText(R.string.listview_footer_hint_ready);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1;
			if (!mLoading) {
				mFooterHint.setText(R.string.listview_footer_hint_normal);
			}
			// If released past the threshold, the header snaps to exactly its open height and
			// stays there until stopRefresh; nothing here blocks a refresh from starting while a
			// load is running.
			if (!mRefreshing && getHeaderHeight() >= mHeaderHeight) {
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText(R.string.listview_header_hint_loading);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
				// A cancel only collapses the header; load-more starts only when a finger is
				// lifted after an upward drag.
				if (mPullingUp && ev.getAction() == MotionEvent.ACTION_UP) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
