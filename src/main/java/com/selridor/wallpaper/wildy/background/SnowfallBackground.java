package com.selridor.wallpaper.wildy.background;

/**
 * Implemented by backgrounds that can show or hide a snowfall layer.
 */
public interface SnowfallBackground {
	/**
	 * Enable or disable snowfall, depends on parameter
	 * @param enabled
	 */
	void setSnowfallEnabled(boolean enabled);
}
