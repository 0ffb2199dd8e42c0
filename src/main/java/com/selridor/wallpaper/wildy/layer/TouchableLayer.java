package com.selridor.wallpaper.wildy.layer;

/**
 * Base class for layers with touch capability
 */
public abstract class TouchableLayer extends Layer implements Touchable {

	/**
	 * Whether the touch support is currently enabled or not
	 */
	protected boolean touchEnabled = true;

	/**
	 * X coordinate of the last touch point
	 */
	protected float touchX = -1.0f;

	/**
	 * Y coordinate of the last touch point
	 */
	protected float touchY = -1.0f;

	/**
	 * Touch starts enabled. Subclasses decide what disabling changes.
	 */
	@Override
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	@Override
	public void touch(float x, float y) {
		// Only the last point is kept. Until the first touch, both coordinates stay at -1.
		touchX = x;
		touchY = y;
	}
}
