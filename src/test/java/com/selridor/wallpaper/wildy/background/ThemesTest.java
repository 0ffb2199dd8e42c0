/*
 * Checks the spring and winter background layers and the snowfall on their own, without an engine.
 * Each layer is initialised through WallpaperHost.init and rendered once onto a fresh Canvas. The
 * canvas's shadow description lists each drawn drawable and its position in drawing order, and the
 * assertions read that list.
 */
package com.selridor.wallpaper.wildy.background;

import static com.selridor.wallpaper.wildy.WallpaperHost.drawn;
import static com.selridor.wallpaper.wildy.WallpaperHost.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
	private final Resources resources = RuntimeEnvironment.getApplication().getResources();

	/**
	 * The canvas has no size or pixels; only its record of draws is read. The millis argument is
	 * passed straight to render.
	 */
	static String render(com.selridor.wallpaper.wildy.layer.Layer layer, long millis) {
		Canvas canvas = new Canvas();
		layer.render(canvas, new Paint(), millis);
		return shadowOf(canvas).getDescription();
	}

	@Test
	public void springScrollsTheCloudsLeftAndTurnsTheBoatAtEachEdge() {
		SpringBackground spring = init(new SpringBackground(), 480, 800);
		String frame = render(spring, 800);
		assertTrue(frame.indexOf("spring_background") < frame.indexOf("spring_sun"));
		assertTrue(drawn(frame, "spring_clouds").get(0).endsWith("at (-10,160)"));
		// The second cloud strip lies 1200 pixels right of the first (-10 and 1190), so the two
		// strips cover the width as they scroll left.
		assertTrue(drawn(frame, "spring_clouds").get(1).endsWith("at (1190,160)"));
		// A horizontal scale of -1 is the mirrored boat; the later renders at 40 s and 50 s must
		// flip it to 1 and back.
		assertTrue(drawn(frame, "spring_boat").get(0).contains("scale=-1.0 1.0"));

		// Past the right edge the boat turns and faces left, past the left edge right again.
		assertTrue(drawn(render(spring, 40000), "spring_boat").get(0).contains("scale=1.0 1.0"));
		assertTrue(drawn(render(spring, 50000), "spring_boat").get(0).contains("scale=-1.0 1.0"));
	}

	@Test
	public void springLandscapeAlignsTheBackgroundToTheBottom() {
		// 480 - 533 + 480 / 15
		assertTrue(drawn(render(init(new SpringBackground(), 800, 480), 0), "spring_background").get(0).endsWith("at (0,-21)"));
	}

	@Test
	public void winterDrawsBackgroundStarsMoonCloudsThenSnowWhileSnowfallIsOn() {
		WinterBackground winter = init(new WinterBackground(), 480, 800);
		String frame = render(winter, 800);
		// Large and small shining stars together must make 15 in a frame.
		assertEquals(15, drawn(frame, "star_big").size() + drawn(frame, "star_small_shining").size());
		assertTrue(frame.indexOf("winter_background") < frame.indexOf("star_"));
		assertTrue(frame.lastIndexOf("star_") < frame.indexOf("winter_moon"));
		assertTrue(drawn(frame, "winter_clouds").get(0).endsWith("at (-10,100)"));
		// Snow is drawn after the last cloud, so it falls in front of them.
		assertTrue(frame.lastIndexOf("winter_clouds") < frame.indexOf("snowflake"));

		// The switch acts from the next render on: off leaves no snowflake in the record, on
		// brings them back.
		winter.setSnowfallEnabled(false);
		assertFalse(render(winter, 33).contains("snowflake"));
		winter.setSnowfallEnabled(true);
		assertTrue(render(winter, 33).contains("snowflake"));
	}

	@Test
	public void snowfallHasSmallMediumAndBigFlakes() {
		Snowfall snowfall = new Snowfall();
		// A Snowfall initialised directly at 480 x 800 must draw flakes of each of the three sizes
		// in its first frame.
		snowfall.init(resources, 480, 800, 1f, 1f);
		String frame = render(snowfall, 33);
		for (String size : new String[] { "small", "medium", "large" })
			assertFalse(size, drawn(frame, "snowflake_" + size).isEmpty());
	}
}
