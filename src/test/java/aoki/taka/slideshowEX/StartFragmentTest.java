/*
 * Runs StartFragment through both licence outcomes and checks ErrorDialogFragment across a
 * recreation. With islicensed unset, the screen shows an error dialog, and its OK button finishes
 * the screen without starting anything or setting the flag. With islicensed true, the screen
 * starts Setting, finishes, and shows no dialog.
 */
package aoki.taka.slideshowEX;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import aoki.taka.slideshowEX.setting.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {

	@Test
	public void refusedLicenceShowsErrorAndOkClosesTheApp() {
		StartFragment a = Robolectric.buildActivity(StartFragment.class).setup().get();
		// Idling lets posted work run before the dialog is looked for.
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Error: Google Play License", shadowOf(d).getTitle());
		assertEquals("Not licensed or The network is not connected. ",
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
		assertFalse(a.isFinishing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		// OK only closes the app; it does not go on to Setting.
		assertNull(shadowOf(a).getNextStartedActivity());
		// A refusal never sets islicensed.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("islicensed", false));
	}

	@Test
	public void licensedPassesPlayServicesAndOpensSetting() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("islicensed", true).commit();
		StartFragment a = Robolectric.buildActivity(StartFragment.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(Setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void errorDialogMadeAgainAfterRotationShowsNothing() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		ErrorDialogFragment f = new ErrorDialogFragment();
		// The dialog is passed in with setDialog. After recreate, the fragment manager restores
		// the fragment, and the test checks that no dialog is then showing.
		f.setDialog(new AlertDialog.Builder(c.get()).setMessage("Error").create());
		f.show(c.get().getSupportFragmentManager(), "error");
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		c.recreate();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
