package com.selridor.wallpaper.wildy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
