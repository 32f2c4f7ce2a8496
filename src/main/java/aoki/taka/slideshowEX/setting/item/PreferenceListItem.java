/*
 * Dialog row for choosing a saved pattern: rows come from the SharedManager.Patern list given to
 * Init, not from Entries, and each shows date, page progress, a marker for the current pattern,
 * text, a folder icon and a thumbnail read from the DiskLruCache. Init must be called before
 * CreateMenu, which builds its own adapter and dialog builder in place of the ListItem ones, and
 * OnItemClick then shows that dialog. A choice is not stored: the listener receives the chosen
 * PaternID and Notify redraws the list. SetValue here only replaces Value, with no tracker event
 * and no Summary lookup.
 */
package aoki.taka.slideshowEX.setting.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.SharedManager;
import aoki.taka.slideshowEX.StaticFunction;

import com.google.android.gms.analytics.Tracker;
import com.uphyca.imageloadlib.DiskLruCache;

import java.util.List;

public class PreferenceListItem  extends ListItem
{
	private ListAdapter prefAdapter; // ダイアログ内の一覧
	private List<SharedManager.Patern> mFileItemList;
	private DiskLruCache mImageCache;
	/**
	 * ID of the current pattern; the row whose PaternID equals it is marked with an asterisk.
	 */
	private  String MyPaternID="0";
	public PreferenceListItem(Context context, Tracker tracker)
	{
		super(context,tracker);
	}

	public void SetMyPaternID(String id)
	{
		MyPaternID=id;
	}

	/**
	 * Stores into the same field as the ListItem overload; InitListen casts that field, so it
	 * needs a PreferenceListItemListener set through this method.
	 */
	public void SetLinstener(PreferenceListItemListener _listener)
	{
		listener=_listener;
	}

	public void InitListen()
	{
		PreferenceListItemListener listen=(PreferenceListItemListener)this.listener;
		listen.OnInit(this);
	}

	/**
	 * パターン一覧とサムネイルキャッシュの設定
	 * @param paternList
	 * @param _cache
	 */
	public void Init(List<SharedManager.Patern> paternList,DiskLruCache _cache)
	{
		mFileItemList = paternList;
		mImageCache=_cache;
	}

	/**
	 * 選択肢の追加
	 * @param text
	 * @param value
	 */
	public void AddEntry(String text, String value)
	{
		Entry entry =new Entry(text,value);
		this.Entries.add(entry);
	}

	/**
	 * 値の設定
	 */
	@Override
	public void SetValue(String value,boolean isUser)
	{
        // Valueのみ更新
		Value=value;
	}

	/**
	 * アダプタの作成
	 */
	@Override
	public void CreateMenu()
	{
		// アダプタの作成
		prefAdapter =
        new ArrayAdapter<SharedManager.Patern>(
        		context, 
        		android.R.layout.select_dialog_item,
        		android.R.id.text1,
        		this.mFileItemList)
        {
			private int size64;
			private int size32;

			{
				 float density= context.getResources().getDisplayMetrics().density;
			     // Truncated, not rounded: density 1.5 gives 96 and 48 pixels.
			     size64 = (int) (64 * density);
			     size32 = (int) (32 * density);
			}

        	@Override
        	public View getView(int position, View convertView, ViewGroup parent)
        	{
        		View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);

            	String text = mFileItemList.get(position).PaternDate;
                if(mFileItemList.get(position).PaternPages>0)
                {
                	    // Example: PaternCount 3 and PaternPages 10 add " (3/10)" and a line
                	    // break, so the marker and text start a second line; with no pages
                	    // everything stays on one line.
                	    text +=
                    			" (" + String.valueOf(mFileItemList.get(position).PaternCount) + "/" +
                    				   String.valueOf(mFileItemList.get(position).PaternPages) + ")"
                    			+ "\r\n";
                }

        		if(MyPaternID.equals(mFileItemList.get(position).PaternID))
        		{
        			text += " * ";
        		}
        		else
        		{
        			// Three spaces keep the same width as " * " on rows that are not current.
        			text += "   ";
        		}
        		
        		// テキストの作成
            	text +=mFileItemList.get(position).PaternText;

            	// テキストの表現の変更
            	tv.setText(text);
                
                // フォントサイズ調整
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);

                // アイコンの作成
                int folderIconID =getIconID(mFileItemList.get(position).PaternIconName);

                // アイコンの取得                
                Drawable icon_Drawable =context.getResources().getDrawable(folderIconID);
				
                
                Drawable thumb_Drawable=null;
                String key=mFileItemList.get(position).PaternThumbKey;
                if(key!=null)
                {
                	// Thumbnails are looked up under the hashed form of PaternThumbKey; a null key
                	// or a cache miss leaves only the folder icon.
                	key =StaticFunction.hashKeyForDisk(key);
                	Bitmap thumb =mImageCache.get(key);
     			   if(thumb!=null)
     			   {
     	               thumb_Drawable= new BitmapDrawable(context.getResources(), thumb);
     	               thumb_Drawable.setBounds(0,0,size64,size64);
     			   }
                }
                // setCompoundDrawables needs bounds set beforehand, so both drawables are sized
                // here: 32dp on the left, the 64dp thumbnail on the right.
                icon_Drawable.setBounds(0,0,size32,size32);
			    tv.setCompoundDrawables(icon_Drawable, null,thumb_Drawable, null
			    		);
			    final float scale = context.getResources().getDisplayMetrics().density;
			    int dp5 = (int) (5 * scale + 0.5f);
			    tv.setCompoundDrawablePadding(dp5);
                   return v;
        	}
        };

        // アラートダイアログの作成
        this.builder = new AlertDialog.Builder(context);

        // タイトルの設定
        this.builder.setTitle(this.DialogTitle);

        // アイコンの設定
        this.builder.setIcon(R.drawable.ok);

        // リストの設定
        this.builder.setAdapter(prefAdapter,
        		new DialogInterface.OnClickListener() {
				@Override
					public void onClick(DialogInterface dialog, int which) {
					// 選択されたパターンIDの通知
					if(PreferenceListItem.this.listener!=null)
					{
						// The PaternID of the tapped pattern is passed, not an Entry value, and
						// Value is left as it was.
						PreferenceListItem.this.listener.OnSelectItemChanged(
								  PreferenceListItem.this.mFileItemList.get(which).PaternID
							);
					}
					
					PreferenceListItem.this.Notify();

		        }
			});
        this.builder.setPositiveButton(null, null);

        // キャンセルボタンの設定
        this.builder.setNegativeButton(
        		context.getResources().getString(R.string.cancel),
        		new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});


	}


	/**
	 *
	 * コールバック（イベントの設定
	 * 
	 */
	public interface PreferenceListItemListener extends ListItemListener
	{
		public void OnInit(PreferenceListItem item);
	}
}
