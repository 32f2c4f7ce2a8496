package com.google.android.vending.licensing;

/*
 * Stand-in for the License Verification Library's
 * com.google.android.vending.licensing.LicenseChecker. No licence server is reachable here and no
 * key is decoded: checkAccess always answers dontAllow(Policy.NOT_LICENSED), the licence server's
 * "not licensed" reason, on the main thread through a Handler. onDestroy drops an answer not yet
 * delivered.
 */

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	private final Context context;
	private final Policy policy;
	private final String encodedPublicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		this.context = context;
		this.policy = policy;
		this.encodedPublicKey = encodedPublicKey;
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	public synchronized void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
