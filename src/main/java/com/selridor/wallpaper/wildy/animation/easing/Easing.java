package com.selridor.wallpaper.wildy.animation.easing;

/**
 * Interface describes easing method
 *
 */
public interface Easing {
	/**
	 * Get float parameter by time parameters
	 * @param elapsedTime time elapsed from the beginning
	 * @param startValue initial value
	 * @param change change of value
	 * @param duration duration of easing
	 * @return result value
	 */
	public float get(float elapsedTime, float startValue, float change, float duration);
}
