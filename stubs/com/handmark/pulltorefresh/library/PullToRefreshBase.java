package com.handmark.pulltorefresh.library;

/*
 * Stand-in for Chris Banes' Android-PullToRefresh com.handmark.pulltorefresh.library
 * .PullToRefreshBase: a vertical LinearLayout with a header line above the refreshable view.
 * Pulling down while the refreshable view is at its top starts a refresh:
 * the header says "Loading...", the OnRefreshListener is called, and onRefreshComplete resets it.
 */

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	static final String PULL_LABEL = "Pull to refresh";
	static final String RELEASE_LABEL = "Release to refresh";
	static final String REFRESHING_LABEL = "Loading...";

	private final TextView header;
	T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;
	private final int touchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.LTGRAY);
		header.setText(PULL_LABEL);
		// The header line always shows here. In the library it sits hidden above the list and only
		// scrolls into view while pulling.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first item at its top, so a pull may start. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setText(PULL_LABEL);
	}

	private void startRefresh() {
		if (refreshing) return;
		refreshing = true;
		header.setText(REFRESHING_LABEL);
		if (mOnRefreshListener != null) mOnRefreshListener.onRefresh(this);
	}

	private int pullDistance() {
		return Math.max(touchSlop * 4, header.getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && event.getY() - downY > touchSlop && isReadyForPullStart()) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached directly when no child took the touch (e.g. an empty list).
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
			return true;
		}
		if (!pulling && event.getAction() == MotionEvent.ACTION_MOVE && !refreshing
				&& event.getY() - downY > touchSlop && isReadyForPullStart()) {
			pulling = true;
		}
		if (!pulling) return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setText(event.getY() - downY >= pullDistance() ? RELEASE_LABEL : PULL_LABEL);
			return true;
		case MotionEvent.ACTION_UP:
			pulling = false;
			if (event.getY() - downY >= pullDistance()) {
				startRefresh();
			} else {
				header.setText(PULL_LABEL);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			header.setText(PULL_LABEL);
			return true;
		default:
			return true;
		}
	}
}
