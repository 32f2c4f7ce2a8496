package aoki.taka.slideshowEX.explorer.targets.entry;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Dropbox sign-in: Auth starts the OAuth2 flow in the Dropbox app or browser, and onResume, called
 * when the explorer comes back, finishes it and keeps the token as "access_token2" in the
 * "drop_box_auth" preferences, where TargetDropBox.Auth looks for it.
 */
public class DropBoxAuth {
	public static final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	private DropboxAPI<AndroidAuthSession> mDBApi;
	private Context context;

	/**
	 * Auth and onResume must be called on the same instance, since this session carries the
	 * sign-in from start to finish.
	 */
	public DropBoxAuth() {
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);
	}

	public void Auth(Context _context) {
		// Kept for onResume; before Auth it is null and onResume returns false.
		context = _context;
		mDBApi.getSession().startOAuth2Authentication(context);
	}

	/**
	 * True when the sign-in succeeded and the token is saved.
	 */
	public boolean onResume() {
		AndroidAuthSession session = mDBApi.getSession();
		// Coming back without a finished sign-in returns false and saves nothing.
		if (context == null || !session.authenticationSuccessful()) return false;
		try {
			session.finishAuthentication();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		}
		String token = session.getOAuth2AccessToken();
		SharedPreferences sp = context.getSharedPreferences("drop_box_auth", Context.MODE_PRIVATE);
		// commit writes at once, so the token is there when TargetDropBox.Auth next reads it.
		sp.edit().putString("access_token2", token).commit();
		return true;
	}
}
