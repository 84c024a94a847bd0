/*
 * Stand-in for the device maker's framework: the SineEaseInOut easing interpolator, sine ease-in-out: (1 - cos(pi t)) / 2.
 */
package android.view.animation.interpolator;

import android.view.animation.Interpolator;

public class SineEaseInOut implements Interpolator {
    public SineEaseInOut() {
    }

    @Override
    public float getInterpolation(float t) {
        return (float) (0.5 * (1.0 - Math.cos(Math.PI * t)));
    }
}
