/*
 * Row that hands clicks to an optional ScreenItemLictener; after the listener runs, Notify redraws
 * the list, and with no listener a click does nothing.
 */
package aoki.taka.slideshowEX.setting.item;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

 public class ScreenItem extends BaseItem
{

	 public  ScreenItem(Context context, Tracker tracker)
	 {
		 super(context,tracker);
	 }

	protected ScreenItemLictener listener;

	/**
	 *  イベント待ち受けの登録
	 * 
	 */
	public void SetListener(ScreenItemLictener _listener)
	{
		listener=_listener;
	}

	/**
	 * クリック時の処理
	 */
	@Override
	public void OnItemClick()
	{
		super.OnItemClick();
		
		if(listener!=null)
		{
			listener.OnItemClicked(this);
		    Notify();
		}
	}
	
	public interface ScreenItemLictener
	{
		public void OnItemClicked(ScreenItem item);
	}

}
