/*
 * Takes a horizontal offset; WideLayer stores it as offsetX.
 */
package com.selridor.wallpaper.wildy.layer;

public interface Parallaxable {
	void offset(float x);
}
