package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: easeOutSine: function(t, b, c, d) { return c * Math.sin(t/d * (Math.PI/2)) + b; }
 */
public class EaseOutSineEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		float t = elapsedTime;
		float b = startValue;
		float c = change;
		float d = duration;
		// A quarter sine wave starts at b and ends at b+c with zero slope.
		return c * (float) Math.sin((t / d) * (Math.PI / 2)) + b;
	}
}
