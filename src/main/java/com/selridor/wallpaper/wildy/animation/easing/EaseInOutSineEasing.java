package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: easeInOutSine: function(t, b, c, d) { return -c/2 * (Math.cos(Math.PI*t/d) - 1) +
 * b; }
 */
public class EaseInOutSineEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		float t = elapsedTime;
		float b = startValue;
		float c = change;
		float d = duration;

		// Cosine runs from 1 to -1 over the duration, so the result moves from b to b+c.
		return (-c / 2 * (float) (Math.cos((Math.PI * t) / d) - 1) + b);
	}
}
