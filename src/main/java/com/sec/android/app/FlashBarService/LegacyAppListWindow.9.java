/*
 * Draws the multi-window tray's guideline overlay window and runs the chained icon animations
 * shown over it. makeGuideLineLayout binds and hides every overlay view and parks the window at
 * zero size and GONE. prepareAnimationIcon then grows the window to the full display, and
 * endAnimationIcon shrinks it back. The template chain runs capture fade (animationTemplateStart,
 * using GetCaptureImage), then icon appear, then icon move, then endAnimationIcon plus
 * animationTemplateIcon. Each stage is started from the previous stage's onAnimationEnd, so the
 * listeners enforce the order, and every chain ends in startCollapseTimer.
 */
package com.sec.android.app.FlashBarService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.List;

public class LegacyAppListWindow extends AbstractAppListWindow {
    /**
     * View animated by animationTemplateIcon at the end of the template chain; it must be non-null
     * by then.
     */
    private View templateAnimationIcon;
    /**
     * Display height in pixels; sizes the overlay window and the vertical offsets of the
     * recent-icon move.
     */
    private int mDisplayHeight;
    private int mDisplayWidth;
    private GuideLineImageView mBottomGuideline;
    private boolean mbEditmode;
    private FrameLayout mGuidelineLayout;
    private ImageView mPositionGuideline;
    /**
     * Its y coordinate splits the display into upper and lower halves for the two recent-icon
     * moves.
     */
    private Point mCenterBarPoint;
    /**
     * Tray position code: the template move compares it with 103 and 104, and pkgManagerList
     * passes it to the edit window.
     */
    private int mAppListPosition;
    /**
     * When non-empty, the template move also slides both icons up to y = 0.
     */
    private List<LinearLayout> mAppListVertical;
    private GuideLineImageView mTopGuideline;
    /**
     * Overlay window that hosts all guideline and animation views; it is zero-sized and GONE while
     * idle.
     */
    private Window mWindowGuideline;
    private ImageView mSplitGuideline;
    private ImageView mFocusGuideline;
    private GuideLineImageView mSideSyncDropGuideline;
    private ImageView mAnimationBackground;
    private ImageView mAnimationCapture1;
    private ImageView mAnimationCapture2;
    private ImageView mAnimationIcon1;
    private ImageView mAnimationIcon2;
    private ImageView mRecentIcon;
    private ImageView mTemplateIconFinal;
    /**
     * Last focus rect pushed to the facade, so the facade is updated only on change; it must be
     * non-null before updateSplitGuideLayout runs.
     */
    Rect mPreviewFocusedRect;
    protected AppListEditWindow mAppListEditWindow;
    /**
     * Attached to the guideline layout in makeGuideLineLayout.
     */
    View.OnDragListener mGuidelineDragListener;

    /**
     * Returns a bitmap of the rect region of the screen in the current orientation, or null when
     * the rect's width or height is below 1. With 90 degrees and metrics 1920x1080, rotating by
     * -90 maps the dims to (1080, -1920); abs gives a 1080x1920 natural-orientation screenshot.
     */
    private Bitmap GetCaptureImage(Rect rect) {
        Matrix mRotateMatrix = new Matrix();
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        // Screen size in the display's natural orientation
        float[] dims = {metrics.widthPixels, metrics.heightPixels};
        float degrees = getDegreesForRotation(display.getRotation());
        mRotateMatrix.reset();
        mRotateMatrix.preRotate(-degrees);
        mRotateMatrix.mapPoints(dims);
        dims[0] = Math.abs(dims[0]);
        dims[1] = Math.abs(dims[1]);

        // The screenshot is taken at natural-orientation size, so it must be rotated before rect
        // can index it.
        Bitmap curtain = SurfaceControl.screenshot((int) dims[0], (int) dims[1],
            20000, 159999);

        // Rotate the screenshot back to the current display orientation
        Bitmap temp = Bitmap.createBitmap((int) metrics.widthPixels,
                (int) metrics.heightPixels, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(temp);
        // Centre (960, 540), rotate 90, then shift back by half the natural size (540, 960), so
        // the portrait shot fills the landscape bitmap.
        canvas.translate(temp.getWidth() / 2, temp.getHeight() / 2);
        canvas.rotate(degrees);
        canvas.translate(-dims[0] / 2, -dims[1] / 2);
        canvas.drawBitmap(curtain, 0, 0, null);
        canvas.setBitmap(null);

        canvas.clipRect(rect);

        Bitmap retval = null;
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;

        // An empty or inverted rect yields null; animationTemplateStart checks for that and skips
        // the capture stages.
        if (w >= 1 && h >= 1) {
            retval = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(retval);
            // Source and destination have the same size, so the region is copied 1:1 to the
            // bitmap's origin.
            canvas2.drawBitmap(temp,
                    new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom),
                    new Rect(0, 0, (int) (rect.right - rect.left), (int) (rect.bottom - rect.top)), null);
        }

        return retval;
    }

    private void animationTemplateStart() {
        // Copies of the current params, so margins can be set without touching the views' live
        // params.
        final ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(mAnimationCapture1.getLayoutParams());
        final ViewGroup.MarginLayoutParams lp2 = new ViewGroup.MarginLayoutParams(mAnimationCapture2.getLayoutParams());
        // Must come before getRectByZone, so the zone rects reflect the current window layout.
        mAppListController.updateWindowRects();
        final Bitmap icon1 = GetCaptureImage(mAppListController.getRectByZone(3));
        final Rect rect = mAppListController.getRectByZone(12);
        final Bitmap icon2 = GetCaptureImage(rect);
        // If either capture fails, the capture, appear and move stages are skipped and the chain
        // jumps to the final icon animation, which still ends in the collapse timer.
        if (icon1 == null || icon2 == null) {
            endAnimationIcon();
            animationTemplateIcon();
            return;
        }

        mAnimationCapture1.setImageBitmap(icon1);
        lp1.setMargins(rect.left, rect.top, 0, 0);
        mAnimationCapture2.setImageBitmap(icon2);
        lp2.setMargins(rect.left, rect.top, 0, 0);
        mAnimationCapture1.setLayoutParams(new FrameLayout.LayoutParams(lp1));
        mAnimationCapture2.setLayoutParams(new FrameLayout.LayoutParams(lp2));

        mAnimationCapture1.setVisibility(View.VISIBLE);
        mAnimationCapture2.setVisibility(View.VISIBLE);

        // Both captures run the same animation resource and start together.
        Animation am1 = AnimationUtils.loadAnimation(mContext, 2130968607);
        am1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden and detached on end, so the capture stays invisible once its animation
                // finishes.
                mAnimationCapture1.setVisibility(View.INVISIBLE);
                mAnimationCapture1.setAnimation(null);
            }
        });

        Animation am2 = AnimationUtils.loadAnimation(mContext, 2130968607);
        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationCapture2.setVisibility(View.INVISIBLE);
                mAnimationCapture2.setAnimation(null);

                // Only the second capture's end advances the chain, to the icon-appear stage.
                animationTemplateIconAppear();
            }
        });
        mAnimationCapture1.startAnimation(am1);
        mAnimationCapture2.startAnimation(am2);
    }

    /**
     * Shows both animation icons and plays the same appear animation on each; the second icon's
     * end starts the move stage.
     */
    private void animationTemplateIconAppear() {
        mAnimationIcon1.setVisibility(View.VISIBLE);
        mAnimationIcon2.setVisibility(View.VISIBLE);

        Animation am1 = AnimationUtils.loadAnimation(mContext, 2130968612);
        am1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon1.setAnimation(null);
            }
        });

        Animation am2 = AnimationUtils.loadAnimation(mContext, 2130968612);
        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon2.setAnimation(null);

                animationTemplateIconMove();
            }
        });
        mAnimationIcon1.startAnimation(am1);
        mAnimationIcon2.startAnimation(am2);
    }

    /**
     * Slides and fades both icons over 500 ms, then tears down the overlay and starts the final
     * template animation.
     */
    private void animationTemplateIconMove() {
        float offset1X = 0;
        float offset1Y = 0;
        float offset2X = 0;
        float offset2Y = 0;

        switch (mAppListPosition) {
            case 103:
                // In portrait both icons shift left by half the width (1080 gives -540). In
                // landscape each shifts by its own -x, so its left edge lands at 0.
                if (isPortrait()) {
                    offset1X = -((float)mDisplayWidth / 2);
                    offset2X = -((float)mDisplayWidth / 2);
                } else {
                    offset1X = -mAnimationIcon1.getX();
                    offset2X = -mAnimationIcon2.getX();
                }
                break;

            case 104:
                if (isPortrait()) {
                    offset1X = (float)mDisplayWidth / 2;
                    offset2X = (float)mDisplayWidth / 2;
                } else {
                    // Moves the icon's left edge to the display's right edge; with width 1920 and
                    // x 600 the offset is 1320.
                    offset1X = mDisplayWidth - mAnimationIcon1.getX();
                    offset2X = mDisplayWidth - mAnimationIcon2.getX();
                }
                break;

            // Any other position leaves the horizontal offset at 0.
            default:
                break;
        }
        if (mAppListVertical != null && !mAppListVertical.isEmpty()) {
            offset1Y = -mAnimationIcon1.getY();
            offset2Y = -mAnimationIcon2.getY();
        }

        Animation am1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset1X, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset1Y);
        am1.setDuration(500);

        Animation am2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset2X, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset2Y);
        am2.setDuration(500);

        // One alpha animation is shared by both sets. AnimationSet(false) keeps each child's own
        // interpolator, so only the fade accelerates.
        Animation am3 = new AlphaAnimation(1f, 0.2f);
        am3.setInterpolator(new AccelerateInterpolator());
        am3.setDuration(500);

        AnimationSet as1 = new AnimationSet(false);
        as1.addAnimation(am1);
        as1.addAnimation(am3);

        AnimationSet as2 = new AnimationSet(false);
        as2.addAnimation(am2);
        as2.addAnimation(am3);

        as1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon1.setVisibility(View.INVISIBLE);
                mAnimationIcon1.setAnimation(null);
            }
        });

        as2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon2.setVisibility(View.INVISIBLE);
                mAnimationIcon2.setAnimation(null);

                // Only the second icon's end triggers the teardown and the next stage.
                endAnimationIcon();
                animationTemplateIcon();
            }
        });

        mAnimationIcon1.startAnimation(as1);
        mAnimationIcon2.startAnimation(as2);
    }

    /**
     * Relayouts the list and its scroll position before animating, so templateAnimationIcon is in
     * its final place; ends by starting the collapse timer.
     */
    private void animationTemplateIcon() {
        updateAppListRelayout(true);
        updateScrollPositionTemplate();
        Animation am = AnimationUtils.loadAnimation(mContext, 2130968613);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                templateAnimationIcon.setAnimation(null);

                startCollapseTimer();
            }
        });
        templateAnimationIcon.startAnimation(am);
    }

    /**
     * Same appear step as the template chain, but the second icon's end leads to the home-key
     * move.
     */
    private void animationRecentIconAppearByHomeKey() {
        mAnimationIcon1.setVisibility(View.VISIBLE);
        mAnimationIcon2.setVisibility(View.VISIBLE);

        Animation am1 = AnimationUtils.loadAnimation(mContext, 2130968612);
        am1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon1.setAnimation(null);
            }
        });

        Animation am2 = AnimationUtils.loadAnimation(mContext, 2130968612);
        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon2.setAnimation(null);

                animationRecentIconMoveByHomeKey();
            }
        });
        mAnimationIcon1.startAnimation(am1);
        mAnimationIcon2.startAnimation(am2);
    }

    /**
     * Moves icon 1 first over 300 ms. Only when it ends does icon 2 move over 500 ms, so the two
     * moves run one after the other.
     */
    private void animationRecentIconMoveByHomeKey() {
        float offset1X = 0;
        float offset1Y = 0;

        // Integer division happens before the float cast, so width 1081 gives -540.0.
        offset1X = -((float)(mDisplayWidth / 2));
        // With centre y 1000 and indicator 60 this is -(940 / 2) = -470, the middle of the upper
        // part.
        offset1Y = -((float)((mCenterBarPoint.y  - getApplistIndicatorSize()) / 2));

        Animation am1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset1X, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset1Y);
        am1.setDuration(300);
        am1.setInterpolator(new AccelerateInterpolator());

        Animation am3 = new AlphaAnimation(1f, 0.2f);
        am3.setInterpolator(new AccelerateInterpolator());
        am3.setDuration(300);

        AnimationSet as1 = new AnimationSet(false);
        as1.addAnimation(am1);
        as1.addAnimation(am3);

        as1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon1.setVisibility(View.INVISIBLE);
                mAnimationIcon1.setAnimation(null);

                // Icon 2 moves toward the middle of the lower part: with height 1920 and centre y
                // 1000, the offset is -(1000 + 460 - 60) = -1400.
                float offset2X = -((float)(mDisplayWidth / 2));
                float offset2Y = -((float)(mCenterBarPoint.y + (mDisplayHeight - mCenterBarPoint.y) / 2
                        - getApplistIndicatorSize()));

                // These locals shadow the outer am1, am3 and as1; the outer set has already
                // finished here.
                Animation am1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset2X, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset2Y);
                am1.setDuration(500);
                am1.setInterpolator(new AccelerateInterpolator());

                Animation am3 = new AlphaAnimation(1f, 0.2f);
                am3.setInterpolator(new AccelerateInterpolator());
                am3.setDuration(500);

                AnimationSet as1 = new AnimationSet(false);
                as1.addAnimation(am1);
                as1.addAnimation(am3);

                as1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAnimationIcon2.setVisibility(View.INVISIBLE);
                        mAnimationIcon2.setAnimation(null);

                        endAnimationIcon();
                        // After the overlay is torn down, the recent icon plays its final
                        // animation.
                        animationRecentIcon();
                    }
                });
                mAnimationIcon2.startAnimation(as1);
            }
        });
        mAnimationIcon1.startAnimation(as1);
    }

    /**
     * Plays the final animation on mRecentIcon, which must be non-null, and starts the collapse
     * timer when it ends.
     */
    private void animationRecentIcon() {
        Animation am = AnimationUtils.loadAnimation(mContext, 2130968613);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRecentIcon.setAnimation(null);

                startCollapseTimer();
            }
        });
        mRecentIcon.startAnimation(am);
    }

    @Override
    public void animationRecentIconByHomeKey() {
    }

    /**
     * Grows the overlay window to the full display so the animation views can be seen.
     * endAnimationIcon undoes this.
     */
    private void prepareAnimationIcon() {
        WindowManager.LayoutParams lpg = (WindowManager.LayoutParams) mWindowGuideline.getAttributes();
        lpg.x = 0;
        lpg.y = 0;
        lpg.width = mDisplayWidth;
        lpg.height = mDisplayHeight;
        mWindowGuideline.setAttributes(lpg);
        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), lpg);
        mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);

        // The background image is chosen by orientation.
        if (isPortrait()) {
            mAnimationBackground.setImageResource(2130837571);
        } else {
            mAnimationBackground.setImageResource(2130837572);
        }
        // setImageAlpha takes 0 to 255, so 90 leaves the background mostly transparent.
        mAnimationBackground.setImageAlpha(90);
        // Leaves a strip as tall as the app-list indicator uncovered at the bottom.
        mAnimationBackground.layout(0, 0,
                mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());

        mAnimationBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Hides and detaches every animation view, then shrinks the overlay window back to 0x0 and
     * GONE, the same idle state that makeGuideLineLayout sets up.
     */
    private void endAnimationIcon() {
        mAnimationBackground.setVisibility(View.INVISIBLE);
        mAnimationIcon1.setVisibility(View.INVISIBLE);
        mAnimationIcon2.setVisibility(View.INVISIBLE);
        mTemplateIconFinal.setVisibility(View.INVISIBLE);
        mAnimationIcon1.setAnimation(null);
        mAnimationIcon2.setAnimation(null);
        mTemplateIconFinal.setAnimation(null);

        WindowManager.LayoutParams lpg = (WindowManager.LayoutParams) mWindowGuideline.getAttributes();
        lpg.x = 0;
        lpg.y = 0;
        lpg.width = 0;
        lpg.height = 0;
        mWindowGuideline.setAttributes(lpg);
        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), lpg);
        mWindowGuideline.getDecorView().setVisibility(View.GONE);
    }

    /**
     * Must run before any other method here, because it binds every overlay view field and puts
     * the window into its idle state.
     */
    private void makeGuideLineLayout() {
        mGuidelineLayout = (FrameLayout) mWindowGuideline.findViewById(R.id.viewGuidelineLayout);
        mTopGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.viewTopGuideline);
        mBottomGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.viewBottomGuideline);
        mSideSyncDropGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.viewSideSyncDropGuideline);
        mPositionGuideline = (ImageView) mWindowGuideline.findViewById(R.id.viewPositionGuideline);
        mFocusGuideline = (ImageView) mWindowGuideline.findViewById(R.id.viewFocusGuideline);
        mAnimationBackground = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationBackground);
        mAnimationCapture1 = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationCapture1);
        mAnimationCapture2 = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationCapture2);
        mAnimationIcon1 = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationIcon1);
        mAnimationIcon2 = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationIcon2);
        mTemplateIconFinal = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationIconFinal);

        mTopGuideline.setVisibility(View.INVISIBLE);
        mBottomGuideline.setVisibility(View.INVISIBLE);
        mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
        mPositionGuideline.setVisibility(View.INVISIBLE);
        mFocusGuideline.setVisibility(View.INVISIBLE);
        mAnimationBackground.setVisibility(View.INVISIBLE);
        mAnimationCapture1.setVisibility(View.INVISIBLE);
        mAnimationCapture2.setVisibility(View.INVISIBLE);
        mAnimationIcon1.setVisibility(View.INVISIBLE);
        mAnimationIcon2.setVisibility(View.INVISIBLE);
        mTemplateIconFinal.setVisibility(View.INVISIBLE);
        // The split guideline is always hidden, but it is kept in a field only in the branch
        // below.
        mWindowGuideline.findViewById(R.id.viewSplitGuideline).setVisibility(View.INVISIBLE);

        // Only in this mode is mSplitGuideline bound, and the layout consumes every touch by
        // returning true.
        if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
            mSplitGuideline = (ImageView) mGuidelineLayout.findViewById(R.id.viewSplitGuideline);
            mSplitGuideline.setVisibility(View.INVISIBLE);
            mGuidelineLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch (View v, MotionEvent event) {
                    return true;
                }

            });
        }

        mGuidelineLayout.setOnDragListener(mGuidelineDragListener);

        WindowManager.LayoutParams lpg = (WindowManager.LayoutParams) mWindowGuideline.getAttributes();
        // Not focusable, so the overlay never takes key focus from the windows beneath it.
        lpg.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lpg.x = 0;
        lpg.y = 0;
        lpg.width = 0;
        lpg.height = 0;
        lpg.gravity = Gravity.LEFT | Gravity.TOP;
        // The title carries the current user id.
        lpg.setTitle("FlashBarService/GuideLine " + UserHandle.myUserId());
        mWindowGuideline.setAttributes(lpg);
        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), lpg);
        mWindowGuideline.getDecorView().setVisibility(View.GONE);
        // Any touch that reaches the decor view hides the overlay; returning false leaves the
        // event unconsumed.
        mWindowGuideline.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWindowGuideline.getDecorView().setVisibility(View.GONE);
                return false;
            }

        });
    }

    /**
     * Needs mSplitGuideline, which is bound only when GUI_SCALE_PREVIEW is set, and a non-null
     * mPreviewFocusedRect. It sizes the split guideline to the preview rect and the position
     * guideline to the focused guide rect.
     */
    void updateSplitGuideLayout() {
        int padding = (int) mContext.getResources().getDimension(2131296280);
        Rect previewRect = mMultiWindowFacade.getPreviewRect(0, padding);
        ViewGroup.LayoutParams mlp = mSplitGuideline.getLayoutParams();

        mlp.width = previewRect.width();
        mlp.height = previewRect.height();
        mSplitGuideline.setLayoutParams(mlp);

        final ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(mlp);
        // Converts to overlay coordinates: preview left 20, top 100, padding 20 and indicator 60
        // give left 0, top 40.
        previewRect.offset(-padding, -getApplistIndicatorSize());
        lp.setMargins(previewRect.left, previewRect.top,
                previewRect.right, previewRect.bottom);
        mSplitGuideline.setLayoutParams(lp);

        // Window rects are refreshed before reading the guide rect so it matches the current
        // layout.
        mAppListController.updateWindowRects();
        Rect focusRect = mAppListController.getCurrentGuideRect();
        // The facade's full-app zone is pushed only when the focused rect changed.
        if (!mPreviewFocusedRect.equals(focusRect)) {
            mPreviewFocusedRect.set(focusRect);
            mMultiWindowFacade.setPreviewFullAppZone(mAppListController.mPreviewFullAppZone);
        }

        ViewGroup.LayoutParams poslp = mPositionGuideline.getLayoutParams();
        poslp.width = mPreviewFocusedRect.width();
        poslp.height = mPreviewFocusedRect.height();

        // The position guideline takes the focused rect's size and sits at its top-left.
        final ViewGroup.MarginLayoutParams poslp2 = new FrameLayout.LayoutParams(poslp);
        poslp2.setMargins(mPreviewFocusedRect.left, mPreviewFocusedRect.top,
                mPreviewFocusedRect.right, mPreviewFocusedRect.bottom);
        mPositionGuideline.setLayoutParams(poslp2);
    }

    @Override
    public void pkgManagerList(Intent intent) {
        // Only when the tray info reports a change is the list relaid out, and the edit window is
        // redrawn only while edit mode is on.
        if (mMultiWindowTrayInfo.pkgManagerList(intent, false)) {
            updateAppListRelayout(true);
            if (mbEditmode) mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
        }
    }
}
