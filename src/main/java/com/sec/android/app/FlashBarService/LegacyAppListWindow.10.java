/*
 * Runs the older form of the multi-window app tray window. It builds the horizontal and vertical
 * app lists, keeps the tray handle's place as a percentage along the docked edge, leaves edit mode
 * through an exit animation and opens the history thumbnail popup next to a tapped app button.
 * mAppListPosition (101 to 104) is the shared switch: it picks which display dimension a position
 * is measured against and which mHandlePosition field holds it. setAppListHandlePosition turns a
 * pixel offset into a saved percentage, and getAppListHandlePosition turns it back into a pixel
 * offset for layout. mbEditmode drives button labels and how both lists are rendered, and the
 * edit-exit animation callback is where it goes back to false.
 */
package com.sec.android.app.FlashBarService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.List;

public class LegacyAppListWindow extends AbstractAppListWindow {
    private boolean mCloseApplist;
    private int mDisplayHeight;
    private int mDisplayWidth;
    private Button mEditBtn;
    private Button mEditBtn_h;
    private MultiWindowTrayService mFBService;
    private ScrollView mFlashBarVertical;
    private Dialog mHistoryBarDialog;
    private ViewGroup mMainFrame;
    private ImageView mMoveBtn;
    private ImageButton mPocketEditBtn;
    private TextView mPocketEditText;
    private ImageButton mPocketHelpBtn;
    private TextView mPocketHelpText;
    private RelativeLayout mPocketLayout;
    private ImageButton mPocketOpenBtn;
    private ImageButton mPocketTemplateBtn;
    private TextView mPocketTemplateText;
    private RelativeLayout mPocketTrayBody;
    private RelativeLayout mPocketTrayHeader;
    private ImageView mRecentIcon;
    private LinearLayout mRecentLayout;
    private Button mTemplateBtn;
    private Button mTemplateBtn_h;
    private int mTemplateIconIndex;
    private LinearLayout mTopLayoutHorizontal;
    private LinearLayout mTopLayoutVertical;
    AlertDialog mUnableDialog;
    private Window mWindowAppList;
    protected AppListEditWindow mAppListEditWindow;
    private int mMoveBtnBoundary;
    private byte[] mIvt;
    private List<LinearLayout> mAppListHorizontal;
    private List<LinearLayout> mAppListVertical;
    /**
     * Not a pixel rectangle: each field holds a 0 to 100 percentage for one dock position, with
     * top for 101, bottom for 102, left for 103 and right for 104.
     */
    private Rect mHandlePosition;
    private int mAppListPosition;
    private boolean mExpandAppList;
    private boolean mStartFlashBar;
    private int mcurSrcIndex;
    private boolean mbEditmode;
    private int mCurrentAppPosition;
    private int mMaxThumbNailPopupDialogWidth;
    private int mCurrentHistoryIndex;
    private boolean mIsHoverType;
    private boolean mIsInputMethodShown;
    private boolean mInputMethodChanged;
    private boolean mConfigChanged;
    private int mChangedPosition;
    /**
     * Keeps the last value the user chose for 103 and 104, so it can be put back once a config or
     * input-method change stops capping the handle.
     */
    private Rect mLastHandlePosition;
    private BroadcastReceiver mInputMethodChangedReceiver;
    Handler mTimerHandler;
    private Runnable mLastPostAnimationRunnable;
    View.OnClickListener mFlashBarOpenListener;
    View.OnClickListener mFlashBarEditListener;
    View.OnClickListener mFlashBarTemplateListener;
    View.OnClickListener mFlashBarHelpListener;
    View.OnClickListener mRecentIconClickListener;
    private Resources mResouces;
    private int mThumbNailLayoutWidth;

    /**
     * With clear set, both list containers are emptied and the frame is rebuilt before the lists
     * are filled again; without it, only the existing list items are repopulated.
     */
    @Override
    public void updateAppListRelayout(final boolean clear) {
        if (clear) {
            this.mAppListHorizontal.clear();
            this.mAppListVertical.clear();
            if (this.mTopLayoutHorizontal != null) {
                this.mTopLayoutHorizontal.removeAllViews();
            }
            if (this.mTopLayoutVertical != null) {
                this.mTopLayoutVertical.removeAllViews();
            }
            makeFlashBarLayout(false);
        }
        // Only re-places the split guide and the tray when the preview GUI is on and the tray has
        // started and is expanded, so a collapsed tray is not moved.
        if (MultiWindowTrayService.GUI_SCALE_PREVIEW && this.mStartFlashBar && this.mExpandAppList) {
            updateSplitGuidePosition(this.mExpandAppList, false);
            updateAppListPosition(this.mAppListPosition, true, this.mExpandAppList);
        }
        // Both orientations are filled on every call, whatever the current dock position, so
        // switching orientation later needs no extra rebuild.
        this.mMultiWindowTrayInfo.makeAppListForScrollView(this.mAppListHorizontal, this.mbEditmode, this.mAppListPosition);
        this.mMultiWindowTrayInfo.makeAppListForScrollView(this.mAppListVertical, this.mbEditmode, this.mAppListPosition);
    }

    /**
     * Turns a pixel offset along the docked edge into a 0 to 100 percentage and saves it. With
     * width 1000 and handleSize 80: pos 30 gives 0 (30 <= 40), pos 980 gives 100 (1020 > 1000),
     * pos 500 gives 50, and pos 300 gives 30.
     */
    private void setAppListHandlePosition(int pos) {
        int handleSize = (int) mResouces.getDimension(2131296275);
        switch(mAppListPosition) {
            case 101:
                if(pos <= handleSize / 2) {
                    mHandlePosition.top = 0;
                } else if(handleSize / 2 + pos > mDisplayWidth) {
                    mHandlePosition.top = 100;
                } else if(((float) pos / mDisplayWidth) * 100 > 45f && ((float) pos / mDisplayWidth) * 100 < 55f) {
                    mHandlePosition.top = 50;
                } else {
                    mHandlePosition.top = (int) (((float) pos / (float) mDisplayWidth) * 100);
                }
                saveFlashBarHandlePosition(mHandlePosition.top);
                break;
            case 102:
                // Same test as the 101 case, written as pos minus half the handle; both give 0
                // once the handle's centre is within half a handle of the start.
                if((pos - handleSize / 2) <= 0) {
                    mHandlePosition.bottom = 0;
                } else if(handleSize / 2 + pos > mDisplayWidth) {
                    mHandlePosition.bottom = 100;
                } else if(((float) pos / mDisplayWidth) * 100 > 45f && ((float) pos / mDisplayWidth) * 100 < 55f) {
                    mHandlePosition.bottom = 50;
                } else {
                    mHandlePosition.bottom = (int) (((float) pos / (float) mDisplayWidth) * 100);
                }
                saveFlashBarHandlePosition(mHandlePosition.bottom);
                break;
            case 103:
                // After a configuration change, pos is ignored and the remembered value is capped.
                // The subtracted term is half the handle as a percentage of display height; with
                // handleSize 80 and height 2000 it is 2, so the cap is mChangedPosition minus 2.
                if(mConfigChanged) {
                    if(mLastHandlePosition.left > mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f)) {
                        mHandlePosition.left = mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f);
                    } else {
                        mHandlePosition.left = mLastHandlePosition.left;
                    }
                    mConfigChanged = false;
                } else if (mInputMethodChanged) {
                    if(mIsInputMethodShown && mHandlePosition.left > mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f)) {
                        mHandlePosition.left = mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f);
                    } else if(!mIsInputMethodShown){
                        mHandlePosition.left = mLastHandlePosition.left;
                    }
                    // Each change flag is cleared after one use, so only the next call after a
                    // change takes the capping path and later drags go back to plain conversion.
                    mInputMethodChanged = false;
                } else {
                    if((pos - handleSize / 2) <= 0) {
                        mHandlePosition.left = 0;
                    } else if(handleSize / 2 + pos > mDisplayHeight) {
                        mHandlePosition.left = 100;
                    } else if(((float) pos / mDisplayHeight) * 100 > 45f && ((float) pos / mDisplayHeight) * 100 < 55f) {
                        mHandlePosition.left = 50;
                    } else {
                        mHandlePosition.left = (int) (((float) pos / mDisplayHeight) * 100);
                    }
                    // Only a direct drag updates the remembered value, so capped positions set by
                    // keyboard or config changes are never stored as the user's choice.
                    mLastHandlePosition.left = mHandlePosition.left;
                }
                saveFlashBarHandlePosition(mHandlePosition.left);
                break;
            case 104:
                // Same capping and restore logic as case 103, applied to the right field.
                if(mConfigChanged) {
                    if(mLastHandlePosition.right > mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f)) {
                        mHandlePosition.right = mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f);
                    } else {
                        mHandlePosition.right = mLastHandlePosition.right;
                    }
                    mConfigChanged = false;
                } else if (mInputMethodChanged) {
                    if(mIsInputMethodShown && mHandlePosition.right > mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f)) {
                        mHandlePosition.right = mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f);
                    } else if(!mIsInputMethodShown){
                        mHandlePosition.right = mLastHandlePosition.right;
                    }
                    mInputMethodChanged = false;
                } else {
                    if((pos - handleSize / 2) <= 0) {
                        mHandlePosition.right = 0;
                    } else if(handleSize / 2 + pos > mDisplayHeight) {
                        mHandlePosition.right = 100;
                    } else if(((float) pos / mDisplayHeight) * 100 > 45f && ((float) pos / mDisplayHeight) * 100 < 55f) {
                        mHandlePosition.right = 50;
                    } else {
                        mHandlePosition.right = (int) (((float) pos / mDisplayHeight) * 100);
                    }
                    mLastHandlePosition.right = mHandlePosition.right;
                }
                saveFlashBarHandlePosition(mHandlePosition.right);
                break;
        }
    }
    
    /**
     * Reverses setAppListHandlePosition and returns the pixel offset of the handle's leading edge.
     * For 101 with top 50, width 1000 and handleSize 80: 500 is moved back by 40 to 460, which
     * centres the handle. top 100 gives 1000, which is at or past 960, so it is clamped to 920 and
     * the handle stays fully on screen.
     */
    private int getAppListHandlePosition() {
        int handleSize = (int) mResouces.getDimension(2131296275);
        int left = 0;

        switch(mAppListPosition) {
            case 101:
                left = (int) (mDisplayWidth * (mHandlePosition.top / 100.0F));
                if(left <= handleSize / 2) {
                    left = 0;
                } else if(left >= mDisplayWidth - handleSize / 2) {
                    left = mDisplayWidth - handleSize;
                } else {
                    left -= handleSize / 2;
                }
                break;
            case 102:
                left = (int) (mDisplayWidth * (mHandlePosition.bottom / 100.0F));
                if(left <= handleSize / 2) {
                    left = 0;
                } else if(left >= mDisplayWidth - handleSize / 2) {
                    left = mDisplayWidth - handleSize;
                } else {
                    left -= handleSize / 2;
                }
                break;
            case 103:
                // For the vertical positions, the usable length leaves out the indicator, and both
                // ends are kept mMoveBtnBoundary pixels clear. A percentage near 0 therefore maps
                // to mMoveBtnBoundary rather than 0.
                left = (int) ((mDisplayHeight - getApplistIndicatorSize()) * (mHandlePosition.left / 100.0F));
                if(left <= handleSize / 2 + mMoveBtnBoundary) {
                    left = mMoveBtnBoundary;
                } else if(left >= mDisplayHeight - getApplistIndicatorSize() - handleSize / 2 - mMoveBtnBoundary) {
                    left = mDisplayHeight - getApplistIndicatorSize() - handleSize - mMoveBtnBoundary;
                } else {
                    left -= handleSize / 2;
                }
                break;
            case 104:
                left = (int) ((mDisplayHeight - getApplistIndicatorSize()) * (mHandlePosition.right / 100.0F));
                if(left <= handleSize / 2 + mMoveBtnBoundary) {
                    left = mMoveBtnBoundary;
                } else if(left >= mDisplayHeight - getApplistIndicatorSize() - handleSize / 2 - mMoveBtnBoundary) {
                    left = mDisplayHeight - getApplistIndicatorSize() - handleSize - mMoveBtnBoundary;
                } else {
                    left -= handleSize / 2;
                }
        }
        return left;
    }

    /**
     * Tells the edit window whether a pocket tray layout exists, judged by whether
     * initPocketTrayLayout found mPocketLayout.
     */
    @Override
    public void setAppEditListWindow(Window window) {
        boolean hasPocket = false;
        if(mPocketLayout != null) {
            hasPocket = true;
        }
        mAppListEditWindow.setWindow(window, mMultiWindowTrayInfo, hasPocket);
    }

    /**
     * Returns true when the tray info's app count differs from the list currently shown, which
     * signals that the layout is out of date and needs rebuilding.
     */
    public boolean checkAppListLayout() {
        if(mMultiWindowTrayInfo.getAppCnt() != getCurrentAppList().size()) {
            return true;
        }
        return false;
    }

    @Override
    public void hideAppEditList() {
        hideAppEditList(true);
    }

    /**
     * Runs after the edit window has closed. mCloseApplist, set by hideAppEditList, chooses
     * between closing the tray right away and starting the timer that collapses it later.
     */
    public void hideAppEditPost() {
        if (mCloseApplist) {
            updateFlashBarState(false, false);
        } else {
            startCollapseTimer();
        }
    }

    @Override
    public void hideAppEditList(boolean hideList) {
        // Does nothing unless edit mode is on and no animation is running. The list is saved
        // before the animation starts, so edits are kept even if the window goes away before it
        // ends.
        if (mbEditmode && !mbAnimating) {
            mMultiWindowTrayInfo.saveFlashBarList();
            mCloseApplist = hideList;
            Animation animation;
            // The exit animation is chosen by dock position: 103 and 104 each have their own, and
            // every other value uses a shared one.
            if (mAppListPosition == 103) {
                animation = AnimationUtils.loadAnimation(mContext, 2130968601);
            } else if (mAppListPosition == 104) {
                animation = AnimationUtils.loadAnimation(mContext, 2130968602);
            } else {
                animation = AnimationUtils.loadAnimation(mContext, 2130968600);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mbAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // All reset work waits for the animation to end. The edit window is removed,
                    // the template and edit buttons go back to their non-edit look and the source
                    // index is cleared to -1.
                    mFBService.removeAppListEditWindow();
                    mAppListEditWindow.initAppListEditWindow();
                    Drawable add_image = mContext.getResources().getDrawable(2130837636);
                    int top = (int) mResouces.getDimension(2131296288);
                    int bottom = (int) mResouces.getDimension(2131296289);
                    mTemplateBtn.setCompoundDrawablesWithIntrinsicBounds(null, add_image, null, null);
                    mTemplateBtn_h.setCompoundDrawablesWithIntrinsicBounds(null, add_image, null, null);
                    mTemplateBtn.setPadding(0, top, 0, bottom);
                    mTemplateBtn_h.setPadding(0, top, 0, bottom);
                    mTemplateBtn.setEnabled(true);
                    mTemplateBtn_h.setEnabled(true);
                    mEditBtn.setText(mContext.getString(2131427335));
                    mEditBtn_h.setText(mContext.getString(2131427335));
                    if (mPocketEditText != null) {
                        mPocketEditText.setText(mContext.getString(2131427335));
                        mPocketEditBtn.setBackgroundResource(2130837513);
                    }
                    mcurSrcIndex = -1;
                    // Both flags must be false before hideAppEditPost runs and before the lists
                    // are refreshed, so that the items render in normal mode.
                    mbEditmode = false;
                    mbAnimating = false;
                    hideAppEditPost();
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListHorizontal, mbEditmode);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListVertical, mbEditmode);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAppListEditWindow.getMainFrame().startAnimation(animation);
            // Without the preview GUI, the move button is shown as the animation starts, not when
            // it ends.
            if(!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                mMoveBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isLaunchingBlockedItem(int index) {
        return mAppListController.isLaunchingBlockedItem(index);
    }

    private int getRunningTaskCnt(boolean hasPreview, boolean hasIcon, boolean notFinish) {
        return 0;
    }

    @Override
    public void cancelAllMessages() {
        // Removes every pending timer message this window posts, plus the last posted animation
        // runnable, so no delayed step fires after cancelling.
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
        if (mTimerHandler.hasMessages(202)) {
            mTimerHandler.removeMessages(202);
        }
        if (mTimerHandler.hasMessages(203)) {
            mTimerHandler.removeMessages(203);
        }
        if (mTimerHandler.hasMessages(204)) {
            mTimerHandler.removeMessages(204);
        }
        if (mTimerHandler.hasMessages(300)) {
            mTimerHandler.removeMessages(300);
        }
        if (mTimerHandler.hasMessages(205)) {
            mTimerHandler.removeMessages(205);
        }
        if (mTimerHandler.hasMessages(206)) {
            mTimerHandler.removeMessages(206);
        }
        mTimerHandler.removeCallbacks(mLastPostAnimationRunnable);
        // unregisterReceiver throws when the receiver is not registered; the exception is
        // swallowed, so this method can be called more than once.
        try {
            mContext.unregisterReceiver(mInputMethodChangedReceiver);
        } catch (Exception e) {
            // receiver may not be registered
        }
    }

    private void updateScrollPositionTemplate() {
        // Posted to the scroll view so it runs after layout; getY read before layout would not
        // reflect where the template item finally sits.
        mFlashBarVertical.post(new Runnable() {
            @Override
            public void run() {
                int y = (int) mAppListVertical.get(mTemplateIconIndex).getY();
                mFlashBarVertical.smoothScrollTo(0, y);
            }
        });
    }

    private int getEditAreaHeight() {
        // Uses the pocket layout's set height when a pocket exists, and otherwise a fixed
        // dimension resource.
        return mPocketLayout != null ? mPocketLayout.getLayoutParams().height : (int) mResouces.getDimension(2131296318);
    }

    private void initRecentLayout() {
        // The existing layout parameters are copied to keep the width and height, then wrapped as
        // RelativeLayout parameters so the new top margin applies inside the parent.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mRecentLayout.getLayoutParams());
        TextView title = (TextView) mWindowAppList.findViewById(2131689487);
        mRecentIcon = (ImageView) mWindowAppList.findViewById(2131689488);
        int topMargin = (int) mResouces.getDimension(2131296281);
        mRecentLayout.setVisibility(View.GONE);
        params.setMargins(0, topMargin, 0, 0);
        mRecentLayout.setLayoutParams(new RelativeLayout.LayoutParams(params));
        title.setText("Recent");
        // Alpha 127 of 255 gives the title a half-transparent black backing over the icon.
        title.setBackgroundColor(Color.argb(127, 0, 0, 0));
        mRecentIcon.setOnClickListener(mRecentIconClickListener);
    }

    private void initPocketTrayLayout() {
        mPocketLayout = (RelativeLayout) mWindowAppList.findViewById(2131689519);
        mPocketTrayHeader = (RelativeLayout) mWindowAppList.findViewById(2131689520);
        mPocketTrayBody = (RelativeLayout) mWindowAppList.findViewById(2131689523);
        mPocketOpenBtn = (ImageButton) mWindowAppList.findViewById(2131689522);
        mPocketEditBtn = (ImageButton) mWindowAppList.findViewById(2131689526);
        mPocketTemplateBtn = (ImageButton) mWindowAppList.findViewById(2131689524);
        mPocketHelpBtn = (ImageButton) mWindowAppList.findViewById(2131689528);
        mPocketEditText = (TextView) mWindowAppList.findViewById(2131689527);
        mPocketTemplateText = (TextView) mWindowAppList.findViewById(2131689525);
        mPocketHelpText = (TextView) mWindowAppList.findViewById(2131689529);
        // Every pocket view lookup may return null when the layout has no pocket tray; only
        // mPocketLayout is checked, and the other pocket views are then used as present.
        if (mPocketLayout != null) {
            // The edit label follows the current mode, using the same non-edit string that
            // hideAppEditList puts back on exit.
            if (mbEditmode) {
                mPocketEditText.setText(mContext.getString(2131427336));
            } else {
                mPocketEditText.setText(mContext.getString(2131427335));
            }
            mPocketTrayHeader.setOnClickListener(mFlashBarOpenListener);
            mPocketOpenBtn.setOnClickListener(mFlashBarOpenListener);
            mPocketEditBtn.setOnClickListener(mFlashBarEditListener);
            mPocketTemplateBtn.setOnClickListener(mFlashBarTemplateListener);
            mPocketHelpBtn.setOnClickListener(mFlashBarHelpListener);
            updatePocketTrayLayout(mAppListPosition, false, false);
            mPocketTemplateText.setText(mContext.getString(2131427337));
            mPocketHelpText.setText(mContext.getString(2131427338));
        }
    }

    @Override
    public void makeRecentApp() {
    }

    @Override
    public void userSwitched() {
        Log.d("LegacyAppListWindow", "userSwitched");
        // Skipped before the window exists. Otherwise the tray list is rebuilt for the new user
        // and both scroll lists are fully cleared and recreated.
        if (mWindowAppList != null) {
            mMultiWindowTrayInfo.makeFlashBarList();
            updateAppListRelayout(true);
        }
    }

    @Override
    public boolean canCloseWindow() {
        // The window may close unless the unable dialog exists and is on screen; prepareClosing
        // dismisses it first.
        return mUnableDialog == null || !mUnableDialog.isShowing();
    }

    @Override
    public void prepareClosing() {
        dismissUnableDialog();
    }

    /**
     * Acts as a toggle. With the popup already open, a hover event only highlights the button.
     * Otherwise the popup is dismissed, and tapping the same index again resets the state to no
     * selection (-1) and stops there.
     */
    @Override
    public void showHistoryBarDialog(int index) {
        View button = this.mTopLayoutVertical.getChildAt(index);
        if (this.mHistoryBarDialog != null && this.mHistoryBarDialog.isShowing()) {
            if (this.mIsHoverType) {
                button.setBackgroundResource(2130837596);
                return;
            }
            this.mHistoryBarDialog.dismiss();
            if (this.mMoveBtn != null && this.mMoveBtn.getVisibility() == View.GONE) {
            }
            if (this.mCurrentHistoryIndex == index) {
                this.mCurrentAppPosition = 0;
                this.mCurrentHistoryIndex = -1;
                return;
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int[] buttonLocationOnScreen = new int[2];
        button.getLocationOnScreen(buttonLocationOnScreen);
        switch(mAppListPosition) {
            // For 101 and 102 the popup is centred on the button. With the button at x 200, width
            // 100 and thumbnail width 400: 200 + 50 - 200 = 50, and the maximum width is screen
            // width minus 100, leaving equal margins on both sides.
            case 101:
            case 102:
                this.mCurrentAppPosition = buttonLocationOnScreen[0] + button.getMeasuredWidth() / 2 - this.mThumbNailLayoutWidth / 2;
                this.mMaxThumbNailPopupDialogWidth = metrics.widthPixels - this.mCurrentAppPosition * 2;
                break;
            // For 103 and 104 the offset is the button's screen y minus its height, and the popup
            // may use all the screen width not taken by the main frame.
            case 103:
            case 104:
                this.mCurrentAppPosition = buttonLocationOnScreen[1] - button.getMeasuredHeight();
                this.mMaxThumbNailPopupDialogWidth = metrics.widthPixels - this.mMainFrame.getWidth();
                break;
        }
        button.setBackgroundResource(2130837596);
        // Gives haptic feedback from the stored effect data at the vibrator's full magnitude, then
        // clears the hover flag so the next open is treated as a tap before the popup is built.
        mVibrator.vibrateImmVibe(this.mIvt, mVibrator.getMaxMagnitude());
        this.mIsHoverType = false;
        makeHistoryBarDialog(1);
    }
}
