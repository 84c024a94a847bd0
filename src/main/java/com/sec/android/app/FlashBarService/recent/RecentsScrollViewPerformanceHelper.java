package com.sec.android.app.FlashBarService.recent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Makes the recents list cheaper to draw. The list's fading edges are drawn here as a gradient
 * over the content instead of through the off-screen layer a View uses, so the list reports a
 * fading edge length of 0 to View.draw. On a hardware-accelerated window each item gets its own
 * hardware layer, so moving, scaling and tilting the cards does not redraw their content.
 */
public class RecentsScrollViewPerformanceHelper {
    /** Colour the edges fade to: the dark recents background. */
    private static final int FADE_COLOR = 0xff000000;

    private final View mScrollView;
    private final boolean mIsVertical;
    private final int mFadingEdgeLength;
    private final Paint mFadePaint = new Paint();
    private final Matrix mFadeMatrix = new Matrix();
    private final Shader mFadeShader;
    private boolean mHardwareAccelerated;

    /**
     * null when the list asks for no fading edge along its scroll axis; there is then nothing
     * for the helper to draw, and the list draws as a plain view.
     */
    public static RecentsScrollViewPerformanceHelper create(Context context, AttributeSet attrs,
            View scrollView, boolean isVertical) {
        boolean fades = isVertical ? scrollView.isVerticalFadingEdgeEnabled()
                : scrollView.isHorizontalFadingEdgeEnabled();
        if (!fades) {
            return null;
        }
        return new RecentsScrollViewPerformanceHelper(context, attrs, scrollView, isVertical);
    }

    private RecentsScrollViewPerformanceHelper(Context context, AttributeSet attrs, View scrollView,
            boolean isVertical) {
        mScrollView = scrollView;
        mIsVertical = isVertical;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.fadingEdgeLength });
        mFadingEdgeLength = a.getDimensionPixelSize(0,
                ViewConfiguration.get(context).getScaledFadingEdgeLength());
        a.recycle();
        // A unit gradient from the fade colour to clear; drawCallback scales it to each edge.
        mFadeShader = new LinearGradient(0, 0, 0, 1, FADE_COLOR, FADE_COLOR & 0x00ffffff,
                Shader.TileMode.CLAMP);
        mFadePaint.setShader(mFadeShader);
    }

    /**
     * Remembers whether the list's window draws in hardware; items added later take a hardware
     * layer only then.
     */
    public void onAttachedToWindowCallback(RecentsCallback callback, LinearLayout layout,
            boolean hardwareAccelerated) {
        mHardwareAccelerated = hardwareAccelerated;
    }

    public void addViewCallback(View newLinearLayoutChild) {
        if (mHardwareAccelerated) {
            newLinearLayoutChild.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public int getVerticalFadingEdgeLengthCallback() {
        return 0;
    }

    public int getHorizontalFadingEdgeLengthCallback() {
        return 0;
    }

    /**
     * Draws the two fades along the scroll axis within (left, top, right, bottom), each as long as
     * the fading edge times its strength: top and bottom for a vertical list, left and right for a
     * horizontal one.
     */
    public void drawCallback(Canvas canvas, int left, int right, int top, int bottom, int scrollX,
            int scrollY, float topFadingEdgeStrength, float bottomFadingEdgeStrength,
            float leftFadingEdgeStrength, float rightFadingEdgeStrength) {
        if (mIsVertical) {
            drawFade(canvas, left, top, right - left, topFadingEdgeStrength, 0f);
            drawFade(canvas, left, bottom, right - left, bottomFadingEdgeStrength, 180f);
        } else {
            drawFade(canvas, left, bottom, bottom - top, leftFadingEdgeStrength, -90f);
            drawFade(canvas, right, top, bottom - top, rightFadingEdgeStrength, 90f);
        }
    }

    /**
     * Draws one fade of the given width starting at (x, y), turned by degrees so that it runs
     * inward from its edge.
     */
    private void drawFade(Canvas canvas, int x, int y, int width, float strength, float degrees) {
        float length = mFadingEdgeLength * Math.max(0f, Math.min(1f, strength));
        if (length <= 1.0f) {
            return;
        }
        mFadeMatrix.setScale(1, length);
        mFadeShader.setLocalMatrix(mFadeMatrix);
        int save = canvas.save();
        canvas.translate(x, y);
        canvas.rotate(degrees);
        if (degrees == 180f) {
            canvas.translate(-width, 0);
        }
        canvas.drawRect(0, 0, width, length, mFadePaint);
        canvas.restoreToCount(save);
    }
}
