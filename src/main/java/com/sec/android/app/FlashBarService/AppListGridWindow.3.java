/*
 * Drives a side tray window that shows app lists. setWindow reads the display size and
 * configuration, builds the layout and both the horizontal and vertical lists, and adds two
 * decor-view listeners: one moves the list again when system UI visibility changes, and one makes
 * the area outside the bezel strip pass touches through. Open and close requests go through
 * updateFlashBarState and showFlashBar. Both cancel the pending auto-collapse message, then run
 * the animation and update the accessibility text and help popups. Handler messages with what 201
 * act as the collapse timer, and onDestroy frees the bitmaps of both lists.
 */
package com.sec.android.app.FlashBarService;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import java.util.List;

public class AppListGridWindow extends AbstractAppListWindow {

    private ImageView mMoveBtn;
    private Intent mNewInstanceIntent;

    private boolean mStartFlashBar;

    /**
     * While true, startCollapseTimer only cancels the timer, and updateFlashBarState ignores every
     * request that is not a help button press.
     */
    private boolean mbEditmode;
    private boolean mEnableHelpUi;

    private Window mWindowAppList;
    private Window mWindowGuideline;

    /**
     * Display size taken from the default display in setWindow; it sets the orientation test, the
     * help popup size and the transparent region height.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;

    private List<LinearLayout> mAppListHorizontal;
    private List<LinearLayout> mAppListVertical;

    /**
     * dismissHistoryWindow resets these to 0 and -1 unless it is asked to redraw.
     */
    private int mCurrentAppPosition;
    private int mCurrentHistoryIndex;
    private int mAppListPosition;
    private int mDisplayOrientation;
    /**
     * If this is set and an intent is waiting, dismissing the history window starts that intent
     * once.
     */
    private boolean mMakeInstanceAniRunning;
    private boolean mBezelUI;
    private int mBezelRecognitionArea;

    private Configuration mLastConfig;
    private Resources mResouces;

    private AppListEditWindow mAppListEditWindow;
    private MultiWindowTrayService mFBService;

    private Dialog mHistoryBarDialog;

    private View helpPopupView;
    private PopupWindow mHelpPopupWindow;

    @Override
    public void onDestroy() {
        // Both lists are freed, because setWindow fills both whatever the current position is.
        mMultiWindowTrayInfo.releaseAppListBitmap(mAppListHorizontal);
        mMultiWindowTrayInfo.releaseAppListBitmap(mAppListVertical);
        System.gc();
    }

    private boolean isPortrait() {
        // A square display, with equal width and height, counts as landscape.
        return (mDisplayWidth < mDisplayHeight);
    }

    @Override
    public void setWindow(Window window, MultiWindowTrayService service) {
        mWindowAppList = window;
        mMultiWindowTrayInfo.makeFlashBarList();

        mFBService = service;

        Point fullscreen = new Point();
        mWindowAppList.getWindowManager().getDefaultDisplay().getSize(fullscreen);
        mDisplayWidth = fullscreen.x;
        mDisplayHeight = fullscreen.y;

        // mLastConfig is updated in place, so it must already exist when setWindow runs.
        mLastConfig.updateFrom(mResouces.getConfiguration());
        mDisplayOrientation = mResouces.getConfiguration().orientation;

        makeFlashBarLayout(true);

        // Both lists get the same edit mode and position, so getCurrentAppList can switch between
        // them without rebuilding either.
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, mAppListPosition);
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, mAppListPosition);

        mSystemUiVisibility = mMultiWindowFacade.getGlobalSystemUiVisibility();

        mWindowAppList.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                dismissTemplateDialog();
                mSystemUiVisibility = visibility;

                // Until mStartFlashBar is set, only the visibility value is saved and nothing is
                // moved.
                if (mStartFlashBar) {
                    updateAppListPosition(mAppListPosition, true, true);
                    mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
                }

            }
        });

        mWindowAppList.getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                WindowManager.LayoutParams l = mWindowAppList.getAttributes();
                // When collapsed to the bezel strip, let touches outside it pass through
                if (l.width == mBezelRecognitionArea) {
                    // The region starts at the left edge and spans the full display height; for
                    // example, an area of 20 on a 1920-high display gives 0,0,20,1920.
                    Region region = new Region(0, 0, mBezelRecognitionArea, mDisplayHeight);
                    ViewRootImpl v1 = mWindowAppList.getDecorView().getViewRootImpl();
                    // The view root can be null while the decor is not attached, so the call is
                    // skipped then.
                    if (v1 != null) {
                        v1.setTransparentRegion(region);
                    }
                }
            }
        });

        updateRunningAppList();
    }

    @Override
    public void setGuidelineWindow(Window window) {
        mWindowGuideline = window;
        makeGuideLineLayout();
    }

    @Override
    public Window getGuidelineWindow() {
        return mWindowGuideline;
    }

    @Override
    public boolean updateFlashBarState(boolean expand, boolean pressedHelpBtn) {
        // The return value tells the caller whether an open or close actually happened.
        if (mbEditmode && !pressedHelpBtn) {
            return false;
        } else {
            if (expand) {
                openFlashBar();
            } else {
                closeFlashBar();
            }
            return true;
        }
    }

    private void updateRunningAppList() {
    }

    private void startCollapseTimer() {
        Message msg = Message.obtain();
        msg.what = 201;
        // Any pending collapse is removed first, so a restart replaces the old timer instead of
        // adding a second one.
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
        if (!mbEditmode) {
            // Unless cancelled or restarted, the tray collapses 5000 ms after the last restart.
            mTimerHandler.sendMessageDelayed(msg, 5000);
        }
    }

    private void cancelCollapseTimer() {
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
    }

    /**
     * Receives the what-201 collapse messages posted and removed by the timer methods.
     */
    Handler mTimerHandler;

    private void dismissHistoryWindow(boolean reDraw) {
        if (!reDraw) {
            mCurrentAppPosition = 0;
            mCurrentHistoryIndex = -1;
        }
        // Both fields are cleared before the intent could fire again, so the intent starts at most
        // once.
        if (mMakeInstanceAniRunning && mNewInstanceIntent != null) {
            mMakeInstanceAniRunning = false;
            mAppListController.startActivitySafe(mNewInstanceIntent);
            mNewInstanceIntent = null;
        }
        if (mHistoryBarDialog != null) {
            mHistoryBarDialog.dismiss();
            // The list is laid out again only when a history dialog existed to dismiss.
            updateAppListRelayout(false);
            if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE) {
            }
        }
    }

    @Override
    public void setFlashBarState(boolean enableState) {
        // When the tray info is null, the setter does nothing and getFlashBarState returns false.
        if (mMultiWindowTrayInfo != null) {
            mMultiWindowTrayInfo.setFlashBarState(enableState);
        }
    }

    public boolean getFlashBarState() {
        return mMultiWindowTrayInfo != null ? mMultiWindowTrayInfo.getFlashBarState() : false;
    }

    @Override
    public boolean getFlashBarEnabled() {
        // Both INVISIBLE and GONE count as disabled, as does a window that was never set.
        return (mWindowAppList != null && mWindowAppList.getDecorView().getVisibility() == View.VISIBLE);
    }

    @Override
    public void showFlashBar(boolean open, boolean keyboardShow) {
        // Every open or close request first stops a pending auto-collapse.
        cancelCollapseTimer();
        // In bezel mode a close request does nothing here, and an open always passes true as the
        // keyboard flag.
        if (mBezelUI) {
            if (open) {
                startFlashBarAnimation(open, true);
            }
        } else if (open) {
            startFlashBarAnimation(open, keyboardShow);

            if (mMoveBtn != null) {
                // The focus event makes accessibility services read out the new close description.
                mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_close));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } else {
            startFlashBarAnimation(open, false);

            if (mMoveBtn != null) {
                mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_open));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            // Closing also hides all three help overlays.
            hideCenterBarHelpUi();
            hideDragHelpUi();
            hideHelpUi();
        }
    }

    private List<LinearLayout> getCurrentAppList() {
        // Positions 103 and 104 use the vertical list, all others the horizontal one
        if (mAppListPosition == 103 || mAppListPosition == 104) {
            return mAppListVertical;
        } else {
            return mAppListHorizontal;
        }
    }

    private PopupWindow makeHelpUiLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isPortrait()) {
            // The layout is chosen once, when the popup is built; it does not follow later
            // rotations.
            helpPopupView = inflater.inflate(R.layout.app_drag_help_popup_portrait, null);
        } else {
            helpPopupView = inflater.inflate(R.layout.app_drag_help_popup_landscape, null);
        }
        PopupWindow helpWindow = new PopupWindow(helpPopupView);
        // The popup covers the whole display size captured in setWindow.
        helpWindow.setWidth(mDisplayWidth);
        helpWindow.setHeight(mDisplayHeight);
        helpWindow.setFocusable(true);
        helpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        ImageView helparrow = (ImageView) ((FrameLayout) helpPopupView).findViewById(R.id.help_arrow);
        helpTapAnimationStart((ImageView) ((FrameLayout) helpPopupView).findViewById(R.id.help_tap_anim_icon));
        if (helparrow != null) {
            // The margins need measured sizes, so they are set on the first global layout, and the
            // listener then removes itself so the work runs only once.
            helpPopupView.getViewTreeObserver()
                           .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    LinearLayout helppopup = (LinearLayout) ((FrameLayout)helpPopupView).findViewById(R.id.help_popup);

                    FrameLayout.LayoutParams lp_helppopup = new FrameLayout.LayoutParams(helppopup.getLayoutParams());
                    // The popup's bottom sits on the tray; with height 1920, tray height 200 and
                    // popup height 300, topMargin is 1420.
                    lp_helppopup.topMargin = mDisplayHeight - (int)mResouces.getDimension(R.dimen.flash_bar_height_with_only_tray) - helppopup.getMeasuredHeight();
                    // The popup's text width ends at the arrow's right edge; with the arrow at
                    // left 500, width 60 and text width 400, leftMargin is 160.
                    lp_helppopup.leftMargin = helparrow.getLeft() + helparrow.getMeasuredWidth() - (int)mResouces.getDimension(R.dimen.app_drag_help_popup_text_width);
                    helppopup.setLayoutParams(lp_helppopup);

                    helpPopupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        ((Button)helpPopupView.findViewById(R.id.never_show_again_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Choosing never show again stores false and moves straight on to the drag help.
                hideHelpUi();
                mEnableHelpUi = false;
                saveFlashBarHelpUi(mEnableHelpUi);
                showDragHelpUi();
            }
        });

        return helpWindow;
    }

    private void showHelpUi() {
        // A missing setting for the current user reads as 0.
        int easymode = Settings.System.getIntForUser(mContext.getContentResolver(), "easy_mode_switch", 0, UserHandle.USER_CURRENT);

        if (easymode == 0) {
        }
    }

    private boolean hideHelpUi() {
        // The return value tells whether a popup was actually showing and got dismissed; the
        // content view is then cleared from the dismissed window.
        if (mHelpPopupWindow != null && mHelpPopupWindow.isShowing()) {
            mHelpPopupWindow.dismiss();
            mHelpPopupWindow.setContentView(null);
            return true;
        }
        return false;
    }

}
