/*
 * Base for one settings row: holds the preference key, default, title, summary, icon and current
 * value as a string, binds them into a row view, and moves the value to and from the default
 * SharedPreferences. LoadValue reads the stored value (or DefaultValue) and passes it through
 * SetValue with isUser false, so loading never reaches the tracker, while SaveValue writes Value
 * back according to type. Subclasses override SetView, SaveValue, LoadValue and OnItemClick, and
 * call Notify after a change so the ItemAdapter given to SetAdapter redraws the list.
 */
package aoki.taka.slideshowEX.setting.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.setting.ItemAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseItem
{
	// Key
	public String Key;

	// UI DefaultValue
	public String DefaultValue;
	public String Title;

	/**
	 * Selects the storage form used by SaveValue and LoadValue: "String" and "int" are handled,
	 * and any other text makes both do nothing.
	 */
	public String type = "String";

	protected String Summary;
	public Context context;
	public int LayoutID;
    protected SharedPreferences sp;
	/**
	 * Every row starts with the plain preference layout; subclasses replace LayoutID in their own
	 * constructors after this call.
	 */
	public BaseItem(Context context,Tracker tracker)
	{
		this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
		LayoutID = R.layout.preference_layout;
		myTracker=tracker;
	}

	protected Tracker myTracker;

	/*************************************************************************
	 * Item Value 
	 *************************************************************************/
	protected String Value;
	public String getValue()
	{
		return Value;
	}
	
	/**
	 * isUser marks a change made by the user; only those are sent to the tracker, and only when
	 * value differs in content from Value.
	 */
	public void SetValue(String value,boolean isUser)
	{
        if(isUser){
            // The reference test also covers the both-null case. Example: Value "a" and value "a"
            // send nothing; Value "a" and value null send, since value == null makes the condition
            // true.
            if(value != Value && (value == null || !value.equals(Value))) {
                myTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction(Key)
                        .setLabel(value)
                        .build());
            }
        }

		Value =value;
	}

	public String getSummary()
	{
		return Summary;
	}

	public void SetSummary(String summary)
	{
		Summary = summary;
	}

	public String iconName;
	public int iconID;
	public Drawable icon;

	public void SetIcon(String name)
	{
		iconName =name;
		iconID = getIconID(iconName);
		// getIdentifier gives 0 when no drawable matches, so icon then keeps whatever drawable it
		// held before.
		if(iconID>0)
			icon = context.getResources().getDrawable(iconID);
	}

	public int getIconID(String name)
	{
		int retID=0;
		// A name with a slash is read as package then resource, e.g. "pkg/folder" looks up folder
		// in package pkg; a plain name is looked up in this app's own package.
		String[] iconPath = name.split("/");
		if(iconPath.length>1)
			retID=context.getResources().getIdentifier(iconPath[1], 
					"drawable", 
					iconPath[0]);
		else
			retID=context.getResources().getIdentifier(iconPath[0],
					"drawable", 
					context.getPackageName());
		return retID;
	}

	//******************************************************************************//
	/*************************************************************************
	 * Binding 
	 *************************************************************************/
	/**
	 *  Viewのバインディング
	 */
	public void SetView(View convertView)
	{
		TextView titleView = (TextView) convertView.findViewById(R.id.pref_title);
		TextView summaryView = (TextView) convertView.findViewById(R.id.summary);
		ImageView iconView =(ImageView) convertView.findViewById(R.id.summaryimage);

		// 値のバインド
		titleView.setText(Title);
		summaryView.setText(Summary);
		iconView.setImageDrawable(icon);
	}

    /**
     * 子クラス固有の機能のオーバーラップのキック
     * 外部から呼ばさればなりません。
     */
	public void OnItemClick()
	{

	}
	/**
	 * 値の保存
	 */
	public void SaveValue()
	{
	    if(type.equals("String")){
    		sp.edit().putString(Key,Value).commit();
	    }else if(type.equals("int")) {
		    // Throws NumberFormatException when Value is null or not a whole number, before
		    // anything is written.
		    int val = Integer.parseInt(Value);
    		sp.edit().putInt(Key,val).commit();
    	}
	}
	
	/**
	 * 子クラスの独自のオーバーラップにより値の読み込み
	 */
	public void LoadValue()
	{
        // 値の取得
	    if(type.equals("String")){
    		// With no stored entry the DefaultValue is used; isUser false keeps this load from
    		// sending a tracker event.
    		String val=sp.getString(Key,DefaultValue);
            SetValue(val,false);
        }else if(type.equals("int")) {
            int def = 0;
             // With a null DefaultValue nothing is read, so Value keeps its current content.
             if(DefaultValue != null) {
        		def = Integer.parseInt(DefaultValue);
        		String val = String.valueOf(sp.getInt(Key,def));
            	SetValue(val,false);
        	}
		}else{
			if(type.equals("not")) {
				
			}
		}	
	}

    /**
     * オーバーラップによる通知
     */
	public void Notify()
	{
		// Does nothing until SetAdapter has been called.
		if(MyAdapter!=null)
			MyAdapter.notifyDataSetChanged();
	}

	private ItemAdapter MyAdapter;
	public void SetAdapter(ItemAdapter customAdapter)
	{
		MyAdapter=customAdapter;
	}

}
