package com.box.boxandroidlibv2.activities;

/*
 * Stand-in for the Box Android SDK v2's com.box.boxandroidlibv2.activities.OAuthActivity. Sign-in
 * succeeds at once: instead of the Box login page it issues new tokens and finishes with RESULT_OK and
 * the BoxAndroidOAuthData in the extra "boxAndroidClient_oauth" (BOX_CLIENT_OAUTH). Without a client id
 * it finishes with RESULT_CANCELED and the message in the extra "exception" (ERROR_MESSAGE).
 */

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.dao.BoxOAuthToken;

import java.util.UUID;

public class OAuthActivity extends Activity {

	public static final String BOX_CLIENT_OAUTH = "boxAndroidClient_oauth";
	public static final String ERROR_MESSAGE = "exception";
	public static final String CLIENT_ID = "clientId";
	public static final String CLIENT_SECRET = "clientSecret";
	public static final String ALLOW_LOAD_REDIRECT_PAGE = "allowloadredirectpage";

	/** Access tokens live an hour, as Box's do. */
	private static final int EXPIRES_IN = 3600;

	public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret, boolean allowShowRedirect) {
		Intent intent = new Intent(context, OAuthActivity.class);
		intent.putExtra(CLIENT_ID, clientId);
		intent.putExtra(CLIENT_SECRET, clientSecret);
		intent.putExtra(ALLOW_LOAD_REDIRECT_PAGE, allowShowRedirect);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		// Only the client id is read here; the secret and the redirect flag are never used,
		// whereas the real activity uses them to sign in through the Box login page.
		String clientId = getIntent().getStringExtra(CLIENT_ID);
		if (clientId == null || clientId.length() == 0) {
			result.putExtra(ERROR_MESSAGE, "no client id");
			setResult(RESULT_CANCELED, result);
		} else {
			BoxAndroidOAuthData data = new BoxAndroidOAuthData();
			data.put(BoxOAuthToken.FIELD_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
			data.put(BoxOAuthToken.FIELD_REFRESH_TOKEN, UUID.randomUUID().toString().replace("-", ""));
			data.put(BoxOAuthToken.FIELD_TOKEN_TYPE, "bearer");
			data.put(BoxOAuthToken.FIELD_EXPIRES_IN, Integer.valueOf(EXPIRES_IN));
			result.putExtra(BOX_CLIENT_OAUTH, data);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
