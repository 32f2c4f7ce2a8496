/*
 * Adapts a list of maps where each item brings its own finished row view under the key "view".
 * getView returns that view as is and ignores convertView and the layout resource. Each map must
 * therefore hold a View there.
 */
package aoki.taka.slideshowEX.userview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.Map;

public class CustomArrayAdapter extends ArrayAdapter<Map<String, Object>> {

	private LayoutInflater mLayoutInflater;

	public CustomArrayAdapter(Context context, int textViewResourceId,
			List<Map<String, Object>> objects) {
		super(context, textViewResourceId, objects);
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Map<String, Object> data = this.getItem(position);
		// The same View object is returned every time its position is shown, so each row view
		// should belong to one position only.
		return (View)data.get("view");
	}
}
