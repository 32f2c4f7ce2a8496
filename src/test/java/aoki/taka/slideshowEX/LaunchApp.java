package aoki.taka.slideshowEX;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (its name does not match surefire's default includes): "starts the app" under
 * Robolectric, optionally clicks views, saves a screenshot and prints the visible texts.
 * System properties: app.activity (default: the manifest's launcher activity),
 * app.click (comma-separated view id names), app.shot (PNG path, default target/shot.png),
 * app.run (ms the slideshow runs before the screenshot, default 3000), stubs.root (folders the
 * cloud stand-ins serve; starts the cloud stand-in server).
 * The host's part (Host) binds the streaming service and drives the slideshow's renderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("app.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            assertNotNull("no launcher activity in the manifest", intent);
            name = intent.getComponent().getClassName();
        } else {
            intent = new Intent().setClassName(ctx, name);
        }
        if (System.getProperty("stubs.root") != null) {
            System.out.println("cloud stand-in: " + standin.CloudServer.start());
        }
        Host.bindStreamer();
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        if (activity instanceof aoki.taka.slideshowEX.main.MainActivity) {
            Host.runShow((aoki.taka.slideshowEX.main.MainActivity) activity,
                    Long.getLong("app.run", 3000), new java.util.concurrent.Callable<Boolean>() {
                        public Boolean call() { return false; }
                    });
        }
        for (String id : System.getProperty("app.click", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            int resId = activity.getResources().getIdentifier(id.trim(), "id", activity.getPackageName());
            View v = resId == 0 ? null : activity.findViewById(resId);
            assertNotNull("no view with id " + id, v);
            v.performClick();
            ShadowLooper.idleMainLooper();
            System.out.println("clicked #" + id.trim());
        }
        Bitmap bitmap = Screens.capture(activity);
        File f = Screens.save(bitmap, System.getProperty("app.shot", "target/shot.png"));
        System.out.println("activity: " + name);
        System.out.println("screenshot: " + f.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        System.out.println("visible texts:");
        for (String t : Screens.visibleTexts(activity)) {
            System.out.println("  " + t);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            for (String t : Screens.visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + t);
            }
        }
        Host.release();
    }
}
