package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: easeLinear: function(t, b, c, d) { return c*t/d + b; }
 */
public class LinearEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		// Progress is not clamped, so elapsedTime beyond duration carries the value past
		// startValue + change.
		return change * elapsedTime / duration + startValue;
	}
}
