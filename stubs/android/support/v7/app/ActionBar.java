package android.support.v7.app;

/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBar: a wrapper over the platform
 * android.app.ActionBar of the activity, passing the calls on to it.
 */
public class ActionBar {
	public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

	private final android.app.ActionBar mActionBar;

	ActionBar(android.app.ActionBar actionBar) {
		mActionBar = actionBar;
	}

	public void setNavigationMode(int mode) {
		mActionBar.setNavigationMode(mode);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		mActionBar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		mActionBar.setHomeButtonEnabled(enabled);
	}

	public void setTitle(CharSequence title) {
		mActionBar.setTitle(title);
	}

	public void setIcon(int resId) {
		mActionBar.setIcon(resId);
	}
}
