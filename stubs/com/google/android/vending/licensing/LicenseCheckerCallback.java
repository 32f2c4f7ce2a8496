package com.google.android.vending.licensing;

/*
 * Stand-in for the License Verification Library's
 * com.google.android.vending.licensing.LicenseCheckerCallback: the answer a licence check gives.
 */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
