/*
 * Holds two compile-time flags, DEBUG and EMULATOR, both set to false.
 */
package com.selridor.wallpaper.wildy;

public final class Config {
    public final static boolean DEBUG = false;
    public final static boolean EMULATOR;

    static {
        EMULATOR = false;
    }
}
