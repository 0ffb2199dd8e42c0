package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: easeOutElastic: function (t, b, c, d, a, p) { if (t==0) return b; if
 * ((t/=d)==1) return b+c; if (!p) p=d*.3; if (!a || a < Math.abs(c)) { a=c;
 * var s=p/4; } else var s = p/(2*Math.PI) * Math.asin (c/a); return (a*Math.pow(2,-10*t)
 * * Math.sin( (t*d-s)*(2*Math.PI)/p ) + c + b); }
 */
public class EaseOutElasticEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		float t = elapsedTime;
		float b = startValue;
		float c = change;
		float d = duration;
		float p;
		double s;

		// Endpoints are returned directly: t==0 gives b, and exact progress 1 after t/=d gives
		// b+c.
		if (t == 0) {
			return b;
		}
		if ((t /= d) == 1) {
			return b + c;
		}

		// The oscillation period is 30% of the duration.
		p = d * .3f;

		if (c < Math.abs(c)) {
			s = p / 4;
		} else {
			s = p / (2f * Math.PI) * Math.asin(1f);
		}

		// 2^(-10t) damps the sine, so the wobble around b+c shrinks as t nears 1. t*d is the
		// elapsed time again.
		b += (float) Math.pow(2, -10f * t) * c
				* (float) Math.sin((t * d - s) * (2f * Math.PI) / p) + c;
		return b;
	}
}
