/*
 * Gets a Google OAuth2 token for the Drive scope on a device account, and keeps the chosen account
 * name in the default shared preferences. Execute builds the credential, then either opens the
 * account chooser or goes straight to OAuth. The host activity must forward its results to
 * onActivityResult, which saves the picked account and continues with OAuth. OAuth runs a
 * background task that fetches the token and, in dialog mode, posts onOAuth back through the
 * Handler. Release drops every held reference.
 */
package aoki.taka.slideshowEX;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.IOException;
import java.util.Arrays;

public class GoogleCalendar {

	public interface GoogleDriveOAuthListener{
		public void onOAuth();
	}
	
	public interface GetMyScheduleListener{
		public void onGetSchedule();
	}

	public String MyAcount;
	/**
	 * Static, so every instance shares the credential, and Release on any instance clears it for
	 * all of them.
	 */
	private static GoogleAccountCredential credential;
	private Activity activity;
	private GoogleDriveOAuthListener mListener;
	private SharedPreferences sp;
	private OAuthTask oauthTask;

	final static int ACCESS_SHOW_DIALOG = 0;
	final static int ACCESS_GET_SCHEDULE = 1;
	/**
	 * Only ACCESS_SHOW_DIALOG makes a successful token fetch call back the listener.
	 */
	public int AcccesType = ACCESS_SHOW_DIALOG;
	private Handler handler = new Handler();

	public GoogleCalendar(Activity _activity, GoogleDriveOAuthListener _listener) {
		activity = _activity;
		mListener = _listener;
		sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		MyAcount = sp.getString("google_calendar_acount", null);
	}

	public void PickAcount() {
		// Requires the credential made in Execute, so it must not be called before Execute.
		activity.startActivityForResult(credential.newChooseAccountIntent(), 8);
	}

	public void Execute() {
		// The credential is rebuilt on every Execute, and the saved account is applied to it later
		// in OAuth.
		credential = GoogleAccountCredential.usingOAuth2(activity.getApplicationContext(), Arrays.asList(DriveScopes.DRIVE));
		if (MyAcount == null)
			PickAcount();
		else
			OAuth();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 8:
			// A cancelled chooser, or one with no extras, leaves the stored account unchanged and
			// starts no OAuth.
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				MyAcount = accountName;
				sp.edit().putString("google_calendar_acount", accountName).commit();
				if (accountName != null) {
					OAuth();
				}
			}
			break;
		// Request code 9 just retries OAuth with the account already held.
		case 9:
			OAuth();
			break;
		}
	}

	private Drive getDriveService(GoogleAccountCredential credential) {
		Drive.Builder b = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential);
		b.setApplicationName(activity.getString(R.string.app_name) + "_drive");
		return b.build();
	}

	public void Cancel() {
		if (oauthTask != null)
			oauthTask.cancel(true);
	}

	private void OAuth() {
		credential.setSelectedAccountName(MyAcount);
		getDriveService(credential);

		oauthTask = new OAuthTask();
		oauthTask.execute((String[]) null);
	}

	private class OAuthTask extends AsyncTask<String, Integer, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			try {
				// Blocks on the network, which is why this runs off the main thread.
				credential.getToken();
				if (AcccesType == ACCESS_SHOW_DIALOG) {
					// Posts to the Handler created with this object, so the listener runs on that
					// thread rather than the worker. Release may have cleared both meanwhile.
					Handler h = handler;
					if (h != null) h.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) mListener.onOAuth();
						}
					});
				}
			} catch (UserRecoverableAuthException e) {
				// Shows the consent screen with request code 8, so its result comes back through
				// the account-chosen branch of onActivityResult.
				Activity a = activity;
				if (a != null) a.startActivityForResult(e.getIntent(), 8);
			} catch (GoogleAuthException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Switches to schedule mode, so the later token fetch gives no onOAuth callback.
	 */
	public void getShedule(GetMyScheduleListener _lintener){
		AcccesType = ACCESS_GET_SCHEDULE;
		Execute();
	}
	
	public void Release() {
		activity = null;
		mListener = null;
		credential = null;
		if (oauthTask != null) {
			oauthTask.cancel(true);
			oauthTask = null;
		}
		MyAcount = null;
		handler = null;
		sp = null;
	}
}
