/*
 * Test helpers that render an activity's window into a bitmap, save it as PNG, and list the
 * non-empty texts of shown TextViews in a view tree. capture idles the main looper first so posted
 * work and layout are done. If the decor view has never been laid out, capture measures and lays
 * it out at the display size. visibleTexts walks the tree depth first in child order and stops at
 * any view that is not shown.
 */
package aoki.taka.slideshowEX;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowLooper;

/** Helpers: screenshot of an activity's decor view, and the texts a person would see. */
public final class Screens {
    private Screens() {}

    public static Bitmap capture(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth();
        int h = root.getHeight();
        // A decor view that was never laid out reports 0x0, and createBitmap rejects a zero size,
        // so the view is measured and laid out at the full display size first.
        if (w == 0 || h == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Draws the whole hierarchy into an ARGB_8888 bitmap of exactly the view's size.
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File save(Bitmap bitmap, String path) throws IOException {
        File f = new File(path);
        // A bare file name such as shot.png has no parent, so mkdirs is skipped; otherwise any
        // missing folders are made.
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // compress reports failure by returning false rather than throwing, so that result is
            // turned into an IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed");
            }
        }
        return f;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is not VISIBLE, so a hidden group cuts
        // off its whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                String id = v.getId() == View.NO_ID ? "" : safeName(v);
                // Lines read like Button#ok: OK; a view without an id gives Button: OK.
                out.add(v.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id) + ": " + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
