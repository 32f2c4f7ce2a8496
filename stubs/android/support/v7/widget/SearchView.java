package android.support.v7.widget;

/*
 * Stand-in for appcompat-v7's android.support.v7.widget.SearchView: the platform SearchView
 * (its OnQueryTextListener is SearchView.OnQueryTextListener), usable in code and as a menu
 * action view (android:actionViewClass="android.support.v7.widget.SearchView").
 */

import android.content.Context;

public class SearchView extends android.widget.SearchView {

	public SearchView(Context context) {
		super(context);
	}
}
