/*
 * Builds and shows three alert dialogs over an activity: a version notice, the usage help and a
 * rating request. Each method makes its own builder and dialog, so they can be called in any
 * order. The help and rating dialogs share state only through the default preferences they write.
 */
package aoki.taka.slideshowEX;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * バージョン情報・使い方・評価のダイアログ
 * The answers are kept in the default preferences: "showagain" (true: the slideshow no longer
 * shows the help) and "evalution" (true: the slideshow no longer asks for a rating).
 */
public class MessageBox {

	/**
	 * バージョン情報
	 */
	public static void OpenStartMessage(Activity activity, String versionName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.app_name) + "  ver." + versionName);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(activity.getString(R.string.start_message));
		// A null listener means OK just closes the dialog without saving anything.
		builder.setPositiveButton(activity.getString(R.string.ok), null);
		builder.create().show();
	}

	/**
	 * 使い方
	 * From the slideshow the dialog also offers "don't show again", saved in "showagain".
	 */
	public static void OpenDescription(Activity activity, boolean fromSlideshow) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.description_title));
		builder.setIcon(android.R.drawable.ic_menu_help);

		if (fromSlideshow) {
			// Converts 12 dp to pixels, rounded to nearest: density 1.5 gives 18 + 0.5 = 18.5,
			// cast to 18.
			int pad = (int) (12 * activity.getResources().getDisplayMetrics().density + 0.5f);
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad);

			TextView message = new TextView(activity);
			message.setText(activity.getString(R.string.description_message));
			layout.addView(message);

			final CheckBox check = new CheckBox(activity);
			check.setText(activity.getString(R.string.description_showagain));
			// The box starts from the saved answer, or unchecked when none was saved, so reopening
			// shows the last choice.
			check.setChecked(sp.getBoolean("showagain", false));
			layout.addView(check);

			// The scroll view keeps the check box reachable when the help text is taller than the
			// screen.
			ScrollView scroll = new ScrollView(activity);
			scroll.addView(layout);
			builder.setView(scroll);
			builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saved only when OK is pressed; closing the dialog another way keeps the
					// earlier value.
					sp.edit().putBoolean("showagain", check.isChecked()).commit();
				}
			});
		} else {
			builder.setMessage(activity.getString(R.string.description_message));
			builder.setPositiveButton(activity.getString(R.string.ok), null);
		}
		builder.create().show();
	}

	/**
	 * 評価
	 * Rating opens the store page and saves "evalution"; from the slideshow the user may also
	 * decline for good.
	 */
	public static void OpenEvalution(final Activity activity, boolean fromSlideshow) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.evalution_title));
		builder.setIcon(android.R.drawable.star_big_on);
		builder.setMessage(activity.getString(R.string.evalution_message));
		builder.setPositiveButton(activity.getString(R.string.evalution_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is saved before the store page opens, so the slideshow stops asking
				// once the user chose to rate.
				sp.edit().putBoolean("evalution", true).commit();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName()));
				activity.startActivity(intent);
			}
		});
		// "Later" passes no listener, so nothing is saved and the request can come again.
		builder.setNegativeButton(activity.getString(R.string.evalution_later), null);
		if (fromSlideshow) {
			builder.setNeutralButton(activity.getString(R.string.evalution_never), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// "Never" stores the same flag as rating but opens no store page.
					sp.edit().putBoolean("evalution", true).commit();
				}
			});
		}
		builder.create().show();
	}
}
