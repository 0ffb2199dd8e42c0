package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: 	easeOutQuad: function(t, b, c, d) { return -c *(t/=d)*(t-2) + b; }
 */
public class EaseOutQuadEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		float t = elapsedTime;
		float b = startValue;
		float c = change;
		float d = duration;
		// -t(t-2) rises from 0 to 1, with its slope falling to zero at t=d.
		return -c * (t /= d) * (t - 2) + b;
	}
}
