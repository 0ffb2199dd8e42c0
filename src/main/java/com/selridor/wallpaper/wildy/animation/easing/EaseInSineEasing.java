package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: easeInSine: function(t, b, c, d) { return -c * Math.cos(t/d * (Math.PI/2)) + c +
 * b; }
 */
public class EaseInSineEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		float t = elapsedTime;
		float b = startValue;
		float c = change;
		float d = duration;
		// At t=0 the cosine is 1, giving b; at t=d it is 0, giving b+c.
		return -c * (float) Math.cos((t / d) * (Math.PI / 2)) + c + b;
	}
}
