package aoki.taka.slideshowEX;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.streaming.server.MyHTTPServer;

import java.io.IOException;

/**
 * Runs the streaming server (MyHTTPServer, port 33588) while the service is started or bound, and
 * hands it the target whose files it serves. ServerFunction starts and binds it.
 */
public class StreamerService extends Service {
	/**
	 * Null only after onDestroy; a failed start still leaves it set.
	 */
	private MyHTTPServer mServer;
	private final IBinder mBinder = new MyServiceLocalBinder();

	public class MyServiceLocalBinder extends Binder {
		public StreamerService getService() {
			return StreamerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mServer = new MyHTTPServer();
		try {
			mServer.start();
		} catch (IOException e) {
			// A failed start is only logged; the service keeps running and setStreamTarget still
			// hands targets to the server object.
			Log.e("StreamerService", "server start: " + e.getLocalizedMessage());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate this service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mServer != null) {
			mServer.stop();
			// Cleared so a setStreamTarget call after destroy does nothing.
			mServer = null;
		}
	}

	public void setStreamTarget(Target target) {
		if (mServer != null) mServer.SetTraget(target);
	}
}
