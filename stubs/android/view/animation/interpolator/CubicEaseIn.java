/*
 * Stand-in for the device maker's framework: the CubicEaseIn easing interpolator, cubic ease-in: t^3.
 */
package android.view.animation.interpolator;

import android.view.animation.Interpolator;

public class CubicEaseIn implements Interpolator {
    public CubicEaseIn() {
    }

    @Override
    public float getInterpolation(float t) {
        return t * t * t;
    }
}
