/*
 * Drives the settings activity's dialog and checks each button and the wait spinner. open builds
 * the activity, idles the main looper and returns the dialog just shown. click also asserts that
 * the dialog is dismissed and the activity is finishing. The spinner writes to the default shared
 * preferences, which the wallpaper engine reads, so one test checks the whole path by using
 * MainWallpaperServiceTest's helpers.
 */
package com.albemex.sexyasslwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private Activity activity;

	private Dialog open() {
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private Dialog click(int buttonId) {
		Dialog dialog = open();
		dialog.findViewById(buttonId).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		return dialog;
	}

	private boolean smartWallStarted() {
		// Looks for the call in the captured log, because the ad call only shows up as a log
		// message.
		return ShadowLog.getLogsForTag("Airpush").stream().anyMatch(log -> log.msg.equals("startSmartWallAd()"));
	}

	@Test
	public void dialogPreselectsTheStoredWaitAndFiveSecondsWhenNoneIsStored() {
		Dialog dialog = open();
		assertTrue(dialog.isShowing());
		// When no wait is stored, "5 seconds" is preselected.
		assertEquals("5 seconds", ((Spinner) dialog.findViewById(R.id.wait_time_spinner)).getSelectedItem());
		prefs.edit().putInt("waitTimeInSeconds", 300).commit();
		// After 300 is stored, a new dialog shows "5 minutes", so the selection comes from the
		// stored seconds.
		assertEquals("5 minutes", ((Spinner) open().findViewById(R.id.wait_time_spinner)).getSelectedItem());
	}

	@Test
	public void aChosenWaitIsStoredInSecondsAndTheWallpaperHoldsEachImageThatLong() throws Exception {
		((Spinner) open().findViewById(R.id.wait_time_spinner)).setSelection(2);
		// Runs the selection listener, which stores position 2 as 15 seconds.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, prefs.getInt("waitTimeInSeconds", 0));
		WallpaperService.Engine engine = MainWallpaperServiceTest.startEngine(720, 1280);
		// This covers the 800 ms first fade plus 14999 of the 15000 ms hold.
		MainWallpaperServiceTest.idleFor(800 + 14999);
		assertEquals(255, (int) ReflectionHelpers.getField(engine, "foregroundAlpha"));
		MainWallpaperServiceTest.idleFor(1);
		// One more millisecond starts the next fade, whose first step takes 16 off the alpha (255
		// − 16 = 239).
		assertEquals(239, (int) ReflectionHelpers.getField(engine, "foregroundAlpha"));
	}

	@Test
	public void moreAppsStartsTheSmartWall() {
		click(R.id.more_apps_button);
		assertTrue(smartWallStarted());
	}

	@Test
	public void moreWallpapersOpensTheMarketInANewTask() {
		click(R.id.more_wallpapers_button);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://search?q=pub:SampleDeveloper"), intent.getData());
		// Masking tests only that the new-task flag is set, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void closeOnlyDismissesAndFinishes() {
		click(R.id.close_button);
		// Close starts no activity and no smart wall.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(smartWallStarted());
	}
}
