package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: easeOutBounce: function(t, b, c, d) { if ((t/=d) < (1/2.75)) { return c*(7.5625*t*t)
 * + b; } else if (t < (2/2.75)) { return c*(7.5625*(t-=(1.5/2.75))*t + .75) + b; } else if
 * (t < (2.5/2.75)) { return c*(7.5625*(t-=(2.25/2.75))*t + .9375) + b; } else { return
 * c*(7.5625*(t-=(2.625/2.75))*t + .984375) + b; } }
 */
public class EaseOutBounceEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		float t = elapsedTime;
		float b = startValue;
		float c = change;
		float d = duration;

		// Progress 0..1 is split into four arcs at 1/2.75, 2/2.75 and 2.5/2.75. Each later arc
		// bottoms out nearer c, and at t=1 the last one gives exactly b+c.
		if ((t /= d) < (1 / 2.75)) {
			return c * (7.5625f * t * t) + b;
		} else if (t < (2 / 2.75)) {
			// Shifting t to the arc's centre makes the arc touch c*0.75 there.
			return c * (7.5625f * (t -= (1.5 / 2.75)) * t + .75f) + b;
		} else if (t < (2.5 / 2.75)) {
			return c * (7.5625f * (t -= (2.25 / 2.75)) * t + .9375f) + b;
		} else {
			return c * (7.5625f * (t -= (2.625 / 2.75)) * t + .984375f) + b;
		}
	}
}
