package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Def.: 	easeInQuad: function(t, b, c, d) { return c*(t/=d)*t + b; }
 */
public class EaseInQuadEasing implements Easing {

	@Override
	public float get(float elapsedTime, float startValue, float change,
			float duration) {
		float t = elapsedTime;
		float b = startValue;
		float c = change;
		float d = duration;
		// t becomes progress 0..1; halfway through gives b + c/4.
		return c * (t /= d) * t + b;
	}
}
