/*
 * Stand-in for the device maker's framework: the multi-window variant of the support library's
 * DrawerLayout, used inside the app-list window. It is the served DrawerLayout (its DrawerListener,
 * SimpleDrawerListener and LayoutParams are inherited as DrawerLayoutMW.*), except that a window
 * sized by its content may measure it without an exact size: the size offered is then taken as exact.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

public class DrawerLayoutMW extends DrawerLayout {
    public DrawerLayoutMW(Context context) {
        super(context);
    }

    public DrawerLayoutMW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutMW(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(exact(widthMeasureSpec), exact(heightMeasureSpec));
    }

    private static int exact(int spec) {
        if (MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY) {
            return spec;
        }
        return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY);
    }
}
