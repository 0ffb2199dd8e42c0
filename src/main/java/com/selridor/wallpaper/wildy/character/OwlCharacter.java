/*
 * Sets up the owl version of the ear-wiggling tree animal. The body drawable follows the theme,
 * the eye radii are integer fractions of the body width, and the ear pivots are fractions of the
 * ear bitmap sizes.
 */
package com.selridor.wallpaper.wildy.character;

import com.selridor.wallpaper.wildy.R;

public class OwlCharacter extends EarsWigglingTreeAnimalCharacter {
    public static final String IDENTIFIER = "owl";
    public static final String SKU = "character.owl";

    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }

    @Override
    int getBodyResourceId() {
        return "spring".equals(themeId) ? R.drawable.owl_body_spring : R.drawable.owl_body_winter;
    }

    @Override
    int getLeftEyeResourceId() {
        return R.drawable.owl_left_eye;
    }

    @Override
    int getRightEyeResourceId() {
        return R.drawable.owl_right_eye;
    }

    @Override
    int getLeftEarResourceId() {
        return R.drawable.owl_left_ear;
    }

    @Override
    int getRightEarResourceId() {
        return R.drawable.owl_right_ear;
    }

    @Override
    void initEyesRadius() {
        int w = character.getWidth();
        leftEyeRadius = w / 20;
        leftEyePupilRadius = w / 127;
        rightEyeRadius = w / 32;
        rightEyePupilRadius = w / 178;
    }

    @Override
    float getLeftEarRotationCenterX() {
        // These pivots sit near the ears' left edges; for example, a 376-pixel-wide left ear
        // pivots 10 pixels in.
        return leftEar.getWidth() / 37.6f;
    }

    @Override
    float getLeftEarRotationCenterY() {
        return leftEar.getHeight() / 3.27f;
    }

    @Override
    float getRightEarRotationCenterX() {
        return rightEar.getWidth() / 65.5f;
    }

    @Override
    float getRightEarRotationCenterY() {
        return rightEar.getHeight() / 3.27f;
    }

    @Override
    int getRightEyeNiceLookOffsetX() {
        // Shifts the right eye left by width/26 only while it has a non-zero x look offset; for
        // example, a 52-wide eye moves -2. The y tweak is always 0.
        return rightEyeOffsetX != 0 ? -(rightEye.getWidth() / 26) : 0;
    }

    @Override
    int getRightEyeNiceLookOffsetY() {
        return 0;
    }
}
