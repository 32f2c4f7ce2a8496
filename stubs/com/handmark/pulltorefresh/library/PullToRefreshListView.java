package com.handmark.pulltorefresh.library;

/*
 * Stand-in for Chris Banes' Android-PullToRefresh com.handmark.pulltorefresh.library
 * .PullToRefreshListView: a PullToRefreshBase around a ListView (id android:id/list), usable from
 * XML, passing setAdapter and setOnItemClickListener on to that ListView. As in the library (its
 * list-view extras, on by default), the ListView's first row is an unselectable header that holds the
 * loading layout (hidden here), so item i of the adapter is the list's position i + 1.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0) return true;
		if (lv.getFirstVisiblePosition() != 0) return false;
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
