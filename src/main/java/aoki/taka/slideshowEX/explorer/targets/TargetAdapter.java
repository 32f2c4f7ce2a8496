/*
 * Turns each Target into a one-line list row showing its Title with its icon at the left. The icon
 * is drawn 32 dp square with 8 dp of padding, and rows are reused through convertView.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the explorer's source drawer: each source's icon and title.
 */
public class TargetAdapter extends ArrayAdapter<Target> {
	private LayoutInflater mInflater;

	/**
	 * resource is not used: every row is the platform's one-line list item.
	 */
	public TargetAdapter(Context context, int resource, List<Target> objects) {
		super(context, resource, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row this adapter inflates is simple_list_item_1, whose root
		// view is a TextView.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		Target target = getItem(position);
		tv.setText(target.Title);

		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 1.5, 32 * 1.5 + 0.5 = 48.5, which
		// truncates to 48 px.
		int size32 = (int) (32 * scale + 0.5f);
		Drawable icon = null;
		if (target.IconID != 0) {
			icon = getContext().getResources().getDrawable(target.IconID);
			icon.setBounds(0, 0, size32, size32);
		}
		// A null icon when IconID is 0 clears any icon left on a reused row.
		tv.setCompoundDrawables(icon, null, null, null);
		tv.setCompoundDrawablePadding((int) (8 * scale + 0.5f));
		return tv;
	}
}
