package android.support.v7.app;

/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity: a support-v4
 * FragmentActivity whose getSupportActionBar() wraps the platform action bar (null when the
 * activity's theme has none, as appcompat gives none then).
 */

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
	private ActionBar mSupportActionBar;

	public ActionBar getSupportActionBar() {
		if (mSupportActionBar == null) {
			android.app.ActionBar platform = getActionBar();
			if (platform != null) mSupportActionBar = new ActionBar(platform);
		}
		return mSupportActionBar;
	}
}
