/*
 * Drives the multi-window tray's app-list bar. It binds to the tray window, measures the display,
 * fills the horizontal and vertical app lists, and opens, closes, shows or hides the bar, with a
 * help popup and a timed collapse sharing that state. setWindow must run first, because it stores
 * the window, display size and configuration that the layout, orientation and popup code read.
 * Expansion lives in mExpandAppList and edit mode in mbEditmode. The collapse is a delayed handler
 * message that show, hide and restart calls remove first.
 */
package com.sec.android.app.FlashBarService;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import java.util.List;

public class LegacyAppListWindow extends AbstractAppListWindow {
    /**
     * Two parallel lists are kept; getCurrentAppList returns the vertical one when
     * mAppListPosition is 103 or 104 and the horizontal one otherwise.
     */
    private List<LinearLayout> mAppListHorizontal;
    private List<LinearLayout> mAppListVertical;

    private int mAppListPosition;
    private int mCurrentAppPosition;
    private int mDisplayOrientation;
    private int mCurrentHistoryIndex;
    private boolean mbEditmode;

    protected AppListEditWindow mAppListEditWindow;

    private Window mWindowAppList;
    private Window mWindowGuideline;
    private MultiWindowTrayService mFBService;
    private ImageView mMoveBtn;

    private boolean mStartFlashBar;
    private boolean mExpandAppList;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private Resources mResouces;
    private Configuration mLastConfig;

    private PopupWindow mHelpPopupWindow;
    private View helpPopupView;
    private boolean mEnableHelpUi;

    private boolean mMakeInstanceAniRunning;
    private Intent mNewInstanceIntent;
    private Dialog mHistoryBarDialog;

    Handler mTimerHandler;

    /**
     * Uses the cached display size rather than the configuration. 1080x1920 is portrait, and a
     * square display counts as landscape.
     */
    private boolean isPortrait() {
        return mDisplayWidth < mDisplayHeight;
    }

    @Override
    public void onDestroy() {
        // Both lists are released because setWindow and showFlashBar fill both, whichever one is
        // on screen.
        mMultiWindowTrayInfo.releaseAppListBitmap(mAppListHorizontal);
        mMultiWindowTrayInfo.releaseAppListBitmap(mAppListVertical);
        System.gc();
    }

    @Override
    public void setWindow(Window window, MultiWindowTrayService fb) {
        mWindowAppList = window;
        // The tray list is built before the layout and the scroll-view fills that follow.
        mMultiWindowTrayInfo.makeFlashBarList();
        mFBService = fb;

        // The display size is read once here; isPortrait and the help popup's size and margins use
        // these cached values.
        Point size = new Point();
        mWindowAppList.getWindowManager().getDefaultDisplay().getSize(size);
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;

        mLastConfig.updateFrom(mResouces.getConfiguration());
        mDisplayOrientation = mResouces.getConfiguration().orientation;
        makeFlashBarLayout(true);
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, mAppListPosition);
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, mAppListPosition);
        // The current global visibility is stored before the listener is attached, so the field is
        // set even if no change event ever arrives.
        mSystemUiVisibility = mMultiWindowFacade.getGlobalSystemUiVisibility();
        View decorView = mWindowAppList.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Any system UI visibility change closes the template dialog. Only when
                        // the bar is started and expanded is the list repositioned and the edit
                        // window redisplayed at the same position.
                        dismissTemplateDialog();
                        mSystemUiVisibility = visibility;
                        if (mStartFlashBar && mExpandAppList) {
                            updateAppListPosition(mAppListPosition, true, mExpandAppList);
                            mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
                        }
                    }
                });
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
    public boolean updateFlashBarState(boolean expand, boolean isHelpButton) {
        boolean updated = false;
        // Returns false without work when the bar is already in the requested state.
        if (mExpandAppList == expand) {
            return updated;
        }

        // In edit mode only help-button requests pass. For example, expand=true with
        // isHelpButton=false while editing returns false and leaves the bar unchanged.
        if (mbEditmode && !isHelpButton) {
            return updated;
        }

        if (expand) {
            openFlashBar();
        } else {
            closeFlashBar();
        }
        updated = true;
        return updated;
    }

    // Collapses the flash bar after 5 seconds unless in edit mode or scale preview
    private void startCollapseTimer() {
        Message msg = Message.obtain();
        msg.what = 201;

        // Any pending collapse is removed first, so repeated calls restart the 5000 ms delay
        // instead of stacking. The removal happens even in edit mode or scale preview, so there
        // the call just cancels a pending collapse.
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }

        if (mbEditmode || MultiWindowTrayService.GUI_SCALE_PREVIEW) {
            return;
        }

        mTimerHandler.sendMessageDelayed(msg, 5000);
    }

    private void cancelCollapseTimer() {
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
    }

    private void dismissHistoryWindow(boolean remakeLayout) {
        // With remakeLayout false the position is reset to 0 and the history index to -1; with
        // true both are kept.
        if (remakeLayout == false) {
            mCurrentAppPosition = 0;
            mCurrentHistoryIndex = -1;
        }

        // If a new-instance animation was pending with an intent, that intent is started now. The
        // flag and intent are cleared so it starts only once.
        if (mMakeInstanceAniRunning && mNewInstanceIntent != null) {
            mMakeInstanceAniRunning = false;
            mAppListController.startActivitySafe(mNewInstanceIntent);
            mNewInstanceIntent = null;
        }

        if (mHistoryBarDialog != null) {
            mHistoryBarDialog.dismiss();
            // After the dismiss, the list is relaid out and a GONE move button is made visible
            // again, except in scale preview.
            if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                updateAppListRelayout(false);
                if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE) {
                    mMoveBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setFlashBarState(boolean enable) {
        // Forwards only when tray info exists; the getter below returns false in that case.
        if (mMultiWindowTrayInfo != null)
            mMultiWindowTrayInfo.setFlashBarState(enable);
    }

    public boolean getFlashBarState() {
        if (mMultiWindowTrayInfo != null)
            return mMultiWindowTrayInfo.getFlashBarState();
        return false;
    }

    @Override
    public boolean getFlashBarEnabled() {
        // True only when the window exists and its decor view is VISIBLE; INVISIBLE and GONE both
        // give false.
        if (mWindowAppList != null) {
            if (mWindowAppList.getDecorView().getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showFlashBar(boolean show, boolean bSplitMode) {
        // A pending collapse is cancelled so it cannot fire during the show or hide animation.
        cancelCollapseTimer();
        if (show) {
            if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                // In scale preview both lists are rebuilt for position 103, whatever
                // mAppListPosition holds.
                mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, 103, true);
                mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, 103, true);
            }
            startFlashBarAnimation(true, bSplitMode);
            if (mMoveBtn != null) {
                // The move button's description is swapped and a focus event sent, so
                // accessibility services announce the new state.
                mMoveBtn.setContentDescription(mContext.getString(2131427355));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } else {
            startFlashBarAnimation(false, false);
            if (mMoveBtn != null) {
                mMoveBtn.setContentDescription(mContext.getString(2131427356));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

            // Hiding the bar also dismisses the center-bar, drag and general help overlays.
            hideCenterBarHelpUi();
            hideDragHelpUi();
            hideHelpUi();
        }
        mSystemUiVisibility = mMultiWindowFacade.getGlobalSystemUiVisibility();
        // The split guide is shown only when the bar is being shown in split mode.
        updateSplitGuidePosition((show && bSplitMode) ? true : false, true);
    }

    private List<LinearLayout> getCurrentAppList() {
        return (mAppListPosition == 103 || mAppListPosition == 104) ? mAppListVertical : mAppListHorizontal;
    }

    private PopupWindow makeHelpUiLayout() {

        LayoutInflater l_Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup layout is chosen by the cached display orientation.
        if (isPortrait()) {
            helpPopupView = l_Inflater.inflate(2130903055, null);
        } else {
            helpPopupView = l_Inflater.inflate(2130903059, null);
        }
        PopupWindow popup = new PopupWindow(helpPopupView);

        // The popup covers the whole cached display. It is focusable, so it takes input, and it
        // never needs the input method.
        popup.setWidth(mDisplayWidth);
        popup.setHeight(mDisplayHeight);
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        ImageView helparrow = (ImageView) (ImageView) ((FrameLayout) helpPopupView).findViewById(2131689617);
        ImageView animation = (ImageView) (ImageView) ((FrameLayout) helpPopupView).findViewById(2131689616);
        helpTapAnimationStart(animation);
        if (helparrow != null) {
            final ImageView arrowview = helparrow;
            // Measured sizes exist only after layout, so margins are set in a one-shot layout
            // listener that removes itself. topMargin is display height minus a dimension minus
            // the popup height: 1920 - 100 - 400 = 1420. leftMargin is the arrow's right edge
            // minus another dimension.
            helpPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    LinearLayout helppopup = (LinearLayout) (LinearLayout) ((FrameLayout) helpPopupView).findViewById(2131689614);
                    FrameLayout.LayoutParams lp_helppopup = new FrameLayout.LayoutParams(helppopup.getLayoutParams());

                    lp_helppopup.topMargin = (mDisplayHeight - (int) mResouces.getDimension(2131296321))
                            - helppopup.getMeasuredHeight();
                    lp_helppopup.leftMargin = arrowview.getLeft() + arrowview.getMeasuredWidth()
                            - (int) mResouces.getDimension(2131296322);
                    helppopup.setLayoutParams(lp_helppopup);

                    helpPopupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        final Button closebtn = (Button) helpPopupView.findViewById(2131689615);
        // Closing hides the popup, saves the help flag as false so it is not shown again, and
        // moves on to the drag help.
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelpUi();
                mEnableHelpUi = false;
                saveFlashBarHelpUi(mEnableHelpUi);
                showDragHelpUi();
            }
        });

        return popup;
    }

    private void showHelpUi() {
        if (Settings.System.getIntForUser(mContext.getContentResolver(),
                "easy_mode_switch", 0, -2) == 0) {
        }
    }

    /**
     * Reports whether a popup was actually showing. After dismissing, the content view is cleared;
     * a null or hidden popup returns false.
     */
    private boolean hideHelpUi() {
        boolean mIsShowHelpUi = false;
        if (mHelpPopupWindow != null && mHelpPopupWindow.isShowing()) {
            mIsShowHelpUi = true;
            mHelpPopupWindow.dismiss();
            mHelpPopupWindow.setContentView(null);
        } else {
            mIsShowHelpUi = false;
        }
        return mIsShowHelpUi;
    }

}
