/*
 * Checks each character layer on its own: which parts it draws for a theme, its idle animations
 * over time and how far a touch moves a pupil. animate renders many 33 ms frames onto one canvas
 * and advances Robolectric's clock by the same amount each time. The returned record therefore
 * holds every frame in order. A part counts as moved when one of its lines shows a matrix
 * transform, and positions are read from the trailing "at (x,y)".
 */
package com.selridor.wallpaper.wildy.character;

import static com.selridor.wallpaper.wildy.WallpaperHost.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.selridor.wallpaper.wildy.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CharactersTest {

	/**
	 * The theme is set before init, so init builds the bitmaps of that theme.
	 */
	private static Character init(Character character, String theme) {
		character.setTheme(theme);
		return WallpaperHost.init(character, 480, 800);
	}

	/** Every frame drawn over the time, 33 ms apart. */
	private static String animate(Character character, long millis) {
		Canvas canvas = new Canvas();
		// The loop runs ceil(millis / 33) frames, for example 304 frames for 10032 ms, and the
		// clock advance keeps timers based on system time in step with the 33 passed to render.
		for (long t = 0; t < millis; t += 33) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(33));
			character.render(canvas, new Paint(), 33);
		}
		return shadowOf(canvas).getDescription();
	}

	/**
	 * True if any frame drew the part with a matrix, meaning it was rotated or transformed rather
	 * than just placed.
	 */
	private static boolean moved(String record, String drawable) {
		for (String line : drawn(record, drawable))
			if (line.contains("transformed by Matrix"))
				return true;
		return false;
	}

	@Test
	public void eachCharacterDrawsItsThemesBodyEyesAndParts() {
		Character[] characters = { new DeerCharacter(), new OwlCharacter(), new DoggyCharacter(), new KittyCharacter(), new CrowCharacter() };
		for (Character character : characters) {
			String id = character.getIdentifier();
			String frame = animate(init(character, "spring"), 33);
			// The crow has beak parts and no ears or hand, the owl has ears but no hand, and the
			// other characters also draw a left hand.
			String[] parts = id.equals("crow") ? new String[] { "body_spring", "left_eye", "right_eye", "beak", "beak_bottom" }
					: id.equals("owl") ? new String[] { "body_spring", "left_eye", "right_eye", "left_ear", "right_ear" }
					: new String[] { "body_spring", "left_eye", "right_eye", "left_ear", "right_ear", "left_hand" };
			for (String part : parts)
				assertEquals(id + "_" + part, 1, drawn(frame, id + "_" + part).size());
			// The same instance is initialised again with the winter theme and must then draw the
			// winter body.
			assertEquals(1, drawn(animate(init(character, "winter"), 33), id + "_body_winter").size());
		}
	}

	@Test
	public void overTimeEyesGlanceAndSpinEarsWiggleHandsWaveAndTheBeakMoves() {
		for (Character character : new Character[] { new DeerCharacter(), new DoggyCharacter(), new KittyCharacter() }) {
			String id = character.getIdentifier();
			// 30000 ms is 910 frames, long enough for the eye, ear and hand of these three
			// characters to be drawn transformed at least once.
			String record = animate(init(character, "spring"), 30000);
			assertTrue(id, moved(record, id + "_left_eye"));
			assertTrue(id, moved(record, id + "_left_ear"));
			assertTrue(id, moved(record, id + "_left_hand"));
		}
		// A glance comes within 10 s, a spin within 10 to 15 s.
		Character owl = init(new OwlCharacter(), "spring");
		// 10032 ms is exactly 304 frames, enough for a glance but short of a spin.
		String record = animate(owl, 10032);
		assertTrue(moved(record, "owl_right_ear"));
		Set<String> glances = new HashSet<String>();
		for (String line : drawn(record, "owl_left_eye"))
			glances.add(line);
		// A glance shows as several different eye positions with no matrix, so the owl's eye has
		// moved without turning.
		assertTrue(glances.size() > 1 && !moved(record, "owl_left_eye"));
		// Another 5000 ms (152 frames) brings the total time to about 15 s, within which a spin,
		// drawn with a matrix, must come.
		assertTrue(moved(animate(owl, 5000), "owl_left_eye"));
		assertTrue(moved(animate(init(new CrowCharacter(), "spring"), 11000), "crow_beak_bottom"));
	}

	@Test
	public void aTouchFarAwayMovesThePupilOnlyToTheEdgeOfTheEye() {
		Character deer = init(new DeerCharacter(), "spring");
		String before = drawn(animate(deer, 33), "deer_left_eye").get(0);
		deer.touch(0, 0);
		String after = drawn(animate(deer, 33), "deer_left_eye").get(0);
		// The distance between the two eye positions rounded to whole pixels, hence the 1.5
		// tolerance below.
		double distance = Math.hypot(x(after) - x(before), y(after) - y(before));
		// The eye radius is the body's width / 20: 456 / 20.
		assertEquals(22, distance, 1.5);
	}

	private static int x(String line) {
		// Keeps only the first number of a line's trailing "at (x,y)"; the y helper keeps the
		// second.
		return Integer.parseInt(line.replaceAll(".*at \\((-?\\d+),(-?\\d+)\\)$", "$1"));
	}

	private static int y(String line) {
		return Integer.parseInt(line.replaceAll(".*at \\((-?\\d+),(-?\\d+)\\)$", "$2"));
	}
}
