/*
 * Stand-in for the device maker's framework: the SineEaseOut easing interpolator, sine ease-out: sin(t pi / 2).
 */
package android.view.animation.interpolator;

import android.view.animation.Interpolator;

public class SineEaseOut implements Interpolator {
    public SineEaseOut() {
    }

    @Override
    public float getInterpolation(float t) {
        return (float) Math.sin(t * Math.PI / 2.0);
    }
}
