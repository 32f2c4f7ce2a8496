/*
 * Music-folder variant of the file row: besides Value under Key it saves the folder icon name and
 * title under fixed music keys, and LoadValue restores them and calls Notify without going through
 * SetValue.
 */
package aoki.taka.slideshowEX.setting.item;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.Tracker;

public class ScreenFileBgmItem extends ScreenFileItem
{
	public ScreenFileBgmItem(Context context, Tracker tracker)
	{
		super(context, tracker);
	}
	@Override
	public void SaveValue()
	{
		super.SaveValue();
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("music_folder_icon_name", iconName);
		edit.putString("music_folder_title", Name);
		edit.commit();
	}
	@Override
	public void LoadValue()
	{
		Value=sp.getString(Key, Summary);
		SetIcon(sp.getString("music_target_icon_name", "folder"));
		Name=sp.getString("music_folder_title","");
		Notify();
	}
}
