/*
 * Manages the grid app-tray window's animations and help popups. animationHistoryBarUI slides the
 * history-bar dialog in from the side that matches mAppListPosition.
 * animationHistoryBarThumbNailAddDisappear either shrinks the "add" image and then swaps in the
 * new thumbnail, or launches the intent at once. The traybar help popup is built by
 * makeTraybarHelpPopupLayout and shown by showTraybarHelpPopup. While it is up, an orientation
 * listener rebuilds it through rotateTraybarHelpPopup whenever the display rotation changes.
 * mIsCheckBoxChecked carries the "don't show again" choice across those rebuilds until
 * hideTraybarHelpPopup clears it.
 */
package com.sec.android.app.FlashBarService;

import android.content.Intent;
import android.content.res.Resources;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppListGridWindow extends AbstractAppListWindow {
    private ViewGroup mMainFrame;
    private ImageView mAppTrayBG;
    private RelativeLayout mHistoryBarAddImageLayout;
    private RelativeLayout mHistoryBarDialogLayout;
    private RelativeLayout mHistoryBarNewThumbNailLayout;
    private PopupWindow mDragHelpPopupWindow;
    private PopupWindow mHelpPopupWindowTraybar;
    private PopupWindow mCenterHelpPopupWindow;
    private Intent mNewInstanceIntent;
    private Resources mResouces;
    /**
     * Selects the slide direction in animationHistoryBarUI; only 103 and 104 produce a translation
     * there.
     */
    private int mAppListPosition;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private boolean mIsCheckBoxChecked;
    /**
     * Set to true when the disappear animation starts; this class never sets it back to false.
     */
    private boolean mMakeInstanceAniRunning;
    private OrientationEventListener orientationListener;
    /**
     * Holds the last Display.getRotation() index (0 to 3), not an angle in degrees; it is compared
     * against new readings to spot real rotation changes.
     */
    private int lastDegrees;

    /**
     * Slides the dialog in horizontally to its laid-out position while it fades in, both over 300
     * ms.
     */
    private void animationHistoryBarUI() {
        Animation translateAnimation;
        switch(mAppListPosition) {
            case 103:
                // Starts one frame-width to the left, so the frame enters from the left edge.
                translateAnimation = new TranslateAnimation(-mMainFrame.getWidth(), 0.0F, 0.0F, 0.0F);
                break;
            case 104:
                DisplayMetrics currentMetric = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(currentMetric);
                // Starts past the right edge of the screen: with a 1080 px wide display and a 200
                // px frame, it starts at x offset 1280 and moves to 0.
                translateAnimation = new TranslateAnimation((float)(currentMetric.widthPixels + mMainFrame.getWidth()), 0.0F, 0.0F, 0.0F);
                break;
            default:
                translateAnimation = null;
        }

        translateAnimation.setDuration(300L);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(300L);
        // With false, each child keeps its own interpolator: decelerate for the slide, accelerate
        // for the fade.
        AnimationSet mAniSet = new AnimationSet(false);
        mAniSet.addAnimation(translateAnimation);
        mAniSet.addAnimation(alphaAnimation);
        // Clearing first cancels any slide still running, so repeated calls restart the animation
        // cleanly.
        this.mHistoryBarDialogLayout.clearAnimation();
        this.mHistoryBarDialogLayout.startAnimation(mAniSet);
    }

    /**
     * With bAni the intent is not started here; it is only stored in mNewInstanceIntent when the
     * 500 ms shrink-and-fade begins.
     */
    private void animationHistoryBarThumbNailAddDisappear(final Intent sendIntent, boolean bAni) {
        // Scales from full size to zero, with the pivot at the middle (0.5) of both axes.
        Animation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        scaleAnimation.setDuration(500L);
        // Fill-after keeps the image at zero size after the animation, until the end callback
        // hides it.
        scaleAnimation.setFillAfter(true);
        Animation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(500L);
        AnimationSet mAniSet = new AnimationSet(false);
        mAniSet.addAnimation(scaleAnimation);
        mAniSet.addAnimation(alphaAnimation);
        mAniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMakeInstanceAniRunning = true;
                mNewInstanceIntent = sendIntent;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mHistoryBarAddImageLayout.getVisibility() == View.VISIBLE) {
                    mHistoryBarAddImageLayout.setVisibility(View.GONE);
                }

                if (mHistoryBarNewThumbNailLayout.getVisibility() == View.GONE) {
                    mHistoryBarNewThumbNailLayout.setVisibility(View.VISIBLE);
                }

                animationHistoryBarThumbNailNew();
            }
        });
        if(bAni) {
            this.mHistoryBarAddImageLayout.clearAnimation();
            this.mHistoryBarAddImageLayout.startAnimation(mAniSet);
        } else {
            // Without animation, the intent is launched straight away and no state fields are
            // touched.
            this.mAppListController.startActivitySafe(sendIntent);
        }

    }

    @Override
    public boolean hideCenterBarHelpUi() {
        boolean bRet;
        if(this.mCenterHelpPopupWindow != null && this.mCenterHelpPopupWindow.isShowing()) {
            this.mCenterHelpPopupWindow.dismiss();
            this.mCenterHelpPopupWindow.setContentView(null);
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    private void showDragHelpUi() {}

    @Override
    public boolean hideDragHelpUi() {
        boolean bRet;
        if(this.mDragHelpPopupWindow != null && this.mDragHelpPopupWindow.isShowing()) {
            this.mDragHelpPopupWindow.dismiss();
            this.mDragHelpPopupWindow.setContentView(null);
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }
    /**
     * Rebuilds the traybar popup from scratch each time. If the layout or a resource is missing,
     * the catch leaves the earlier popup, if any, untouched.
     */
    private void makeTraybarHelpPopupLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService("layout_inflater");
            View helpUi = inflater.inflate(R.layout.multistar_help_popup, null);
            if(helpUi != null) {
                // Any earlier popup is dismissed before the new one replaces it. Its dismiss
                // listener also releases the old orientation listener.
                this.dismissHelpPopupWindowTraybar();
                this.mHelpPopupWindowTraybar = new PopupWindow(helpUi);
                // The popup covers the full display size; its own position is set later in the
                // layout-change listener.
                this.mHelpPopupWindowTraybar.setWidth(this.mDisplayWidth);
                this.mHelpPopupWindowTraybar.setHeight(this.mDisplayHeight);
                this.mHelpPopupWindowTraybar.setFocusable(true);
                this.mHelpPopupWindowTraybar.setInputMethodMode(2);
                this.mHelpPopupWindowTraybar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    // Stops the rotation tracking tied to this popup, so a dismissed popup is
                    // never rebuilt.
                    public void onDismiss() {
                        if(AppListGridWindow.this.orientationListener != null) {
                            AppListGridWindow.this.orientationListener.disable();
                            AppListGridWindow.this.orientationListener = null;
                        }

                    }
                });
                final CheckBox checkBox = (CheckBox)helpUi.findViewById(R.id.multistar_checkbox);
                ImageView helpImage = (ImageView)helpUi.findViewById(2131689600);
                final TextView contents = (TextView)helpUi.findViewById(R.id.multistar_contents);
                mService.getStatusBarTransparentState();
                int traybar_height = this.mContext.getResources().getDimensionPixelSize(17104908);
                int helppopup_text_height = contents.getHeight();
                helpUi.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Runs after each layout pass, so the resource sizes and the current
                        // display size are read at that moment.
                        int traybar_height = AppListGridWindow.this.mContext.getResources().getDimensionPixelSize(17104908);
                        int helppopup_text_height = contents.getHeight();
                        int mHelpPopupWidth = (int)AppListGridWindow.this.mResouces.getDimension(R.dimen.multistar_help_popup_width);
                        int mHelpPopupHeight = (int)AppListGridWindow.this.mResouces.getDimension(R.dimen.multistar_help_popup_height);
                        // Anchors the popup near the bottom-right corner: display width 1080,
                        // popup width 600 and x offset 40 give x = 440. The y value is computed
                        // the same way from the heights.
                        int x = (int)((float)AppListGridWindow.this.mDisplayWidth - ((float)mHelpPopupWidth + AppListGridWindow.this.mResouces.getDimension(R.dimen.multistar_help_x_offset)));
                        int y = (int)((float)AppListGridWindow.this.mDisplayHeight - ((float)mHelpPopupHeight + AppListGridWindow.this.mResouces.getDimension(R.dimen.multistar_help_y_offset)));
                        AppListGridWindow.this.mHelpPopupWindowTraybar.update(x, y, AppListGridWindow.this.mDisplayWidth, AppListGridWindow.this.mDisplayHeight);
                    }
                });
                this.lastDegrees = this.mWindowManager.getDefaultDisplay().getRotation();
                this.orientationListener = new OrientationEventListener(this.mContext) {
                    // The listener fires on every small change of the sensor angle. Comparing
                    // rotation indices means the popup is rebuilt only when the display rotation
                    // itself changes.
                    public void onOrientationChanged(int angle) {
                        Display defaultDisplay = AppListGridWindow.this.mWindowManager.getDefaultDisplay();
                        int newDegrees = defaultDisplay.getRotation();
                        if(AppListGridWindow.this.lastDegrees != newDegrees) {
                            if(AppListGridWindow.this.mHelpPopupWindowTraybar != null) {
                                AppListGridWindow.this.rotateTraybarHelpPopup();
                            }

                            AppListGridWindow.this.lastDegrees = newDegrees;
                        }

                    }
                };
                this.orientationListener.enable();
                // Restores the user's earlier tick, because a rotation rebuild creates a fresh
                // checkbox.
                checkBox.setChecked(this.mIsCheckBoxChecked);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        AppListGridWindow.this.mIsCheckBoxChecked = checkBox.isChecked();
                    }
                });
                Button moreBtn = (Button)helpUi.findViewById(R.id.multistar_more);
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // When the box is ticked, a 1 is saved in the system setting under the
                        // traybar key before the popup closes.
                        if(checkBox.isChecked()) {
                            Settings.System.putIntForUser(AppListGridWindow.this.mContext.getContentResolver(), "do_not_show_help_popup_traybar", 1, -2);
                        }

                        // Hides the popup and updates the flash bar state, then opens the
                        // multi-window section of the help hub for the current user.
                        AppListGridWindow.this.hideTraybarHelpPopup();
                        AppListGridWindow.this.updateFlashBarState(false, false);
                        Intent intent = new Intent("com.samsung.helphub.HELP");
                        intent.setFlags(807403520);
                        intent.putExtra("helphub:section", "multi_window");
                        AppListGridWindow.this.mContext.startActivityAsUser(intent, UserHandle.CURRENT);
                    }
                });
                Button actionBtn = (Button)helpUi.findViewById(R.id.multistar_action);
                actionBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if(checkBox.isChecked()) {
                            Settings.System.putIntForUser(AppListGridWindow.this.mContext.getContentResolver(), "do_not_show_help_popup_traybar", 1, -2);
                        }

                        AppListGridWindow.this.hideTraybarHelpPopup();
                        // Uses the same save-and-hide steps as the other button, then opens the
                        // bezel UI instead of the help page.
                        AppListGridWindow.this.openBezelUI();
                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            ;
        }

    }

    /**
     * Stops the collapse timer before building the popup. If building fails, nothing is shown.
     */
    private void showTraybarHelpPopup() {
        this.cancelCollapseTimer();
        this.makeTraybarHelpPopupLayout();
        if(this.mHelpPopupWindowTraybar != null) {
            this.mHelpPopupWindowTraybar.showAtLocation(this.mAppTrayBG, 51, 0, 0);
        }

    }

    /**
     * Clears the field after dismissing, so later null checks know no popup exists.
     */
    private void dismissHelpPopupWindowTraybar() {
        if(this.mHelpPopupWindowTraybar != null) {
            this.mHelpPopupWindowTraybar.dismiss();
            this.mHelpPopupWindowTraybar.setContentView(null);
            this.mHelpPopupWindowTraybar = null;
        }

    }

    @Override
    public void hideTraybarHelpPopup() {
        // Resets the tick as well, so the next popup opens unticked; a rotation rebuild skips this
        // method to keep the tick.
        this.mIsCheckBoxChecked = false;
        this.dismissHelpPopupWindowTraybar();
    }

    /**
     * Called only while a popup exists. The dismiss releases the old orientation listener, and
     * showTraybarHelpPopup then builds and shows a new popup and listener for the new rotation.
     */
    public void rotateTraybarHelpPopup() {
        this.dismissHelpPopupWindowTraybar();
        this.startCollapseTimer();
        this.showTraybarHelpPopup();
    }

    /**
     * Maps a rotation index to the opposite angle: 1 gives 270, 3 gives 90, 2 gives 180, and 0 or
     * any other value gives 0.
     */
    private float getDegreesForRotation(int value) {
        switch(value) {
            case 1:
                return 270.0F;
            case 2:
                return 180.0F;
            case 3:
                return 90.0F;
            default:
                return 0.0F;
        }
    }
}
