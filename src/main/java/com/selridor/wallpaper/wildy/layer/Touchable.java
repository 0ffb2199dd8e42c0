package com.selridor.wallpaper.wildy.layer;

/**
 * Interface for layers which implement touch interactions
 */
public interface Touchable {

	/**
	 * Changes status of enabling touch support
	 * 
	 * @param enabled
	 *            true if the touch support should be active, otherwise false
	 */
	void setTouchEnabled(boolean enabled);

	/**
	 * Notifies the layer that a touch event has happened. This is useful, if
	 * the animation depends on the touch events.
	 * 
	 * @param x
	 *            x coordinate of the event
	 * @param y
	 *            y coordinate of the event
	 */
	void touch(float x, float y);
}
