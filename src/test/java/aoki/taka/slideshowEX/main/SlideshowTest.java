package aoki.taka.slideshowEX.main;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.preference.PreferenceManager;

import aoki.taka.slideshowEX.Host;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After public void release() { Host.release(); }

	@Test
	public void showAdvancesThroughFolder() throws Exception {
		File dir = tmp.newFolder("pics");
		Host.jpeg(dir, "a.jpg", Color.RED);
		Host.jpeg(dir, "b.jpg", Color.GREEN);
		Host.jpeg(dir, "c.jpg", Color.BLUE);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("target_key", "INTERNAL")
				.putString("image_dir_key", dir.getPath() + "\tpics\tfolder\ttrue")
				.putInt("span_time_key", 1)
				.putBoolean("showagain", true).putBoolean("evalution", true)
				.commit();
		Host.bindStreamer();
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MyRenderer r = a.glView.renderer;
		boolean ok = Host.runShow(a, 8000, new Callable<Boolean>() {
			public Boolean call() { System.out.println("fore=" + r.imageCountFore + " files=" + a.glView.fileList.size()); return r.imageCountFore == 2; }
		});
		assertTrue(ok);
	}
}
