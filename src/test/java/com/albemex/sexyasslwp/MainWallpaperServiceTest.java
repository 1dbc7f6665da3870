/*
 * Checks the wallpaper engine through Robolectric by reading its private fields by reflection:
 * that it loads five images at the screen size, fades each to the front in turn, stops ticking
 * when its surface goes, loads nothing when memory is short, and is declared in the manifest. Each
 * test stores the engine in the shared engine field, which the field-reading helpers use.
 * changeSurface waits for the worker thread's hand-off before it returns, so the clock-driven
 * idleFor calls only measure the fade and the hold.
 */
package com.albemex.sexyasslwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainWallpaperServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by each test before images, front or foregroundAlpha is called, since they read its
	 * private fields by these exact names.
	 */
	private WallpaperService.Engine engine;

	/** Creates the engine as Android does and gives it a surface, then waits for the loading. */
	static WallpaperService.Engine startEngine(int width, int height) throws InterruptedException {
		WallpaperService.Engine engine = Robolectric.buildService(MainWallpaperService.class).create().get().onCreateEngine();
		changeSurface(engine, width, height);
		return engine;
	}

	/**
	 * Images 3 to 5 load on a worker with 3 s sleeps, which then hands the fade to the main thread.
	 * Returns how long the surface change held the main thread, in ms.
	 */
	static long changeSurface(WallpaperService.Engine engine, int width, int height) throws InterruptedException {
		// Runs anything already queued so that the idle check below only sees what the surface
		// change posts.
		shadowOf(Looper.getMainLooper()).idle();
		long start = System.nanoTime();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
		long held = (System.nanoTime() - start) / 1000000;
		// Polls for up to 30 s (300 × 100 ms) and stops once the worker has posted to the main
		// looper.
		for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return held;
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private List<Bitmap> images() {
		return ReflectionHelpers.getField(engine, "listOfImages");
	}

	private Bitmap front() {
		return ReflectionHelpers.getField(engine, "foregroundImage");
	}

	private int foregroundAlpha() {
		return ReflectionHelpers.getField(engine, "foregroundAlpha");
	}

	@Test
	public void surfaceChangeLoadsTheFiveImagesAtTheScreenSizeWithTheFirstInFront() throws Exception {
		engine = Robolectric.buildService(MainWallpaperService.class).create().get().onCreateEngine();
		// Under 3000 ms shows that the 3 s sleeps ran off the main thread.
		assertTrue(changeSurface(engine, 720, 1280) < 3000);
		Resources resources = context.getResources();
		assertEquals(5, images().size());
		for (int i = 0; i < 5; i++) {
			Bitmap image = images().get(i);
			assertEquals(720, image.getWidth());
			assertEquals(1280, image.getHeight());
			int id = resources.getIdentifier("image" + (i + 1), "drawable", context.getPackageName());
			// The screen centre (360, 640) is compared with (720, 427), the centre of a 1440 by
			// 854 source as the landscape test measures it, allowing 7 per channel for scaling.
			int expected = BitmapFactory.decodeResource(resources, id).getPixel(720, 427);
			int actual = image.getPixel(360, 640);
			assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8
					&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
					&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
		}
		assertSame(images().get(0), front());
	}

	@Test
	public void eachImageComesToTheFrontOnceInOrderHeldForTheStoredWaitAndTheOrderWraps() throws Exception {
		// Stored before the engine starts so that it reads a 3 s hold.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("waitTimeInSeconds", 3).commit();
		engine = startEngine(720, 1280);
		// The first fade takes 800 ms, after which image 1 is in front.
		idleFor(800);
		assertSame(images().get(1), front());
		for (int next = 2; next <= 5; next++) {
			// One millisecond short of the 3 s hold, so no fade has begun.
			idleFor(2999);
			assertEquals(255, foregroundAlpha());
			idleFor(801);
			// At next = 5, next % 5 gives 0, so the order wraps back to the first image.
			assertSame(images().get(next % 5), front());
		}
	}

	@Test
	public void noTickRunsAfterTheSurfaceIsDestroyedAndTheFadeStartsAgainOnANewSurface() throws Exception {
		engine = startEngine(720, 1280);
		// At 400 ms the fade is halfway, so the alpha recorded here is not 255.
		idleFor(400);
		int alpha = foregroundAlpha();
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// A minute with no change means the destroyed surface cancelled the pending ticks.
		idleFor(60000);
		assertEquals(alpha, foregroundAlpha());
		assertSame(images().get(0), front());
		for (Bitmap image : images()) {
			assertTrue(image.isRecycled());
		}
		changeSurface(engine, 720, 1280);
		idleFor(800);
		assertEquals(5, images().size());
		assertSame(images().get(1), front());
	}

	@Test
	public void aSurfaceTooLargeForMemoryLoadsNoImageAndStartsNoFade() throws Exception {
		// A bitmap of 1000 × maxMemory/3000 pixels holds maxMemory/3 pixels, which is too large to
		// load.
		engine = startEngine(1000, (int) (Runtime.getRuntime().maxMemory() / 3000));
		idleFor(60000);
		assertTrue(images().isEmpty());
		assertEquals(255, foregroundAlpha());
	}

	@Test
	public void landscapeScreensKeepTheSourceSizeBelow1440AndAreStretchedFromThere() throws Exception {
		engine = startEngine(1280, 720);
		assertEquals(1440, images().get(0).getWidth());
		assertEquals(854, images().get(0).getHeight());
		changeSurface(engine, 1920, 1080);
		assertEquals(1920, images().get(0).getWidth());
		assertEquals(1080, images().get(0).getHeight());
	}

	@Test
	public void manifestResolvesTheWallpaperServiceWithItsSettingsActivity() throws Exception {
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, services.size());
		assertEquals(MainWallpaperService.class.getName(), services.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, services.get(0).serviceInfo.permission);
		// WallpaperInfo reads the service's metadata to find the settings activity.
		assertEquals(SettingsActivity.class.getName(), new WallpaperInfo(context, services.get(0)).getSettingsActivity());
	}
}
