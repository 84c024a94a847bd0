/*
 * Supplies the vertical version of the stacked card list driven by BaseContainer. The scroll axis
 * is Y: distance, velocity and position all come from the vertical component. The class also
 * builds the animations a card plays when it enters or leaves the top stack or the bottom stack.
 * The top stack shrinks cards toward their top edge and shifts them up 10 px. The bottom stack
 * pushes cards down by BOTTOM_STACK_BORDER - mBottomStackVisiblePart and grows them around their
 * bottom edge. Each "out" animation undoes its matching "in" animation.
 */
package com.sec.android.app.FlashBarService.recent;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.sec.android.app.FlashBarService.SwipeHelper;

public class RecentsVerticalScrollView extends BaseContainer {
    public RecentsVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        float densityScale = getResources().getDisplayMetrics().density;
        float pagingTouchSlop = ViewConfiguration.get(mContext).getScaledPagingTouchSlop();
        mSwipeHelper = new SwipeHelper(0, this, densityScale, pagingTouchSlop);
        // This puts the border 60 px beyond the visible part of the bottom stack, so every
        // bottom-stack translation below is exactly 60 px.
        BOTTOM_STACK_BORDER = mBottomStackVisiblePart + 60;
    }

    @Override
    protected float getScrollDistance(float distancex, float distancey) {
        return distancey;
    }

    @Override
    protected float getScrollVelocity(float velocityX, float velocityY) {
        return velocityY;
    }

    @Override
    protected void setRotation(View v, float rotation) {
        // The start and end angles are equal and the duration is 0, so the rotation about the
        // view's centre applies at once. fillAfter keeps it in place afterwards.
        Animation curr = v.getAnimation();
        // only rotate when no other animation is running on the view
        if (curr == null || curr.hasEnded()) {
            Animation a = new Rotate3dAnimation(rotation, rotation,
                    v.getWidth() / 2.0f,
                    v.getHeight() / 2.0f, 0.0f, false);
            a.setDuration(0);
            a.setFillAfter(true);
            v.startAnimation(a);
        }
    }

    @Override
    protected float getScrollPosition(View v) {
        // This is the view's Y, which includes translationY, so moving a card here does not change
        // its layout.
        return v.getY();
    }

    @Override
    protected void setScrollPosition(View v, float p) {
        v.setY(p);
    }

    @Override
    protected int getScrollSize() {
        return getMeasuredHeight();
    }

    @Override
    protected Animation createTopStackOutAnimation() {
        // This is the card's shrunken scale in the top stack, matching the target of the top-stack
        // "in" animation; when topStackIndex equals MAX_STACK_APPS it is 0.95. scaleTo is 1.0 when
        // no card sits between the two stacks.
        final float scaleFrom = 0.95f + (topStackIndex - MAX_STACK_APPS) * TOP_STACK_Z_DIFF;
        final View v = views.get(topStackIndex);
        final float scaleTo = 1.0f-(bottomStackIndex - topStackIndex - 1) * Z_DIFF;
        // In the else branch, the listener sets the view's own scale to scaleTo at the start.
        // Scaling from scaleFrom/scaleTo to 1 therefore makes the drawn size run from scaleFrom to
        // scaleTo. The pivot is the view's top centre.
        ScaleAnimation s = new ScaleAnimation(
                scaleFrom / scaleTo, 1.0f,
                scaleFrom / scaleTo, 1.0f,
                v.getWidth() / 2.0f, 0.0f);
        final TranslateAnimation t;
        // The last card only slides back down the 10 px it was raised on entering the stack.
        if (topStackIndex == views.size() - 1) {
            t = new TranslateAnimation(0.0f, 0.0f, -10.0f, 0.0f);
        } else {
            // move the item to its scroll position first, then animate from the old offset
            final int scroll_diff = (int) (getScrollPosition(views.get(topStackIndex + 1)) - mTopStackReleaseDistance);
            t = new TranslateAnimation(0.0f, 0.0f, -10 - scroll_diff, 0.0f);
            t.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setScrollPosition(v, getScrollPosition(v) + scroll_diff);
                    v.setPivotX(v.getWidth() / 2.0f);
                    v.setScaleX(scaleTo);
                    v.setScaleY(scaleTo);
                }

                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) { }
            });
        }
        // true makes both children share the set's interpolator. The set's duration overrides
        // theirs.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(t);
        set.addAnimation(s);
        set.setFillAfter(true);
        set.setDuration(STACK_ANIMATION_DURATION);
        return set;
    }

    @Override
    protected Animation createBottomStackOutAnimation() {
        final View v = views.get(bottomStackIndex);
        // This undoes the 1.1 growth of the bottom-stack "in" animation, pivoting on the bottom
        // centre.
        ScaleAnimation s = new ScaleAnimation(
                1.1f, 1.0f,
                1.1f, 1.0f,
                v.getWidth()/2.0f, v.getHeight());
        s.setInterpolator(mDecelerateInterpolator);
        final TranslateAnimation t;
        // The first card rises from the 60 px drop it took on entering the bottom stack.
        if (bottomStackIndex == 0) {
            t = new TranslateAnimation(
                    0.0f, 0.0f, BOTTOM_STACK_BORDER - mBottomStackVisiblePart, 0.0f);
        } else {
            // Works like scroll_diff in the top-stack "out" animation: the view moves by ydiff at
            // the start, and the translation starts ydiff higher, so it does not visibly jump.
            final int ydiff = (int) (getScrollPosition(views.get(bottomStackIndex - 1)) - mBottomStackReleaseDistance);
            t = new TranslateAnimation(0.0f, 0.0f, BOTTOM_STACK_BORDER - mBottomStackVisiblePart - ydiff, 0.0f);
            t.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setScrollPosition(v, getScrollPosition(v) + ydiff);
                    v.setPivotX(v.getWidth() / 2.0f);
                }

                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) { }
            });
        }
        t.setInterpolator(mAccelerateInterpolator);
        // false keeps each child's own interpolator: the move accelerates while the scale
        // decelerates.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(t);
        set.addAnimation(s);
        set.setDuration(STACK_ANIMATION_DURATION);
        set.setFillAfter(true);
        return set;
    }

    @Override
    protected Animation createTopStackInAnimation() {
        final View v = views.get(topStackIndex);
        // This measures the gap including the card itself, so the card starts one Z_DIFF step
        // smaller than a card whose "out" animation ends at the same gap.
        final float scaleFrom = 1.0f-(bottomStackIndex - topStackIndex) * Z_DIFF;
        final float scaleTo = 0.95f + (topStackIndex - MAX_STACK_APPS) * TOP_STACK_Z_DIFF;
        Log.i("MIK", "In: " + scaleTo);
        ScaleAnimation s = new ScaleAnimation(
                scaleFrom, scaleTo,
                scaleFrom, scaleTo,
                v.getWidth() / 2.0f, 0.0f);
        s.setInterpolator(mAccelerateInterpolator);
        TranslateAnimation t = new TranslateAnimation(0.0f, 0.0f, 0.0f, -10.0f);
        t.setInterpolator(mDecelerateInterpolator);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(t);
        set.addAnimation(s);
        set.setDuration(STACK_ANIMATION_DURATION);
        set.setFillAfter(true);
        rotated_angle = 0.0f;

        // Clears property animators and resets the view's own scale to 1, undoing the scaleTo set
        // by an earlier "out" listener. Only the animation then decides the size.
        stopAnimators(v);
        v.setPivotX(v.getWidth() / 2.0f);
        v.setScaleX(1.0f);
        v.setScaleY(1.0f);

        return set;
    }

    @Override
    protected Animation createBottomStackInAnimation() {
        final View v = views.get(bottomStackIndex);
        return createBottomStackInAnimationInternal(v);
    }

    @Override
    protected Animation createBottomStackInAnimationInternal(final View v) {
        // The pivot is the bottom centre, taken from the measured size.
        final int pivotX = v.getMeasuredWidth() / 2;
        final int pivotY = v.getMeasuredHeight();
        ScaleAnimation s = new ScaleAnimation(
                1.0f, 1.1f,
                1.0f, 1.1f,
                pivotX, pivotY);
        s.setInterpolator(mAccelerateInterpolator);
        TranslateAnimation t = new TranslateAnimation(
                0.0f, 0.0f, 0.0f, BOTTOM_STACK_BORDER - mBottomStackVisiblePart);
        t.setInterpolator(mDecelerateInterpolator);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(t);
        set.addAnimation(s);
        set.setDuration(STACK_ANIMATION_DURATION);
        set.setFillAfter(true);
        rotated_angle = 0.0f;

        // As in the top-stack "in" animation, the view's own scale is reset so the 1.1 growth
        // starts from 1.
        v.setPivotX(pivotX);
        v.setScaleX(1.0f);
        v.setScaleY(1.0f);
        return set;
    }

    public void addView(View child) {
        // The listeners later move pivot X to each view's centre, but pivot Y stays at the top
        // edge for property scaling.
        child.setPivotX(360);
        child.setPivotY(0);

        super.addView(child);
    }

    /**
     * Hiding and showing need no extra work in the vertical layout.
     */
    @Override
    protected void optHide(View v) {

    }

    @Override
    protected void optShow(View v) {

    }
}
