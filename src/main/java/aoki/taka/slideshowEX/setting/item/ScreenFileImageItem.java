/*
 * Image-folder variant of the file row: SaveValue writes Value under Key through BaseItem, then
 * the icon name and Name under fixed image keys in one commit; LoadValue reads them back, falling
 * back to Summary and a "folder" icon, and calls Notify.
 */
package aoki.taka.slideshowEX.setting.item;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.Tracker;

public class ScreenFileImageItem extends ScreenFileItem
{
	public ScreenFileImageItem(Context context, Tracker tracker)
	{
		super(context, tracker);
	}
	@Override
	public void SaveValue()
	{
		super.SaveValue();
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("image_folder_icon_name", iconName);
		edit.putString("image_folder_title", Name);
		edit.commit();
	}
	@Override
	public void LoadValue()
	{
		Value=sp.getString(Key, Summary);
		SetIcon(sp.getString("image_folder_icon_name", "folder"));
		Name=sp.getString("image_folder_title","");
		Notify();
	}
}
