/*
 * Swings a value between a minimum and a maximum at a constant speed per time unit, reversing at
 * each bound and counting every half cycle; reset() starts it at 0 going up.
 */
package com.selridor.wallpaper.wildy.animation;

public class SimpleRotationModel {
    public float maxRotation = 20f;
    public float minRotation = -10f;
    public int direction = 1;
    public float rotation = 0;
    public float rotationSpeed = 0.1f;
    public int halfCyclesCount = 0;

    public SimpleRotationModel (float maxRot, float minRot) {
        maxRotation = maxRot;
        minRotation = minRot;
    }

    public SimpleRotationModel (float maxRot, float minRot, float speed) {
        this (maxRot, minRot);
        rotationSpeed = speed;
    }

    public SimpleRotationModel (float maxRot, float minRot, float speed, int initDirection) {
        this (maxRot, minRot, speed); // already sets the rotationSpeed
        direction = initDirection;
    }

    /**
     * With speed 0.1, direction 1, rotation 18 and time 33, the value reaches 21.3, is clamped to
     * a maximum of 20, then turns down and the count rises to 1.
     */
    public void update (long time) {
        rotation += (time * rotationSpeed * direction);
        if (rotation >= maxRotation) {
            rotation = maxRotation;
            direction = -1;
            halfCyclesCount++;
        }
        else if (rotation <= minRotation) {
            rotation = minRotation;
            direction = 1;
            halfCyclesCount++;
        }
    }

    public void reset () {
        rotation = 0;
        direction = 1;
        halfCyclesCount = 0;
    }
}
