package aoki.taka.slideshowEX.cast;

import android.app.Activity;
import android.widget.Toast;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.MySlideshowEXApp;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.VideoCastManager;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.exceptions.NoConnectionException;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

/**
 * Sends one MyFile to the connected cast device. The device reads the file from the app's
 * streaming server (MyHTTPServer on port 33588, started with the browsed Target by the caller),
 * or straight from the source for files read from their own address.
 */
public class CastFunction {
	private Activity mActivity;
	private VideoCastManager mCastManager;
	private MediaInfo mSelectedMedia;

	public CastFunction(Activity _activity){
		mActivity = _activity;
		mCastManager = MySlideshowEXApp.getCastManager(_activity.getApplicationContext());
	}

	/**
	 * position is the start position in ms and autoPlay whether the device plays at once;
	 * duration is the length in ms (0 when unknown). With shouldStart false the media is only
	 * prepared, not sent.
	 */
	public void loadRemoteMedia(MyFile myFile, int position, boolean autoPlay, int duration, boolean shouldStart){
		mSelectedMedia = buildMediaInfo(myFile, duration);
		// With shouldStart false the built media is kept in mSelectedMedia but nothing goes to the
		// device.
		if(!shouldStart) return;
		try {
			mCastManager.loadMedia(mSelectedMedia, autoPlay, position);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private MediaInfo buildMediaInfo(MyFile myFile, int duration){
		String mime = myFile.getMimeType();
		int type;
		// Video is checked first, so a video with an audio MIME type is still a movie. Anything
		// neither video nor audio, a null MIME type included, is sent as a photo.
		if(myFile.isVideo) type = MediaMetadata.MEDIA_TYPE_MOVIE;
		else if(mime != null && mime.startsWith("audio/")) type = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
		else type = MediaMetadata.MEDIA_TYPE_PHOTO;

		MediaMetadata metadata = new MediaMetadata(type);
		metadata.putString(MediaMetadata.KEY_TITLE, myFile.FileName);

		// setStreamDuration takes milliseconds; CastPlayer passes 0.
		return new MediaInfo.Builder(getMediaUrl(myFile))
				.setContentType(mime)
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				.setStreamDuration(duration)
				.setMetadata(metadata)
				.build();
	}

	/**
	 * The address the device reads, as StaticFunction.PlayExternal gives it to an external
	 * player: the file's StreamUrl (its address on the app's server, or the source's own address
	 * for files read straight from their source), else its address on the app's server.
	 */
	private String getMediaUrl(MyFile myFile){
		// StreamUrl is checked again after VideoCheck. When it is still null, the file's address
		// on the app's server at the device's local IP is used.
		if(myFile.StreamUrl == null) myFile.VideoCheck();
		if(myFile.StreamUrl != null) return myFile.StreamUrl.toString();
		return myFile.getServerUrl(StaticFunction.getLocalIpAddress(), false);
	}
}
