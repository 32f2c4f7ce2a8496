/*
 * Boolean settings row: keeps its state in isCheck instead of Value, shows it on the myswitch
 * compound button, and stores it with putBoolean under Key. A toggle goes through the optional
 * CheckItemLictener, which may accept it (setChecked records a tracker event if the state changed,
 * then saves) or refuse it (the switch is set back).
 */
package aoki.taka.slideshowEX.setting.item;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import aoki.taka.slideshowEX.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CheckItem extends BaseItem 
{
    private CheckItemLictener listener;

	private boolean isCheck;
	

	public CheckItem(Context context,Tracker tracker)
	{
		super(context,tracker);
		LayoutID = R.layout.preference_layout_check;
	}

	public void SetListener(CheckItemLictener _listener)
	{
		listener=_listener;
	}

	
	public void setChecked(boolean check)
	{
        // 違うなら、イベント操作
        if (isCheck != check) {
            myTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction(Key)
                    .setLabel(check ? "true" : "false")
                    .build());
        }
        isCheck=check;
        // Saves on every call, even when the state is unchanged.
        SaveValue();
	}

	
	@Override
	public void SetView(View convertView)
	{
		super.SetView(convertView);

		final CompoundButton check= (CompoundButton) convertView.findViewById(R.id.myswitch);
		if(check!=null)
		{
			check.setChecked(isCheck);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// A listener can veto the change by returning false; the switch then goes back
					// to isCheck, the kept state.
					boolean isAccept=false;
					if(listener!=null)
					{
						isAccept = listener.OnCheckChanged(isChecked);
						if(isAccept)
						{
							setChecked(isChecked);
						}
						else if(buttonView.isChecked() != isCheck)
						{
							// The listener is detached while the switch is reset so the reset does
							// not re-enter onCheckedChanged and ask the listener again; this is
							// the anonymous listener itself.
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(isCheck);
							buttonView.setOnCheckedChangeListener(this);
						}
					}
					else
					{
						setChecked(isChecked);
					}
				}
				});
		}
	}

	/**
	 *  値の保存
	 */
	@Override
	public void SaveValue()
	{
		// Writes a boolean whatever type says; Value is not written.
		sp.edit().putBoolean(Key,isCheck).commit();
	}

	/**
	 *  値の読み込み
	 */
	@Override
	public void LoadValue()
	{
		// デフォルト値の設定
		boolean defaultBool=false;
		// Only the exact text "true" gives a true default; null or anything else gives false.
		if(DefaultValue!=null && DefaultValue.equals("true"))
			defaultBool=true;

        // 値の読み込み
		isCheck = sp.getBoolean(Key, defaultBool);
	}

	public interface CheckItemLictener
	{
		public boolean OnCheckChanged(boolean isSelected);
	}
}
