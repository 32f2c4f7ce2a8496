package aoki.taka.slideshowEX;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;

public class MP3File{

	public String OrijinalPath;
	public String TargetlPath;
	
	public boolean isPlayed = false;
	
	private SoftReference<Bitmap> Jacket;
	public String Title;
	public String Artist;
	public String TrackNo;
	public FileInputStream fStream;
	
	public String Key;
	
	public MP3File(String path){
		OrijinalPath = path;
		// The hashed path serves as a cache key.
		Key = StaticFunction.hashKeyForDisk(path);
	}
	
	public Bitmap GetJacketImage(){
		return (Jacket == null) ? null : Jacket.get();
	}
	
	@SuppressLint("NewApi")
	public void SetMetaData(Context context, String path){
		Bitmap bmp = null;
		TargetlPath = path;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
			byte[] data;
			android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
			try{
				mmr.setDataSource(path);
				// A track without a title tag keeps the title it was listed with (its file name).
				String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				if(title != null) Title = title;
				TrackNo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
				Artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Runs even when setDataSource failed above.
			data = mmr.getEmbeddedPicture();
			try{ mmr.release(); }catch(Exception e){ e.printStackTrace(); }
			// Art that does not decode counts as none.
			Bitmap orijinal_bmp = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			if(orijinal_bmp == null){
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.x_mp3_64);
			}
			else{
				// The embedded art is scaled to 128x128, matching the image thumbnails, and the
				// full-size decode is recycled right away, unless it already was 128x128 and is kept.
				bmp = Bitmap.createScaledBitmap(orijinal_bmp, 128, 128, true);
				if(bmp != orijinal_bmp) orijinal_bmp.recycle();
			}
		}
		else{
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.x_mp3_64);
		}
		// SoftReference, so the system may reclaim the art under memory pressure, after which
		// GetJacketImage returns null.
		Jacket = new SoftReference<Bitmap>(bmp);
		
		if(Title == null){
			// Falls back to the name of the file read when neither the tags nor the list gave a title.
			File file = new File(path);
			Title = file.getName();
		}
	}
}
