/*
 * Empty final class that declares no members at all.
 */
package com.selridor.wallpaper.wildy;

public final class Manifest {
}
