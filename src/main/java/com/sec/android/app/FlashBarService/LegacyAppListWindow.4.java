/*
 * Builds and shows a floating dialog of running-task thumbnails, either the tasks whose affinity
 * matches the selected app's or every task when the type is 2, and animates it in and out.
 * makeHistoryBarDialog inflates a fresh layout, fills the thumbnail column, wires the tap, cancel,
 * add and hover handlers, then calls showHistoryBarUi, which places the dialog window and starts
 * the slide-in through animationHistoryBarUI. Touch and hover on the dialog pause, and later
 * restart, both the delayed message 300 on mHistoryTimerHandler and the collapse timer, so the
 * panel stays up while in use. animationHistoryBarThumbNailNew chains into
 * animationHistoryBarDisappear, which closes the bar and then launches any pending
 * mNewInstanceIntent. mLastConfig, mMainFrame, mMoveBtn and mThumbnailTaskInfos are dereferenced
 * without checks, so they must be set before a dialog is built.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.samsung.android.multiwindow.MultiWindowStyle;
import java.util.List;

public class LegacyAppListWindow extends AbstractAppListWindow {
    /**
     * Set back to false when the disappear animation ends, just before the pending new-instance
     * intent is started.
     */
    private boolean mMakeInstanceAniRunning;

    private int mThbumNailCancelImageSize;

    private int mThumbNailLayoutWidth;

    private int mThumbNailLayoutHeight;

    private int mThumbNailImageWidth;

    private int mThumbNailImageHeight;

    private int mThumbNailLayoutPadding;

    /**
     * Tray index of the app whose history is listed. It seeds mCurrentHistoryIndex and picks the
     * intents for the add button, which does nothing unless the index is above -1.
     */
    private int mAppIconIndex;

    private ViewGroup mMainFrame;

    private ImageView mMoveBtn;

    private ScrollView mFlashBarVertical;

    Handler mHistoryTimerHandler;

    /**
     * Tray index whose icon is used as the fallback thumbnail and as the new-thumbnail icon; reset
     * from mAppIconIndex on every build.
     */
    private int mCurrentHistoryIndex;

    /**
     * Kept parallel to the children of mHistoryBarDialogThumbNailLayout: entry i is the task drawn
     * by child i, and the thumbnail tap handler depends on that order. Both start empty on each
     * build, because the list is cleared and the layout is freshly inflated.
     */
    private List<ActivityManager.RunningTaskInfo> mThumbnailTaskInfos;

    /**
     * First intent returned for the tray app; the add handler stores it here and writes the chosen
     * multi-window style into it.
     */
    private Intent mIntent;

    private List<Intent> mIntents;

    /**
     * Launched once the disappear animation ends and then cleared, so a later animation end does
     * not start it again; null means nothing is waiting.
     */
    private Intent mNewInstanceIntent;

    private View mHistoryBarDialogView;

    private ScrollView mHistoryBarDialogScrollView;

    private RelativeLayout mHistoryBarDialogLayout;

    private LinearLayout mHistoryBarDialogAddLayout;

    private RelativeLayout mHistoryBarAddImageLayout;

    private RelativeLayout mHistoryBarNewThumbNailLayout;

    private RelativeLayout mHistoryBarDialogThumbNailLayout;

    private ImageView mHistoryBarNewThumbIcon;

    /**
     * Recreated on every makeHistoryBarDialog call; showHistoryBarUi shows nothing while it is
     * null.
     */
    private Dialog mHistoryBarDialog;

    /**
     * Chooses gravity and offsets in showHistoryBarUi and the slide-in start point in
     * animationHistoryBarUI; the code handles the values 101 to 104.
     */
    private int mAppListPosition;

    /**
     * Offset of the selected app along the bar: used as the dialog X for positions 101 and 102,
     * and as the starting Y for 103 and 104.
     */
    private int mCurrentAppPosition;

    private int mThumbnailType;

    /**
     * Only its orientation is read here, to choose between the portrait layout and the other
     * layout.
     */
    private Configuration mLastConfig;

    private Resources mResouces;

    /**
     * Walks the running tasks, keeps the matching ones that have a thumbnail (up to the
     * multi-instance cap), and adds one tile for each to the column. If at least one tile was made
     * the dialog is shown and the collapse timer restarted; otherwise the bar is closed without
     * showing anything.
     */
    private void makeHistoryBarDialog(final int type) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int histBarChildCnt = 0;
        boolean makeDialog = false;
        mThumbnailType = type;
        // getRunningTasks lists the most recent task first, so the loop below walks it backwards
        // and the least recent matching tasks are kept first.
        List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(100);
        // Any orientation other than portrait, undefined included, gets the second layout.
        if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHistoryBarDialogView = inflater.inflate(2130903040, null);
        } else {
            mHistoryBarDialogView = inflater.inflate(2130903041, null);
        }

        mHistoryBarDialogScrollView = (ScrollView) mHistoryBarDialogView
                .findViewById(R.id.history_bar_dialog_scrollview);
        // Returns false so the scroll view still handles the gesture itself. Down and move hold
        // both timers off; up restarts the 3000 ms timeout and the collapse timer.
        mHistoryBarDialogScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // message 300 is the history bar timeout
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHistoryTimerHandler.removeMessages(300);
                        cancelCollapseTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                        mHistoryTimerHandler.sendEmptyMessageDelayed(300, 3000);
                        startCollapseTimer();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mHistoryTimerHandler.removeMessages(300);
                        cancelCollapseTimer();
                        break;
                    default:
                        break;
                }
                return false;
            }

        });

        mHistoryBarDialogLayout = (RelativeLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_dialog_layout);
        mHistoryBarDialogAddLayout = (LinearLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_dialog_add_layout);
        mHistoryBarAddImageLayout = (RelativeLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_add_image_layout);
        mHistoryBarNewThumbNailLayout = (RelativeLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_new_thumnail_layout);
        mHistoryBarDialogThumbNailLayout = (RelativeLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_dialog_thumnail_layout);
        mHistoryBarNewThumbIcon = (ImageView) mHistoryBarDialogView
                .findViewById(R.id.history_bar_new_thumnail_icon);

        // The window is made non-focusable, transparent and undimmed, so the app underneath keeps
        // input focus and stays fully visible around the panel.
        mHistoryBarDialog = new Dialog(mContext);
        mHistoryBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHistoryBarDialog.setContentView(mHistoryBarDialogView);
        Window w = mHistoryBarDialog.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        w.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        w.setBackgroundDrawable(null);
        w.setFormat(PixelFormat.TRANSLUCENT);
        w.setDimAmount(0.0f);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // A panel window needs a parent token, which is taken from mMainFrame, so mMainFrame has
        // to be attached to a window when this runs.
        lp.token = mMainFrame.getWindowToken();

        mThumbnailTaskInfos.clear();
        mCurrentHistoryIndex = mAppIconIndex;

        // If the selected affinity is null, no task passes the affinity test and only type 2 lists
        // anything.
        String sameAffinity = mAppListController.getSelectedTaskAffinity();

        for (int i = taskInfo.size() - 1; i >= 0; i--) {
            final ActivityManager.RunningTaskInfo info = taskInfo.get(i);

            String affinity = mAppListController.getTaskAffinity(info.baseActivity);

            // type 2 shows the tasks of all apps
            if ((sameAffinity != null && affinity != null && sameAffinity.equals(affinity))
                    || type == 2) {
                try {
                    int id = info.id;
                    // Uses the task's top thumbnail when the system has one, otherwise the tray
                    // icon bitmap for mCurrentHistoryIndex; a task is skipped only if both are
                    // null.
                    Bitmap thumBitmap = mActivityManager.getTaskTopThumbnail(id);
                    if (thumBitmap == null) {
                        thumBitmap = ((BitmapDrawable) mMultiWindowTrayInfo
                                .getIconByIndex(mCurrentHistoryIndex)).getBitmap();
                    }
                    if (thumBitmap != null) {
                        // Stops the whole walk once the cap is reached. With a cap of 3 and five
                        // matching tasks, the three least recent are shown and the two newest are
                        // left out.
                        if (mThumbnailTaskInfos.size() >= mAppListController
                                .getAvailableMultiInstanceCnt()) {
                            break;
                        }

                        mThumbnailTaskInfos.add(info);
                        final RelativeLayout thumbnailLayout = new RelativeLayout(mContext);
                        thumbnailLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                mThumbNailLayoutWidth, mThumbNailLayoutHeight));
                        thumbnailLayout.setBackgroundResource(2130837561);

                        ImageView thumbnail = new ImageView(mContext);
                        thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                        thumbnail.setImageBitmap(thumBitmap);
                        RelativeLayout.LayoutParams thumbnailParans = new RelativeLayout.LayoutParams(
                                mThumbNailImageWidth, mThumbNailImageHeight);
                        thumbnailParans.addRule(RelativeLayout.CENTER_IN_PARENT);
                        thumbnailLayout.addView(thumbnail, thumbnailParans);

                        ImageView cancel = new ImageView(mContext);
                        cancel.setImageResource(2130837564);
                        RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(
                                mThbumNailCancelImageSize, mThbumNailCancelImageSize);
                        // Margins place the cancel icon at the top-right corner of the tile; the
                        // float dimensions are truncated to whole pixels.
                        int topMargin = (int) mResouces
                                .getDimension(2131296343);
                        int rightMargin = (int) mResouces
                                .getDimension(2131296344);
                        cancelLayoutParams.topMargin = topMargin;
                        cancelLayoutParams.rightMargin = rightMargin;
                        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        cancel.setLayoutParams(cancelLayoutParams);
                        // The task id is stored in the tag so the click handler can tell which
                        // task to remove without capturing loop state.
                        cancel.setTag(id);
                        cancel.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                Integer taskId = (Integer) v.getTag();
                                // Removes the task, marks it removed in the tray info so the two
                                // stay consistent, then dismisses the history window.
                                mActivityManager.removeTask(taskId, 0);
                                mMultiWindowTrayInfo.setRemoveTask(taskId);
                                dismissHistoryWindow(true);
                            }
                        });
                        thumbnailLayout.addView(cancel);
                        // The first tile built triggers a one-time setup of the add slot. Type 2
                        // skips it, so in that mode the add slot gets no click handler.
                        if (!makeDialog) {
                            makeDialog = true;
                            if (type != 2) {
                                mHistoryBarNewThumbIcon.setImageDrawable(mMultiWindowTrayInfo
                                        .getIconByIndex(mCurrentHistoryIndex));
                                if (mHistoryBarNewThumbNailLayout.getVisibility() == View.VISIBLE) {
                                    mHistoryBarNewThumbNailLayout.setVisibility(View.GONE);
                                }
                                // Adds one more instance of the tray app. Only a single-intent
                                // result is launched; with several intents they are stored but
                                // nothing starts here.
                                mHistoryBarAddImageLayout.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View view) {
                                        if (mAppIconIndex > -1) {
                                            List<Intent> intents = mMultiWindowTrayInfo
                                                    .getFlashBarIntent(mAppIconIndex, true, false);
                                            if (!intents.isEmpty()) {
                                                mIntent = intents.get(0);
                                                mIntents = intents;
                                                if (intents.size() == 1) {
                                                    MultiWindowStyle style = new MultiWindowStyle(1);
                                                    List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager
                                                            .getRunningTasks(100, 1, null);
                                                    ActivityManager.RunningTaskInfo targetTaskInfo = null;
                                                    for (ActivityManager.RunningTaskInfo visibleTaskInfo : runningTasks) {
                                                        // Takes the first task whose style has neither flag
                                                        // 8 nor flag 1024 and is not the combination of type
                                                        // 1 with zone 0.
                                                        if (!visibleTaskInfo.multiWindowStyle.isEnabled(8)
                                                                && !visibleTaskInfo.multiWindowStyle.isEnabled(1024)
                                                                && (visibleTaskInfo.multiWindowStyle.getZone() != 0
                                                                || visibleTaskInfo.multiWindowStyle.getType() != 1)) {
                                                            targetTaskInfo = visibleTaskInfo;
                                                            break;
                                                        }
                                                    }
                                                    // With no task at all, the new instance gets type 1
                                                    // and zone 15 and the add animation runs; the rest
                                                    // of the handler is skipped.
                                                    if (targetTaskInfo == null) {
                                                        if (runningTasks == null
                                                                || runningTasks.isEmpty()) {
                                                            style.setType(1);
                                                            style.setZone(15);
                                                            mIntent.setMultiWindowStyle(style);
                                                            animationHistoryBarThumbNailAddDisappear(
                                                                    mIntent, true);
                                                            return;
                                                        } else {
                                                            // If tasks exist but none qualifies, the first
                                                            // returned task is used as the target.
                                                            targetTaskInfo = runningTasks.get(0);
                                                        }
                                                    }
                                                    // Once the running multi-instance count reaches the
                                                    // cap, FLAG_ACTIVITY_MULTIPLE_TASK is cleared, so
                                                    // the launch does not ask for yet another separate
                                                    // task.
                                                    int multiInstanceCnt = getRunningTaskCnt(
                                                            false, true, true);
                                                    if (multiInstanceCnt >= mAppListController
                                                            .getAvailableMultiInstanceCnt()) {
                                                        mIntent.setFlags(mIntent.getFlags()
                                                                & (~Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
                                                    }
                                                    boolean isZoneSamePackage = false;
                                                    ActivityManager.RunningTaskInfo targetTaskInfo2 = null;
                                                    int zone = targetTaskInfo.multiWindowStyle
                                                            .getZone();
                                                    // A second task is only considered when the target
                                                    // has a nonzero zone and at least two tasks are
                                                    // listed.
                                                    if (zone != 0
                                                            && runningTasks.size() >= 2) {
                                                        targetTaskInfo2 = runningTasks.get(1);
                                                    }
                                                    // When the target has flag 2, the zone depends on
                                                    // whether the second task belongs to the tray app's
                                                    // package. Example: target zone 3 with a matching
                                                    // package gives zone 3, without a match gives 12.
                                                    // Zone 12 mirrors this, and any other zone gives 12.
                                                    if (targetTaskInfo.multiWindowStyle
                                                            .isEnabled(2)) {
                                                        if (targetTaskInfo2 != null) {
                                                            ResolveInfo resolveInfo = mMultiWindowTrayInfo
                                                                    .getAppResolveInfo(mAppIconIndex);
                                                            if (resolveInfo.activityInfo.packageName
                                                                    .equals(targetTaskInfo2.topActivity
                                                                            .getPackageName())) {
                                                                isZoneSamePackage = true;
                                                            }
                                                        }
                                                        if (targetTaskInfo.multiWindowStyle
                                                                .getZone() == 3) {
                                                            if (isZoneSamePackage) {
                                                                style.setZone(3);
                                                            } else {
                                                                style.setZone(12);
                                                            }
                                                        } else if (targetTaskInfo.multiWindowStyle
                                                                .getZone() == 12) {
                                                            if (isZoneSamePackage) {
                                                                style.setZone(12);
                                                            } else {
                                                                style.setZone(3);
                                                            }
                                                        } else {
                                                            style.setZone(12);
                                                        }
                                                        mIntent.setMultiWindowStyle(style);
                                                    } else {
                                                        // Targets without flag 2 get type 0 and zone 0.
                                                        style.setType(0);
                                                        style.setZone(0);
                                                        mIntent.setMultiWindowStyle(style);
                                                    }
                                                    animationHistoryBarThumbNailAddDisappear(mIntent, true);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        // Finds the tapped tile's index among the children and brings the task at
                        // the same index in mThumbnailTaskInfos to the front, then closes the bar.
                        thumbnailLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                int count = mHistoryBarDialogThumbNailLayout.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    RelativeLayout layout = (RelativeLayout) mHistoryBarDialogThumbNailLayout
                                            .getChildAt(i);
                                    if (layout.equals(view)) {
                                        mActivityManager.moveTaskToFront(
                                                mThumbnailTaskInfos.get(i).id, 0, null);
                                        closeFlashBar();
                                        break;
                                    }
                                }
                            }
                        });

                        thumbnailLayout.setOnHoverListener(new View.OnHoverListener() {

                            public boolean onHover(View v, MotionEvent event) {
                                // On hover, exit restarts the timeout and collapse timer, while
                                // enter and move hold them off. It returns false so other handling
                                // of the event still runs.
                                int action = (0xff & event.getActionMasked());

                                switch (action) {
                                    case MotionEvent.ACTION_HOVER_EXIT:
                                        mHistoryTimerHandler
                                                .sendEmptyMessageDelayed(300, 3000);
                                        startCollapseTimer();
                                        break;
                                    case MotionEvent.ACTION_HOVER_ENTER:
                                    case MotionEvent.ACTION_HOVER_MOVE:
                                        mHistoryTimerHandler.removeMessages(300);
                                        cancelCollapseTimer();
                                        break;
                                }
                                return false;
                            }
                        });

                        mHistoryBarDialogThumbNailLayout.addView(thumbnailLayout);
                        histBarChildCnt = mHistoryBarDialogThumbNailLayout.getChildCount();
                        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                                thumbnailLayout.getLayoutParams());
                        // Each new tile's top margin is (height + padding) times the child count
                        // after adding. With height 100 and padding 10 the first tile sits at 110
                        // and the second at 220, so the slot at 0 is never used by a tile.
                        marginParams
                                .setMargins(
                                        0, (mThumbNailLayoutHeight + mThumbNailLayoutPadding)
                                                * histBarChildCnt, 0, 0);
                        RelativeLayout.LayoutParams layoutParans = new RelativeLayout.LayoutParams(
                                marginParams);
                        thumbnailLayout.setLayoutParams(layoutParans);
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }
        }

        if (makeDialog) {
            int c = mHistoryBarDialogThumbNailLayout.getChildCount();
            // When the column is full, the add slot is hidden and the tiles are restacked in
            // reverse: child i gets (c - i - 1) slots. With c = 3, child 2 moves to 0, child 1 to
            // 110 and child 0 to 220, so the newest tile is on top and no empty slot is left.
            if (c >= mAppListController.getAvailableMultiInstanceCnt()) {
                mHistoryBarAddImageLayout.setVisibility(View.GONE);
                RelativeLayout layout;
                for (int i = 0; i < c; i++) {
                    layout = (RelativeLayout) mHistoryBarDialogThumbNailLayout.getChildAt(i);
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layout
                            .getLayoutParams());
                    marginParams.setMargins(0, (mThumbNailLayoutHeight + mThumbNailLayoutPadding)
                            * (c - i - 1), 0, 0);
                    RelativeLayout.LayoutParams layoutParans = new RelativeLayout.LayoutParams(
                            marginParams);
                    layout.setLayoutParams(layoutParans);
                }
            }
            // histBarChildCnt is the count after the last tile was added, and at least 1 here.
            // showHistoryBarUi cancels the collapse timer, so it is restarted only afterwards.
            showHistoryBarUi(type, histBarChildCnt);

            startCollapseTimer();
        } else {
            closeFlashBar();
        }
    }

    /**
     * Sets the dialog window's gravity and x/y from mAppListPosition, then shows the dialog and
     * starts its entry animation. Type 2 pins the position along the bar to 0 instead of following
     * the selected app.
     */
    private void showHistoryBarUi(int type, int childCount) {
        if (mHistoryBarDialog != null) {
            int gravity = Gravity.NO_GRAVITY;
            int appListPositionX = 0;
            int appListPositionY = 0;
            // A gap of one tenth of the move button's measured width, which is 0 if the button has
            // not been measured.
            int padding = mMoveBtn.getMeasuredWidth() / 10;

            switch (mAppListPosition) {
                case 101:
                    gravity = Gravity.LEFT | Gravity.TOP;
                    if (type == 2) {
                        appListPositionX = 0;
                    } else {
                        appListPositionX = mCurrentAppPosition;
                    }
                    appListPositionY = mMainFrame.getHeight();
                    break;
                case 102:
                    gravity = Gravity.LEFT | Gravity.BOTTOM;
                    if (type == 2) {
                        appListPositionX = 0;
                    } else {
                        appListPositionX = mCurrentAppPosition;
                    }
                    appListPositionY = mMainFrame.getHeight();
                    break;
                case 103:
                    gravity = Gravity.LEFT | Gravity.TOP;
                    // Positions 103 and 104 share the same X offset past the vertical bar's width;
                    // the gravity side decides which screen edge it is measured from.
                    appListPositionX = (padding + mFlashBarVertical.getWidth());
                    if (type == 2) {
                        appListPositionY = 0;
                    } else {
                        appListPositionY = findHistoryBarPosisition(childCount);
                    }
                    break;
                case 104:
                    gravity = Gravity.RIGHT | Gravity.TOP;
                    appListPositionX = (padding + mFlashBarVertical.getWidth());
                    if (type == 2) {
                        appListPositionY = 0;
                    } else {
                        appListPositionY = findHistoryBarPosisition(childCount);
                    }
                    break;
            }

            // Any position other than 101 to 104 leaves NO_GRAVITY with x and y at 0.
            WindowManager.LayoutParams lp = mHistoryBarDialog.getWindow().getAttributes();
            lp.gravity = gravity;
            lp.x = appListPositionX;
            lp.y = appListPositionY;
            mHistoryBarDialogScrollView.setPaddingRelative(0, 0, 0, getApplistIndicatorSize());
            // The move button is hidden while the history dialog is shown.
            if (mMoveBtn.getVisibility() == View.VISIBLE) {
                mMoveBtn.setVisibility(View.GONE);
            }
            mHistoryBarDialog.show();
            animationHistoryBarUI();
        }
        cancelCollapseTimer();
    }

    /**
     * Returns a Y that keeps the whole column inside mMainFrame. The height includes one extra
     * slot for the add row unless the column is full. Example: slot 110, two tiles and not full
     * gives 330; a start of 900 in a 1000 frame overflows, so Y becomes 670. A frame shorter than
     * the column gives 0.
     */
    private int findHistoryBarPosisition(int childCount) {
        int thumnailH = mThumbNailLayoutHeight + mThumbNailLayoutPadding;
        int dialogHeight = thumnailH * childCount;
        int historyH, historyY = 0;
        if (mThumbnailTaskInfos.size() >= mAppListController.getAvailableMultiInstanceCnt()) {
            historyH = dialogHeight;
            historyY = mCurrentAppPosition;
        } else {
            historyH = thumnailH * (childCount + 1);
            historyY = mCurrentAppPosition;
        }
        if (historyY < 0) {
            historyY = 0;
        } else if ((historyY + historyH) > mMainFrame.getHeight()) {
            historyY = mMainFrame.getHeight() - historyH;
            if (historyY < 0) historyY = 0;
        }
        return historyY;
    }

    /**
     * Fades the new-thumbnail layout in over 500 ms; when the fade ends, the disappear animation
     * starts, so the two always run back to back.
     */
    private void animationHistoryBarThumbNailNew() {
        Animation thumAni = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        thumAni.setDuration(500);
        thumAni.setFillAfter(true);
        Animation alphaAni = new AlphaAnimation(0, 1);
        alphaAni.setInterpolator(new AccelerateInterpolator());
        alphaAni.setDuration(500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAni);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationHistoryBarDisappear();
            }
        });
        // Clearing first cancels any earlier run on the view, so a restart cannot leave two
        // animations stacked.
        mHistoryBarNewThumbNailLayout.clearAnimation();
        mHistoryBarNewThumbNailLayout.startAnimation(animationSet);
    }

    /**
     * After a 500 ms start offset, slides the dialog layout left by its own width while fading it
     * out over 300 ms. When the slide ends, the bar is closed and any pending new-instance intent
     * is started.
     */
    private void animationHistoryBarDisappear() {
        Animation translateAni = new TranslateAnimation(0,
                -mHistoryBarDialogLayout.getWidth(), 0, 0);
        translateAni.setDuration(300);
        translateAni.setInterpolator(new DecelerateInterpolator());
        translateAni.setFillAfter(true);
        translateAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeFlashBar();
                mMakeInstanceAniRunning = false;
                if (mNewInstanceIntent != null) {
                    mAppListController.startActivitySafe(mNewInstanceIntent);
                    mNewInstanceIntent = null;
                }
            }

        });
        Animation alphaAni = new AlphaAnimation(1, 0);
        alphaAni.setInterpolator(new AccelerateInterpolator());
        alphaAni.setDuration(300);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAni);
        animationSet.addAnimation(alphaAni);
        animationSet.setStartOffset(500);

        mHistoryBarDialogLayout.clearAnimation();
        mHistoryBarDialogLayout.startAnimation(animationSet);
    }

    /**
     * Slides the dialog layout in horizontally while fading it in over 300 ms. Position 103 starts
     * one frame width to the left, and position 104 starts past the screen's right edge by the
     * frame width.
     */
    private void animationHistoryBarUI() {
        Animation ani = null;
        switch (mAppListPosition) {
            case 103:
                ani = new TranslateAnimation(-mMainFrame.getWidth(), 0, 0, 0);
                break;
            case 104:
                DisplayMetrics outMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
                ani = new TranslateAnimation(outMetrics.widthPixels + mMainFrame.getWidth(), 0, 0, 0);
                break;
        }
        ani.setDuration(300);
        ani.setInterpolator(new DecelerateInterpolator());
        Animation alphaAni = new AlphaAnimation(0, 1);
        alphaAni.setInterpolator(new AccelerateInterpolator());
        alphaAni.setDuration(300);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(ani);
        animationSet.addAnimation(alphaAni);
        mHistoryBarDialogLayout.clearAnimation();
        mHistoryBarDialogLayout.startAnimation(animationSet);
    }
}
