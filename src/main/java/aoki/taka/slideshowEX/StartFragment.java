/*
 * Entry screen that checks the license and Google Play services before opening Setting. A positive
 * license answer is cached as islicensed in the default preferences, so later launches skip the
 * server check. Either way, checkServiceAvailable runs next, and Go opens Setting when the
 * services are usable. Failures end in a dialog, a toast or finish. The LicenseChecker created in
 * onCreate is released in onDestroy.
 */
package aoki.taka.slideshowEX;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import aoki.taka.slideshowEX.setting.Setting;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class StartFragment extends FragmentActivity {

    private  static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0
    };

    private static final String BASE64_PUBLIC_KEY=
            "YOUR_BASE64_PUBLIC_KEY";

    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private static final int REQUEST = 9000;
    private SharedPreferences sp;
    private FragmentActivity activity;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_layout);

        activity = this;

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(this,
                new ServerManagedPolicy(this,
                        new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        if(sp.getBoolean("islicensed", false))
            checkServiceAvailable();
        else
            mChecker.checkAccess(mLicenseCheckerCallback);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the Play services repair dialog shown with REQUEST: success continues to
        // Setting, and this screen closes in every case.
        if (REQUEST == requestCode && RESULT_OK == resultCode) {
            Go();
        }
        finish();
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        /**
         * Caches the licensed state before moving on; SharedManager treats islicensed as a shared
         * key, so pattern swaps keep it.
         */
        @Override
        public void allow(int policyReason) {
            sp.edit()
                    .putBoolean("islicensed", true)
                    .commit();
            checkServiceAvailable();
        }

        @Override
        public void dontAllow(int policyReason) {
            showLicenseErrorDialog( "Not licensed or The network is not connected. " );
        }

        @Override
        public void applicationError(int errorCode) {
            showLicenseErrorDialog( "Google Play Server Error:  " + errorCode );

        }

        /**
         * Pressing OK finishes the activity, so a refused or failed check never reaches Setting.
         */
        private void showLicenseErrorDialog(String msg) {
            AlertDialog.Builder dialog = new AlertDialog.Builder( activity );
            dialog.setTitle( "Error: Google Play License" );
            dialog.setMessage( msg );
            dialog.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    activity.finish();
                }
            } );
            dialog.show();
        }

    }

    /**
     * Three outcomes: ready services go straight to Go; a user-fixable problem shows the Play
     * services dialog, whose result returns through onActivityResult and whose cancel finishes;
     * anything else shows a toast and finishes.
     */
    private void checkServiceAvailable() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
           Go();
        }
        else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            // This first dialog only tests that one can be built; the dialog actually shown is
            // built again with REQUEST and a cancel listener.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
            if (dialog != null) {
                dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        REQUEST, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                dialog.show();
            }
        }
        else {
            Toast.makeText(this,
                    "Google Play Services is not available.",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Opens Setting and closes this screen, so Back does not return to the check.
     */
    private void Go(){
        Intent intent = new Intent( getApplicationContext(), Setting.class );
        startActivity( intent );
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what the license checker holds once the screen is gone.
        mChecker.onDestroy();
    }
}
