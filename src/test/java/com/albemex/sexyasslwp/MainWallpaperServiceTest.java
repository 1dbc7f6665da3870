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
	private WallpaperService.Engine engine;

	/** Creates the engine as Android does and gives it a surface; the loading sleeps 9 s. */
	static WallpaperService.Engine startEngine(int width, int height) {
		WallpaperService.Engine engine = Robolectric.buildService(MainWallpaperService.class).create().get().onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
		return engine;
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
	public void surfaceChangeLoadsTheFiveImagesAtTheScreenSizeWithTheFirstInFront() {
		engine = startEngine(720, 1280);
		Resources resources = context.getResources();
		assertEquals(5, images().size());
		for (int i = 0; i < 5; i++) {
			Bitmap image = images().get(i);
			assertEquals(720, image.getWidth());
			assertEquals(1280, image.getHeight());
			int id = resources.getIdentifier("image" + (i + 1), "drawable", context.getPackageName());
			int expected = BitmapFactory.decodeResource(resources, id).getPixel(720, 427);
			int actual = image.getPixel(360, 640);
			assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8
					&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
					&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
		}
		assertSame(images().get(0), front());
	}

	@Test
	public void eachImageComesToTheFrontOnceInOrderHeldForTheStoredWaitAndTheOrderWraps() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("waitTimeInSeconds", 3).commit();
		engine = startEngine(720, 1280);
		idleFor(800);
		assertSame(images().get(1), front());
		for (int next = 2; next <= 5; next++) {
			idleFor(2999);
			assertEquals(255, foregroundAlpha());
			idleFor(801);
			assertSame(images().get(next % 5), front());
		}
	}

	@Test
	public void noTickRunsAfterTheSurfaceIsDestroyed() {
		engine = startEngine(720, 1280);
		idleFor(400);
		int alpha = foregroundAlpha();
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		idleFor(60000);
		assertEquals(alpha, foregroundAlpha());
		assertSame(images().get(0), front());
		for (Bitmap image : images()) {
			assertTrue(image.isRecycled());
		}
	}

	@Test
	public void landscapeScreensKeepTheSourceSizeBelow1440AndAreStretchedFromThere() {
		engine = startEngine(1280, 720);
		assertEquals(1440, images().get(0).getWidth());
		assertEquals(854, images().get(0).getHeight());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1920, 1080);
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
		assertEquals(SettingsActivity.class.getName(), new WallpaperInfo(context, services.get(0)).getSettingsActivity());
	}
}
