/*
 * Checks the easing curves and the two rotation models with hand-computed values. Easings are
 * called as get(time, start, change, duration). The models are driven step by step through update,
 * and the test reads their public rotation, direction and halfCyclesCount fields between steps.
 */
package com.selridor.wallpaper.wildy.animation;

import static org.junit.Assert.assertEquals;

import com.selridor.wallpaper.wildy.animation.easing.EaseInOutQuadEasing;
import com.selridor.wallpaper.wildy.animation.easing.EaseInOutSineEasing;
import com.selridor.wallpaper.wildy.animation.easing.EaseInQuadEasing;
import com.selridor.wallpaper.wildy.animation.easing.EaseInSineEasing;
import com.selridor.wallpaper.wildy.animation.easing.EaseOutBounceEasing;
import com.selridor.wallpaper.wildy.animation.easing.EaseOutElasticEasing;
import com.selridor.wallpaper.wildy.animation.easing.EaseOutQuadEasing;
import com.selridor.wallpaper.wildy.animation.easing.EaseOutSineEasing;
import com.selridor.wallpaper.wildy.animation.easing.Easing;
import com.selridor.wallpaper.wildy.animation.easing.LinearEasing;

import org.junit.Test;

public class AnimationTest {

	@Test
	public void easingCurvesGoFromStartToStartPlusChangeThroughTheirDefinedMiddle() {
		Easing[] curves = { new LinearEasing(), new EaseInQuadEasing(), new EaseOutQuadEasing(), new EaseInOutQuadEasing(),
				new EaseInSineEasing(), new EaseOutSineEasing(), new EaseInOutSineEasing(), new EaseOutBounceEasing(),
				new EaseOutElasticEasing() };
		// The expected values at half the duration (t/d = 0.5, change 10): ease-in quad 10 * 0.5^2
		// = 2.5, ease-in sine 10 * (1 - cos 45°) ≈ 2.9289, ease-out sine 10 * sin 45° ≈ 7.0711;
		// elastic overshoots the end at 10.15625.
		float[] middles = { 5f, 2.5f, 7.5f, 5f, 2.9289f, 7.0711f, 5f, 7.65625f, 10.15625f };
		for (int i = 0; i < curves.length; i++) {
			String name = curves[i].getClass().getSimpleName();
			// With start 0, change 10 and duration 2, time 0 must give the start and time 2 must
			// give start + change, for every curve.
			assertEquals(name, 0f, curves[i].get(0f, 0f, 10f, 2f), 1e-4f);
			assertEquals(name, middles[i], curves[i].get(1f, 0f, 10f, 2f), 1e-4f);
			assertEquals(name, 10f, curves[i].get(2f, 0f, 10f, 2f), 1e-4f);
		}
	}

	@Test
	public void rotationModelTurnsAtEachBoundCountsHalfCyclesAndResets() {
		// Started between its bounds, the first half cycle runs only from the start to the bound.
		RotationModel model = new RotationModel(10, -10, 0, 1f);
		model.update(0.75f);
		assertEquals(7.5f, model.rotation, 1e-4f);
		// This 1 s step overshoots the bound by 0.75 s, yet the rotation stops exactly at 10 and
		// the direction flips to -1; the overshoot is not carried over, since the next 0.5 s lands
		// at 0 (10 to -10 over 1 s).
		model.update(1f);
		assertEquals(10f, model.rotation, 0f);
		assertEquals(-1, model.direction);
		model.update(0.5f);
		assertEquals(0f, model.rotation, 1e-4f);
		model.update(1f);
		assertEquals(-10f, model.rotation, 0f);
		// Reaching 10 and then -10 counts two half cycles.
		assertEquals(2, model.halfCyclesCount);

		model.easing = new EaseOutSineEasing();
		model.duration = 0.5f;
		model.reset();
		model.update(0.25f);
		assertEquals(2.5f, model.rotation, 1e-4f);
		// reset sets the half-cycle count back to zero, with the new duration and easing in place.
		assertEquals(0, model.halfCyclesCount);
		// The fifth argument, -1, starts the turn toward the lower bound, so 0.75 s gives the
		// mirror of the 7.5 above.
		model = new RotationModel(10, -10, 0, -1, 1f);
		model.update(0.75f);
		assertEquals(-7.5f, model.rotation, 1e-4f);

		// Over its whole 2 s duration this model goes from 0 down to -220, ends exactly on the
		// bound and turns to direction 1.
		RotationModel down = new RotationModel(0, -220, 0, -1, 2f, new EaseOutBounceEasing());
		down.update(2f);
		assertEquals(-220f, down.rotation, 0f);
		assertEquals(1, down.direction);
	}

	@Test
	public void simpleRotationModelBouncesBetweenItsBoundsAndResets() {
		SimpleRotationModel model = new SimpleRotationModel(10, 0, 1);
		// Here update moves by the amount given: 4 from 0 gives 4, and the next 10 stops at the
		// bound 10 (not 14 and not reflected to 6); the following 20 downward stops at 0 and turns
		// back up, the second half cycle.
		model.update(4);
		assertEquals(4f, model.rotation, 0f);
		model.update(10);
		assertEquals(10f, model.rotation, 0f);
		model.update(20);
		assertEquals(0f, model.rotation, 0f);
		assertEquals(1, model.direction);
		assertEquals(2, model.halfCyclesCount);
		model.update(3);
		model.reset();
		// After reset, the rotation is back at the lower bound and the count is zero, whatever the
		// steps before it.
		assertEquals(0f, model.rotation, 0f);
		assertEquals(0, model.halfCyclesCount);
	}
}
