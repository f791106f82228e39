/*
 * Supplies the timing curve Android uses for a turn animation, fixed once by the mode byte given
 * at construction.
 */
package anim;

import android.view.animation.Interpolator;

/**
 * The curve of a turn: mode 0 starts and ends slowly, any other mode runs evenly.
 */
public class RotationInterpolator implements Interpolator {

    private final byte mode;

    public RotationInterpolator(byte mode) {
        this.mode = mode;
    }

    @Override
    public float getInterpolation(float input) {
        if (mode != 0) {
            return input;
        }
        // Half a cosine wave: input 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with the slope flat at
        // both ends.
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
