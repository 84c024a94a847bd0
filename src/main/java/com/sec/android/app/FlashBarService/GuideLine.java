/*
 * Shows a full-screen overlay window that acts as a drag target, previews where a dragged app will
 * open, and on drop either launches the app or brings its task to front with a multi-window style
 * chosen by where it landed. setWindow must run first, because it binds the window, system
 * services, preview views and drag listener, and starts the overlay hidden. show records the
 * intent, task id and multi-window flag that the drop later uses, sizes the overlay to the
 * display, and arms a two-second auto-hide through mHandler; a drag entering the overlay cancels
 * that timer. While dragging, a pointer inside a docking edge band snaps the preview to a rect
 * from the controller; elsewhere the preview follows the pointer at the minimum floating size.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemVibrator;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowFeatures;
import com.samsung.android.multiwindow.MultiWindowLoggingHelper;
import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.List;

public class GuideLine {

    /**
     * Fraction of the display treated as a docking band at each edge. In portrait, y below 7% or
     * above 93% of the height counts as docking; in landscape, the same test applies to x against
     * the width. For a 2000 px tall portrait display the bands are y < 140 and y > 1860.
     */
    private final float DOCKING_AREA_INVERSE_RATIO = 0.07f;

    /**
     * What code that show posts and mHandler handles to collapse the overlay.
     */
    private final int MSG_HIDE = 1;

    /**
     * Delay in milliseconds before the overlay hides itself if no drag has entered it.
     */
    private final long HIDE_TIMER = 2000;

    private Context mContext = null;
    SystemVibrator mVibrator;
    int mDisplayWidth;
    int mDisplayHeight;
    int mDisplayOrientation;
    boolean mFeatureMultiwindowRecentUI = false;
    /**
     * Set on each drag entry from the controller for the current intent. When true, the preview
     * uses the zone-0 rect instead of the pointer's guide rect, and a drop in the docking band
     * never takes the zoned type.
     */
    boolean mFullGuideRect = false;
    /**
     * True while the preview is snapped to a docking rect, so the snap is not redone on every move
     * inside the band. It is cleared on entry and whenever the pointer leaves the band.
     */
    boolean mDocking = false;
    boolean mSupportMultiWindow = false;
    int mStatusBarHeight = 0;
    float mFloatingMinimumSizeRatio;
    /**
     * Task to act on at drop; -1, or any negative value, makes the drop start mIntent instead of
     * moving an existing task.
     */
    int mTaskId = -1;
    Bundle mBundle;
    Window mWindowGuideLine = null;
    View mGuideView = null;
    ImageView mRecentPenWindowHeader = null;
    ImageView mRecentPenWindowBody = null;
    AppListController mAppListController = null;
    WindowManager mWindowManager = null;
    MultiWindowFacade mMultiWindowFacade;
    Intent mIntent = null;
    /**
     * Fill color for the body preview while docking; setWindow may replace its alpha.
     */
    int mDockingHightlightColor = 0;


    public GuideLine(Context context) {
        mContext = context;
    }

    /**
     * Must be called before show and before any drag, since the other methods rely on the
     * services, views and listener bound here. Until then show does nothing, because
     * mWindowGuideLine is null.
     */
    public void setWindow(Window window, AppListController appListController) {
        mWindowGuideLine = window;
        mAppListController = appListController;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mMultiWindowFacade = (MultiWindowFacade) mContext.getSystemService("multiwindow_facade");
        mVibrator = (SystemVibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // framework status bar height
        mStatusBarHeight = mContext.getResources().getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
        // minimum floating window ratio, in thousandths
        mFloatingMinimumSizeRatio =
          mContext.getResources().getInteger(R.integer.floating_window_min_size_ratio) / 1000f;
        mFeatureMultiwindowRecentUI = mContext.getPackageManager().hasSystemFeature("com.sec.feature.multiwindow.recentui");
        mGuideView = (FrameLayout)mWindowGuideLine.findViewById(R.id.learn_to_use);
        mRecentPenWindowHeader = (ImageView) mGuideView.findViewById(R.id.pen_window_recent_frame_header);
        mRecentPenWindowHeader.setBackgroundResource(R.drawable.pen_window_recent_frame_header);
        mRecentPenWindowBody = (ImageView) mGuideView.findViewById(R.id.pen_window_recent_frame);
        mRecentPenWindowBody.setBackgroundResource(R.drawable.pen_window_recent_frame);
        // Attaching the listener here is what routes drag events over the overlay to
        // mGuideLineDragListener.
        mGuideView.setOnDragListener(mGuideLineDragListener);
        // The overlay starts hidden; only show makes it visible.
        mWindowGuideLine.getDecorView().setVisibility(View.GONE);
        boolean isSupportOpenTheme = MultiWindowFeatures.isSupportOpenTheme(mContext);
        mDockingHightlightColor =  mContext.getResources().getColor(R.color.docking_highlight);
        // With open-theme support the resource color keeps its RGB but its alpha byte is forced to
        // 0x99, so 0xFF3366CC becomes 0x993366CC.
        if (isSupportOpenTheme) {
            mDockingHightlightColor = (int)(((0x99000000) & 0xff000000) | (mDockingHightlightColor & 0x00ffffff));
        }
    }

    /**
     * Stores the launch target for the next drop and makes the overlay cover the whole default
     * display. Display size and orientation are captured here; orientation is not re-read during
     * the drag, so the docking-band tests use the orientation from show time.
     */
    public void show(Intent intent, int taskId, boolean bSupportMultiWindow) {
        if (mWindowGuideLine != null) {
            mIntent = intent;
            mTaskId = taskId;
            mSupportMultiWindow = bSupportMultiWindow;
            DisplayMetrics displayMetrix = new DisplayMetrics();
            Display display = mWindowManager.getDefaultDisplay();
            display.getMetrics(displayMetrix);
            mDisplayWidth = displayMetrix.widthPixels;
            mDisplayHeight = displayMetrix.heightPixels;
            mDisplayOrientation = mContext.getResources().getConfiguration().orientation;
            android.view.WindowManager.LayoutParams l = mWindowGuideLine
                    .getAttributes();
            l.x = 0;
            l.y = 0;
            l.width = mDisplayWidth;
            l.height = mDisplayHeight;
            mWindowGuideLine.setAttributes(l);
            // updateViewLayout pushes the new full-display params to the window manager for the
            // decor view.
            mWindowManager.updateViewLayout(mWindowGuideLine.getDecorView(),
                    l);
            mWindowGuideLine.getDecorView().setVisibility(View.VISIBLE);
            Log.d("GuideLine", "show");
            // Arms the auto-hide after HIDE_TIMER. ACTION_DRAG_ENTERED removes this message, so
            // the overlay stays only if a drag reaches it within two seconds.
            mHandler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_TIMER);
        }
    }

    /**
     * Collapses the overlay to a 0 by 0 window at the origin and makes it GONE. It is called by
     * the timer, on drag end or exit, and after a drop; calling it while already hidden just
     * reapplies the same values.
     */
    public void hide() {
        if (mWindowGuideLine != null) {
            android.view.WindowManager.LayoutParams l = mWindowGuideLine.getAttributes();
            l.x = 0;
            l.y = 0;
            l.width = 0;
            l.height = 0;
            mWindowGuideLine.setAttributes(l);
            mWindowManager.updateViewLayout(mWindowGuideLine.getDecorView(), l);
            mWindowGuideLine.getDecorView().setVisibility(View.GONE);
            Log.d("GuideLine", "hide");
        }
    }

    /**
     * Drives the preview and the drop. Each event first refreshes the display size and derives a
     * preview box: the display size times mFloatingMinimumSizeRatio, centered on the pointer. With
     * a 1080 by 1920 display and a ratio of 0.5, the box is 540 by 960 with its top-left at (x -
     * 270, y - 480). Returning true for every event keeps the view receiving the drag.
     */
    android.view.View.OnDragListener mGuideLineDragListener = new android.view.View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            DisplayMetrics displayMetrix = new DisplayMetrics();
            Display display = mWindowManager.getDefaultDisplay();
            display.getMetrics(displayMetrix);
            mDisplayWidth = displayMetrix.widthPixels;
            mDisplayHeight = displayMetrix.heightPixels;

            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            Rect rect = new Rect();
            int width = (int)(mDisplayWidth*mFloatingMinimumSizeRatio);
            int height = (int)(mDisplayHeight*mFloatingMinimumSizeRatio);
            int rectX = x - width/2;
            int rectY = y - height/2;
            // The header size comes from the intrinsic size of the background drawable set in
            // setWindow.
            Drawable drawable = mRecentPenWindowHeader.getBackground();
            int headerWidth = drawable.getIntrinsicWidth();
            int headerHeight = drawable.getIntrinsicHeight();
            // These params objects are changed in place below; a size change takes effect only
            // when they are passed back through setLayoutParams.
            FrameLayout.LayoutParams lpBody = (FrameLayout.LayoutParams) mRecentPenWindowBody
                    .getLayoutParams();
            FrameLayout.LayoutParams lpHeader = (FrameLayout.LayoutParams) mRecentPenWindowHeader
                    .getLayoutParams();

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d("GuideLine", "mGuideLineDragListener event = "
                            + event);
                    MultiWindowStyle multiWindowStyle = new MultiWindowStyle();
                    // A drop inside the docking band of the show-time orientation chooses between
                    // type 1, with the controller's zone for the drop point, and type 0. A drop
                    // anywhere else tries a floating pen window.
                    if ((mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT &&
                            (y <mDisplayHeight*DOCKING_AREA_INVERSE_RATIO  ||
                             y >mDisplayHeight*(1.0f-DOCKING_AREA_INVERSE_RATIO) ))
                        ||(mDisplayOrientation == Configuration.ORIENTATION_LANDSCAPE &&
                            (x <mDisplayWidth*DOCKING_AREA_INVERSE_RATIO ||
                             x >mDisplayWidth*(1.0f-DOCKING_AREA_INVERSE_RATIO) ))){
                        MultiWindowStyle multiWindowConfigStyle = mMultiWindowFacade.getFrontActivityMultiWindowStyle(1);
                        // The zoned type needs a front-activity style that is non-null, has flag 2
                        // enabled and flags 2097152 and 4096 disabled, plus multi-window support
                        // for this app and no full-guide mode. Otherwise type 0 is used.
                        if ((multiWindowConfigStyle != null) && multiWindowConfigStyle.isEnabled(2) &&
                            !multiWindowConfigStyle.isEnabled(2097152) &&
                            !multiWindowConfigStyle.isEnabled(4096) &&
                            mSupportMultiWindow && !mFullGuideRect){
                        //only when multi window enabled and without fullLine option
                            multiWindowStyle.setType(1);
                            int zone = mAppListController.getCurrentZone(x, y);
                            multiWindowStyle.setZone(zone);
                        } else {
                            multiWindowStyle.setType(0);
                        }
                    }
                    else {
                        // Keeps the floating window's top below the status bar. A drop at y = 100
                        // with a 960 px box gives rectY = -380, which is raised to the status bar
                        // height; the bounds keep their full height, and rectX is not clamped.
                        if (rectY < mStatusBarHeight)
                            rectY = mStatusBarHeight;
                        // A floating style with option 2048 and the derived bounds is built only
                        // if the task already runs as a scaled window or the facade allows a pen
                        // window for it. Otherwise the drop is ignored and the overlay stays until
                        // drag end.
                        if (mAppListController.isRunningScaleWindow(mTaskId) || mMultiWindowFacade.isEnableMakePenWindow(mTaskId)) {
                            multiWindowStyle = new MultiWindowStyle(2);
                            multiWindowStyle.setOption(2048, true);
                            multiWindowStyle.setBounds(new Rect(rectX, rectY, rectX
                                    + width, rectY + height));
                        }
                        else {
                            // no pen window can be made for this task, ignore the drop
                            break;
                        }
                    }

                    // The task is moved only if its id appears in the facade's running-task list,
                    // queried with 10 and 0, and is non-negative. Otherwise mIntent is started
                    // fresh with the style stamped on it.
                    boolean isRunning = false;
                    List<ActivityManager.RunningTaskInfo> runningTaskList = mMultiWindowFacade.getRunningTasks(10, 0);
                    for(ActivityManager.RunningTaskInfo task : runningTaskList) {
                        if (task.id == mTaskId) {
                            isRunning = true;
                        }
                    }
                    if (isRunning && mTaskId >= 0)
                        mMultiWindowFacade.moveOnlySpecificTaskToFront(mTaskId, mBundle, 0, multiWindowStyle);
                    else {
                        MultiWindowStyle.setMultiWindowStyle(mIntent, multiWindowStyle);
                        // A failed launch still clears the preview and hides the overlay, then
                        // leaves the switch, so no usage log is written.
                        try {
                            mContext.startActivityAsUser(mIntent, UserHandle.CURRENT);
                        } catch (Exception e) {
                            Log.e("GuideLine", "startActivityAsUser failed for " + mIntent, e);
                            mRecentPenWindowBody.setVisibility(View.GONE);
                            mRecentPenWindowHeader.setVisibility(View.GONE);
                            hide();
                            break;
                        }
                    }
                    // After a move or a successful launch, both preview parts are hidden before
                    // the overlay collapses.
                    mRecentPenWindowBody.setVisibility(View.GONE);
                    mRecentPenWindowHeader.setVisibility(View.GONE);
                    hide();
                    // Logs the package under one of two tags, depending on whether the final style
                    // is cascade. mIntent must carry a component here, since getComponent() is
                    // dereferenced even when the task was moved rather than started.
                    if (multiWindowStyle.isCascade()) {
                        MultiWindowLoggingHelper.insertLog(
                                mContext,
                                "RCPO",
                                mIntent.getComponent().getPackageName());
                    }else {
                        MultiWindowLoggingHelper.insertLog(
                                mContext,
                                "RCSP",
                                mIntent.getComponent().getPackageName());
                    }
                    break;
                // While moving, a null guide rect from the controller leaves the preview unchanged
                // for that event.
                case DragEvent.ACTION_DRAG_LOCATION:
                    if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                             Rect dragRect;
                             if (!mFullGuideRect)
                                 dragRect = mAppListController.getCurrentGuideRect(x, y);
                             else
                                 dragRect = mAppListController.getRectByZone(0);
                             if (dragRect != null) {
                                 // Portrait docks on y against the height bands. Inside a band the
                                 // body is filled with the highlight color and stretched to
                                 // dragRect at x = 0, and the header is hidden.
                                 if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                     if (y < (mDisplayHeight*DOCKING_AREA_INVERSE_RATIO) ||
                                         y > (mDisplayHeight*(1.0f-DOCKING_AREA_INVERSE_RATIO))) {
                                           if (!mDocking) {
                                                mRecentPenWindowBody.setBackgroundColor(mDockingHightlightColor);
                                                mRecentPenWindowBody.setX(0);
                                                mRecentPenWindowBody.setY(dragRect.top);
                                                lpBody.width = dragRect.width();
                                                lpBody.height = dragRect.height();
                                                mRecentPenWindowHeader.setVisibility(View.GONE);
                                                mDocking = true;
                                           }

                                     } else {
                                           // Outside the band the body returns to the frame
                                           // drawable at the pointer-centered box. The header is
                                           // centered horizontally on the pointer, with its
                                           // vertical middle on the body's top edge. For y = 1000,
                                           // a 960 px box and a 60 px header, the body top is 520
                                           // and the header top is 490.
                                           mRecentPenWindowBody
                                            .setBackgroundResource(R.drawable.pen_window_recent_frame);
                                           mRecentPenWindowBody.setX(x - width/2);
                                           mRecentPenWindowBody.setY(y - height/2);
                                           lpBody.width = width;
                                           lpBody.height = height;
                                           mRecentPenWindowHeader.setX(x - headerWidth/2);
                                           mRecentPenWindowHeader.setY(y - height/2 - headerHeight/2);
                                           if (mRecentPenWindowHeader.getVisibility() == View.GONE)
                                               mRecentPenWindowHeader.setVisibility(View.VISIBLE);
                                           mDocking = false;
                                     }
                                 }
                                 else {
                                     // Landscape mirrors the portrait case on x against the width,
                                     // snapping the body to dragRect's left edge with y = 0.
                                     if (x < (mDisplayWidth*DOCKING_AREA_INVERSE_RATIO) ||
                                         x > (mDisplayWidth*(1.0f-DOCKING_AREA_INVERSE_RATIO))) {
                                         if (!mDocking) {
                                                mRecentPenWindowBody.setBackgroundColor(mDockingHightlightColor);
                                                mRecentPenWindowBody.setX(dragRect.left);
                                                mRecentPenWindowBody.setY(0);
                                                lpBody.width = dragRect.width();
                                                lpBody.height =  dragRect.height();
                                                mRecentPenWindowHeader.setVisibility(View.GONE);
                                                mDocking = true;
                                         }
                                     } else {
                                           mRecentPenWindowBody
                                            .setBackgroundResource(R.drawable.pen_window_recent_frame);
                                           mRecentPenWindowBody.setX(x - width/2);
                                           mRecentPenWindowBody.setY(y - height/2);
                                           lpBody.width = width;
                                           lpBody.height = height;
                                           mRecentPenWindowHeader.setX(x - headerWidth/2);
                                           mRecentPenWindowHeader.setY(y - height/2 - headerHeight/2);
                                           if (mRecentPenWindowHeader.getVisibility() == View.GONE)
                                               mRecentPenWindowHeader.setVisibility(View.VISIBLE);
                                           mDocking = false;
                                     }
                                 }
                                 // Applies whatever width and height were written to lpBody above.
                                 mRecentPenWindowBody.setLayoutParams(lpBody);
                             }
                        break;
                    }
                    break;
                // Entry cancels the pending auto-hide and places both preview parts centered on
                // the pointer, as in a free move. It also decides full-guide mode for mIntent and
                // clears mDocking, so the first move into a band snaps again.
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d("GuideLine", "mGuideLineDragListener event = "
                            + event);
                    if (mHandler.hasMessages(MSG_HIDE))
                        mHandler.removeMessages(MSG_HIDE);
                    lpBody.width = width;
                    lpBody.height = height;
                    mRecentPenWindowBody.setLayoutParams(lpBody);
                    mRecentPenWindowBody.setX(x- width/2);
                    mRecentPenWindowBody.setY(y- height/2);
                    mRecentPenWindowBody.setBackgroundResource(R.drawable.pen_window_recent_frame);
                    mRecentPenWindowBody.setVisibility(View.VISIBLE);
                    lpHeader.width = headerWidth;
                    lpHeader.height = headerHeight;
                    mRecentPenWindowHeader.setLayoutParams(lpHeader);
                    mRecentPenWindowHeader.setX(x - headerWidth/2);
                    mRecentPenWindowHeader.setY(y - height/2 - headerHeight/2);
                    mRecentPenWindowHeader.setVisibility(View.VISIBLE);
                    mFullGuideRect = mAppListController.isFullGuideLine(mIntent);
                    Log.d("GuideLine", "mGuideLineDragListener mFullGuideRect = " + mFullGuideRect);
                    Rect startRect;
                    if (!mFullGuideRect)
                        startRect = mAppListController.getCurrentGuideRect(x, y);
                    else
                        startRect = mAppListController.getRectByZone(0);
                    mDocking  = false;
                    break;
                // Every action other than the four handled above, including drag end and exit,
                // hides the overlay.
                case DragEvent.ACTION_DRAG_ENDED:
                case DragEvent.ACTION_DRAG_EXITED:
                default:
                    hide();
                    break;
            }
            return true;
        }
    };



    /**
     * Created when GuideLine is constructed, so it runs on that thread's looper; it handles only
     * MSG_HIDE, posted by show.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_HIDE:
                Log.d("GuideLine", "hide by timer");
                hide();
                break;
            }
        }
    };
}
