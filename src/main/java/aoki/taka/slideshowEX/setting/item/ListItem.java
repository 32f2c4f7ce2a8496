/*
 * Settings row that picks one value from a list of Entry pairs in an AlertDialog. CreateMenu must
 * run before OnItemClick, since it builds the adapter and the dialog builder that OnItemClick
 * shows. Choosing a row sets and saves the value, tells the ListItemListener and calls Notify;
 * SetValue also copies the text of the matching entry into Summary so the row shows the chosen
 * label.
 */
package aoki.taka.slideshowEX.setting.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import aoki.taka.slideshowEX.R;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class ListItem extends BaseItem
{

	protected AlertDialog.Builder builder;
	public String DialogTitle;

	public List<Entry> Entries= new ArrayList<Entry>();

	protected ArrayAdapter<Entry> adapter; // ダイアログ内の一覧

	@Override
	public void SetValue(String value,boolean isUser)
	{
        super.SetValue(value, isUser);
        
		// When no entry matches, Summary keeps its previous text.
		Entry entry=GetEntryFromValue(value);
		if(entry!=null)
			Summary=entry.Text;
	}

	protected ListItemListener listener;

	/**
	 *  イベント待ち受けの登録
	 * 
	 */
	public void SetLinstener(ListItemListener _listener)
	{
		listener=_listener;
	}

	public ListItem(Context context,Tracker tracker)
	{
		super(context,tracker);
	}

	/**
	 * 選択肢の設定
	 */
	public void SetEntry(String[] text, String[] value)
	{
		Entries.clear();
		// text and value are paired by index; value must be at least as long as text.
		for(int i=0;i<text.length;i++)
		{
			Entries.add(new Entry(text[i], value[i]));
		}
		
	}

	/**
	 * 値に一致する選択肢の取得（無ければnull）
	 */
	public Entry GetEntryFromValue(String value)
	{
		Entry entry=null;
		for (Entry item : Entries)
		{
			// The first entry whose Value equals the argument wins, so duplicate values always
			// resolve to the earlier entry.
			if (item.Value.equals(value))
			{
				entry = item;
				break;
			}
		}
		
		return entry;
	}
    
    public void CreateMenu()
    {
    	
        // ダイアログ内アダプターの作成
    	CreateAdapter();

    	
    	//アラートダイアログの作成
    	CreateBuilder();
    }
    
    // アダプタの作成
    
    protected void CreateAdapter()
    {
        adapter =
        new ArrayAdapter<Entry>(
        		context, 
        		android.R.layout.select_dialog_item,
        		android.R.id.text1,
        		this.Entries)
        {
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent)
        	{
        		View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);
                
                String valu=getValue();
                
                int iconID=0;
			    // The entry matching the current value gets the ok drawable; every other row gets
			    // x_blank.
			    if(valu!=null && valu.equals(ListItem.this.Entries.get(position).Value))
			    {
			    	iconID =R.drawable.ok;
			    }
        		else
        		{
			    	iconID =R.drawable.x_blank;
        		}
		    	
			    tv.setCompoundDrawablesWithIntrinsicBounds(iconID, 0, 0, 0);
			    final float scale = context.getResources().getDisplayMetrics().density;
			    // Converts 5dp to pixels rounding to nearest, e.g. density 1.5 gives 7.5+0.5=8 px.
			    int dp5 = (int) (5 * scale + 0.5f);
			    tv.setCompoundDrawablePadding(dp5);
                	
			    
                // クラス分けを行っている設定項目
                tv.setText(ListItem.this.Entries.get(position).Text);
			    
                return v;
        	}
        };
    }
    
    protected void CreateBuilder()
    {
        this.builder = new AlertDialog.Builder(this.context);

        // タイトルの設定
        this.builder.setTitle(this.DialogTitle);

        // アイコンの設定
        if(this.icon!=null)
        	this.builder.setIcon(this.icon);	

        // キャンセルボタンの設定
        this.builder.setNegativeButton(
        		context.getResources().getString(R.string.cancel),
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 				{
					}
				});


        // リストの設定
        this.builder.setAdapter(adapter,
        		new DialogInterface.OnClickListener() {
				@Override
					public void onClick(DialogInterface dialog, int item) {
                    // アイテム選択時の処理
					
					String valu=Entries.get(item).Value;
					// isUser true sends a tracker event when the value changed, and the value is
					// saved before the listener hears of it.
					ListItem.this.SetValue(valu,true);
					ListItem.this.SaveValue();
		        	
					// ここにオーバーラップを実装
					if(ListItem.this.listener!=null)
						listener.OnSelectItemChanged(valu);
					
					// Redraws the list so the row shows the new Summary.
					ListItem.this.Notify();
					
		        }
			});


    }


	@Override
	public void OnItemClick()
	{
		// Throws NullPointerException if CreateMenu has not run, since builder is only set there.
		builder.show();
		super.OnItemClick();
	}

	/**
	 * 
	 * 選択肢アイテム
	 * 
	 * 
	 */
	public class Entry
	{
		public String Text;
		public String Value;
		public Entry(
				 String text,
				 String value)
		{
			Text=text;
			Value=value;
		}
	}
	
	public interface ListItemListener
	{
		public void OnSelectItemChanged(String selectValue);
	}
}
