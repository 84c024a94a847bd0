/*
 * A full-screen overlay shows a screenshot cut into one image tile per active multi-window zone,
 * lets the user drag one tile onto another to ask for a swap, and animates the whole process.
 * updateActiveZones reads the arrange state from MultiWindowFacade, picks the zones to show, and
 * calls layoutZones to place tiles, borders and divider lines. setImage then crops the tiles, and
 * prepareAnimation runs a short frame delay before zooming the tiles out. dispatchTouchEvent
 * drives the State machine NONE → MOVING → ANIMATING_SWITCH or ANIMATING_BACK. hide() zooms back
 * in and reports completion through SwitchWindowControllerCallbacks in two steps. mState,
 * mHideRequested and the locked/target/focused zone fields are shared by the touch handler and
 * every animation listener.
 */
package com.sec.android.app.FlashBarService;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.multiwindow.MultiWindowFacade;

import java.util.HashMap;

public class SwitchView extends RelativeLayout {
    private boolean DEBUG = false;
    /**
     * Starts at -1, so the first updateActiveZones call that reads any other state rebuilds the
     * set of visible zones.
     */
    private int mArrangeState = -1;
    /**
     * The zoom AnimatorSet that started last; when a newer zoom starts, it cancels this one if it
     * is still running.
     */
    private Animator mCurrentZoomAnimation = null;
    private TimeAnimator mTimeAnimator = new TimeAnimator();
    /**
     * Counts TimeAnimator ticks; the intro continues after three ticks, each of which invalidates
     * the view.
     */
    private int mFrames = 0;
    /**
     * Keys of all six zones. Each key gets an image view and a border at construction, and
     * updateActiveZones turns on a subset of them.
     */
    private static final int[] ZONES = { 3, 12, 1, 2, 4, 8 };
    private HashMap<Integer, Zone> mZones = new HashMap<Integer, Zone>();
    private String TAG = "SwitchView";
    /**
     * Zone under the finger during a drag, or -1 when the finger is over no active zone.
     */
    private int mTarget;
    /**
     * Tile and zone grabbed on ACTION_DOWN; they stay set until a switch, a cancel or the end of
     * the return animation.
     */
    private ImageView mLockedView;
    private int mLockedZone = -1;
    /**
     * Zone whose border is faded in, or -1 for none.
     */
    private int mFocusedZone = -1;
    private int mFocusedAppZone = -1;
    private State mState = State.NONE;
    /**
     * Offset from the tile's top-left corner to the touch point, so the tile follows the finger
     * without jumping.
     */
    private Point mDiffPoint = new Point();
    /**
     * Set by hide(); whichever animation or timer tick sees it next starts or finishes the hiding
     * sequence and clears it.
     */
    private boolean mHideRequested;
    /**
     * Set by animateSwitch when the swapped zones differ in size; in that case the view fades to
     * transparent before the real end callback.
     */
    private boolean mNeedsHideAnimation;
    /**
     * Center bar point from the facade; both divider lines are placed at it.
     */
    private Point mPoint;
    private final MultiWindowFacade mMultiwindowFacade;

    private ImageView mHLine;
    private ImageView mVLine;

    private SwitchWindowControllerCallbacks mSwitchWindowControllerCallbacks;

    private final int mBroderThickness;
    private final int mBorderLineColor;

    /**
     * onSwitch fires before the swap animation, onFirstAnimationBegin when the intro zoom-out
     * starts, onLastAnimationFinished when the hide zoom ends, and onLastAnimationFinishedReal
     * after the optional fade.
     */
    public interface SwitchWindowControllerCallbacks {
        public void onLastAnimationFinished();
        public void onLastAnimationFinishedReal();
        public void onSwitch(int fromZone, int toZone);
        public void onFirstAnimationBegin();
    }

    public void setAnimationFinishedCallback(SwitchWindowControllerCallbacks animationFinishedCallback) {
        mSwitchWindowControllerCallbacks = animationFinishedCallback;
    }

    /**
     * In MOVING, ANIMATING_BACK or ANIMATING_SWITCH only the flag is set, and the ending animation
     * picks it up. In ANIMATING the intro timer sees the flag and ends at once. In ANIMATING_ZOOM
     * the new zoom-in cancels the running zoom when it starts.
     */
    public void hide() {
        mHideRequested = true;
        if (mState == State.ANIMATING_ZOOM || mState == State.NONE) {
            animateZoomIn();
        }
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mMultiwindowFacade = (MultiWindowFacade) mContext.getSystemService("multiwindow_facade");
        mHLine = new ImageView(mContext);
        mHLine.setImageResource(R.drawable.switch_view_line_horizontal);
        mHLine.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mVLine = new ImageView(mContext);
        mVLine.setImageResource(R.drawable.switch_view_line_vertical);
        mVLine.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Child order matters to bringChildToBack: index 0 is the horizontal line, index 1 the
        // vertical line, and the tile and border pairs follow.
        addView(mHLine);
        addView(mVLine);
        for (int i = 0; i < 6; i++) {
            ImageView v = new ImageView(mContext);
            View border = new View(mContext);
            border.setAlpha(0.0F);
            addView(v);
            addView(border);
            mZones.put(ZONES[i], new Zone(v, border, null));
        }
        // Each forced move inserts a border at index 2. All six borders therefore end up just
        // after the lines and behind every tile; they show only where they extend past a
        // scaled-down tile.
        for (Zone z : mZones.values()) {
            bringChildToBack(z.border, true);
        }
        // The black background shows around the tiles once they are scaled below 1.0.
        setBackgroundColor(0xFF000000);
        // Lets three frames be drawn before the zoom-out starts. If hide() was called in the
        // meantime, the zoom is skipped and both end callbacks fire directly.
        mTimeAnimator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                if (mFrames < 3) {
                    mFrames++;
                    invalidate();
                } else {
                    mTimeAnimator.cancel();
                    mFrames = 0;
                    if (!mHideRequested) {
                        animateZoomOut();
                        mSwitchWindowControllerCallbacks.onFirstAnimationBegin();
                    } else {
                        mHideRequested = false;
                        triggerEndCallback();
                        triggerRealEndCallback();
                    }
                }
            }
        });
        mBroderThickness = context.getResources().getDimensionPixelSize(R.dimen.switch_view_border_thickness);
        mBorderLineColor = context.getResources().getColor(R.color.switch_view_border);
    }

    /**
     * With force, the child is reinserted at index 2, right after the two lines. Without force, it
     * goes one past the highest border index. For example, with borders at 2..7 the child lands at
     * 8, above all borders and below the other tiles.
     */
    void bringChildToBack(View child, boolean force) {
        int index = 1;
        if (!force) {
            for (Zone z : mZones.values()) {
                int borderIndex = this.indexOfChild(z.border);
                if (borderIndex > index)
                    index = borderIndex;
            }
        }
        index++;
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // The child is removed before it is re-added with its old layout params, so the computed
        // index applies to the list without it.
        removeView(child);
        if (DEBUG) Log.d(TAG, "bringChildToBack(): index=" + index);
        addView(child, index, lp);
    }

    /**
     * Raises the focused zone's border above the tiles so it stays visible during the intro.
     * ANIMATING makes touches ignored, and hide() only sets its flag.
     */
    public void prepareAnimation() {
        mState = State.ANIMATING;
        if (mFocusedZone != -1) {
            Zone z = mZones.get(mFocusedZone);
            bringChildToFront(z.border);
            requestLayout();
        }
        mTimeAnimator.start();
    }

    enum State {
        NONE,
        MOVING,
        ANIMATING,
        ANIMATING_SWITCH,
        ANIMATING_BACK,
        ANIMATING_ZOOM;
    }

    /**
     * Returns true for every event, so children never receive touches; only the NONE and MOVING
     * states react.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(mState) {
            case NONE:
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mLockedView != null && DEBUG)
                        Log.e(TAG, "State error!");
                    // Hit-tests the active zones that have bounds, in HashMap order; the first
                    // zone containing the point is grabbed.
                    for (Integer zone : mZones.keySet()) {
                        Zone z = mZones.get(zone);
                        if (!z.isActive)
                            continue;
                        if (z.rect != null && z.rect.contains((int) ev.getX(), (int) ev.getY())) {
                            mLockedView = z.imageView;
                            mLockedZone = zone;
                            mDiffPoint.set((int) (ev.getX() - mLockedView.getX()), (int) (ev.getY() - mLockedView.getY()));
                            // Puts the grabbed tile above all children, including borders and
                            // lines, so it is drawn on top while dragged.
                            mLockedView.bringToFront();
                            requestLayout();
                            break;
                        }
                    }
                    // Grabbing scales the tile to 0.91, slightly above the zoomed-out 0.89, and
                    // moves the border highlight from any previous zone to the grabbed one.
                    if (mLockedView != null) {
                        animateTouchLock();
                        if (mFocusedZone != -1) {
                            animateBorderOut(mFocusedZone);
                        }
                        mFocusedZone = mLockedZone;
                        animateBorderIn(mFocusedZone);
                        // With mTarget at -1, the first move over any zone counts as a target
                        // change, so that zone's border gets faded in.
                        mTarget = -1;
                        mState = State.MOVING;
                    }
                }
                break;
            case MOVING:
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves the tile by the finger position minus the grab offset, which changes
                    // its translation relative to its laid-out position.
                    mLockedView.setX(ev.getX() - mDiffPoint.x);
                    mLockedView.setY(ev.getY() - mDiffPoint.y);
                    int oldTarget = mTarget;
                    mTarget = -1;
                    Zone z = null;
                    // Hit-tests the finger position, not the tile, to find the drop target.
                    for (Integer zone : mZones.keySet()) {
                        z = mZones.get(zone);
                        if (z.isActive && z.rect != null && z.rect.contains((int) ev.getX(), (int) ev.getY())) {
                            mTarget = zone;
                            break;
                        }
                    }
                    if (z == null) {
                        if (DEBUG) Log.e(TAG, "No target zone found for event! Zones configuration is not correct!");
                        break;
                    }
                    // Fades the focus border out as soon as the finger leaves the focused zone.
                    if (mFocusedZone != -1 && mTarget != mFocusedZone) {
                        animateBorderOut(mFocusedZone);
                        mFocusedZone = -1;
                    }
                    if (mTarget != oldTarget) {
                        if (mTarget != -1) {
                            animateBorderIn(mTarget);
                            mFocusedZone = mTarget;
                        }
                        if (oldTarget != -1) {
                            animateBorderOut(oldTarget);
                        }
                        // z is the matched target zone here, because the loop breaks on a match.
                        // Its tile is placed just above the borders and below the other tiles.
                        if (oldTarget != -1 && mTarget != -1 && mTarget != mLockedZone) {
                            bringChildToBack(z.imageView, false);
                            requestLayout();
                        }

                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // A drop outside every zone, or back on the zone it came from, returns the
                    // tile to its place.
                    if (mTarget == -1 || mTarget == mLockedZone) {
                        animateBack();
                    } else {
                        // The locked fields are cleared because animateSwitch has already captured
                        // both zones' views; the state is then ANIMATING_SWITCH.
                        if (mSwitchWindowControllerCallbacks != null)
                            mSwitchWindowControllerCallbacks.onSwitch(mLockedZone, mTarget);
                        animateSwitch(mLockedZone, mTarget);
                        mLockedView = null;
                        mLockedZone = -1;
                        mTarget = -1;
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    // State is set to NONE first, and animateBack then switches it to
                    // ANIMATING_BACK, using the view and zone it reads before they are cleared
                    // here.
                    mState = State.NONE;
                    animateBack();
                    mLockedView = null;
                    mLockedZone = -1;
                    mTarget = -1;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Left empty, so children are positioned only by layoutZones; requestLayout calls elsewhere do
     * not move them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * rect stays null until layoutZones fills it for an active zone; isActive is set only by
     * updateActiveZones.
     */
    class Zone {
        ImageView imageView;
        View border;
        Rect rect;
        boolean isActive;

        Zone(ImageView imageView, View border, Rect rect) {
            this.imageView = imageView;
            this.rect = rect;
            this.border = border;
            this.border.setBackground(new BorderDrawable());
        }
    }

    /**
     * Fills four strips of mBroderThickness along the canvas edges by replacing the clip and
     * filling it with the border color. For thickness 4 on a 100×50 canvas, the strips are the top
     * 100×4, the bottom 100×4, and the left and right 4×42. setAlpha is ignored, so fading is done
     * through the border View's alpha.
     */
    class BorderDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            Rect bounds = new Rect();
            bounds.top = 0;
            bounds.left = 0;
            bounds.right = canvas.getWidth();
            bounds.bottom = canvas.getHeight();
            Rect drawingRect = new Rect();
            drawingRect.set(bounds.left, bounds.top, bounds.right, bounds.top + mBroderThickness);
            canvas.clipRect(drawingRect, Region.Op.REPLACE);
            canvas.drawColor(mBorderLineColor);
            drawingRect.set(bounds.left, bounds.top + mBroderThickness, bounds.left + mBroderThickness, bounds.bottom - mBroderThickness);
            canvas.clipRect(drawingRect, Region.Op.REPLACE);
            canvas.drawColor(mBorderLineColor);
            drawingRect.set(bounds.right - mBroderThickness, bounds.top + mBroderThickness, bounds.right, bounds.bottom - mBroderThickness);
            canvas.clipRect(drawingRect, Region.Op.REPLACE);
            canvas.drawColor(mBorderLineColor);
            drawingRect.set(bounds.left, bounds.bottom - mBroderThickness, bounds.right, bounds.bottom);
            canvas.clipRect(drawingRect, Region.Op.REPLACE);
            canvas.drawColor(mBorderLineColor);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    /**
     * Lock grows the tile to 0.91; unlock returns it to the zoomed-out 0.89. Both take 250 ms.
     */
    void animateTouchLock() {
        animateTouchLockInternal(0.91F);
    }

    void animateTouchUnlock() {
        animateTouchLockInternal(0.89F);
    }

    void animateTouchLockInternal(float to) {
        if (DEBUG) Log.d(TAG, "animateTouchLockInternal(" + to + ")");
        ObjectAnimator ax = ObjectAnimator.ofFloat(mLockedView, "scaleX", to).setDuration(250);
        ObjectAnimator ay = ObjectAnimator.ofFloat(mLockedView, "scaleY", to).setDuration(250);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(ax, ay);
        as.start();
    }

    void animateBorderOut(int zone) {
        animateBorder(0.0F, zone);
    }

    void animateBorderIn(int zone) {
        animateBorder(1.0F, zone);
    }

    /**
     * Fades the zone's border View to the target alpha over 150 ms.
     */
    void animateBorder(float to, int zone) {
        if (DEBUG) Log.d(TAG, "animateBorder(" + to + ", " + zone + ")");
        Zone z = mZones.get(zone);
        animateAlpha(to, z.border);
    }

    void animateAlpha(float to, View v) {
        ObjectAnimator a = ObjectAnimator.ofFloat(v, "alpha", to).setDuration(150);
        a.start();
    }

    /**
     * Zoom-out shrinks the active tiles to 0.89 over 500 ms; zoom-in restores them to 1.0 over 250
     * ms.
     */
    void animateZoomOut() {
        if (DEBUG) Log.d(TAG, "animateZoomOut()");
        animateZoom(0.89F, 500);
    }

    void animateZoomIn() {
        if (DEBUG) Log.d(TAG, "animateZoomIn()");
        animateZoom(1.0F, 250);
    }

    /**
     * Sets ANIMATING_ZOOM so touches are ignored. Every per-tile set added with play() runs in
     * parallel. The canceled flag belongs to this listener, so a superseded zoom still resets
     * mState but skips the hide and focus handling.
     */
    void animateZoom(float to, long duration) {
        if (DEBUG) Log.d(TAG, "animateZoom(" + to + ", " + duration + ")");
        mState = State.ANIMATING_ZOOM;
        AnimatorSet set = new AnimatorSet();
        for (Integer zone : mZones.keySet()) {
            Zone z = mZones.get(zone);
            if (z.isActive) {
                ObjectAnimator ax = ObjectAnimator.ofFloat(z.imageView, "scaleX", to).setDuration(duration);
                ObjectAnimator ay = ObjectAnimator.ofFloat(z.imageView, "scaleY", to).setDuration(duration);
                AnimatorSet as = new AnimatorSet();
                as.playTogether(ax, ay);
                set.play(as);
            }
        }
        set.addListener(new Animator.AnimatorListener() {
            private boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animator) {
                if (DEBUG) Log.i("MIK", "animateZoom: onAnimationStart: mCurrentZoomAnimation=" + mCurrentZoomAnimation);
                // Cancels the earlier zoom when it is running or has not started yet, so only the
                // newest zoom finishes its end logic.
                if (mCurrentZoomAnimation != null && (mCurrentZoomAnimation.isRunning() || !mCurrentZoomAnimation.isStarted())) {
                    if (DEBUG) Log.i("MIK", "onAnimationStart: calling cancel");
                    mCurrentZoomAnimation.cancel();
                }
                // mFocusedAppZone stays -1, no focused app zone, until setFocusedZone is called.
                if (mFocusedAppZone != -1) {
                    animateBorderIn(mFocusedAppZone);
                    Zone z = mZones.get(mFocusedAppZone);
                    bringChildToFront(z.border);
                    requestLayout();
                }
                // Recorded after the cancel so that the next zoom started can cancel this one.
                mCurrentZoomAnimation = set;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (DEBUG) Log.i("MIK", "animateZoom: onAnimationEnd");
                mState = State.NONE;
                if (!canceled) {
                    // Hide path: the first end callback fires, then either the fade runs (when
                    // zone sizes changed in a swap) or the real end callback fires at once.
                    if (mHideRequested) {
                        mHideRequested = false;
                        triggerEndCallback();
                        if (mNeedsHideAnimation) {
                            animateTransparentHiding();
                        } else {
                            triggerRealEndCallback();
                        }
                    }
                    if (mFocusedAppZone != -1) {
                        // Deferred with post so the focused app zone's border moves back behind
                        // the tiles after the current frame; the focus is then restored to that
                        // zone.
                        SwitchView.this.post(new Runnable() {
                            public void run() {
                                Zone z = mZones.get(mFocusedAppZone);
                                bringChildToBack(z.border, true);
                                Log.i("MIK", "animateZoom: onAnimationEnd: movingBack " + z.border);
                                requestLayout();
                                mFocusedZone = mFocusedAppZone;
                            }
                        });
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (DEBUG) Log.i("MIK", "animateZoom: onAnimationCancel");
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * Swaps the two tiles by moving each to the other zone's left and top over 500 ms. The dragged
     * tile settles at 0.89, while the target dips to 0.8 in 167 ms and recovers to 0.89 in 333 ms,
     * so every part ends at 500 ms.
     */
    void animateSwitch(int zone1, int zone2) {
        if (DEBUG) Log.d(TAG, "animateSwitch(" + zone1 + ", " + zone2 + ")");
        mState = State.ANIMATING_SWITCH;
        Zone z1 = mZones.get(zone1);
        Zone z2 = mZones.get(zone2);
        // For example, zones of 540×960 and 1080×960 differ in width, so the flag is true.
        mNeedsHideAnimation = z1.rect.width() != z2.rect.width() || z1.rect.height() != z2.rect.height();
        ObjectAnimator ax1 = ObjectAnimator.ofFloat(z1.imageView, "x", (float) z2.rect.left).setDuration(500);
        ObjectAnimator ay1 = ObjectAnimator.ofFloat(z1.imageView, "y", (float) z2.rect.top).setDuration(500);
        ObjectAnimator ax2 = ObjectAnimator.ofFloat(z2.imageView, "x", (float) z1.rect.left).setDuration(500);
        ObjectAnimator ay2 = ObjectAnimator.ofFloat(z2.imageView, "y", (float) z1.rect.top).setDuration(500);
        ObjectAnimator asx1 = ObjectAnimator.ofFloat(z1.imageView, "scaleX", 0.89F).setDuration(500);
        ObjectAnimator asy1 = ObjectAnimator.ofFloat(z1.imageView, "scaleY", 0.89F).setDuration(500);
        ObjectAnimator asx2 = ObjectAnimator.ofFloat(z2.imageView, "scaleX", 0.8F).setDuration(167);
        ObjectAnimator asy2 = ObjectAnimator.ofFloat(z2.imageView, "scaleY", 0.8F).setDuration(167);
        ObjectAnimator asx22 = ObjectAnimator.ofFloat(z2.imageView, "scaleX", 0.89F).setDuration(333);
        ObjectAnimator asy22 = ObjectAnimator.ofFloat(z2.imageView, "scaleY", 0.89F).setDuration(333);
        AnimatorSet zset1 = new AnimatorSet();
        zset1.playTogether(asx2, asy2);
        AnimatorSet zset2 = new AnimatorSet();
        zset2.playTogether(asx22, asy22);
        AnimatorSet zset = new AnimatorSet();
        zset.playSequentially(zset1, zset2);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ax1, ay1, ax2, ay2, zset, asx1, asy1);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // State is reset to NONE before hide(), so hide() starts the zoom-in right away.
                mState = State.NONE;
                hide();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Animates the translation back to 0, which undoes the setX/setY drag offset and returns the
     * tile to the position layoutZones gave it.
     */
    void animateBack() {
        if (mLockedView == null) {
            if (DEBUG) Log.e(TAG, "animateBack(): mLockedView=null");
            return;
        }
        mState = State.ANIMATING_BACK;
        ObjectAnimator ax = ObjectAnimator.ofFloat(mLockedView, "translationX", 0.0F).setDuration(500);
        ObjectAnimator ay = ObjectAnimator.ofFloat(mLockedView, "translationY", 0.0F).setDuration(500);
        AnimatorSet a = new AnimatorSet();
        a.playTogether(ax, ay);
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Skipped when hiding, because the zoom-in that follows restores scale and the
                // hide flow handles the borders.
                if (!mHideRequested) {
                    animateTouchUnlock();
                    if (mFocusedZone != -1) {
                        animateBorderOut(mFocusedZone);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mState = State.NONE;
                // A hide requested during the drag is carried out now, by zooming in.
                if (mHideRequested) {
                    animateZoomIn();
                }
                mLockedView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mState = State.NONE;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        a.start();
        // When focus no longer rests on the grabbed zone, that zone's border is faded and
        // mLockedZone cleared; otherwise mLockedZone stays set.
        if (mFocusedZone != mLockedZone) {
            animateBorderOut(mLockedZone);
            mLockedZone = -1;
        }
    }

    /**
     * Fades the whole view to alpha 0 over 150 ms and then sends the real end callback;
     * invalidateRectangles resets alpha to 1.
     */
    private void animateTransparentHiding() {
        ObjectAnimator a = ObjectAnimator.ofFloat(SwitchView.this, "alpha", 0.0F).setDuration(150);
        a.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // nothing required
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                triggerRealEndCallback();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // nothing required
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // nothing required
            }
        });
        a.start();
    }

    /**
     * The two end callbacks can fire together or be separated by the fade in
     * animateTransparentHiding.
     */
    private void triggerEndCallback() {
        if (mSwitchWindowControllerCallbacks != null)
            mSwitchWindowControllerCallbacks.onLastAnimationFinished();
    }

    private void triggerRealEndCallback() {
        if (mSwitchWindowControllerCallbacks != null)
            mSwitchWindowControllerCallbacks.onLastAnimationFinishedReal();
    }

    /**
     * Rebuilds the zone set only when the arrange state changed: every zone is hidden, then state
     * 1 shows 3 and 12, state 8 shows 1, 2, 4 and 8, state 4 shows 3, 4 and 8, and state 2 shows
     * 12, 1 and 2. On every call it also re-shows the focused border, fetches the center point and
     * lays out again.
     */
    public void updateActiveZones() {
        if (DEBUG) Log.v(TAG, "setActiveZones()");
        int arrangeState = mMultiwindowFacade.getArrangeState();
        if (mArrangeState != arrangeState) {
            for (Zone z : mZones.values()) {
                z.imageView.setVisibility(View.GONE);
                z.isActive = false;
                z.border.setVisibility(View.GONE);
            }
            if (1 == arrangeState) {
                activateZone(3);
                activateZone(12);
            } else if (8 == arrangeState) {
                activateZone(1);
                activateZone(2);
                activateZone(4);
                activateZone(8);
            } else if (4 == arrangeState) {
                activateZone(3);
                activateZone(4);
                activateZone(8);
            } else if (2 == arrangeState) {
                activateZone(12);
                activateZone(1);
                activateZone(2);
            } else if (DEBUG) {
                Log.e(TAG, "Unknown arranged state (" + arrangeState + ")! All views are hidden.");
            }
            mArrangeState = arrangeState;
        }
        if (mFocusedZone != -1) {
            Zone z = mZones.get(mFocusedZone);
            z.border.setAlpha(1.0F);
        }
        // mPoint must be set before layoutZones, which places the divider lines from it.
        mPoint = mMultiwindowFacade.getCenterBarPoint(0);
        layoutZones();
    }

    private void activateZone(int zone) {
        Zone z = mZones.get(zone);
        z.imageView.setVisibility(View.VISIBLE);
        z.isActive = true;
        z.border.setVisibility(View.VISIBLE);
    }

    /**
     * Clears tile images and border highlights, and restores the view alpha after a hiding fade.
     */
    public void invalidateRectangles() {
        for (Zone z : mZones.values()) {
            z.imageView.setImageDrawable(null);
            z.border.setAlpha(0.0F);
        }
        setAlpha(1.0F);
    }

    /**
     * Cuts each active zone's rect out of one full screenshot, so layoutZones must already have
     * set rects that lie inside the bitmap. b is recycled afterwards and must not be reused by the
     * caller.
     */
    public void setImage(Bitmap b) {
        for (Zone z : mZones.values()) {
            if (z.isActive) {
                Bitmap cropped = Bitmap.createBitmap(b, z.rect.left, z.rect.top, z.rect.width(), z.rect.height());
                z.imageView.setImageBitmap(cropped);
            }
        }
        b.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Read before super.onMeasure, so it holds the previous pass's width; a change such as a
        // rotation triggers a fresh layout of the zones.
        int width = this.getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.getMeasuredWidth() != width)
            layoutZones();
    }

    /**
     * Gets each active zone's bounds from the facade and clamps them to the display: right and
     * bottom to its size, top and left to 0. A null bound is logged and skipped, leaving that tile
     * where it was.
     */
    public void layoutZones() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        for (Integer zone : mZones.keySet()) {
            Zone z = mZones.get(zone);
            if (z.isActive) {
                z.rect = mMultiwindowFacade.getZoneBounds(zone);
                if (z.rect == null) {
                    Log.e(TAG, "getZoneBounds(" + zone + ") is null");
                    continue;
                }
                if (z.rect.right > dm.widthPixels)
                    z.rect.right = dm.widthPixels;
                if (z.rect.bottom > dm.heightPixels)
                    z.rect.bottom = dm.heightPixels;
                if (z.rect.top < 0)
                    z.rect.top = 0;
                if (z.rect.left < 0)
                    z.rect.left = 0;
                z.imageView.layout(z.rect.left, z.rect.top, z.rect.right, z.rect.bottom);
                z.imageView.setTranslationX(0.0f);
                z.imageView.setTranslationY(0.0f);
                // The border is laid out on a copy of the rect that adjustBounds has grown, so it
                // extends past the tile edges.
                Rect borderRect = new Rect(z.rect);
                adjustBounds(borderRect);
                z.border.layout(borderRect.left, borderRect.top, borderRect.right, borderRect.bottom);
                if (DEBUG) Log.d(TAG, "layoutZones(): rect=" + z.rect);
            }
        }
        // Both lines are 2 px thick and centered on mPoint. The vertical line spans the full
        // height. The horizontal line starts at mPoint.x in state 4, ends at mPoint.x in state 2,
        // and spans the full width otherwise.
        int horizontalLeft = 0;
        if (4 == mArrangeState) {
            horizontalLeft = mPoint.x;
        }
        int horizontalRight = getMeasuredWidth();
        if (2 == mArrangeState) {
            horizontalRight = mPoint.x;
        }
        mHLine.layout(horizontalLeft, mPoint.y - 1, horizontalRight, mPoint.y + 1);
        mVLine.layout(mPoint.x - 1, 0, mPoint.x + 1, this.getMeasuredHeight());
    }

    /**
     * Only an uncanceled BACK key release hides the overlay; all other key events return false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return false;
    }

    /**
     * When idle, a configuration change tears the overlay down and sends both end callbacks; in
     * all cases the zones are recomputed.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (mState == State.NONE) {
            invalidateRectangles();
            triggerEndCallback();
            triggerRealEndCallback();
        }
        updateActiveZones();
    }

    /**
     * mFocusedAppZone keeps the app's focus so the zoom listener can restore the border after the
     * user's drag focus has moved.
     */
    public void setFocusedZone(int focusedZone) {
        mFocusedZone = focusedZone;
        mFocusedAppZone = focusedZone;
    }

    /**
     * Grows only the edges that do not touch the view's edges, so borders of neighboring zones
     * overlap on the divider. Left and top shrink by the floor of half the thickness, while right
     * and bottom grow by half rounded; with thickness 5, left moves by 2 and right by 3.
     */
    public void adjustBounds(Rect bounds) {
        if (bounds.left != 0) {
            bounds.left = bounds.left - mBroderThickness / 2;
        }
        if (bounds.top != 0) {
            bounds.top = bounds.top - mBroderThickness / 2;
        }
        if (bounds.right != getWidth()) {
            bounds.right = bounds.right + (int) (mBroderThickness / 2.0F + 0.5f);
        }
        if (bounds.bottom != getHeight()) {
            bounds.bottom = bounds.bottom + (int) (mBroderThickness / 2.0F + 0.5f);
        }
    }
}
