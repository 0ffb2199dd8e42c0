package com.selridor.wallpaper.wildy.animation;

import com.selridor.wallpaper.wildy.animation.easing.Easing;
import com.selridor.wallpaper.wildy.animation.easing.LinearEasing;

/**
 * Moves rotation back and forth between minRotation and maxRotation, shaping each half cycle with
 * easing. update() takes the time since the current half cycle began.
 */
public class RotationModel {
    public float maxRotation;
    public float minRotation;
    public int direction = 1;
    public float rotation = 0;
    public int halfCyclesCount = 0;

    public float duration = 1.0f;

    public Easing easing = new LinearEasing();

    // Store initial values to properly implement reset().
    int initialDirection = 1;
    float startRotation = 0;
    float amountOfChange = 0;
    float initialRotation = initialDirection;
    float initialDuration = duration;
    Easing initialEasing = easing;


    /**
     *
     * @param maxRot The largest value the model can produce.
     * @param minRot The smallest value the model can produce.
     * @param startRot The value at which this model starts its cycle.
     * @param duration The duration of one half cycle.
     */
    public RotationModel(float maxRot, float minRot, float startRot, float duration) {
        this.maxRotation = maxRot;
        this.minRotation = minRot;

        this.initialDuration = duration;
        this.duration = duration;

        this.initialRotation = startRot;
        this.rotation = startRot;
        this.startRotation = startRot;

        // The signed distance covered in the first half cycle, from the start to the bound it heads
        // for. With max 20, min -10 and start 0 it is 20, or -10 when the direction is -1.
        this.amountOfChange = maxRot - startRot;
    }

    /**
     *
     * @param maxRot The largest value the model can produce.
     * @param minRot The smallest value the model can produce.
     * @param startRot The value at which this model starts its cycle.
     * @param direction The initial direction of the cycle: 1 if increasing, or -1 if decreasing.
     * @param duration The duration of one half cycle.
     */
    public RotationModel(float maxRot, float minRot, float startRot, int direction, float duration) {
        this(maxRot, minRot, startRot, duration);
        this.initialDirection = direction;
        this.direction = direction;
        this.amountOfChange = (direction == 1 ? maxRot : minRot) - startRot;
    }

    /**
     *
     * @param maxRot The largest value the model can produce.
     * @param minRot The smallest value the model can produce.
     * @param startRot The value at which this model starts its cycle.
     * @param direction The initial direction of the cycle: 1 if increasing, or -1 if decreasing.
     * @param duration The duration of one half cycle.
     * @param defaultEasing The easing to use instead of the linear one.
     */
    public RotationModel (float maxRot, float minRot, float startRot, int direction, float duration, Easing defaultEasing) {
        this(maxRot, minRot, startRot, direction, duration);
        this.initialEasing = defaultEasing;
        this.easing = defaultEasing;
    }

    /**
     * Updates the rotation for the time elapsed in the current half cycle.
     *
     * @param time The time elapsed in the current half cycle.
     */
    public void update(float time) {
        // Computed before the end check, so at or past duration the value is replaced by the exact
        // bound.
        rotation = easing.get(time, startRotation, amountOfChange, duration);
        // Once a half cycle has ended, the next one starts at the bound reached and covers the
        // whole span to the other bound.
        if(direction == 1 && time >= duration) {
            // Change direction to down.
            rotation = maxRotation;
            startRotation = maxRotation;
            direction = -1;
            amountOfChange = minRotation - maxRotation;
            halfCyclesCount += 1;
        } else if(direction == -1 && time >= duration) {
            // Change direction to up.
            rotation = minRotation;
            startRotation = minRotation;
            direction = 1;
            amountOfChange = maxRotation - minRotation;
            halfCyclesCount += 1;
        }
    }

    public void reset() {
        // Reset fields to original values.
        this.rotation = this.startRotation = this.initialRotation;
        this.direction = initialDirection;
        this.duration = initialDuration;
        this.easing = initialEasing;

        // Rebuilt rather than kept, because update() replaces it with the whole span after the
        // first half cycle.
        this.amountOfChange = (direction == 1 ? maxRotation : minRotation) - startRotation;
        this.halfCyclesCount = 0;
    }
}
