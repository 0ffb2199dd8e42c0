/*
 * Switches a character's eye spinning on or off.
 */
package com.selridor.wallpaper.wildy.character;

public interface EyeSpinningCharacter {

    void setEyeSpinningEnabled(boolean eyeSpinning);
}
