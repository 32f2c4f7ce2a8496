/*
 * List adapter whose rows are laid out and filled by the items themselves.
 */
package aoki.taka.slideshowEX.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import aoki.taka.slideshowEX.setting.item.BaseItem;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<BaseItem> {

	public ItemAdapter(Context context, int resourceId, List<BaseItem> objects) {
		super(context, resourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseItem item = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The convertView is not reused, so every call inflates a fresh row from the item's own
		// LayoutID. This lets items with different layouts share one list.
		View view = inflater.inflate(item.LayoutID, parent, false);
		item.SetView(view);
		return view;
	}

}
