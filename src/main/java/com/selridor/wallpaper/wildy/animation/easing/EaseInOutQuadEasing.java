package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: easeInOutQuad: function(t, b, c, d) { if ((t/=d/2) < 1) return c/2*t*t
 * + b; return -c/2 * ((--t)*(t-2) - 1) + b; }
 */
public class EaseInOutQuadEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		float t = elapsedTime;
		float b = startValue;
		float c = change;
		float d = duration;

		// t becomes progress in half-durations (0..2); below 1 is the accelerating first half.
		if ((t /= d / 2) < 1)
			return ((c / 2) * t * t) + b;
		return (-c / 2) * (((--t) * (t - 2)) - 1) + b;
	}
}
