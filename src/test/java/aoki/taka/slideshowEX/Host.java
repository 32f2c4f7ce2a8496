package aoki.taka.slideshowEX;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.SystemClock;

import aoki.taka.slideshowEX.main.MainActivity;
import aoki.taka.slideshowEX.main.MyRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a run under Robolectric: what the device's system and GL thread do and
 * Robolectric does not. Used by LaunchApp and the tests.
 */
public final class Host {
	private static StreamerService streamer;

	private Host() {}

	/**
	 * The system's part of bindService: creates StreamerService and hands its binder over. The
	 * app's one server of the process is made anew, as each test has a new application.
	 */
	public static StreamerService bindStreamer() {
		// The previous test's server is stopped first, so its port is free again.
		release();
		try {
			// The static server would otherwise outlive the test and be reused by the next
			// application.
			java.lang.reflect.Field server = MySlideshowEXApp.class.getDeclaredField("mServer");
			server.setAccessible(true);
			server.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		streamer = Robolectric.setupService(StreamerService.class);
		// Without this, the app's bindService would get no binder under Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, StreamerService.class), streamer.onBind(null));
		return streamer;
	}

	/** Stops the streaming server of bindStreamer, so the next test can take its port. */
	public static void release() {
		if (streamer != null) {
			streamer.onDestroy();
			streamer = null;
		}
	}

	/** A GL10 that gives texture names and otherwise does nothing, as no GPU is here. */
	public static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					// Names start at 1, as 0 is GL's "no texture".
					private int next = 1;

					@Override
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("glGenTextures")) {
							int[] ids = (int[]) args[1];
							// glGenTextures(n, textures, offset) fills n names into the array from
							// offset.
							for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = next++;
						}
						Class<?> r = m.getReturnType();
						if (r == boolean.class) return false;
						// Int calls answer 0, so glGetError reports no error.
						if (r == int.class) return 0;
						return r.isPrimitive() && r != void.class ? 0 : null;
					}
				});
	}

	/**
	 * The GL thread's part: creates the surface, then draws frames and runs the main looper until
	 * done answers true or ms pass. Returns done's last answer.
	 */
	public static boolean runShow(MainActivity activity, long ms, Callable<Boolean> done) throws Exception {
		MyRenderer renderer = activity.glView.renderer;
		GL10 gl = gl();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// The same order as the GL thread: created, then changed, then frames.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, w, h);
		return run(ms, done, renderer, gl);
	}

	/** Goes on drawing frames of a show runShow started. */
	public static boolean run(long ms, Callable<Boolean> done, MyRenderer renderer, GL10 gl) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			if (renderer != null) renderer.onDrawFrame(gl);
			// Work the renderer posted to the main thread runs between frames.
			ShadowLooper.idleMainLooper();
			// done is asked after a frame, so even ms = 0 draws one frame.
			if (done.call()) return true;
			if (System.currentTimeMillis() > end) return false;
			// Background loaders get time to progress between frames.
			Thread.sleep(10);
		}
	}

	/** Writes a small JPEG of one colour. */
	public static File jpeg(File dir, String name, int color) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
