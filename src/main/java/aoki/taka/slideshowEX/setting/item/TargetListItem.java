/*
 * Makes a list setting whose choices each carry a drawable icon. SetEntry builds TargetEntry
 * objects and resolves each icon name to a drawable resource ID. The adapter from CreateAdapter
 * wraps the same Entries list and draws each entry's icon to the left of its text. SetValue copies
 * the chosen entry's icon onto the item.
 */
package aoki.taka.slideshowEX.setting.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TargetListItem extends ListItem {

	@Override
	public void SetValue(String seting, boolean isUser){
		super.SetValue(seting,isUser);
		// A null result means no entry matched the value, so the item's current icon is left as it
		// was.
		TargetEntry e = (TargetEntry) GetEntryFromValue(seting);
		if(e != null){
			this.iconID = e.iconID;
			this.icon = context.getResources().getDrawable(e.iconID);
		}
	}
	
	public TargetListItem(Context context,Tracker tracker ) {
		super(context, tracker);
		Entries = new ArrayList<ListItem.Entry>();
	}

	/**
	 * The three arrays are read by the same index, so value and icon must be at least as long as
	 * text.
	 */
	public void SetEntry(String[] text, String[] value, String[] icon) {
		Entries.clear();
		for (int i = 0; i < text.length; i++) {
			Entries.add(new TargetEntry(text[i], value[i], icon[i]));
		}
	}

	@Override
	protected void CreateAdapter() {
		adapter = new ArrayAdapter<Entry>(context, android.R.layout.select_dialog_item, android.R.id.text1,
				Entries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				TargetEntry e = (TargetEntry) Entries.get(position);
				textView.setCompoundDrawablesWithIntrinsicBounds(e.iconID, 0, 0, 0);
				
				// Converts 5dp to pixels, rounding by adding 0.5; at density 2.0 this gives 10px,
				// and at 1.5 it gives 8px.
				int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
				textView.setCompoundDrawablePadding(dp5);
				textView.setText(e.Text);
				return view;
			}
		};
	}

	@SuppressWarnings("unused")
	public class TargetEntry extends Entry {
		int iconID;

		public TargetEntry(String text, String value, String icon) {
			super(text, value);
			// getIdentifier returns 0 when no drawable of that name exists, and a 0 passed to
			// setCompoundDrawablesWithIntrinsicBounds shows no icon.
			iconID = TargetListItem.this.context.getResources().getIdentifier(icon, "drawable","aoki.taka.slideshowEX");
		}
	}

}
