package com.google.android.gms.common;

/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil.
 * Play services count as present here: isGooglePlayServicesAvailable answers SUCCESS. The error
 * dialog is a plain AlertDialog naming the code (none is made for SUCCESS, as in the library).
 */

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		switch (errorCode) {
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_DISABLED:
		case ConnectionResult.SERVICE_INVALID:
			return true;
		default:
			return false;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return getErrorDialog(errorCode, activity, requestCode, null);
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		if (errorCode == ConnectionResult.SUCCESS) return null;
		// The request code is ignored here; the library's dialog uses it to start its resolution
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Google Play services");
		builder.setMessage("Google Play services error: " + errorCode);
		builder.setPositiveButton(android.R.string.ok, null);
		if (cancelListener != null) builder.setOnCancelListener(cancelListener);
		return builder.create();
	}
}
