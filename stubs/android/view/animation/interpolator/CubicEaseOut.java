/*
 * Stand-in for the device maker's framework: the CubicEaseOut easing interpolator, cubic ease-out: 1 - (1 - t)^3.
 */
package android.view.animation.interpolator;

import android.view.animation.Interpolator;

public class CubicEaseOut implements Interpolator {
    public CubicEaseOut() {
    }

    @Override
    public float getInterpolation(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }
}
