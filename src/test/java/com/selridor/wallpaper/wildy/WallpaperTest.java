/*
 * Drives the Wallpaper service's engine through WallpaperHost on a 480 x 800 surface and checks
 * what its frames draw. The checks cover the frame timing while visible or hidden, the layout
 * after a resize, eyes following touches, home-screen scrolling, and which layers a preference
 * change rebuilds. They also cover the preview engine's own settings and the disk bitmap cache.
 * Preferences go through the same file WallpaperHost.settings opens, and each write uses commit so
 * it is in place before the next step.
 */
package com.selridor.wallpaper.wildy;

import static com.selridor.wallpaper.wildy.WallpaperHost.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.selridor.cache.DiskLruBitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private final SharedPreferences settings = WallpaperHost.settings(RuntimeEnvironment.getApplication());

	/**
	 * Every engine here starts on a portrait 480 x 800 surface, the size that the cached file
	 * names and drawn positions below assume.
	 */
	private WallpaperHost start(boolean preview) throws Exception {
		WallpaperHost host = new WallpaperHost(preview);
		host.start(480, 800);
		return host;
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, so a field declared in a
	 * superclass would throw NoSuchFieldException here.
	 */
	static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	@Test
	public void drawsThemeThenCharacterEvery33msWhileVisible() throws Exception {
		WallpaperHost host = start(false);
		host.run(330);
		// 330 ms holds ten 33 ms ticks, so the count of 11 expects one frame beyond the loop's
		// ticks; showing the engine again below likewise gives two frames within 33 ms, hence 13.
		assertEquals(11, host.frames);
		String frame = host.lastFrame();
		assertTrue(frame.indexOf("spring_background") < frame.indexOf("deer_body_spring"));

		host.engine.onVisibilityChanged(false);
		host.run(1000);
		// While hidden the loop draws nothing, so a whole simulated second leaves the count
		// unchanged.
		assertEquals(11, host.frames);
		host.engine.onVisibilityChanged(true);
		host.run(33);
		assertEquals(13, host.frames);
		host.stop();
	}

	@Test
	public void newSurfaceSizeReinitsBothLayers() throws Exception {
		WallpaperHost host = start(false);
		host.resize(800, 480);
		// Landscape fits the background to the width and the body to 80% of the height.
		assertTrue(drawn(host.lastFrame(), "spring_background").get(0).contains("scaled to 800 x 533"));
		// A width of 256 next to a height of 384 keeps the body at a 2:3 ratio.
		assertTrue(drawn(host.lastFrame(), "deer_body_spring").get(0).contains("scaled to 256 x 384"));
	}

	@Test
	public void eyesLookAtTheTouchOnlyWhileFollowTouchIsOn() throws Exception {
		WallpaperHost host = start(false);
		// The frame drawn at start shows the eye at rest; one tick after a touch in the top-left
		// corner it must be drawn elsewhere.
		String before = drawn(host.lastFrame(), "deer_left_eye").get(0);
		host.touch(0, 0);
		host.run(33);
		String looking = drawn(host.lastFrame(), "deer_left_eye").get(0);
		assertNotEquals(before, looking);

		// With following turned off, a touch at the opposite corner leaves the eye where the last
		// touch put it.
		settings.edit().putBoolean(Wallpaper.PREF_FOLLOW_TOUCH, false).commit();
		host.touch(480, 800);
		host.run(33);
		assertEquals(looking, drawn(host.lastFrame(), "deer_left_eye").get(0));
	}

	@Test
	public void noSpinWhileSpinningEyesIsOff() throws Exception {
		// Written before start, so the owl engine has spinning turned off from its first frame.
		settings.edit().putString("character", "owl").putBoolean(Wallpaper.PREF_SPINNING_EYES, false).commit();
		WallpaperHost host = start(false);
		// 16 s covers the 10 to 15 s in which a spin comes, and history holds the record of every
		// frame drawn, not only the last one.
		host.run(16000);
		for (String line : drawn(host.history, "owl_left_eye"))
			assertTrue(!line.contains("transformed by Matrix"));
	}

	@Test
	public void homeScreenScrollingShiftsTheBackground() throws Exception {
		WallpaperHost host = start(false);
		host.offsets(1f);
		// (480 - 1200) * 0.3
		assertTrue(drawn(host.lastFrame(), "spring_background").get(0).endsWith("at (-216,0)"));
	}

	@Test
	public void settingChangesRebuildOnlyWhatTheyAffect() throws Exception {
		WallpaperHost host = start(false);
		// Compared by identity: a character change must keep the very same background object.
		Object engineBackground = field(host.engine, "background");
		settings.edit().putString("character", "owl").commit();
		assertSame(engineBackground, field(host.engine, "background"));
		// There is no run before this check, so the preference change alone has to make the engine
		// draw a new frame.
		assertEquals(1, drawn(host.lastFrame(), "owl_body_spring").size());

		settings.edit().putString("theme", "winter").commit();
		assertEquals(1, drawn(host.lastFrame(), "winter_background").size());
		assertEquals(1, drawn(host.lastFrame(), "owl_body_winter").size());
		// split gives one piece more than the word's occurrences, so the subtraction counts 100
		// snowflake mentions in a single frame.
		assertEquals(100, host.lastFrame().split("snowflake").length - 1);

		settings.edit().putBoolean(Wallpaper.PREF_SNOWFALL, false).commit();
		// A snowfall switch shows up in the next frame, hence one 33 ms tick before each check.
		host.run(33);
		assertTrue(!host.lastFrame().contains("snowflake"));
		settings.edit().putBoolean(Wallpaper.PREF_SNOWFALL, true).commit();
		host.run(33);
		assertTrue(host.lastFrame().contains("snowflake"));
	}

	@Test
	public void previewEngineShowsThePreviewOverTheChosenOnes() throws Exception {
		settings.edit().putString("theme", "spring").putString("character", "deer")
				.putString("preview_theme", "winter").putString("preview_character", "kitty").commit();
		// Both engines share the same preferences: the preview engine must draw the preview_ keys'
		// winter kitty, the other the chosen spring deer.
		assertEquals(1, drawn(start(true).lastFrame(), "kitty_body_winter").size());
		assertEquals(1, drawn(start(false).lastFrame(), "deer_body_spring").size());
	}

	@Test
	public void bitmapsAreStoredOnDiskAndReadBackOnTheNextInit() throws Exception {
		WallpaperHost host = start(false);
		// cache is a private field of the service, and the folder it writes to holds one file per
		// bitmap, named with the drawable and the surface size.
		File folder = ((DiskLruBitmapCache) field(host.service, "cache")).getCacheFolder();
		List<String> files = Arrays.asList(folder.list());
		assertTrue(files.contains("spring_background_480x800_s100_d100.0"));
		assertTrue(files.contains("deer_body_spring_480x800_s095_d100.0"));

		// Read back from disk, a bitmap no longer names its resource.
		host.resize(480, 800);
		// A resize to the same size finds every bitmap on disk, so the file count stays the same.
		assertEquals(files.size(), folder.list().length);
		assertTrue(host.lastFrame().startsWith("Bitmap\nBitmap at"));
		host.resize(800, 480);
		// A new surface size gives new names, so the landscape background is written beside the
		// portrait files.
		assertTrue(Arrays.asList(folder.list()).contains("spring_background_800x480_s067_d100.0"));
	}

	@Test
	public void aClearedCacheOrOneThatFailedToOpenStopsCachingWithoutCrashing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A 1 MB cache under its own name, kept apart from the wallpaper's cache.
		DiskLruBitmapCache cache = new DiskLruBitmapCache(context, "cleared", 1, 1, 1 << 20);
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		cache.put("a", bitmap);
		File folder = cache.getCacheFolder();
		// Once cleared, the folder is empty and the cache stores nothing more: the later put
		// raises no exception and get returns null.
		cache.clearCache();
		assertEquals(0, folder.list().length);
		cache.put("a", bitmap);
		assertNull(cache.get("a"));

		// A file where its folder should be makes the cache fail to open.
		new File(folder.getParentFile(), "blocked").createNewFile();
		// An opening failure shows as a null cache folder rather than as an exception from the
		// constructor.
		assertNull(new DiskLruBitmapCache(context, "blocked", 1, 1, 1 << 20).getCacheFolder());
	}
}
