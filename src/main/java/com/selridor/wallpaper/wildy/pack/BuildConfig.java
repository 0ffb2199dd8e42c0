package com.selridor.wallpaper.wildy.pack;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
