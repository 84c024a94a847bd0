package com.sec.android.app.FlashBarService;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Swipe-to-dismiss for the items of a list. A drag along the swipe axis that passes the paging
 * touch slop takes the item under the finger; the item's content follows the finger and fades.
 * On release it is dismissed when it went far enough (40% of its size) or was flung fast enough
 * the same way; otherwise it snaps back. The callback, usually the list itself, finds the items
 * and is told of every step.
 */
public class SwipeHelper {
    public static final int X = 0;

    public interface Callback {
        View getChildAtPosition(MotionEvent ev);

        View getChildContentView(View v);

        boolean canChildBeDismissed(View v);

        void onBeginDrag(View v);

        void onChildDismissed(View v);

        void onDragCancelled(View v);
    }

    /** Share of the item's size it must travel to be dismissed on release. */
    private static final float DISMISS_DISTANCE_FRACTION = 0.4f;
    /** Share of the item's size over which its alpha falls to the minimum. */
    private static final float ALPHA_FADE_FRACTION = 0.5f;
    /** A non-dismissable item follows the finger this much, so it only gives a little. */
    private static final float RUBBER_BAND_FACTOR = 0.15f;
    /** Fling speed, in dp per second, that dismisses whatever the distance. */
    private static final float SWIPE_ESCAPE_VELOCITY = 100f;
    /** Slowest dismiss animation, in dp per second. */
    private static final float DEFAULT_ESCAPE_VELOCITY = 800f;
    private static final int MAX_ESCAPE_ANIMATION_DURATION = 400;
    private static final int SNAP_ANIMATION_DURATION = 150;

    private final int mSwipeDirection;
    private final Callback mCallback;
    private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    private float mDensityScale;
    private float mPagingTouchSlop;
    private float mMinAlpha = 0f;

    private boolean mDragging;
    private View mCurrView;
    private View mCurrAnimView;
    private boolean mCanCurrViewBeDimissed;
    private float mInitialTouchPos;

    /**
     * @param swipeDirection X (0) swipes items sideways, any other value up and down
     */
    public SwipeHelper(int swipeDirection, Callback callback, float densityScale, float pagingTouchSlop) {
        mSwipeDirection = swipeDirection;
        mCallback = callback;
        mDensityScale = densityScale;
        mPagingTouchSlop = pagingTouchSlop;
    }

    public void setDensityScale(float densityScale) {
        mDensityScale = densityScale;
    }

    public void setPagingTouchSlop(float pagingTouchSlop) {
        mPagingTouchSlop = pagingTouchSlop;
    }

    /** Alpha an item keeps however far it is swiped. */
    public void setMinAlpha(float minAlpha) {
        mMinAlpha = minAlpha;
    }

    private float getPos(MotionEvent ev) {
        return mSwipeDirection == X ? ev.getX() : ev.getY();
    }

    private float getTranslation(View v) {
        return mSwipeDirection == X ? v.getTranslationX() : v.getTranslationY();
    }

    private void setTranslation(View v, float translate) {
        if (mSwipeDirection == X) {
            v.setTranslationX(translate);
        } else {
            v.setTranslationY(translate);
        }
    }

    private float getSize(View v) {
        return mSwipeDirection == X ? v.getMeasuredWidth() : v.getMeasuredHeight();
    }

    private float getVelocity(VelocityTracker vt) {
        return mSwipeDirection == X ? vt.getXVelocity() : vt.getYVelocity();
    }

    private float getPerpendicularVelocity(VelocityTracker vt) {
        return mSwipeDirection == X ? vt.getYVelocity() : vt.getXVelocity();
    }

    private ObjectAnimator createTranslationAnimation(View v, float newPos) {
        return ObjectAnimator.ofFloat(v, mSwipeDirection == X ? "translationX" : "translationY", newPos);
    }

    /** The view that moves: the item's content view, or the item itself when it names none. */
    private View getAnimView(View v) {
        View content = mCallback.getChildContentView(v);
        return content != null ? content : v;
    }

    private void updateAlphaFromOffset(View animView, boolean dismissable) {
        if (dismissable) {
            float fadeSize = getSize(animView) * ALPHA_FADE_FRACTION;
            float result = 1.0f;
            if (fadeSize > 0) {
                result = 1.0f - Math.abs(getTranslation(animView)) / fadeSize;
            }
            animView.setAlpha(Math.max(mMinAlpha, Math.min(1.0f, result)));
        }
    }

    /**
     * Watches a gesture until it becomes a swipe. Returns true from the event on which the drag
     * begins; the list then sends the rest of the gesture to onTouchEvent.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mVelocityTracker.clear();
                mCurrView = mCallback.getChildAtPosition(ev);
                if (mCurrView != null) {
                    mCurrAnimView = getAnimView(mCurrView);
                    mCanCurrViewBeDimissed = mCallback.canChildBeDismissed(mCurrView);
                    mVelocityTracker.addMovement(ev);
                    mInitialTouchPos = getPos(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrView != null && !mDragging) {
                    mVelocityTracker.addMovement(ev);
                    float delta = getPos(ev) - mInitialTouchPos;
                    if (Math.abs(delta) > mPagingTouchSlop) {
                        mCallback.onBeginDrag(mCurrView);
                        mDragging = true;
                        mInitialTouchPos = getPos(ev) - getTranslation(mCurrAnimView);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mCurrView = null;
                mCurrAnimView = null;
                break;
        }
        return mDragging;
    }

    /**
     * Moves the dragged item with the finger and settles it on release.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging || mCurrView == null) {
            return false;
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_MOVE: {
                float delta = getPos(ev) - mInitialTouchPos;
                if (!mCanCurrViewBeDimissed) {
                    delta *= RUBBER_BAND_FACTOR;
                }
                setTranslation(mCurrAnimView, delta);
                updateAlphaFromOffset(mCurrAnimView, mCanCurrViewBeDimissed);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = getVelocity(mVelocityTracker);
                float perpendicularVelocity = getPerpendicularVelocity(mVelocityTracker);
                float translation = getTranslation(mCurrAnimView);

                boolean swipedFarEnough = Math.abs(translation)
                        > DISMISS_DISTANCE_FRACTION * getSize(mCurrAnimView);
                boolean swipedFastEnough = Math.abs(velocity) > SWIPE_ESCAPE_VELOCITY * mDensityScale
                        && Math.abs(velocity) > Math.abs(perpendicularVelocity)
                        && (velocity > 0) == (translation > 0);

                if (mCanCurrViewBeDimissed && (swipedFarEnough || swipedFastEnough)) {
                    dismissChild(mCurrView, swipedFastEnough ? velocity : 0f);
                } else {
                    mCallback.onDragCancelled(mCurrView);
                    snapChild(mCurrView, mCanCurrViewBeDimissed);
                }
                mDragging = false;
                mCurrView = null;
                mCurrAnimView = null;
                break;
            }
        }
        return true;
    }

    /**
     * Slides the item's content out of sight along the swipe axis, then tells the callback. The
     * content is put back in place afterwards, so the item view can be used again. A velocity of 0
     * leaves in the direction the content was dragged, or forward when it was not dragged.
     */
    public void dismissChild(final View view, float velocity) {
        final View animView = getAnimView(view);
        float size = getSize(animView);
        float translation = getTranslation(animView);
        float newPos = (velocity < 0 || (velocity == 0 && translation < 0)) ? -size : size;

        float speed = Math.max(Math.abs(velocity), DEFAULT_ESCAPE_VELOCITY * mDensityScale);
        int duration = (int) Math.min(MAX_ESCAPE_ANIMATION_DURATION,
                Math.abs(newPos - translation) * 1000f / speed);

        ObjectAnimator anim = createTranslationAnimation(animView, newPos);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateAlphaFromOffset(animView, true);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCallback.onChildDismissed(view);
                setTranslation(animView, 0f);
                animView.setAlpha(1.0f);
            }
        });
        anim.start();
    }

    private void snapChild(View view, final boolean dismissable) {
        final View animView = getAnimView(view);
        ObjectAnimator anim = createTranslationAnimation(animView, 0f);
        anim.setDuration(SNAP_ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateAlphaFromOffset(animView, dismissable);
            }
        });
        anim.start();
    }
}
