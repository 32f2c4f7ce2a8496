/*
 * Menu row that uses the menu layout and shows only the title and icon; it does not call
 * BaseItem.SetView, so no summary is bound, and clicks go through the ScreenItem listener.
 */
package aoki.taka.slideshowEX.setting.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aoki.taka.slideshowEX.R;

import com.google.android.gms.analytics.Tracker;

public class ScreenMenuItem extends ScreenItem
{

	public int MyItemNo;
	
	public ScreenMenuItem(Context context, Tracker tracker)
	{
		super(context, tracker);
        MyItemNo = 0;
		LayoutID = R.layout.preference_layout_menu;
	}

	@Override
	public void SetView(View convertView)
	{
		// クラス固有の処理
		TextView titleView = (TextView) convertView.findViewById(R.id.pref_title);
		titleView.setText(Title);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.summaryimage);

		iconView.setImageDrawable(icon);
	}
}
