package com.selridor.wallpaper.wildy.background;

import com.selridor.wallpaper.wildy.layer.WideLayer;

abstract public class Background extends WideLayer {

	
	/**
	 * Get background identifier
	 */
	abstract public String getIdentifier();
	
	/**
	 * Cache key is composed from
	 * identifier and key, passed by parameter
	 */
	@Override
	protected String getCacheKey(String key) {
		// The identifier prefix keeps entries of different backgrounds apart for the same key.
		return getIdentifier() + "_" + super.getCacheKey(key);
	}		
}
