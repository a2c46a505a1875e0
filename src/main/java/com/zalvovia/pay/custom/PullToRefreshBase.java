/*
 * Vertical LinearLayout holding a header above the view the subclass supplies.
 * onInterceptTouchEvent takes over a gesture only once the finger has moved down past the touch
 * slop while isReadyForPull is true. onTouchEvent then sizes the header from the drag, and on
 * release past headerHeight it sets refreshing and calls the listener. No new drag can start while
 * refreshing is true.
 */
package com.zalvovia.pay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calneria.tcpay.R;

/**
 * 下拉刷新容器：上面一个提示头，下面是可刷新的视图。内容已在顶端时向下拉过提示头的高度，
 * 松手就进入刷新状态并通知 OnRefreshListener，刷新完由 onRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新的回调 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Divides the finger's travel, so a 200 px drag opens the header 100 px.
	 */
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final View header;
	private final TextView headerText;
	private final ProgressBar headerProgress;
	/**
	 * The threshold for a refresh is 48 dp in pixels, for example 144 px at density 3.0. The
	 * header is also held at this height while refreshing.
	 */
	private final int headerHeight;
	/**
	 * The smallest downward move that counts as a pull, so small jitters still reach the child.
	 */
	private final int touchSlop;

	private OnRefreshListener onRefreshListener;
	private boolean pullToRefreshEnabled = true;
	private boolean refreshing = false;
	private boolean beingDragged = false;
	/**
	 * initialY is the ACTION_DOWN position recorded by onInterceptTouchEvent, and onTouchEvent
	 * measures the pull from it.
	 */
	private float initialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		// The header starts at height 0 and the content gets weight 1, so the content fills
		// whatever space the header leaves.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// createRefreshableView runs inside this constructor, before any subclass field
		// initialisers have run, so implementations must not rely on their own fields.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// resetHeader uses headerText and headerProgress, so it must run after they are looked up.
		resetHeader();
	}

	/**
	 * 创建可刷新的视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return 内容是否已在顶端，可以开始下拉
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		pullToRefreshEnabled = enable;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * 刷新完成，收起提示头
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		resetHeader();
	}

	private void resetHeader() {
		setHeaderHeight(0);
		headerText.setText(R.string.listview_header_hint_normal);
		headerProgress.setVisibility(View.GONE);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When pulling is disabled or a refresh is running, every event passes through to the
		// child.
		if (!pullToRefreshEnabled || refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward movement counts; an upward drag never starts a pull.
			if (event.getY() - initialY > touchSlop && isReadyForPull()) {
				beingDragged = true;
			}
			break;
		default:
			beingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child, which then receives
		// ACTION_CANCEL.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!beingDragged) {
			return false;
		}
		// Negative distances clamp to 0. For example, initialY 100 and y 400 give (400 - 100) / 2
		// = 150.
		int pulled = (int) Math.max(0, (event.getY() - initialY) / FRICTION);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(pulled);
			headerText.setText(pulled >= headerHeight ? R.string.listview_header_hint_ready
					: R.string.listview_header_hint_normal);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			// Only ACTION_UP past the threshold starts a refresh; ACTION_CANCEL always collapses
			// the header.
			if (pulled >= headerHeight && event.getAction() == MotionEvent.ACTION_UP) {
				// refreshing is set before the listener runs, so a listener that calls
				// onRefreshComplete at once leaves the header collapsed and the flag cleared.
				refreshing = true;
				setHeaderHeight(headerHeight);
				headerText.setText(R.string.listview_header_hint_loading);
				headerProgress.setVisibility(View.VISIBLE);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				resetHeader();
			}
			return true;
		default:
			return true;
		}
	}
}
