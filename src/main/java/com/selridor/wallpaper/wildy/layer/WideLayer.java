package com.selridor.wallpaper.wildy.layer;

/**
 * Base class for layers, which have a width larger than the screen and
 * thus can be animated horizontally
 */
public abstract class WideLayer extends Layer implements Parallaxable {

	/**
	 * The horizontal offset of the layer
	 */
	protected float offsetX;

	/**
	 * Only stores the offset. Subclasses apply it when rendering.
	 */
	@Override
	public void offset(float x) {
		offsetX = x;
	}
}
