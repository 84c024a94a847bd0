/*
 * Builds, shows and animates away a floating panel of running-task thumbnails that sits next to
 * the app list bar. makeHistoryBarDialog inflates the panel and walks the running tasks. For each
 * task that qualifies, up to the multi-instance limit, it adds a tile and wires the add, cancel,
 * tap and hover handlers. It then hands off to showHistoryBarUi, which places the dialog window
 * from mAppListPosition (using findHistoryBarPosisition for the side positions) and shows it.
 * mThumbnailTaskInfos is kept in the same order as the tile views, so a tapped tile finds its task
 * by child index. The disappear animation closes the bar and only then starts any pending
 * mNewInstanceIntent.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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

/**
 * mContext, mActivityManager, mAppListController and mMultiWindowTrayInfo are used here but not
 * declared in this class, so they come from AbstractAppListWindow or its supertypes.
 */
public class AppListGridWindow extends AbstractAppListWindow {
    /**
     * Index into mMultiWindowTrayInfo, used for the fallback icon and for the intents the add
     * button launches; a negative value makes the add click return without doing anything.
     */
    private int mAppIconIndex;

    /**
     * Snapshot of mAppIconIndex taken when the panel is built; the fallback thumbnail and the
     * new-thumbnail icon are both looked up with it.
     */
    private int mCurrentHistoryIndex;
    private Dialog mHistoryBarDialog;
    private View mHistoryBarDialogView;
    private LinearLayout mHistoryBarDialogAddLayout;
    private RelativeLayout mHistoryBarAddImageLayout;
    private ImageView mHistoryBarNewThumbIcon, mMoveBtn;
    private RelativeLayout mHistoryBarNewThumbNailLayout;
    private RelativeLayout mHistoryBarDialogLayout;
    private RelativeLayout mHistoryBarDialogThumbNailLayout;
    private ScrollView mHistoryBarDialogScrollView, mFlashBarVertical;
    /**
     * Type passed to makeHistoryBarDialog; type 2 lists every task rather than only those sharing
     * the selected affinity, and skips the add-button setup.
     */
    private int mThumbnailType;
    /**
     * Tasks backing the tiles, index for index with the children of
     * mHistoryBarDialogThumbNailLayout; it is cleared at the start of each build and must already
     * be non-null.
     */
    private List<RunningTaskInfo> mThumbnailTaskInfos;

    /**
     * Selects placement in showHistoryBarUi: 101 and 102 place the panel below or above a
     * horizontal bar, 103 and 104 place it beside a vertical bar; any other value leaves gravity
     * and offsets at 0.
     */
    private int mAppListPosition;
    /**
     * Offset of the current app along the bar, reused as the panel's x or y start and clamped in
     * findHistoryBarPosisition.
     */
    private int mCurrentAppPosition;
    private ViewGroup mMainFrame;
    private Resources mResouces;
    private List<Intent> mIntents;
    private Intent mIntent;

    /**
     * Tile height plus mThumbNailLayoutPadding gives the vertical pitch used for every tile margin
     * and for the panel height.
     */
    private int mThumbNailLayoutHeight;
    private int mThumbNailLayoutWidth;
    private int mThumbNailImageHeight;
    private int mThumbNailImageWidth;
    private int mThumbNailLayoutPadding;
    private int mThbumNailCancelImageSize;
    /**
     * Only its orientation is read here; portrait and landscape inflate different panel layouts.
     */
    private Configuration mLastConfig;
    /**
     * Intent waiting for the disappear animation to finish; it is started once at the animation's
     * end and then set back to null.
     */
    private Intent mNewInstanceIntent;
    /**
     * Set to false when the disappear animation ends.
     */
    private boolean mMakeInstanceAniRunning;


    /**
     * Message 207 is posted on this handler 800 ms after a task is removed from the panel.
     */
    Handler mTimerHandler;
    /**
     * Message 300 is removed while the user touches or hovers the panel and posted again 3000 ms
     * after release or hover exit.
     */
    Handler mHistoryTimerHandler;

    /**
     * Rebuilds the whole panel for a given type and either shows it or, when no tile qualifies,
     * closes the flash bar. Each call replaces mHistoryBarDialog and its views with new instances,
     * so the view fields always refer to the latest build.
     */
    private void makeHistoryBarDialog(int type) {
        LayoutInflater Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<RunningTaskInfo> infos = null;
        boolean hasThumbNail = false;
        int number = 0;
        mThumbnailType = type;
        // Fetches up to 100 running tasks; the loop below walks them from the end of the list to
        // the start.
        infos = mActivityManager.getRunningTasks(100);
        if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHistoryBarDialogView = Inflater.inflate(2130903040, null);
        } else {
            mHistoryBarDialogView = Inflater.inflate(2130903041, null);
        }

        mHistoryBarDialogScrollView = (ScrollView) mHistoryBarDialogView.findViewById(R.id.thumbnail_scrollview);
        // Holding or dragging the scroll view pauses both timers, and lifting re-arms them.
        // Returning false leaves scrolling to the ScrollView itself.
        mHistoryBarDialogScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        mHistoryTimerHandler.removeMessages(300);
                        cancelCollapseTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                        mHistoryTimerHandler.sendEmptyMessageDelayed(300,3000);
                        startCollapseTimer();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mHistoryBarDialogLayout = (RelativeLayout) mHistoryBarDialogView.findViewById(R.id.flashbar_show_item);
        mHistoryBarDialogAddLayout = (LinearLayout) mHistoryBarDialogView.findViewById(R.id.library_more_linearlayout);
        mHistoryBarAddImageLayout = (RelativeLayout) mHistoryBarDialogView.findViewById(R.id.add_instance_linear_layout);
        mHistoryBarNewThumbNailLayout = (RelativeLayout) mHistoryBarDialogView.findViewById(R.id.new_thumbnail_layout);
        mHistoryBarDialogThumbNailLayout = (RelativeLayout) mHistoryBarDialogView.findViewById(R.id.thumbnail_layout);
        mHistoryBarNewThumbIcon = (ImageView) mHistoryBarDialogView.findViewById(R.id.flashbar_new_icon);

        // The dialog is made title-less, unfocusable, transparent and undimmed, so input keeps
        // reaching the windows behind it.
        mHistoryBarDialog = new Dialog(mContext);
        mHistoryBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHistoryBarDialog.setContentView(mHistoryBarDialogView);
        Window dialogWindow = mHistoryBarDialog.getWindow();
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setBackgroundDrawable(null);
        dialogWindow.setFormat(PixelFormat.TRANSLUCENT);
        dialogWindow.setDimAmount(0.0f);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Sets the panel type and attaches the panel to mMainFrame's window through its token, so
        // the panel belongs to the bar's window.
        lp.token = mMainFrame.getWindowToken();

        // Cleared here so that index i in this list matches tile i in the freshly inflated
        // thumbnail layout.
        mThumbnailTaskInfos.clear();
        mCurrentHistoryIndex = mAppIconIndex;
        String taskAffinity, foregroundTaskAffinity = null;
        foregroundTaskAffinity = mAppListController.getSelectedTaskAffinity();
        for (int i = infos.size() - 1; i >= 0; i--) {
            Bitmap bitmap = null;

            taskAffinity = mAppListController.getTaskAffinity(infos.get(i).baseActivity);
            // A task qualifies when its affinity equals the selected affinity, or when type is 2.
            // Tasks with style option 8 are always skipped. A null affinity on either side fails
            // the match unless type is 2.
            if (((foregroundTaskAffinity != null && taskAffinity != null && foregroundTaskAffinity.equals(taskAffinity)) || (type == 2))
                    && !infos.get(i).multiWindowStyle.isEnabled(8)) {
                try {
                    RelativeLayout thumbNailLayout;
                    int id = infos.get(i).id;
                    // When the task has no thumbnail, the tray icon at mCurrentHistoryIndex is
                    // used instead, so that drawable must be a BitmapDrawable for the cast to
                    // hold.
                    bitmap = mActivityManager.getTaskTopThumbnail(id);
                    if (bitmap == null) {
                        bitmap = ((BitmapDrawable) mMultiWindowTrayInfo.getIconByIndex(mCurrentHistoryIndex)).getBitmap();
                    }
                    if (bitmap != null) {
                        // Stops the whole scan once the limit is reached. For example, with a
                        // limit of 3, the fourth qualifying task ends the loop before a tile is
                        // added for it.
                        if (mThumbnailTaskInfos.size() >= mAppListController.getAvailableMultiInstanceCnt()) {
                            break;
                        }
                        mThumbnailTaskInfos.add(infos.get(i));
                        thumbNailLayout = new RelativeLayout(mContext);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mThumbNailLayoutWidth,
                                mThumbNailLayoutHeight);
                        thumbNailLayout.setLayoutParams(params);
                        thumbNailLayout.setBackgroundResource(2130837561);

                        ImageView imageView = new ImageView(mContext);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageBitmap(bitmap);

                        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(mThumbNailImageWidth, mThumbNailImageHeight);
                        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        thumbNailLayout.addView(imageView, imageViewParams);

                        ImageView cancelImage = new ImageView(mContext);
                        cancelImage.setImageResource(2130837564);
                        RelativeLayout.LayoutParams cancelImageParams = new RelativeLayout.LayoutParams(mThbumNailCancelImageSize, mThbumNailCancelImageSize);
                        int top = (int) mResouces.getDimension(2131296343);
                        int right = (int) mResouces.getDimension(2131296344);
                        cancelImageParams.topMargin = top;
                        cancelImageParams.rightMargin = right;
                        cancelImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        cancelImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        cancelImage.setLayoutParams(cancelImageParams);
                        // The task id travels on the cancel icon's tag, so the click handler
                        // removes the task belonging to this tile rather than reading loop state.
                        cancelImage.setTag(id);
                        cancelImage.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Integer id = (Integer) v.getTag();
                                // Removes the task, tells the tray info it was removed, posts
                                // message 207 after 800 ms, and dismisses the panel.
                                mActivityManager.removeTask(id, 0);
                                mMultiWindowTrayInfo.setRemoveTask(id);
                                mTimerHandler.sendEmptyMessageDelayed(207, 800);
                                dismissHistoryWindow(true);
                            }
                        });
                        thumbNailLayout.addView(cancelImage);

                        // Runs only for the first tile added, so the new-thumbnail icon and the
                        // add-button listener are set up once per build and never for type 2.
                        if (!hasThumbNail) {
                            hasThumbNail = true;
                            if (type != 2) {
                                mHistoryBarNewThumbIcon.setImageDrawable(mMultiWindowTrayInfo.getIconByIndex(mCurrentHistoryIndex));
                                if(mHistoryBarNewThumbNailLayout.getVisibility() == View.VISIBLE){
                                    mHistoryBarNewThumbNailLayout.setVisibility(View.GONE);
                                }
                                mHistoryBarAddImageLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        List<Intent> intents;
                                        // mAppIconIndex is read when the button is clicked, not
                                        // when the panel was built, and mIntent and mIntents are
                                        // only replaced when the tray returns at least one intent.
                                        if (mAppIconIndex > -1) {
                                            intents = mMultiWindowTrayInfo.getFlashBarIntent(mAppIconIndex, true, false);
                                            if (!intents.isEmpty()) {
                                                mIntent = intents.get(0);
                                                mIntents = intents;
                                            } else {
                                                return;
                                            }
                                        } else {
                                            return;
                                        }
                                        Rect bounds = new Rect();
                                        ActivityInfo info = mIntent.resolveActivityInfo(mContext.getPackageManager(), 0);
                                        // Apps that support scaling skip all zone logic: they get
                                        // a type-2 style with option 2048 and an empty bounds
                                        // Rect.
                                        if (mAppListController.isSupportScaleApp(info)) {
                                            MultiWindowStyle temp = new MultiWindowStyle(2);
                                            temp.setOption(2048, true);
                                            temp.setBounds(bounds);
                                            mIntent.setMultiWindowStyle(temp);
                                            animationHistoryBarThumbNailAddDisappear(mIntent, true);
                                            return;
                                        }
                                        // The zone logic below runs only for exactly one intent;
                                        // with more than one, the click ends here without
                                        // launching anything.
                                        if (intents.size() == 1) {
                                            List<RunningTaskInfo> tasklist = mActivityManager.getRunningTasks(100, 1, null);
                                            RunningTaskInfo topTask = null;
                                            // Picks the first running task that has neither option
                                            // 8 nor option 1024 and is not a zone-0 task of type
                                            // 1.
                                            for (RunningTaskInfo task : tasklist) {
                                                if (task.multiWindowStyle.isEnabled(8)|| task.multiWindowStyle.isEnabled(1024)) {
                                                    continue;
                                                }
                                                if ((task.multiWindowStyle.getZone() == 0)&& (task.multiWindowStyle.getType() == 1)) {
                                                    continue;
                                                }
                                                topTask = task;
                                                break;
                                            }

                                            MultiWindowStyle tempStyle = new MultiWindowStyle(1);
                                            // If no task passes the filter and the list is empty,
                                            // the launch uses type 1 with zone 15. If the list is
                                            // non-empty, its first entry becomes the top task
                                            // anyway.
                                            if (topTask == null) {
                                                if (tasklist == null || tasklist.isEmpty()) {
                                                    tempStyle.setType(1);
                                                    tempStyle.setZone(15);
                                                    mIntent.setMultiWindowStyle(tempStyle);
                                                    animationHistoryBarThumbNailAddDisappear(mIntent, true);
                                                    return;
                                                } else {
                                                    topTask = tasklist.get(0);
                                                }
                                            }
                                            // Once the running count reaches the instance limit,
                                            // FLAG_ACTIVITY_MULTIPLE_TASK is cleared, so the
                                            // launch does not ask for an extra task.
                                            int runningTaskCnt = getRunningTaskCnt(false, true, true);
                                            if (runningTaskCnt >= mAppListController.getAvailableMultiInstanceCnt()) {
                                                int flag = mIntent.getFlags();
                                                mIntent.setFlags(flag & ~(Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
                                            }
                                            ActivityManager.RunningTaskInfo runningTaskInfo;
                                            boolean isDup = false;
                                            // A top task in zone 0 leaves runningTaskInfo null, so
                                            // no duplicate check can happen; any other zone
                                            // compares against the second task in the list.
                                            int zone = topTask.multiWindowStyle.getZone();
                                            if (zone == 0) {
                                                runningTaskInfo = null;
                                            } else {
                                                runningTaskInfo = tasklist.get(1);
                                            }
                                            // With option 2 on the top task, the zone is chosen
                                            // from the top task's zone and isDup. Zone 3 keeps 3
                                            // when duplicated and otherwise gets 12; zone 12 keeps
                                            // 12 when duplicated and otherwise gets 3; any other
                                            // zone gets 12. For example, a top task in zone 3 with
                                            // a different package second gives zone 12.
                                            if (topTask.multiWindowStyle.isEnabled(2)) {
                                                if (runningTaskInfo != null) {
                                                    ResolveInfo rInfo = mMultiWindowTrayInfo.getAppResolveInfo(mAppIconIndex);
                                                    if (rInfo.activityInfo.packageName.equals(runningTaskInfo.topActivity.getPackageName())) {
                                                        isDup = true;
                                                    }
                                                }
                                                if (topTask.multiWindowStyle.getZone() == 3) {
                                                    if (isDup) {
                                                        tempStyle.setZone(3);
                                                    } else {
                                                        tempStyle.setZone(12);
                                                    }
                                                } else if (topTask.multiWindowStyle.getZone() == 12) {
                                                    if (isDup) {
                                                        tempStyle.setZone(12);
                                                    } else {
                                                        tempStyle.setZone(3);
                                                    }
                                                } else {
                                                    tempStyle.setZone(12);
                                                }
                                                mIntent.setMultiWindowStyle(tempStyle);
                                            } else {
                                                // Without option 2 on the top task, the launch style
                                                // is reset to type 0 and zone 0.
                                                tempStyle.setType(0);
                                                tempStyle.setZone(0);
                                                mIntent.setMultiWindowStyle(tempStyle);
                                            }
                                            animationHistoryBarThumbNailAddDisappear(mIntent, true);
                                        }
                                    }
                                });
                            }
                        }
                        // Finds the tapped tile's position among the children and uses that index
                        // into mThumbnailTaskInfos. It brings that task to the front and closes
                        // the flash bar.
                        thumbNailLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                RelativeLayout childLayout;
                                int cnt = mHistoryBarDialogThumbNailLayout.getChildCount();
                                RunningTaskInfo info = null;
                                for (int i = 0; i < cnt; i++) {
                                    childLayout = (RelativeLayout) mHistoryBarDialogThumbNailLayout.getChildAt(i);
                                    if (childLayout.equals(v)) {
                                        info = mThumbnailTaskInfos.get(i);
                                        mActivityManager.moveTaskToFront(info.id, 0, null);
                                        closeFlashBar();
                                        break;
                                    }
                                }
                            }
                        });
                        // Hover behaves like touch: entering or moving pauses both timers, and
                        // exiting re-arms them. Returning false lets hover events continue.
                        thumbNailLayout.setOnHoverListener(new View.OnHoverListener() {
                            @Override
                            public boolean onHover(View v, MotionEvent event) {
                                switch (event.getActionMasked()) {
                                    case MotionEvent.ACTION_HOVER_ENTER:
                                    case MotionEvent.ACTION_HOVER_MOVE:
                                        mHistoryTimerHandler.removeMessages(300);
                                        cancelCollapseTimer();
                                        break;
                                    case MotionEvent.ACTION_HOVER_EXIT:
                                        mHistoryTimerHandler.sendEmptyMessageDelayed(300,3000);
                                        startCollapseTimer();
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });

                        mHistoryBarDialogThumbNailLayout.addView(thumbNailLayout);
                        // number is the tile count after this add, so each new tile sits one pitch
                        // lower than the last. The first tile starts one pitch down rather than at
                        // 0. With height 100 and padding 10, tiles land at 110, 220, 330.
                        number = mHistoryBarDialogThumbNailLayout.getChildCount();

                        ViewGroup.MarginLayoutParams positionParams = new ViewGroup.MarginLayoutParams(thumbNailLayout.getLayoutParams());
                        positionParams.setMargins(0, (mThumbNailLayoutHeight + mThumbNailLayoutPadding) * (number), 0, 0);
                        thumbNailLayout.setLayoutParams(new RelativeLayout.LayoutParams(positionParams));
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        if (hasThumbNail) {
            number = mHistoryBarDialogThumbNailLayout.getChildCount();
            // When the panel is full, the add button is hidden and the tiles are restacked in
            // reverse from the top. Tile i gets pitch times (number minus i minus 1); with 3 tiles
            // and a pitch of 110, that gives 220, 110 and 0.
            if (number >= mAppListController.getAvailableMultiInstanceCnt()) {
                mHistoryBarAddImageLayout.setVisibility(View.GONE);
                for(int i= 0; i< number ; i++){
                    RelativeLayout thumbnailLayout = (RelativeLayout) mHistoryBarDialogThumbNailLayout.getChildAt(i);
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(thumbnailLayout.getLayoutParams());
                    layoutParams.setMargins(0, (mThumbNailLayoutHeight + mThumbNailLayoutPadding) * (number -i - 1), 0,0);
                    thumbnailLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
                }
            }
            // The collapse timer is started after showHistoryBarUi, because that method cancels it
            // as its last step.
            showHistoryBarUi(type, number);
            startCollapseTimer();
        } else {
            closeFlashBar();
        }
    }

    /**
     * Sets gravity and offsets on the dialog window from mAppListPosition, hides the move button,
     * shows the dialog and starts its entry animation. A null dialog skips all of this but still
     * cancels the collapse timer.
     */
    private void showHistoryBarUi(int showType, int count) {

        if (mHistoryBarDialog != null) {
            int orientation = 0;
            int offsetX = 0;
            int offsetY = 0;
            // Gap between the vertical bar and the panel, taken as a tenth of the move button's
            // measured width; for example, 50 px gives 5 px.
            int spaceHeight = mMoveBtn.getMeasuredWidth() / 10;

            switch (mAppListPosition) {
                case 101:
                    orientation = Gravity.LEFT | Gravity.TOP;
                    // Type 2 aligns the panel with the start of the bar; other types line it up
                    // with the current app's position.
                    if (showType == 2) {
                        offsetX = 0;
                    } else {
                        offsetX = mCurrentAppPosition;
                    }
                    offsetY = mMainFrame.getHeight();
                    break;
                case 102:
                    orientation = Gravity.BOTTOM | Gravity.LEFT;
                    if (showType == 2) {
                        offsetX = 0;
                    } else {
                        offsetX = mCurrentAppPosition;
                    }
                    offsetY = mMainFrame.getHeight();
                    break;
                case 103:
                    orientation = Gravity.LEFT | Gravity.TOP;
                    // For side positions, x clears the vertical bar's width plus the gap. y starts
                    // at 0 for type 2; otherwise it comes from findHistoryBarPosisition so the
                    // panel stays inside the frame.
                    offsetX = mFlashBarVertical.getWidth() + spaceHeight;
                    if (showType == 2) {
                        offsetY = 0;
                    } else {
                        offsetY = findHistoryBarPosisition(count);
                    }
                    break;
                case 104:
                    orientation = Gravity.RIGHT | Gravity.TOP;
                    offsetX = mFlashBarVertical.getWidth() + spaceHeight;
                    if (showType == 2) {
                        offsetY = 0;
                    } else {
                        offsetY = findHistoryBarPosisition(count);
                    }
                    break;
                default:
                    break;
            }

            // The attributes object is changed in place before show, so the new gravity and
            // offsets are in place when the dialog appears.
            Window window = mHistoryBarDialog.getWindow();
            WindowManager.LayoutParams l = window.getAttributes();
            l.gravity = orientation;
            l.x = offsetX;
            l.y = offsetY;

            // Bottom padding equal to the indicator size keeps the last tile clear of the
            // indicator.
            mHistoryBarDialogScrollView.setPaddingRelative(0, 0, 0, getApplistIndicatorSize());
            if (mMoveBtn.getVisibility() == View.VISIBLE) {
                mMoveBtn.setVisibility(View.GONE);
            }

            mHistoryBarDialog.show();
            animationHistoryBarUI();
        }
        cancelCollapseTimer();
    }

    /**
     * Returns the y start for a side panel that holds count tiles. When the task list has reached
     * the instance limit, the panel is count pitches tall; otherwise one more pitch is added for
     * the add row. The start is clamped into the frame and never below 0. With a pitch of 110,
     * count 2 and not full, the height is 330; a position of 900 in a 1000 px frame becomes 670.
     */
    private int findHistoryBarPosisition(int count) {
        int posisition = 0;
        int histBarHeight = mThumbNailLayoutHeight + mThumbNailLayoutPadding;
        int thumbNailsHeight = histBarHeight * count;
        int historyBarHeight = 0;
        if (mThumbnailTaskInfos.size() >= mAppListController.getAvailableMultiInstanceCnt()) {
            historyBarHeight = thumbNailsHeight;
            posisition = mCurrentAppPosition;
        } else {
            historyBarHeight = histBarHeight * (count + 1);
            posisition = mCurrentAppPosition;
        }
        if (posisition < 0) {
            posisition = 0;
        } else if ((posisition + historyBarHeight) > mMainFrame.getHeight()) {
            posisition = mMainFrame.getHeight() - historyBarHeight;
            if (posisition < 0) {
                posisition = 0;
            }
        }

        return posisition;
    }


    /**
     * Fades the new-thumbnail layout in over 500 ms with an accelerating curve, then starts the
     * disappear animation from the set's end callback.
     */
    private void animationHistoryBarThumbNailNew() {
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);

        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(500);
        AnimationSet smallAnimationSet = new AnimationSet(false);
        smallAnimationSet.addAnimation(alphaAnimation);

        smallAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animationHistoryBarDisappear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Clearing first stops any running animation on the layout before the new one starts.
        mHistoryBarNewThumbNailLayout.clearAnimation();
        mHistoryBarNewThumbNailLayout.startAnimation(smallAnimationSet);
    }

    /**
     * After a 500 ms delay, slides the panel content left by its own width while fading it out
     * over 300 ms. Fill-after keeps the content off-screen until closeFlashBar runs.
     */
    private void animationHistoryBarDisappear() {
        Animation translateAnim = new TranslateAnimation(0, -mHistoryBarDialogLayout.getWidth(), 0, 0);
        translateAnim.setDuration(300);
        translateAnim.setInterpolator(new DecelerateInterpolator());
        translateAnim.setFillAfter(true);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The flash bar is closed before the pending intent starts, so the launch happens
                // after the panel is gone. The intent is nulled after starting so it is launched
                // only once.
                closeFlashBar();
                mMakeInstanceAniRunning = false;
                if(mNewInstanceIntent != null){
                    mAppListController.startActivitySafe(mNewInstanceIntent);
                    mNewInstanceIntent = null;
                }

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnimation);
        // The start offset applies to the whole set, so the slide and the fade begin together
        // after the delay.
        animationSet.setStartOffset(500);
        mHistoryBarDialogLayout.clearAnimation();
        mHistoryBarDialogLayout.startAnimation(animationSet);
    }
}
