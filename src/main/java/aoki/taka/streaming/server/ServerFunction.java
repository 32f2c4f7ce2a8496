/*
 * Starts, binds and stops StreamerService and hands it the Target to stream. On its first call,
 * startServer starts and binds the service, and onServiceConnected passes the stored target once
 * the binder arrives. On later calls the target goes straight to the already connected service.
 * The mIsBound and mBoundStreamService fields are volatile because setSteramTarget's background
 * thread polls them.
 */
package aoki.taka.streaming.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import aoki.taka.slideshowEX.StreamerService;
import aoki.taka.slideshowEX.explorer.targets.Target;

public class ServerFunction {
	private ServiceConnection mConnection;
	private volatile boolean mIsBound;
	private volatile StreamerService mBoundStreamService;
	private Context context;
	private Target mTarget;
	public ServerFunction(Context _context){
		context = _context;
	}

	public void startServer(Target _target){
		mTarget = _target;
		  // If a bind has been requested but the service has not connected yet, neither branch
		  // runs; onServiceConnected later reads the newest mTarget.
		  if(!mIsBound){
			  context.startService(new Intent(context, StreamerService.class));
			  doBindService();
		  }else if(mBoundStreamService != null){
			  mBoundStreamService.setStreamTarget(mTarget);
		  }
	}
	public void stopServer(){
		// Needs a prior startServer, since mTarget is only assigned there.
		mTarget.CloseStreaming();
		doUnbindService();
		Intent intent = new Intent(context,StreamerService.class);
		context.stopService(intent);
	}
	public void doBindService(){
		  mConnection = new ServiceConnection() {
		    @Override
		    public void onServiceConnected(ComponentName className,IBinder service) {
		      mBoundStreamService = ((StreamerService.MyServiceLocalBinder)service).getService();
		      mBoundStreamService.setStreamTarget(mTarget);
		    }

		    @Override
		    public void onServiceDisconnected(ComponentName className) {
		    	mBoundStreamService = null;
		    }
		  };

		  context.bindService(new Intent(context,StreamerService.class), mConnection, Context.BIND_AUTO_CREATE);
		  // Set right after the bind request, before any connection, so it means "bind requested"
		  // rather than "connected".
		  mIsBound = true;
		 }
	public void doUnbindService(){
		if (mIsBound) {
			context.unbindService(mConnection);
			mIsBound = false;
		}
	}
	public StreamerService getmBoundStreamService() {
		return mBoundStreamService;
	}

	public void setSteramTarget(final Target _target){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// waits until connected, or until unbound (stopServer)
				while (mBoundStreamService == null && mIsBound) {
					try {Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();}}
				// The local copy keeps a disconnect between the null check and the call from
				// causing a NullPointerException.
				StreamerService service = mBoundStreamService;
				if (service != null) service.setStreamTarget(_target);}
		}).start();
	}
}
