/*
 * Settings row that shows a title, a name and a nested ListView with one row per line of Value.
 * SetView parses Value into Path objects, sizes the nested list to fit every row, and wires two
 * actions: tapping a row stores it in listPath and runs OnItemClick, which calls the ScreenItem
 * listener; the delete button removes the row, rebuilds Value and writes it straight to
 * preferences. SetSummary sets Value, Name and icon without saving.
 */
package aoki.taka.slideshowEX.setting.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Row that lists paths stored in Value, one per line as "path\ttitle\ticon".
 */
public class ScreenFileItem extends ScreenItem
{
	public ScreenFileItem(Context context, Tracker tracker)
	{
		super(context, tracker);
		LayoutID = R.layout.preference_layout2;
	}

	public String Name;
	private String myKey;

	@Override
	public void SetView(View convertView)
	{
		// Kept for the delete handler, which picks the preference keys by comparing it with
		// image_dir_key.
		myKey=Key;

		// クラス固有の処理
		TextView titleView = (TextView) convertView.findViewById(R.id.pref_title);
		titleView.setText(Title + "：");

		TextView sumView = (TextView) convertView.findViewById(R.id.summary1);
		sumView.setText(Name);

		////////////////////////////////////////////////////////////////////////////
		// パスのリスト
		////////////////////////////////////////////////////////////////////////////

		// パスのリスト
		objects = getFiles();
		pathAdapater = new PathAdapter(context,0,objects);

		// リストの作成
		ListView lv = (ListView)convertView.findViewById(R.id.summary2);
		lv.setAdapter(pathAdapater);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// For music files listPath becomes null; other rows are joined as title, path,
				// icon, with the title first unlike the lines in Value.
				String path=objects.get(position).path;
				String title=objects.get(position).title;
				String icon=objects.get(position).iconName;

				// 音楽ファイルの場合はリストのパスを持たない
				if(StaticFunction.IsMusicExtFile(path))
			        listPath = null;
				else
			        listPath = title + "\t" + path+"\t"+ icon ;
				
				OnItemClick();
			}
		});

		int h=0;

		// 設定項目自体の高さとして設定
		for( int i=0; i<pathAdapater.getCount(); i++ ) {
		    // Each row is built and measured unconstrained so the list can be given its full
		    // height and show every row inside the outer list.
		    View item = pathAdapater.getView( i, null, lv );
		    item.measure( 0,  0 );
		    h += item.getMeasuredHeight();
		}

		// レイアウトの設定
		ViewGroup.LayoutParams p = lv.getLayoutParams();
		// Adds one divider between each pair of rows, e.g. 3 rows of 40px with 2px dividers give
		// 120+4=124px.
		p.height = h + ( lv.getDividerHeight() * ( pathAdapater.getCount() - 1 ) );
		lv.setLayoutParams( p );


		////////////////////////////////////////////////////////////////////////////
		// 親クラスの処理

		ImageView iconView = (ImageView) convertView.findViewById(R.id.summaryimage);

		iconView.setImageResource(iconID);

	}


	public void SetSummary(String path,String name,String iconName)
	{
		Value = path;
		Name = name;
		SetIcon( iconName);
		Notify();
	}

	private void myNotify()
	{
		Notify();
	}


	private PathAdapter pathAdapater;
	private List<Path> objects;

	private List<Path> getFiles()
	{
		List<Path> objects = new ArrayList<Path>();

		if(Value != null) {
			for(String value:Value.split("\n"))
			{
				Path path = new Path();
				String[] val = value.split("\t");
	        	// A line without a tab gives only a path; title stays empty, which hides the icon
	        	// and delete button for that row.
	        	path.path = val[0];
	        	if(val.length>1)
	        	{
	        		path.title = val[1];
	        		path.iconName = val[2];
	        		// Example: "/pics\tHoliday\tfolder" gives path "/pics", title "Holiday" and
	        		// the folder drawable from this app's package.
	        		path.iconID = context.getResources().getIdentifier(val[2], "drawable", context.getPackageName());
	        	}

	            objects.add(path);
			}
		}

		return objects;
	}

	private class Path
	{
		public Path()
		{
	    	// Empty defaults keep the text join and the title check from seeing null.
	    	path="";
	    	title="";
	    	iconName="";
	    }

		int    iconID;
		String path;
		String title;
		String iconName;
	}

	private class PathAdapter extends ArrayAdapter<Path>
	{

		private LayoutInflater layoutInflater_;

		public PathAdapter(Context context, int resource,List<Path> objects)
		{
			super(context, resource, objects);
			layoutInflater_ = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final Path item = getItem(position);

			if (convertView == null)
			{
				convertView = layoutInflater_.inflate(R.layout.preference_path, null);
			}
			ImageView imageView = (ImageView)convertView.findViewById(R.id.icon);
			imageView.setImageResource(item.iconID);

			TextView textView = (TextView)convertView.findViewById(R.id.path);
			textView.setText(item.title + " - " +item.path);

			ImageView del = (ImageView)convertView.findViewById(R.id.delbtn);

			del.setTag(position);
			del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Removes by reference, as Path has no equals; the remaining paths are
					// rejoined with newlines, and an empty list leaves Value null.
					objects.remove(item);

					Value=null;

					for(Path path:objects)
					{
						String line=path.path + "\t" + path.title+"\t"+ path.iconName ;

						if (Value==null)
							Value = line;
						else
							Value = Value +"\n"+  line;

					}
					// プリファレンスの更新
					SharedPreferences.Editor editor = sp.edit();

					// 画像のキーの場合
			        if (myKey.equals("image_dir_key"))
			        {
			            // Changing the image list also clears last_thumbkey and restarts
			            // image_count at 0; any other key is treated as the music list and
			            // restarts music_no.
			            editor.putString("image_dir_key", Value);

			            // 読み込んだ画像キーは初期化
			            editor.putString("last_thumbkey", "");

			            //　何番目の画像かを設定
			            editor.putInt("image_count", 0);
			        }
			        else
			        {
			        	// 違う場合は音楽ファイルのキーとして保存
			            editor.putString("music_file_key", Value);

			            // 番号は初期化
			            editor.putInt("music_no", 0);
			        }
			        editor.commit();

					pathAdapater.notifyDataSetChanged();

					// Notify redraws the outer list, which calls SetView again and re-parses the
					// new Value.
					myNotify();

				}
			});

			if(item.title.equals(""))
			{
				imageView.setVisibility(View.GONE);
				del.setVisibility(View.GONE);
			}
			else
			{
				imageView.setVisibility(View.VISIBLE);
				del.setVisibility(View.VISIBLE);
			}



			return convertView;
		}

	}


	public String listPath;
}
