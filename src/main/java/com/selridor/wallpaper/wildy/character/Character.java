/*
 * Base for characters: it keeps the active theme id and prefixes every cache key with the
 * character's identifier, so bitmaps of different characters don't share cache entries.
 */
package com.selridor.wallpaper.wildy.character;

import com.selridor.wallpaper.wildy.layer.TouchableLayer;

abstract public class Character extends TouchableLayer {

    protected String themeId;

    @Override
    protected String getCacheKey(String key) {
        return getIdentifier() + "_" + super.getCacheKey(key);
    }

    abstract public String getIdentifier();

    public void setTheme(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeIdSuffix() {
        // Gives null, not an empty string, when no theme is set.
        return this.themeId != null ? "_" + themeId : null;
    }

}
