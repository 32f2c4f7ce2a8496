/*
 * getView fills each row from the adapter's items; an image or video with no cached thumbnail gets
 * a placeholder and a ThumbnailTask. TaskList tracks the tasks, so a second request for the same
 * file only redirects the target view, and TaskCancel stops them all. Each row's ImageView carries
 * its MyFile as tag, and a finished task checks that tag before drawing. In the slideshow, tasks
 * lock the ImageLoader while loading and fill its cache; in the explorer, the adapter shows a copy
 * of the listing that each notifyDataSetChanged refreshes.
 */
package aoki.taka.slideshowEX.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import aoki.taka.slideshowEX.ImageLoader;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.targets.Target;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ファイル一覧のアダプタ
 * Rows of MyFile for the explorer (with a selection box where the file allows it) and for the
 * slideshow's list panel (no selection). Folders and music show their icon; images and videos
 * show a thumbnail loaded by a task off the UI thread (from the thumbnail URL the source gives, or
 * else scaled down from the file itself), kept in the slideshow's image cache or, in the explorer,
 * in the adapter's own cache.
 */
public class ListTemplateAdapter extends ArrayAdapter<MyFile> {
	// サムネイルの一辺(px)。ImageLoader.CreateThumBitmap と同じ大きさ
	private static final int THUMB_SIZE = 128;

	/**
	 * The list is synchronized; iterating over it still needs an explicit lock on it, as StartTask
	 * and TaskCancel take.
	 */
	public List<ThumbnailTask> TaskList = Collections.synchronizedList(new ArrayList<ThumbnailTask>());

	private Context context;
	private GLView mGLView;
	private Target mTarget;
	private FileControleListener mListener;
	private int mLayoutId;
	private LayoutInflater mInflater;
	// エクスプローラー用のサムネイルキャッシュ (スライドショーでは ImageLoader のキャッシュを使う)
	private LruCache<String, Bitmap> mThumbCache;
	// エクスプローラー: 一覧スレッドが追加中のリストの代わりに、notifyDataSetChanged 時点の写しを表示する
	// (ListView は通知なしに件数が変わると落ちる)
	private List<MyFile> mSource;

	/**
	 * スライドショーのリストパネル用
	 */
	public ListTemplateAdapter(Context _context, GLView glView, Target target, int layoutId, List<MyFile> objects) {
		super(_context, layoutId, objects);
		context = _context;
		mGLView = glView;
		mTarget = target;
		mListener = null;
		mLayoutId = layoutId;
		mInflater = LayoutInflater.from(_context);
	}

	/**
	 * エクスプローラー用 (layoutId 0 は既定の行レイアウト)
	 */
	public ListTemplateAdapter(Context _context, Target target, int layoutId, FileControleListener listener, List<MyFile> objects) {
		// The adapter holds a copy of objects, while mSource keeps the live list that
		// notifyDataSetChanged copies from.
		super(_context, layoutId, new ArrayList<MyFile>(objects));
		mSource = objects;
		context = _context;
		mGLView = null;
		mTarget = target;
		mListener = listener;
		mLayoutId = (layoutId != 0) ? layoutId : R.layout.imagefile;
		mInflater = LayoutInflater.from(_context);
		// The cache is capped at 4 MiB of pixel data, each bitmap weighed as row bytes times
		// height: a 128x128 ARGB_8888 thumbnail is 512 * 128 = 65,536 bytes, so about 64 fit.
		mThumbCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public void notifyDataSetChanged() {
		if (mSource != null) {
			// Without this, clear and addAll would each call notifyDataSetChanged, which is this
			// method, and re-enter it; the single notification comes from the super call below.
			setNotifyOnChange(false);
			clear();
			addAll(mSource);
		}
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView info;
		CheckBox check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.list_image);
			holder.name = (TextView) convertView.findViewById(R.id.list_name);
			holder.info = (TextView) convertView.findViewById(R.id.list_info);
			holder.check = (CheckBox) convertView.findViewById(R.id.list_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyFile file = getItem(position);

		holder.name.setText(file.FileName);
		holder.info.setText(getInfo(file));

		// 選択チェック (エクスプローラーで選択できるものだけ)
		if (mListener != null && file.onCheck) {
			// The path plus file name is the key the listener's selection list uses for this file.
			final String key = file.getPathAndFileName();
			holder.check.setVisibility(View.VISIBLE);
			// 再利用された行の状態は選択リストから設定し直す (リスナーはクリックのみ)
			mListener.onGetCheckBox(holder.check, key);
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onChecked(((CheckBox) v).isChecked(), key);
				}
			});
		} else {
			holder.check.setOnClickListener(null);
			holder.check.setVisibility(View.GONE);
		}

		// アイコンまたはサムネイル
		holder.image.setTag(file);
		// Anything with an icon id, and every folder and music file, takes the icon branch and
		// never loads a thumbnail.
		if (file.IconID != 0 || file.isDir || StaticFunction.IsMusicExtFile(file.FileName)) {
			holder.image.setImageResource(file.IconID);
		} else {
			Bitmap thumb = getThumbFromCache(file);
			if (thumb != null) {
				holder.image.setImageBitmap(thumb);
			} else {
				// The placeholder stays until the task finishes; if the row has been reused by
				// then, the result is only cached.
				holder.image.setImageResource(android.R.drawable.ic_menu_gallery);
				StartTask(file, holder.image);
			}
		}

		return convertView;
	}

	/**
	 * 日時とサイズ
	 */
	private String getInfo(MyFile file) {
		String info = "";
		if (file.Datetime != null) {
			info = DateFormat.getDateFormat(context).format(file.Datetime) + " "
					+ DateFormat.getTimeFormat(context).format(file.Datetime);
		}
		if (!file.isDir && file.FileSize > 0) {
			if (info.length() > 0) {
				info += "  ";
			}
			info += Formatter.formatFileSize(context, file.FileSize);
		}
		return info;
	}

	private Bitmap getThumbFromCache(MyFile file) {
		Bitmap ret;
		// The slideshow reads the ImageLoader's cache, which may not exist yet; the explorer reads
		// its own.
		if (mGLView != null) {
			if (mGLView.mImageLoader == null) {
				return null;
			}
			ret = mGLView.mImageLoader.getBitmapFromCache(file.getThumKey());
		} else {
			ret = mThumbCache.get(file.getThumKey());
		}
		// A recycled bitmap cannot be drawn, so it counts as a miss and the caller starts a new
		// load.
		if (ret != null && ret.isRecycled()) {
			ret = null;
		}
		return ret;
	}

	private void StartTask(MyFile file, ImageView image) {
		// 同じファイルの読み込み中なら表示先だけ差し替える
		synchronized (TaskList) {
			// Tasks are matched by identity: only the same MyFile object counts, not another
			// object with an equal path.
			for (ThumbnailTask task : TaskList) {
				if (task.mFile == file) {
					task.mImage = image;
					return;
				}
			}
		}
		ThumbnailTask task = new ThumbnailTask(file, image);
		TaskList.add(task);
		task.execute();
	}

	/**
	 * 読み込み待ち・読み込み中のサムネイルを取り消す
	 */
	public void TaskCancel() {
		// The loop runs over a copy, so the lock is not held while cancelling and later removals
		// from TaskList cannot disturb it.
		List<ThumbnailTask> tasks;
		synchronized (TaskList) {
			tasks = new ArrayList<ThumbnailTask>(TaskList);
		}
		for (ThumbnailTask task : tasks) {
			// false lets a running load go on until it checks isCancelled, at the start of
			// doInBackground or between reads in LoadThumbnail; its result then goes to
			// onCancelled, not onPostExecute.
			task.cancel(false);
		}
	}

	/**
	 * サムネイルの読み込み
	 */
	public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		MyFile mFile;
		ImageView mImage;

		ThumbnailTask(MyFile file, ImageView image) {
			mFile = file;
			mImage = image;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			try {
				if (mGLView != null) {
					// スライドショーのローダーのキャッシュを共有し、読み込みはローダーと交互に行う
					// (同じファイルのストリームを取り合わないように)
					ImageLoader loader = mGLView.mImageLoader;
					if (loader == null) {
						return null;
					}
					synchronized (loader) {
						// Checked again under the lock, since the loader or an earlier task may
						// have cached this key after getView looked.
						Bitmap ret = loader.getBitmapFromCache(mFile.getThumKey());
						if (ret == null || ret.isRecycled()) {
							ret = LoadThumbnail(mFile, this);
							if (ret != null) {
								loader.addBitmapToCache(mFile.getThumKey(), ret);
							}
						}
						return ret;
					}
				} else {
					// Explorer results are cached in onPostExecute, on the UI thread.
					return LoadThumbnail(mFile, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Removed first, so a later getView for this file can start a new task if the result
			// was null.
			TaskList.remove(this);
			if (result != null && !result.isRecycled()) {
				if (mThumbCache != null) {
					mThumbCache.put(mFile.getThumKey(), result);
				}
				// 行が別のファイルに再利用されていなければ表示する
				if (mImage.getTag() == mFile) {
					mImage.setImageBitmap(result);
				}
			}
		}

		@Override
		protected void onCancelled() {
			TaskList.remove(this);
		}
	}

	/**
	 * サムネイル: サムネイルURLがあればそれを、無ければファイル本体を間引いて読む
	 */
	private Bitmap LoadThumbnail(MyFile file, ThumbnailTask task) throws Exception {
		Bitmap src = null;
		if (file.ThumbUrl != null) {
			// When isStreamingThumbMyServer is set, StreamThumUrl is read instead of ThumbUrl.
			String url = file.isStreamingThumbMyServer ? file.StreamThumUrl.toString() : file.ThumbUrl;
			// The same url and flag go to CloseInputStream in the finally block, which runs even
			// when the stream is null or decoding throws.
			InputStream is = mTarget.getFileControler().getInputStream(url, true);
			try {
				if (is != null) {
					src = BitmapFactory.decodeStream(is);
				}
			} finally {
				mTarget.getFileControler().CloseInputStream(url, true);
			}
		} else if (file.isVideo) {
			// Only local videos get a frame; for a remote video without ThumbUrl, src stays null.
			if (file.isLocal) {
				src = ThumbnailUtils.createVideoThumbnail(file.OrijinalPath, MediaStore.Video.Thumbnails.MICRO_KIND);
			}
		} else {
			InputStream is = mTarget.getFileControler().getInputStream(file.Path, false);
			byte[] buf = null;
			try {
				if (is != null) {
					// The whole file is held in memory so it can be decoded twice: first for its
					// size only, then for pixels at the chosen sample size.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] b = new byte[8192];
					int len;
					while ((len = is.read(b)) != -1) {
						// Cancellation is checked after each block of up to 8 KB, so a large
						// remote file stops early; the finally block still closes the stream.
						if (task.isCancelled()) {
							return null;
						}
						bytes.write(b, 0, len);
					}
					buf = bytes.toByteArray();
				}
			} finally {
				mTarget.getFileControler().CloseInputStream(file.Path, false);
			}
			if (buf != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
				opt.inSampleSize = getSampleSize(opt.outWidth, opt.outHeight);
				opt.inJustDecodeBounds = false;
				src = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
			}
		}
		Bitmap ret = ImageLoader.CreateThumBitmap(src);
		// CreateThumBitmap may return src itself; only a separate source bitmap is recycled.
		if (src != null && ret != src) {
			src.recycle();
		}
		return ret;
	}

	// サムネイルの大きさを下回らない範囲で2の累乗の間引き
	private static int getSampleSize(int width, int height) {
		// For a 3000x2000 image: 1500/1000 pass, giving 2; 750/500 give 4; 375/250 give 8; then
		// 2000/16 = 125 is under 128, so 8 is returned and the decode is 375x250.
		int sample = 1;
		while (width / (sample * 2) >= THUMB_SIZE && height / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		return sample;
	}
}
