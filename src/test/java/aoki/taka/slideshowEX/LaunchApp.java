package aoki.taka.slideshowEX;

import static org.junit.Assert.assertFalse;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (its name does not match surefire's default includes): "starts the app" under
 * Robolectric, optionally clicks views, saves a screenshot and prints the visible texts.
 * System properties: app.activity (default: the manifest's launcher activity),
 * app.click (comma-separated view id names), app.shot (PNG path, default target/shot.png),
 * app.run (ms the activity runs before the screenshot, default 3000), app.prefs (a properties file
 * of preferences set before the start, as the settings screen would have stored them: "int:N" for
 * an int, true/false for a boolean, else a string; the key islicensed is refused), app.media
 * (comma-separated videos, and folders of music, that the host's media part plays), stubs.root
 * (folders the cloud stand-ins serve).
 * The host's part (Host*) binds the streaming service, drives the slideshow's renderer, plays the
 * media and answers calendar queries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostMedia.PlayingVideoView.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // An empty value means the manifest's launcher activity; the resolved name is printed at
        // the end.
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
        String prefs = System.getProperty("app.prefs", "");
        if (!prefs.isEmpty()) {
            java.util.Properties p = new java.util.Properties();
            try (java.io.FileInputStream in = new java.io.FileInputStream(prefs)) {
                p.load(in);
            }
            assertFalse("app.prefs may not set islicensed: the licence check stays in force", p.containsKey("islicensed"));
            android.content.SharedPreferences.Editor e =
                    android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit();
            for (String k : p.stringPropertyNames()) {
                String v = p.getProperty(k);
                // Example: "int:15" becomes putInt(k, 15). Only exact lowercase "true" or "false"
                // become booleans, so "True" stays a string. A non-number after "int:" throws
                // NumberFormatException and ends the launch.
                if (v.startsWith("int:")) e.putInt(k, Integer.parseInt(v.substring(4)));
                else if (v.equals("true") || v.equals("false")) e.putBoolean(k, Boolean.parseBoolean(v));
                else e.putString(k, v);
            }
            // commit() writes synchronously, so the activity built below already reads these
            // values.
            e.commit();
        }
        HostMusic.players();
        // An unset app.media splits into one empty string, which the next line skips.
        for (String m : System.getProperty("app.media", "").split(",")) {
            if (m.isEmpty()) continue;
            // Folders go to the music part. Anything else goes to the video part, including a path
            // that does not exist.
            if (new File(m).isDirectory()) HostMusic.add(new File(m), 30000);
            else HostMedia.video(m, 3000);
        }
        // Calendar and streamer are in place before buildActivity, because setup() runs onCreate
        // through onResume.
        HostCalendar.install();
        Host.bindStreamer();
        // An unknown name throws ClassNotFoundException; a class that is not an Activity throws
        // ClassCastException.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // This condition never holds, so the run lasts the whole app.run period. Each poll
        // advances the main looper by 10 ms.
        java.util.concurrent.Callable<Boolean> never = new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // the main looper's clock follows real time, for what is posted with a delay
                ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                return false;
            }
        };
        // Only MainActivity is driven as a slideshow; any other activity just has its looper run.
        if (activity instanceof aoki.taka.slideshowEX.main.MainActivity) {
            Host.runShow((aoki.taka.slideshowEX.main.MainActivity) activity, Long.getLong("app.run", 3000), never);
        } else {
            Host.run(Long.getLong("app.run", 3000), never, null, null);
        }
        // Clicks come after the run, in the listed order. The looper idles after each one, so work
        // a click posts is done before the next click.
        for (String id : System.getProperty("app.click", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            int resId = activity.getResources().getIdentifier(id.trim(), "id", activity.getPackageName());
            // getIdentifier returns 0 for an unknown name; that becomes null so the assertion
            // below names the id.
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
        // A dialog has its own window, so its texts are not under the activity's decor view and
        // are listed separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            for (String t : Screens.visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + t);
            }
        }
        // There is no finally, so an assertion failing above leaves the host parts unreleased.
        Host.release();
    }
}
