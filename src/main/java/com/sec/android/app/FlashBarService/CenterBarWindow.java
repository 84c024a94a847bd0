/*
 * Draws and moves the bar between two split windows inside a window the caller supplies, and
 * reports where that bar stands to MultiWindowManager. The bar's centre lives in
 * mTouchEventX/mTouchEventY (Y counts in portrait, X in landscape); makeCenterBarRect or
 * makeCenterBarRectForFling turns it into mCenterBarRectForSplit, the draw methods place the
 * window and its image views from that rect, and setSplitRect and resizeArrangedWindow receive
 * copies of it. Touches reach the gesture detector first: a fling jumps the bar to a fixed edge,
 * otherwise moves drag it and the release docks it and resizes the windows. setView must come
 * before setWindow, which looks up the views and must run before any draw, touch or focus call; a
 * Handler message hides the switch and full buttons 3 s after they were last shown, and a
 * broadcast starts the drag-and-drop highlight.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemVibrator;
import android.os.VibrationEffect;
import android.sec.multiwindow.Constants;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.android.multiwindow.MultiWindowFacade;

/**
 * mTimerHandler is built with the no-argument Handler constructor, so it binds to the looper of
 * the thread that creates this object. The timer callback therefore runs on that thread, next to
 * the view and touch callbacks, and the class has no locking of its own for the fields they share.
 */
public class CenterBarWindow {
    /**
     * Gates only the fling log lines; every other Log.i call in the class runs whatever this
     * holds.
     */
    private final boolean DEBUG = true;

    private final short WINDOW_PORTRAIT_MODE = 1;
    private final short WINDOW_LANDSCAPE_MODE = 2;

    /**
     * Edge values kept in mCenterBarDirection while the bar sits at a fixed fling or dock place.
     * onConfigurationChanged uses them to carry that edge across a rotation: top becomes left,
     * bottom becomes right, and the reverse.
     */
    private final short CENTER_BAR_DIRECTION_TOP = 0;
    private final short CENTER_BAR_DIRECTION_BOTTOM = 1;
    private final short CENTER_BAR_DIRECTION_RIGHT = 2;
    private final short CENTER_BAR_DIRECTION_LEFT = 3;

    /**
     * Stored in mCenterBarDirection when the bar is at a free position, such as during a drag or
     * after resizeArrangedWindow returned a rect. A rotation then swaps the centre coordinates
     * instead of picking a fixed edge.
     */
    private final short ESTIMATE_INVALID_VALUE = -1;

    /**
     * 4 is the split mode. The touch listener, the hide timer, the switch button and
     * startDragAndDrop act only while it holds 4; every other value makes them do nothing.
     */
    private int mMode;

    /**
     * Window the bar is drawn in; supplied by setWindow and resized through
     * mWindowManager.updateViewLayout by every draw method.
     */
    private Window mWindowCenterBar;
    /**
     * Root view from setView; every image view and the help popup's anchor are found through it.
     */
    private View mViewForLayout;
    private WindowManager mWindowManager;
    private ActivityManager mActivityManager;
    /**
     * Each press, snap, fling and button click calls vibrate on it with a one-shot of mIvt.length
     * milliseconds.
     */
    private SystemVibrator mVibrator;

    /**
     * Vibration pattern; its length gives the vibration time on every press, snap, fling and button
     * click.
     */
    private byte[] mIvt = { 1, 0, 1, 0, 10, 0, 20, 0, 0, 0, 0x20, 1, 0, 0,
            0x7f, 0, 0, 66, 0, 0, 77, 0, 97, 0, 103, 0, 83, 0, 119, 0, 101, 0,
            101, 0, 112, 0, 0, 0 };
    // For Haptic Feedback

    private Rect mCenterBarRectForSplit;

    /**
     * Frame holding all the bar's image views; its click and long-click listeners only log.
     */
    private FrameLayout mCenterBarFrame;
    /**
     * These twelve views stay null until makeCenterBarImageViews finds them, and resetVariables
     * sets them to null again. Each draw, image and visibility method uses them directly, so a
     * call while they are null throws.
     */
    private ImageView mCenterBarForPortraitMode;
    private ImageView mCenterBarForLandscapeMode;
    /**
     * The four arrows show which split zone has focus: up/down in portrait, left/right in
     * landscape; drawControlBarFcous picks one of each pair.
     */
    private ImageView mCenterBarFocusUp;
    private ImageView mCenterBarFocusDown;
    private ImageView mCenterBarFocusRight;
    private ImageView mCenterBarFocusLeft;
    private ImageView mCenterBarSwitchButton;
    private ImageView mCenterBarFullButton;
    /**
     * Thin lines drawn next to the focus arrow on the same side; they get no touch listener.
     */
    private ImageView mCenterBarFocusLineUp;
    private ImageView mCenterBarFocusLineDown;
    private ImageView mCenterBarFocusLineRight;
    private ImageView mCenterBarFocusLineLeft;
    /**
     * Built once, on the first setWindow after construction or resetVariables, because mIsFirst
     * guards it.
     */
    private GestureDetector mCenterBarGestureDetector;

    /**
     * One of the CENTER_BAR_DIRECTION values while the bar is at an edge, or
     * ESTIMATE_INVALID_VALUE while it is free.
     */
    private int mCenterBarDirection;
    /**
     * Read from the configuration in setWindow and changed afterwards only by
     * onConfigurationChanged in split mode; every layout branch in the class checks this instead
     * of the current configuration.
     */
    private int mDisplayOrientation;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Bar centre in raw screen coordinates. Only Y is used in portrait and only X in landscape;
     * setWindow and updateWindow set the unused one to 0.
     */
    private int mTouchEventX;
    private int mTouchEventY;
    /**
     * Finger position at ACTION_DOWN. Both are reset to 0 once the finger has left the 30 px dead
     * zone, so the zone applies only at the start of a drag.
     */
    private int mTouchStartX;
    private int mTouchStartY;

    /**
     * Focused split zone; starts at 0. drawControlBarFcous shows arrows only when it equals the
     * zone A or zone B constant, and drawCenterBarButton places the buttons by it.
     */
    private int mFocusZoneInfo;
    /**
     * Result of the gesture detector for the current event; true means a fling was handled and the
     * drag code is skipped.
     */
    private boolean mbHandle;
    /**
     * True until setWindow has built the gesture detector; resetVariables sets it back so a new
     * one is built.
     */
    private boolean mIsFirst;
    /**
     * True after drawCenterBarButton, false after drawCenterBar or hideCenterBar; redraw paths
     * read it to keep the buttons shown or hidden as they were.
     */
    private boolean mIsShowButton;
    /**
     * Set by onConfigurationChanged so that the next non-DOWN touch event takes the release path,
     * committing the rotated position even though no ACTION_UP arrived; cleared on ACTION_DOWN and
     * at the end of that path.
     */
    private boolean mIsOrientationChanged;

    private Context mContext;
    /**
     * getIndicatorSize leaves room for the indicator only while this equals
     * View.STATUS_BAR_VISIBLE.
     */
    private int mSystemUiVisibility;

    /**
     * Set only by the two-argument constructor; getArrangeMode, and so setWindow(Window, int) and
     * refreshWindow, look up the facade through it.
     */
    private MultiWindowTrayService mService;
    /**
     * Optional; only used to close its own help UI when the drag-and-drop popup appears.
     */
    private AbstractAppListWindow mAppListWindow;
    /**
     * True from the start of a smart-clip drag in split mode until removeDragAndDrop: the bar is
     * drawn highlighted, without its buttons, under the drag-and-drop help popup.
     */
    private boolean mIsDragAndDrop;
    /**
     * Built on the first showDnDHelpPopup and reused after that.
     */
    private PopupWindow mDnDHelpPopup;
    /**
     * Guards unregisterReceiver, since Context.unregisterReceiver throws for a receiver that is
     * not registered; only the two-argument constructor sets it true.
     */
    private boolean mIsReceiverRegistered;

    /**
     * Turns a fast swipe along the bar's movement axis into a jump to a fixed edge; its return
     * value tells the touch listener whether the event was used.
     */
    private class CenterBarGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        /**
         * A fling counts only along the axis the bar moves in the current orientation, and only
         * above 500 pixels per second on that axis. Example: in landscape, e1 at raw x 800 and e2
         * at raw x 300 with 40 px of vertical travel is horizontal and leftward; with velocityX of
         * -1200 the absolute value 1200 passes 500, so the left edge rect is built and applied.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (DEBUG)
                Log.i("FlashBarService", "CenterBarGestureListener onFling");

            try {
                // onFling In Landscape mode
                if (Math.abs(e1.getRawX() - e2.getRawX()) > Math.abs(e1
                        .getRawY() - e2.getRawY())) {
                    // A horizontal swipe in portrait returns false, so the touch listener treats
                    // the same event as part of a drag.
                    if (mDisplayOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                        return false;
                    }

                    // To left
                    if ((e1.getRawX() > e2.getRawX())
                            && (Math.abs(velocityX) > 500)) {
                        if (DEBUG)
                            Log.i(
                                    "FlashBarService",
                                    "CenterBarGestureListener onFling : to left in Landscape mode");
                        // The rect must be built before hadleCenterBarFling, which draws, resizes
                        // and publishes from mCenterBarRectForSplit.
                        makeCenterBarRectForFling(CENTER_BAR_DIRECTION_LEFT);
                        hadleCenterBarFling();
                    }
                    // To right
                    else if ((e1.getRawX() < e2.getRawX())
                            && (Math.abs(velocityX) > 500)) {
                        if (DEBUG)
                            Log.i(
                                    "FlashBarService",
                                    "CenterBarGestureListener onFling : to right in Landscape mode");
                        makeCenterBarRectForFling(CENTER_BAR_DIRECTION_RIGHT);
                        hadleCenterBarFling();
                    } else {
                        return false;
                    }
                }
                // onFling In Portrait mode
                else if (Math.abs(e1.getRawX() - e2.getRawX()) < Math.abs(e1
                        .getRawY() - e2.getRawY())) {
                    // A vertical swipe in landscape is not a fling for this bar; false lets the
                    // drag code handle it.
                    if (mDisplayOrientation != Configuration.ORIENTATION_PORTRAIT) {
                        return false;
                    }

                    // To top
                    if ((e1.getRawY() > e2.getRawY())
                            && (Math.abs(velocityY) > 500)) {
                        if (DEBUG)
                            Log.i(
                                    "FlashBarService",
                                    "CenterBarGestureListener onFling : to top in Portrait mode");
                        // Top in portrait and left in landscape are the first-zone edges; the
                        // direction stays stored so a later rotation keeps the bar at the matching
                        // edge.
                        makeCenterBarRectForFling(CENTER_BAR_DIRECTION_TOP);
                        hadleCenterBarFling();
                    }
                    // To bottom
                    else if ((e1.getRawY() < e2.getRawY())
                            && (Math.abs(velocityY) > 500)) {
                        if (DEBUG)
                            Log.i(
                                    "FlashBarService",
                                    "CenterBarGestureListener onFling : to bottom in Portrait mode");
                        makeCenterBarRectForFling(CENTER_BAR_DIRECTION_BOTTOM);
                        hadleCenterBarFling();
                    } else {
                        return false;
                    }
                } else {
                    // Equal travel on both axes is treated as no fling.
                    return false;
                }
            } catch (Exception ex) {

            }

            // true makes mbHandle true in the touch listener, which then skips its drag, dock and
            // redraw steps for this event.
            return true;
        }
    }

    /**
     * create CenterBar Touch Event
     */
    View.OnTouchListener mCenterBarTouchListener = new View.OnTouchListener() {

        // Runs for the bar image and the four arrows. In split mode every event goes to the
        // gesture detector first; if no fling was handled, ACTION_DOWN records the start,
        // ACTION_UP (or any event after a rotation) docks and commits the position, and all other
        // events drag the bar. Outside split mode the event is consumed without any effect.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.i("FlashBarService", "centerBarWindow onTouch");

            // Only handled in split mode
            if (mMode == 4) {

                // The detector must see every event, including DOWN, or it cannot recognise a
                // later fling.
                mbHandle = mCenterBarGestureDetector.onTouchEvent(event);

                // An unhandled cancel is not consumed and leaves the bar where the last move put
                // it, without docking or publishing.
                if (mbHandle == false && event.getAction() == MotionEvent.ACTION_CANCEL) {
                    return false;
                }

                if (mbHandle == false) {

                    // Dead zone along the movement axis: the centre follows the finger only once
                    // it is more than 30 px from the start. Example in portrait: down at raw y
                    // 600, a move to 620 changes nothing, a move to 640 sets the centre to 640 and
                    // zeroes the start, so later moves compare against 0 and follow the finger.
                    // This check also runs for the DOWN event itself, against the previous start
                    // values.
                    if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (Math.abs(mTouchStartY - (int) event.getRawY()) > 30) {
                            mTouchEventX = (int) event.getRawX();
                            mTouchEventY = (int) event.getRawY();
                            mTouchStartX = 0;
                            mTouchStartY = 0;
                        }
                    } else {
                        if (Math.abs(mTouchStartX - (int) event.getRawX()) > 30) {
                            mTouchEventX = (int) event.getRawX();
                            mTouchEventY = (int) event.getRawY();
                            mTouchStartX = 0;
                            mTouchStartY = 0;
                        }
                    }
                    // The vibration and the reset of the rotation flag mark the start of a new
                    // press.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.i("FlashBarService",
                                "centerBarWindow onTouch : MotionEvent is ACTION_DOWN");
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length,
                                VibrationEffect.DEFAULT_AMPLITUDE));
                        mIsOrientationChanged = false;

                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || mIsOrientationChanged == true) {
                        // Release path: snap, resize the windows, then redraw and publish the
                        // final rect.
                        Rect rect;

                        Log.i("FlashBarService",
                                "centerBarWindow onTouch : MotionEvent is ACTION_UP or mIsOrientationChanged is true");
                        // Docking may move mTouchEventX or mTouchEventY to a snap point and set
                        // mCenterBarDirection; the vibration only happens when a snap zone
                        // matched.
                        if (centerControlBarDocking() == true) {
                            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length,
                                    VibrationEffect.DEFAULT_AMPLITUDE));
                        }

                        // Rebuilt after docking so the rect follows the snapped centre rather than
                        // the finger.
                        makeCenterBarRect();

                        // Gets a new Rect so the callee cannot change mCenterBarRectForSplit. A
                        // non-null result replaces the bar centre with that rect's centre (Y in
                        // portrait, X in landscape), marks the bar as free, vibrates again and
                        // rebuilds the rect; a null result keeps the docked rect.
                        rect = MultiWindowManager
                                .resizeArrangedWindow(mActivityManager,
                                        mDisplayOrientation,
                                        0,
                                        new Rect(mCenterBarRectForSplit));
                        if (rect != null) {
                            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                if (rect != null) {
                                    mTouchEventY = rect.centerY();
                                }
                            } else {
                                if (rect != null) {
                                    mTouchEventX = rect.centerX();
                                }
                            }
                            mCenterBarDirection = ESTIMATE_INVALID_VALUE;
                            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length,
                                    VibrationEffect.DEFAULT_AMPLITUDE));
                            makeCenterBarRect();

                        }

                        // The bar is drawn unpressed with its buttons at the rect's top-left
                        // corner, the rect is handed to setSplitRect, and the hide timer starts so
                        // the buttons disappear 3 s later.
                        setImageToImageView(false);
                        drawCenterBarButton(mCenterBarRectForSplit.left,
                                mCenterBarRectForSplit.top);
                        drawControlBarFcous();
                        // A new Rect is handed over, so later edits to mCenterBarRectForSplit
                        // cannot reach the object passed.
                        MultiWindowManager.setSplitRect(mDisplayOrientation,
                                new Rect(mCenterBarRectForSplit));
                        startHideButtonTimer();
                        mIsOrientationChanged = false;
                    } else {
                        // Drag path: the bar is free while it moves, is drawn pressed, and follows
                        // the finger with its buttons.
                        mCenterBarDirection = ESTIMATE_INVALID_VALUE;
                        setImageToImageView(true);
                        // Both coordinates are the centre minus half of center_bar_height, for
                        // example centre y 640 with a 40 px bar gives y 620. In portrait
                        // drawCenterBarButton ignores x, and in landscape it ignores y.
                        drawCenterBarButton(
                                mTouchEventX
                                        - (int) (mContext
                                                .getResources()
                                                .getDimension(
                                                        R.dimen.center_bar_height) / 2),
                                mTouchEventY
                                        - (int) (mContext
                                                .getResources()
                                                .getDimension(
                                                        R.dimen.center_bar_height) / 2));
                        drawControlBarFcous();
                        // The buttons stay while the finger is down; the release starts the timer
                        // again.
                        cancelHideButtonTimer();
                    }
                }
            }
            // Every event except the unhandled cancel is consumed, including all events outside
            // split mode.
            return true;
        }
    };

    // Hides the center bar buttons when the hide timer expires
    Handler mTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 201 is the hide-timer message. In split mode the bar is redrawn without buttons at
            // its current rect, and the focus arrows, which drawCenterBar hides, are shown again.
            if (msg.what == 201 && mMode == 4) {
                drawCenterBar(false, mCenterBarRectForSplit.left,
                        mCenterBarRectForSplit.top);
                drawControlBarFcous();
            }
        }
    };

    /**
     * Starts drag-and-drop when a smart-clip drag begins; the service ends it when the drag stops.
     */
    BroadcastReceiver mStartDragModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter has only this action.
            if ("com.sec.android.action.NOTIFY_START_DRAG_MODE".equals(intent.getAction())) {
                startDragAndDrop();
            }
        }
    };

    /**
     * @param context
     *            center bar Constructor
     */
    public CenterBarWindow(Context context) {
        // Builds the state shared by both constructors; nothing is drawn until setView and
        // setWindow.
        Log.i("FlashBarService", "CenterBarWindow");
        this.mContext = context;

        // Both services are fetched once; mWindowManager moves the bar's window, and
        // mActivityManager is passed to every resizeArrangedWindow call.
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The vibrator is looked up by the "vibrator" service name and cast to SystemVibrator;
        // every vibration in this class is a one-shot of mIvt.length ms at the default amplitude.
        mVibrator = (SystemVibrator) context.getSystemService("vibrator");
        // All zeros until setWindow computes the first real rect.
        mCenterBarRectForSplit = new Rect(0, 0, 0, 0);
        mMode = 0;
        // The bar starts free, with no fixed edge for a rotation to map.
        mCenterBarDirection = ESTIMATE_INVALID_VALUE;
        mFocusZoneInfo = 0;

        // The views start null so the first makeCenterBarImageViews looks each of them up.
        mCenterBarForPortraitMode = null;
        mCenterBarForPortraitMode = null;
        mCenterBarForLandscapeMode = null;
        mCenterBarFocusUp = null;
        mCenterBarFocusDown = null;
        mCenterBarFocusRight = null;
        mCenterBarFocusLeft = null;
        mCenterBarSwitchButton = null;
        mCenterBarFullButton = null;
        mCenterBarFocusLineUp = null;
        mCenterBarFocusLineDown = null;
        mCenterBarFocusLineRight = null;
        mCenterBarFocusLineLeft = null;

        mTouchEventX = 0;
        mTouchEventY = 0;
        mTouchStartX = 0;
        mTouchStartY = 0;

        mbHandle = false;
        // true so the first setWindow builds the gesture detector.
        mIsFirst = true;
        mIsShowButton = false;
        mIsOrientationChanged = false;
    }

    /**
     * The tray service's bar. It also listens for the start of smart-clip drags until
     * unregisterReceiver.
     */
    public CenterBarWindow(Context context, MultiWindowTrayService service) {
        // Runs the one-argument constructor first, so mService is set only after the shared
        // defaults.
        this(context);
        mService = service;
        // Must be paired with unregisterReceiver when the service ends; the receiver then calls
        // startDragAndDrop for each broadcast with the drag-start action.
        mContext.registerReceiver(mStartDragModeReceiver,
                new IntentFilter("com.sec.android.action.NOTIFY_START_DRAG_MODE"));
        mIsReceiverRegistered = true;
    }

    /**
     * The reference is used only by showDnDHelpPopup; null is allowed and then skipped.
     */
    public void setAppListWindow(AbstractAppListWindow appListWindow) {
        mAppListWindow = appListWindow;
    }

    /**
     * Builds the split rect from the bar centre. Portrait: x from 0 to center_bar_width, y at the
     * centre plus or minus half of center_bar_height. Landscape: the same half-height around the
     * centre X and y from 0 to center_bar_width. Example in portrait with a 40 px bar, width 1080
     * and centre Y 700: (0, 680, 1080, 720). The half-height is cast to int, so an odd 41 px bar
     * uses 20 on both sides.
     */
    public void makeCenterBarRect() {
        Log.i("FlashBarService", "makeCenterBarRect");

        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mCenterBarRectForSplit.left = 0;
            mCenterBarRectForSplit.top = mTouchEventY
                    - (int) (mContext.getResources().getDimension(
                            R.dimen.center_bar_height) / 2);
            mCenterBarRectForSplit.right = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_width);
            mCenterBarRectForSplit.bottom = mTouchEventY
                    + (int) (mContext.getResources().getDimension(
                            R.dimen.center_bar_height) / 2);
        } else {
            // center_bar_width serves as the long side in both orientations, here as the bottom
            // edge.
            mCenterBarRectForSplit.left = mTouchEventX
                    - (int) (mContext.getResources().getDimension(
                            R.dimen.center_bar_height) / 2);
            mCenterBarRectForSplit.top = 0;
            mCenterBarRectForSplit.right = mTouchEventX
                    + (int) (mContext.getResources().getDimension(
                            R.dimen.center_bar_height) / 2);
            mCenterBarRectForSplit.bottom = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_width);
        }
    }

    /**
     * @param centerBarDirection
     *            Straightforward hint values: mCenterBarRectForSplit Straight
     *            forward Multiwindow's Center bar display split Rect.
     */
    public void makeCenterBarRectForFling(int centerBarDirection) {
        Log.i("FlashBarService", "makeCenterBarRectForFling");
        // Stores the direction first, so an unknown value keeps the old rect but is still stored.
        // Top and bottom take whole rects from the fling dimens. Right reuses the second fling top
        // and bottom as left and right, with full_width as the bottom. Left uses the first fling
        // top and bottom minus applist_indicator_space as left and right.
        mCenterBarDirection = centerBarDirection;

        if (mCenterBarDirection == CENTER_BAR_DIRECTION_TOP) {
            mCenterBarRectForSplit.left = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_first_left);
            mCenterBarRectForSplit.top = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_first_top);
            mCenterBarRectForSplit.right = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_first_right);
            mCenterBarRectForSplit.bottom = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_first_bottom);
        } else if (mCenterBarDirection == CENTER_BAR_DIRECTION_BOTTOM) {
            mCenterBarRectForSplit.left = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_second_left);
            mCenterBarRectForSplit.top = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_second_top);
            mCenterBarRectForSplit.right = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_second_right);
            mCenterBarRectForSplit.bottom = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_second_bottom);
        } else if (mCenterBarDirection == CENTER_BAR_DIRECTION_RIGHT) {
            mCenterBarRectForSplit.left = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_second_top);
            mCenterBarRectForSplit.top = 0;
            mCenterBarRectForSplit.right = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_second_bottom);
            mCenterBarRectForSplit.bottom = (int) mContext.getResources()
                    .getDimension(R.dimen.full_width);
        } else if (mCenterBarDirection == CENTER_BAR_DIRECTION_LEFT) {
            mCenterBarRectForSplit.left = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_first_top)
                    - (int) mContext.getResources().getDimension(
                            R.dimen.applist_indicator_space);
            mCenterBarRectForSplit.top = 0;
            mCenterBarRectForSplit.right = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_first_bottom)
                    - (int) mContext.getResources().getDimension(
                            R.dimen.applist_indicator_space);
            mCenterBarRectForSplit.bottom = (int) mContext.getResources()
                    .getDimension(R.dimen.center_bar_width);
        }
    }

    /**
     * Needs mWindowCenterBar from setWindow and mViewForLayout from setView, and the decor view
     * must already be attached to mWindowManager, as updateViewLayout requires. The window is made
     * not focusable, so key input stays with the apps, and zero-sized at the top-left until a draw
     * method sizes it.
     */
    public void makeCenterBarLayout() {
        Log.i("FlashBarService", "makeCenterBarLayout");

        WindowManager.LayoutParams params = mWindowCenterBar.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        params.y = 0;
        params.width = 0;
        params.height = 0;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The title names the window in window-manager listings and logs.
        params.setTitle("FlashBarService/CenterBar");
        mWindowCenterBar.setAttributes(params);
        mWindowManager.updateViewLayout(mWindowCenterBar.getDecorView(),
                params);

        mWindowCenterBar
                .setBackgroundDrawableResource(android.R.color.transparent);

        // The click and long-click listeners only log; the long-click one returns true, which
        // consumes the long press.
        mCenterBarFrame = (FrameLayout) mViewForLayout
                .findViewById(R.id.main_center_bar_layout);
        mCenterBarFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("FlashBarService",
                        "centerCotrolBarLayout : mCenterControlBarFrame onClick");
            }
        });
        mCenterBarFrame.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.i("FlashBarService",
                        "centerCotrolBarLayout : mCenterControlBarFrame onLongClick");
                return true;
            }
        });

        // The views must be found before setImageToImageView, which sets backgrounds on them.
        makeCenterBarImageViews();
        setImageToImageView(false);
    }

    /**
     * Each view is looked up only while its field is null, so repeated setWindow calls reuse the
     * views and their listeners; resetVariables forces a fresh lookup. Every view starts
     * INVISIBLE. The bar images and the four arrows share one touch listener, so a drag that
     * starts on an arrow moves the bar.
     */
    public void makeCenterBarImageViews() {
        Log.i("FlashBarService", "makeCenterBarImageViews");

        // Connect center_bar_for_portrait_mode
        if (mCenterBarForPortraitMode == null) {
            mCenterBarForPortraitMode = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_for_portrait_mode);
            mCenterBarForPortraitMode.setVisibility(View.INVISIBLE);
            mCenterBarForPortraitMode.setOnTouchListener(mCenterBarTouchListener);
        }

        // Connect center_bar_for_landscape_mode
        if (mCenterBarForLandscapeMode == null) {
            mCenterBarForLandscapeMode = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_for_landscape_mode);
            mCenterBarForLandscapeMode.setVisibility(View.INVISIBLE);
            mCenterBarForLandscapeMode.setOnTouchListener(mCenterBarTouchListener);
        }

        // Connect mCenterBarFocusUp
        if (mCenterBarFocusUp == null) {
            mCenterBarFocusUp = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_focus_up);
            mCenterBarFocusUp.setVisibility(View.INVISIBLE);
            mCenterBarFocusUp.setOnTouchListener(mCenterBarTouchListener);
        }

        // Connect mCenterBarFocusDown
        if (mCenterBarFocusDown == null) {
            mCenterBarFocusDown = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_focus_down);
            mCenterBarFocusDown.setVisibility(View.INVISIBLE);
            mCenterBarFocusDown.setOnTouchListener(mCenterBarTouchListener);
        }

        // Connect mCenterBarFocusRight
        if (mCenterBarFocusRight == null) {
            mCenterBarFocusRight = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_focus_right);
            mCenterBarFocusRight.setVisibility(View.INVISIBLE);
            mCenterBarFocusRight.setOnTouchListener(mCenterBarTouchListener);
        }

        // Connect mCenterBarFocusLeft
        if (mCenterBarFocusLeft == null) {
            mCenterBarFocusLeft = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_focus_left);
            mCenterBarFocusLeft.setVisibility(View.INVISIBLE);
            mCenterBarFocusLeft.setOnTouchListener(mCenterBarTouchListener);
        }

        // Connect mCenterBarSwitchButton
        if (mCenterBarSwitchButton == null) {
            mCenterBarSwitchButton = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_switch_button);
            mCenterBarSwitchButton.setVisibility(View.INVISIBLE);
            // The tooltip shows the button's content description.
            mCenterBarSwitchButton
                    .setTooltipText(mCenterBarSwitchButton.getContentDescription());
            // In split mode the click calls resizeArrangedWindow with mode 2 and no rect, then
            // switches focus between zone A and zone B; any other stored zone becomes zone A. The
            // buttons are redrawn only if shown, and the timer is restarted so they stay 3 s more.
            mCenterBarSwitchButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mMode == 4) {
                                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length,
                                        VibrationEffect.DEFAULT_AMPLITUDE));
                                MultiWindowManager
                                        .resizeArrangedWindow(mActivityManager,
                                                Configuration.ORIENTATION_UNDEFINED,
                                                2,
                                                null);
                                if (mFocusZoneInfo == Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                                    mFocusZoneInfo = Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_B;
                                } else {
                                    mFocusZoneInfo = Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_A;
                                }
                                if (mIsShowButton) {
                                    drawCenterBarButton(
                                            mCenterBarRectForSplit.left,
                                            mCenterBarRectForSplit.top);
                                }
                                drawControlBarFcous();
                                // startHideButtonTimer already removes a pending message, so this
                                // cancel does not change the result.
                                cancelHideButtonTimer();
                                startHideButtonTimer();
                            }
                        }
                    });
        }

        // Connect mCenterBarFullButton
        if (mCenterBarFullButton == null) {
            mCenterBarFullButton = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_full_button);
            mCenterBarFullButton.setVisibility(View.INVISIBLE);
            mCenterBarFullButton.setTooltipText(mCenterBarFullButton.getContentDescription());
            mCenterBarFullButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Unlike the switch button, this click does not check mMode; it calls
                    // resizeArrangedWindow with mode 3 and no rect.
                    mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length,
                            VibrationEffect.DEFAULT_AMPLITUDE));
                    MultiWindowManager.resizeArrangedWindow(mActivityManager,
                            Configuration.ORIENTATION_UNDEFINED,
                            3, null);
                    // The buttons are left showing until a later draw hides them.
                    cancelHideButtonTimer();
                }
            });
        }

        //connect mCenterBarFocusLineUp
        if (mCenterBarFocusLineUp == null) {
            // The focus lines get no listener; they only mark the focused side.
            mCenterBarFocusLineUp = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_focus_line_up);
            mCenterBarFocusLineUp.setVisibility(View.INVISIBLE);
        }

        //connect mCenterBarFocusLineDown
        if (mCenterBarFocusLineDown == null) {
            mCenterBarFocusLineDown = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_focus_line_down);
            mCenterBarFocusLineDown.setVisibility(View.INVISIBLE);
        }
        
        //connect mCenterBarFocusLineRight
        if (mCenterBarFocusLineRight == null) {
            mCenterBarFocusLineRight = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_focus_line_right);
            mCenterBarFocusLineRight.setVisibility(View.INVISIBLE);
        }
        
        //connect mCenterBarFocusLineLeft
        if (mCenterBarFocusLineLeft == null) {
            mCenterBarFocusLineLeft = (ImageView) mViewForLayout
                    .findViewById(R.id.view_center_bar_focus_line_left);
            mCenterBarFocusLineLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * selected picks the pressed images for the bar and arrows (true while dragging or during
     * drag-and-drop). The four focus lines get the same border background in both cases.
     */
    public void setImageToImageView(boolean selected) {
        Log.i("FlashBarService", "setImageToImageView");

        if (selected == false){
            mCenterBarForPortraitMode.setBackgroundResource(R.drawable.multiwindow_split_control);
            mCenterBarForLandscapeMode.setBackgroundResource(R.drawable.multiwindow_split_control_ver);
            mCenterBarFocusUp.setBackgroundResource(R.drawable.multiwindow_split_arrow_up);
            mCenterBarFocusDown.setBackgroundResource(R.drawable.multiwindow_split_arrow_down);
            mCenterBarFocusRight.setBackgroundResource(R.drawable.multiwindow_split_arrow_right);
            mCenterBarFocusLeft.setBackgroundResource(R.drawable.multiwindow_split_arrow_left);
        } else {
            mCenterBarForPortraitMode.setBackgroundResource(R.drawable.multiwindow_split_control_press);
            mCenterBarForLandscapeMode.setBackgroundResource(R.drawable.multiwindow_split_control_ver_press);
            mCenterBarFocusUp.setBackgroundResource(R.drawable.multiwindow_split_arrow_up_press);
            mCenterBarFocusDown.setBackgroundResource(R.drawable.multiwindow_split_arrow_down_press);
            mCenterBarFocusRight.setBackgroundResource(R.drawable.multiwindow_split_arrow_right_press);
            mCenterBarFocusLeft.setBackgroundResource(R.drawable.multiwindow_split_arrow_left_press);
        }
        
        mCenterBarFocusLineUp.setBackgroundResource(R.drawable.mw_border_bg_1dp_dark);
        mCenterBarFocusLineDown.setBackgroundResource(R.drawable.mw_border_bg_1dp_dark);
        mCenterBarFocusLineRight.setBackgroundResource(R.drawable.mw_border_bg_1dp_dark);
        mCenterBarFocusLineLeft.setBackgroundResource(R.drawable.mw_border_bg_1dp_dark);
    }

    /**
     * The mode is usually 4, the split mode; other values draw the bar once but make later touches
     * do nothing. The display size is read once here and only refreshed by a rotation. Without a
     * rect the centre defaults: in portrait to applist_indicator_space plus half of
     * applist_flashbar_full_height, and in landscape to half the display width, for example 960 on
     * a 1920 px display.
     */
    public void setWindow(Window window, int mode, Rect rect) {
        Log.i("FlashBarService", "setWindow");

        this.mWindowCenterBar = window;
        this.mMode = mode;

        mDisplayWidth = mWindowCenterBar.getWindowManager().getDefaultDisplay()
                .getWidth();
        mDisplayHeight = mWindowCenterBar.getWindowManager()
                .getDefaultDisplay().getHeight();
        mDisplayOrientation = mContext.getResources().getConfiguration().orientation;

        // Only the coordinate along the movement axis is kept; the other is set to 0.
        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mTouchEventX = 0;
            if (rect != null) {
                mTouchEventY = rect.centerY();
            } else {
                mTouchEventY = (int) (mContext.getResources().getDimension(R.dimen.applist_indicator_space) + mContext
                        .getResources().getDimension(
                                R.dimen.applist_flashbar_full_height) / 2);
            }
        } else {
            mTouchEventY = 0;
            if (rect != null) {
                mTouchEventX = rect.centerX();
            } else {
                mTouchEventX = mDisplayWidth / 2;
            }
        }

        Log.i("FlashBarService", "setWindow : mDisplayWidth = " + mDisplayWidth
                + ", mDisplayHeight = " + mDisplayHeight);
        Log.i("FlashBarService", "setWindow : mDisplayOrientation = "
                + mDisplayOrientation);
        Log.i("FlashBarService", "CenterBarWindow : mTouchEventX = "
                + mTouchEventX + ", mTouchEventY = " + mTouchEventY);

        // The gesture detector is built on the first call only, with a listener bound to this
        // instance.
        if (mIsFirst == true) {
            mCenterBarGestureDetector = new GestureDetector(mContext,
                    new CenterBarGestureListener());
            mIsFirst = false;
        }

        // Order matters: the layout finds the views, the rect is built from the new centre, the
        // rect is handed to setSplitRect, and only then is the bar drawn with buttons from the
        // rect.
        makeCenterBarLayout();
        makeCenterBarRect();
        MultiWindowManager.setSplitRect(mDisplayOrientation, new Rect(
                mCenterBarRectForSplit));

        drawCenterBarButton(mCenterBarRectForSplit.left,
                mCenterBarRectForSplit.top);
        startHideButtonTimer();
        drawControlBarFcous();
    }

    /**
     * The tray service's form. The bar starts at its default place (location names no other
     * place; the service passes 0). Its mode comes from the current arrange state: split (4)
     * while the facade reports split windows, so the bar takes touches; otherwise the bar is
     * hidden until refreshWindow or initCenterBarIfNeed brings it back.
     */
    public void setWindow(Window window, int location) {
        // location plays no part in the result.
        int mode = getArrangeMode();
        setWindow(window, mode, null);
        // hideCenterBar runs after the full setWindow, so the views exist and the window is laid
        // out before it is hidden.
        if (mode != 4) {
            hideCenterBar();
        }
    }

    /**
     * Follows the arrange state again: a bar already in split mode is redrawn where it is, with
     * its buttons for 3 s; a bar that enters split mode starts again as setWindow does; outside
     * split mode it is hidden. location is as in setWindow(Window, int).
     */
    public void refreshWindow(int location) {
        // Does nothing before the first setWindow, since every branch needs the window.
        if (mWindowCenterBar == null) {
            return;
        }
        int mode = getArrangeMode();
        // The new mode is stored before hiding, so the touch listener and timer stop acting at
        // once.
        if (mode != 4) {
            mMode = mode;
            hideCenterBar();
        } else if (mMode == 4) {
            // updateWindow gets a copy, so it reads the old centre from it while it rewrites
            // mCenterBarRectForSplit.
            updateWindow(new Rect(mCenterBarRectForSplit));
        } else {
            // hideCenterBar set the decor view to GONE, so it must be made visible before
            // setWindow redraws inside it.
            mWindowCenterBar.getDecorView().setVisibility(View.VISIBLE);
            setWindow(mWindowCenterBar, mode, null);
        }
    }

    /**
     * Called just before apps are launched into split zones: a bar not yet in split mode is set
     * up for it at its default place, so it stands between the windows when they open.
     */
    public void initCenterBarIfNeed() {
        // Forces split mode without asking the facade; nothing happens before setWindow or when
        // the bar is already in split mode.
        if (mWindowCenterBar != null && mMode != 4) {
            mWindowCenterBar.getDecorView().setVisibility(View.VISIBLE);
            setWindow(mWindowCenterBar, 4, null);
        }
    }

    /**
     * 4 (split) while the facade reports the windows arranged in a split, else 0.
     */
    private int getArrangeMode() {
        // Needs mService, which only the two-argument constructor sets. A null facade counts as no
        // split.
        MultiWindowFacade facade = (MultiWindowFacade) mService.getSystemService("multiwindow_facade");
        return (facade != null && facade.getArrangeState() != 0) ? 4 : 0;
    }

    /**
     * Outside split mode the bar neither shows nor takes touches, and no split rect is published,
     * as when the older service removed the bar's window.
     */
    private void hideCenterBar() {
        // The timer is cancelled first so a pending message cannot redraw the hidden bar, and the
        // help popup is closed with it.
        cancelHideButtonTimer();
        hideDnDHelpPopup();
        mIsShowButton = false;
        setCenterBarViewsVisibility(View.INVISIBLE);
        // GONE on the decor view removes the bar from layout, so it no longer blocks touches on
        // the windows below.
        mWindowCenterBar.getDecorView().setVisibility(View.GONE);
        // Clears the split rect: orientation 0 and a null rect.
        MultiWindowManager.setSplitRect(0, null);
    }

    /**
     * Center of the bar: Y in portrait, X in landscape; the other coordinate is 0 unless
     * updateCenterBarPoint set it.
     */
    public Point getCenterBarPoint() {
        // Returns a new Point each time, so callers cannot move the bar through it.
        return new Point(mTouchEventX, mTouchEventY);
    }

    /**
     * Moves the bar centre to the point, for example the facade's after the windows were resized
     * elsewhere, and in split mode draws the bar there, with or without buttons as it was.
     */
    public void updateCenterBarPoint(Point point) {
        // The point must not be null. The rect is rebuilt in any mode, but drawing happens only in
        // split mode.
        mTouchEventX = point.x;
        mTouchEventY = point.y;
        makeCenterBarRect();
        // Keeps the current button state; unlike updateWindow it starts no timer and does not hand
        // the rect to setSplitRect.
        if (mMode == 4) {
            if (mIsShowButton) {
                drawCenterBarButton(mCenterBarRectForSplit.left,
                        mCenterBarRectForSplit.top);
            } else {
                drawCenterBar(false, mCenterBarRectForSplit.left,
                        mCenterBarRectForSplit.top);
            }
            drawControlBarFcous();
        }
    }

    /**
     * Must be called before setWindow, whose layout step looks up every view inside this one.
     */
    public void setView(View view) {
        Log.i("FlashBarService", "setView");
        this.mViewForLayout = view;
    }

    /**
     * Like setWindow but without reading the display, building the layout or calling setSplitRect;
     * it uses the orientation stored earlier. It always shows the buttons and starts the 3 s hide
     * timer.
     */
    public void updateWindow(Rect rect) {
        Log.i("FlashBarService", "updateWindow");

        // A null rect gives the same defaults as setWindow, for example half the display width in
        // landscape.
        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mTouchEventX = 0;
            if (rect != null) {
                mTouchEventY = rect.centerY();
            } else {
                mTouchEventY = (int) (mContext.getResources().getDimension(R.dimen.applist_indicator_space) + mContext
                        .getResources().getDimension(
                                R.dimen.applist_flashbar_full_height) / 2);
            }
        } else {
            mTouchEventY = 0;
            if (rect != null) {
                mTouchEventX = rect.centerX();
            } else {
                mTouchEventX = (int) (mDisplayWidth / 2);
            }
        }

        Log.i("FlashBarService", "updateWindow : mTouchEventX = " + mTouchEventX
                + ", mTouchEventY = " + mTouchEventY);

        makeCenterBarRect();

        drawCenterBarButton(mCenterBarRectForSplit.left,
                mCenterBarRectForSplit.top);
        startHideButtonTimer();
        drawControlBarFcous();
    }

    /**
     * Prepares for a new window: the views are set to null so the next setWindow looks them up in
     * the current mViewForLayout, and a new gesture detector is built. The centre, rect, focus
     * zone and orientation are kept. Until setWindow runs again, no draw or visibility method may
     * be called.
     */
    public void resetVariables(int mode) {
        Log.i("FlashBarService", "resetVariables");

        mCenterBarForPortraitMode = null;
        mCenterBarForPortraitMode = null;
        mCenterBarForLandscapeMode = null;
        mCenterBarFocusUp = null;
        mCenterBarFocusDown = null;
        mCenterBarFocusRight = null;
        mCenterBarFocusLeft = null;
        mCenterBarSwitchButton = null;
        mCenterBarFullButton = null;
        mCenterBarFocusLineUp = null;
        mCenterBarFocusLineDown = null;
        mCenterBarFocusLineRight = null;
        mCenterBarFocusLineLeft = null;

        // The bar counts as free, so a rotation before the next fling swaps the centre instead of
        // choosing an edge.
        mCenterBarDirection = ESTIMATE_INVALID_VALUE;
        mbHandle = false;
        mIsFirst = true;
        mIsShowButton = false;
        mIsOrientationChanged = false;

        mTouchStartX = 0;
        mTouchStartY = 0;

        this.mMode = mode;
    }

    /**
     * Acts only in split mode and only when the orientation really changes. A bar docked at an
     * edge moves to the matching edge of the new orientation; a free bar keeps its coordinate,
     * which moves to the other axis. The windows are then resized, the bar is redrawn as it was,
     * and the rect is handed to setSplitRect.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("FlashBarService", "onConfigurationChanged");

        if (mMode == 4
                && newConfig.orientation != mDisplayOrientation) {

            // The display size is read again because width and height swap with the rotation.
            mDisplayWidth = mWindowCenterBar.getWindowManager()
                    .getDefaultDisplay().getWidth();
            mDisplayHeight = mWindowCenterBar.getWindowManager()
                    .getDefaultDisplay().getHeight();
            mDisplayOrientation = newConfig.orientation;

            Log.i("FlashBarService",
                    "onConfigurationChanged : mDisplayOrientation = "
                            + mDisplayOrientation);
            Rect rect;
            // Edge mapping: top to left, bottom to right, right to bottom, left to top; fling
            // rects are used so the bar lands on the new edge exactly.
            if (mCenterBarDirection != ESTIMATE_INVALID_VALUE) {
                if (mCenterBarDirection == CENTER_BAR_DIRECTION_TOP) {
                    makeCenterBarRectForFling(CENTER_BAR_DIRECTION_LEFT);

                } else if (mCenterBarDirection == CENTER_BAR_DIRECTION_BOTTOM) {
                    makeCenterBarRectForFling(CENTER_BAR_DIRECTION_RIGHT);

                } else if (mCenterBarDirection == CENTER_BAR_DIRECTION_RIGHT) {
                    makeCenterBarRectForFling(CENTER_BAR_DIRECTION_BOTTOM);

                } else if (mCenterBarDirection == CENTER_BAR_DIRECTION_LEFT) {
                    makeCenterBarRectForFling(CENTER_BAR_DIRECTION_TOP);

                }
            } else {
                // Example: portrait centre (0, 700) becomes landscape centre (700, 0), so the bar
                // stands 700 px from the left.
                int temp = mTouchEventX;
                mTouchEventX = mTouchEventY;
                mTouchEventY = temp;

                makeCenterBarRect();
            }

            // Same handling as on release: a non-null rect moves the centre to that rect's middle
            // and makes the bar free; a null rect keeps the computed one.
            rect = MultiWindowManager.resizeArrangedWindow(mActivityManager, mDisplayOrientation,
                    0, new Rect(
                            mCenterBarRectForSplit));
            if (rect != null) {
                if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (rect != null) {
                        mTouchEventY = rect.centerY();
                    }
                } else {
                    if (rect != null) {
                        mTouchEventX = rect.centerX();
                    }
                }
                mCenterBarDirection = ESTIMATE_INVALID_VALUE;
                makeCenterBarRect();
            }

            // Unpressed images in case the rotation came during a drag.
            setImageToImageView(false);

            // Keeps the button state from before the rotation.
            if (mIsShowButton != true) {
                drawCenterBar(false, mCenterBarRectForSplit.left,
                        mCenterBarRectForSplit.top);
            } else {
                drawCenterBarButton(mCenterBarRectForSplit.left,
                        mCenterBarRectForSplit.top);
            }

            drawControlBarFcous();
            MultiWindowManager.setSplitRect(mDisplayOrientation, new Rect(
                    mCenterBarRectForSplit));
            // Any drag still running after the rotation commits the new position on its next
            // event, through the release path of the touch listener.
            mIsOrientationChanged = true;
        }
    }

    /**
     * Draws the bar without buttons: every view is hidden, the bar images lose their offsets, and
     * then, when animation is false, the bar for the current orientation is shown and the window
     * is placed at x or y. With animation true the views are left hidden and the window is not
     * moved. The focus arrows are positioned but stay hidden until drawControlBarFcous.
     */
    public void drawCenterBar(boolean animation, int x, int y) {
        Log.i("FlashBarService", "drawCenterBar : isCombination = " + animation);
        Log.i("FlashBarService", "drawCenterBar : positionX = " + x
                + ", positionY = " + y);

        // mIsShowButton becomes false here so later redraws leave the buttons off.
        setCenterBarViewsVisibility(View.INVISIBLE);

        mIsShowButton = false;

        // The margins are zeroed because drawCenterBarButton may have offset the bar images to
        // leave room for the button row.
        MarginLayoutParams mlp = new MarginLayoutParams(
                mCenterBarForPortraitMode.getLayoutParams());
        mlp.setMargins(0, 0, 0, 0);
        mCenterBarForPortraitMode.setLayoutParams(new FrameLayout.LayoutParams(
                mlp));

        MarginLayoutParams mlp1 = new MarginLayoutParams(
                mCenterBarForLandscapeMode.getLayoutParams());
        mlp1.setMargins(0, 0, 0, 0);
        mCenterBarForLandscapeMode.setLayoutParams(new FrameLayout.LayoutParams(
                mlp1));

        if (animation == false) {
            // Portrait: the window spans the display width at y with the bar's height; x plays no
            // part.
            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mCenterBarForPortraitMode.setVisibility(View.VISIBLE);

                WindowManager.LayoutParams params = mWindowCenterBar
                        .getAttributes();
                params.x = 0;
                params.y = y;
                params.width = mDisplayWidth;
                params.height = (int) mContext.getResources().getDimension(
                        R.dimen.center_bar_height);
                mWindowCenterBar.setAttributes(params);
                mWindowManager.updateViewLayout(mWindowCenterBar.getDecorView(),
                        params);

                // The arrows are centred: left margin (display width minus focus width) / 2, for
                // example (1080 - 100) / 2 = 490, and top margin half the bar height minus half
                // the arrow height. Up and down share one position, and only one of them is shown.
                MarginLayoutParams mlp2 = new MarginLayoutParams(
                        mCenterBarFocusUp.getLayoutParams());
                mlp2.setMargins(
                        (mDisplayWidth - (int) mContext.getResources()
                                .getDimension(R.dimen.center_bar_focus_width)) / 2,
                        (int) ((mContext.getResources()
                                .getDimension(R.dimen.center_bar_height) / 2) - (mContext
                                .getResources().getDimension(
                                        R.dimen.center_bar_focus_height) / 2)),
                        0, 0);
                mCenterBarFocusUp.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp2));
                mCenterBarFocusDown
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp2));
                
                // The up line sits two line heights from the top and the down line at the bar
                // height minus three line heights, for example 40 - 3 * 2 = 34 for a 2 px line.
                MarginLayoutParams mlp3 = new MarginLayoutParams(
                        mCenterBarFocusLineUp.getLayoutParams());
                mlp3.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.center_bar_focus_line_height) 
                        * 2, 0, 0);
                mCenterBarFocusLineUp.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp3));

                MarginLayoutParams mlp4 = new MarginLayoutParams(
                        mCenterBarFocusLineDown.getLayoutParams());
                mlp4.setMargins(
                        0,
                        (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_height)
                                - (int) mContext
                                        .getResources()
                                        .getDimension(
                                                R.dimen.center_bar_focus_line_height)
                                * 3, 0, 0);
                mCenterBarFocusLineDown.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp4));
            } else {
                // Landscape: the window starts below the indicator space at x, is as tall as the
                // display minus that space and as wide as the bar height; y plays no part.
                mCenterBarForLandscapeMode.setVisibility(View.VISIBLE);

                WindowManager.LayoutParams params = mWindowCenterBar
                        .getAttributes();
                params.y = getIndicatorSize();
                params.x = x;
                params.height = mDisplayHeight - getIndicatorSize();
                params.width = (int) mContext.getResources().getDimension(
                        R.dimen.center_bar_height);
                mWindowCenterBar.setAttributes(params);
                mWindowManager.updateViewLayout(mWindowCenterBar.getDecorView(),
                        params);

                // Mirror of the portrait layout: left margin half the bar width minus half the
                // arrow height, top margin centred on the display height.
                MarginLayoutParams mlp2 = new MarginLayoutParams(
                        mCenterBarFocusRight.getLayoutParams());
                mlp2.setMargins(
                        (int) ((mContext.getResources()
                                .getDimension(R.dimen.center_bar_height) / 2) - (mContext
                                .getResources().getDimension(
                                        R.dimen.center_bar_focus_height) / 2)),
                        (mDisplayHeight - (int) mContext.getResources()
                                .getDimension(R.dimen.center_bar_focus_width)) / 2,
                        0, 0);
                mCenterBarFocusRight
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp2));
                mCenterBarFocusLeft
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp2));

                // The left line sits two line heights in; the right line at the bar width minus
                // three line heights.
                MarginLayoutParams mlp3 = new MarginLayoutParams(
                        mCenterBarFocusLineLeft.getLayoutParams());
                mlp3.setMargins((int) mContext.getResources().getDimension(R.dimen.center_bar_focus_line_height) 
                        * 2, 0, 0, 0);
                mCenterBarFocusLineLeft.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp3));

                MarginLayoutParams mlp4 = new MarginLayoutParams(
                        mCenterBarFocusLineRight.getLayoutParams());
                mlp4.setMargins(
                        (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_height)
                                - (int) mContext
                                        .getResources()
                                        .getDimension(
                                                R.dimen.center_bar_focus_line_height)
                                * 3, 0, 0, 0);
                mCenterBarFocusLineRight.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp4));
            }
        }
    }

    /**
     * Needs mCenterBarRectForFling's result in mCenterBarRectForSplit. It vibrates, draws the bar
     * unpressed with buttons, calls resizeArrangedWindow with mode 1 and the rect, hands the rect
     * to setSplitRect and starts the hide timer. mCenterBarDirection stays set, so a later
     * rotation keeps the bar at the matching edge.
     */
    public void hadleCenterBarFling() {
        Log.i("FlashBarService", "hadleCenterBarFling");

        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));

        setImageToImageView(false);

        drawCenterBarButton(mCenterBarRectForSplit.left,
                mCenterBarRectForSplit.top);

        drawControlBarFcous();

        // resizeArrangedWindow gets a copy; its return value plays no part here, unlike on release
        // or rotation.
        MultiWindowManager.resizeArrangedWindow(mActivityManager, mDisplayOrientation,
                1, new Rect(
                        mCenterBarRectForSplit));

        MultiWindowManager.setSplitRect(mDisplayOrientation, new Rect(
                mCenterBarRectForSplit));

        startHideButtonTimer();
    }

    /**
     * Draws the bar with its switch and full buttons. The window grows by one row of
     * center_bar_button_height plus center_bar_button_margin on the side of zone A's arrow when
     * zone A has focus, and on the other side otherwise. The bar and arrows shift inside the
     * window to match. x is ignored in portrait and y in landscape.
     */
    public void drawCenterBarButton(int x, int y) {
        Log.i("FlashBarService", "drawCenterBarButton");

        // All views are hidden first so only the pieces this layout shows are visible; the focus
        // arrows come back through drawControlBarFcous.
        setCenterBarViewsVisibility(View.INVISIBLE);

        mIsShowButton = true;

        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mFocusZoneInfo == Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                // Portrait zone A: the window moves up by the button row. Example with y 680, a 48
                // px button height, an 8 px margin and a 40 px bar: window y 624 and height 40 +
                // 48 + 8 = 96.
                WindowManager.LayoutParams params = mWindowCenterBar
                        .getAttributes();
                params.x = 0;
                params.y = y
                        - (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height)
                        - (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_margin);
                params.width = mDisplayWidth;
                params.height = (int) mContext.getResources().getDimension(
                        R.dimen.center_bar_height)
                        + (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height)
                        + (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_margin);
                mWindowCenterBar.setAttributes(params);
                mWindowManager.updateViewLayout(mWindowCenterBar.getDecorView(),
                        params);

                // The buttons sit at the right end of the row: switch at width minus two margins
                // minus two button widths, full at width minus one of each. Example for 1080,
                // margin 8 and width 48: switch at 968, full at 1024.
                MarginLayoutParams mlp = new MarginLayoutParams(
                        mCenterBarSwitchButton.getLayoutParams());
                mlp.setMargins(
                        mDisplayWidth
                                - (int) mContext
                                        .getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin) * 2
                                - (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_width) * 2,
                        0, 0, 0);
                mCenterBarSwitchButton
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp));

                MarginLayoutParams mlp1 = new MarginLayoutParams(
                        mCenterBarFullButton.getLayoutParams());
                mlp1.setMargins(
                        mDisplayWidth
                                - (int) (mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin))
                                - (int) (mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_width)),
                        0, 0, 0);
                mCenterBarFullButton
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp1));

                // The bar image is pushed down below the button row, and the arrows and up line
                // move with it.
                MarginLayoutParams mlp2 = new MarginLayoutParams(
                        mCenterBarForPortraitMode.getLayoutParams());
                mlp2.setMargins(
                        0,
                        (int) (mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height))
                                + (int) (mContext.getResources().getDimension(
                                        R.dimen.center_bar_button_margin)), 0,
                        0);
                mCenterBarForPortraitMode
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp2));

                MarginLayoutParams mlp3 = new MarginLayoutParams(
                        mCenterBarFocusUp.getLayoutParams());
                mlp3.setMargins(
                        (mDisplayWidth - (int) mContext.getResources()
                                .getDimension(R.dimen.center_bar_focus_width)) / 2,
                        (int) (mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height))
                                + (int) (mContext.getResources().getDimension(
                                        R.dimen.center_bar_button_margin))
                                + ((int) (mContext.getResources().getDimension(
                                        R.dimen.center_bar_height) / 2) - (int) (mContext
                                        .getResources().getDimension(
                                                R.dimen.center_bar_focus_height) / 2)),
                        0, 0);
                mCenterBarFocusUp.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp3));
                mCenterBarFocusDown
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp3));

                MarginLayoutParams mlp4 = new MarginLayoutParams(
                        mCenterBarFocusLineUp.getLayoutParams());
                mlp4.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.center_bar_button_height)
                        + (int) mContext.getResources().getDimension(R.dimen.center_bar_button_margin)
                        + (int) mContext.getResources().getDimension(R.dimen.center_bar_focus_line_height) * 2, 0, 0);
                mCenterBarFocusLineUp.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp4));

                mCenterBarForPortraitMode.setVisibility(View.VISIBLE);
                mCenterBarSwitchButton.setVisibility(View.VISIBLE);
                mCenterBarFullButton.setVisibility(View.VISIBLE);
            } else {
                // Portrait, other zone: the window starts at y and the button row lies below the
                // bar, one margin under it; the bar image keeps no offset.
                WindowManager.LayoutParams params = mWindowCenterBar
                        .getAttributes();
                params.x = 0;
                params.y = y;
                params.width = mDisplayWidth;
                params.height = (int) mContext.getResources().getDimension(
                        R.dimen.center_bar_height)
                        + (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height)
                        + (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_margin);
                mWindowCenterBar.setAttributes(params);
                mWindowManager.updateViewLayout(mWindowCenterBar.getDecorView(),
                        params);

                // Same right-end positions as in zone A, with a top margin of the bar height plus
                // one button margin.
                MarginLayoutParams mlp = new MarginLayoutParams(
                        mCenterBarSwitchButton.getLayoutParams());
                mlp.setMargins(
                        mDisplayWidth
                                - (int) mContext
                                        .getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin) * 2
                                - (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_width) * 2,
                        (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_height)
                                + (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin),
                        0, 0);
                mCenterBarSwitchButton
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp));

                MarginLayoutParams mlp1 = new MarginLayoutParams(
                        mCenterBarFullButton.getLayoutParams());
                mlp1.setMargins(
                        mDisplayWidth
                                - (int) (mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin))
                                - (int) (mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_width)),
                        (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_height)
                                + (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin),
                        0, 0);
                mCenterBarFullButton
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp1));

                MarginLayoutParams mlp2 = new MarginLayoutParams(
                        mCenterBarForPortraitMode.getLayoutParams());
                mlp2.setMargins(0, 0, 0, 0);
                mCenterBarForPortraitMode
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp2));

                MarginLayoutParams mlp3 = new MarginLayoutParams(
                        mCenterBarFocusUp.getLayoutParams());
                mlp3.setMargins(
                        (mDisplayWidth - (int) mContext.getResources()
                                .getDimension(R.dimen.center_bar_focus_width)) / 2,
                        (int) ((mContext.getResources()
                                .getDimension(R.dimen.center_bar_height) / 2) - (mContext
                                .getResources().getDimension(
                                        R.dimen.center_bar_focus_height) / 2)),
                        0, 0);
                mCenterBarFocusUp.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp3));
                mCenterBarFocusDown
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp3));
                
                // Only the down line is repositioned here, matching the side the buttons are on.
                MarginLayoutParams mlp4 = new MarginLayoutParams(
                        mCenterBarFocusLineDown.getLayoutParams());
                mlp4.setMargins(
                        0,
                        (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_height)
                                - (int) mContext
                                        .getResources()
                                        .getDimension(
                                                R.dimen.center_bar_focus_line_height)
                                * 3, 0, 0);
                mCenterBarFocusLineDown.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp4));

                mCenterBarForPortraitMode.setVisibility(View.VISIBLE);
                mCenterBarSwitchButton.setVisibility(View.VISIBLE);
                mCenterBarFullButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Landscape zone A: the window moves left by the button row and keeps the indicator
            // space at the top. The buttons stand in a column at the bottom of the window, with
            // offsets measured from the display height minus the indicator space.
            if (mFocusZoneInfo == Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                WindowManager.LayoutParams params = mWindowCenterBar
                        .getAttributes();
                params.x = x
                        - (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height)
                        - (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_margin);
                params.y = getIndicatorSize();
                params.width = (int) mContext.getResources().getDimension(
                        R.dimen.center_bar_height)
                        + (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height)
                        + (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_margin);
                params.height = mDisplayHeight - getIndicatorSize();
                mWindowCenterBar.setAttributes(params);
                mWindowManager.updateViewLayout(mWindowCenterBar.getDecorView(),
                        params);

                MarginLayoutParams mlp = new MarginLayoutParams(
                        mCenterBarSwitchButton.getLayoutParams());
                mlp.setMargins(
                        0,
                        mDisplayHeight
                                - getIndicatorSize()
                                - (int) mContext
                                        .getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin) * 2
                                - (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_width) * 2,
                        0, 0);
                mCenterBarSwitchButton
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp));

                MarginLayoutParams mlp1 = new MarginLayoutParams(
                        mCenterBarFullButton.getLayoutParams());
                mlp1.setMargins(
                        0,
                        mDisplayHeight
                                - getIndicatorSize()
                                - (int) (mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin))
                                - (int) (mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_width)),
                        0, 0);
                mCenterBarFullButton
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp1));

                // The bar image is pushed right past the button column, and the arrows and left
                // line move with it.
                MarginLayoutParams mlp2 = new MarginLayoutParams(
                        mCenterBarForLandscapeMode.getLayoutParams());
                mlp2.setMargins(
                        (int) (mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height))
                                + (int) (mContext.getResources().getDimension(
                                        R.dimen.center_bar_button_margin)), 0,
                        0, 0);
                mCenterBarForLandscapeMode
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp2));

                MarginLayoutParams mlp3 = new MarginLayoutParams(
                        mCenterBarFocusRight.getLayoutParams());
                mlp3.setMargins(
                        (int) (mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height))
                                + (int) (mContext.getResources().getDimension(
                                        R.dimen.center_bar_button_margin))
                                + ((int) (mContext.getResources().getDimension(
                                        R.dimen.center_bar_height) / 2) - (int) (mContext
                                        .getResources().getDimension(
                                                R.dimen.center_bar_focus_height) / 2)),
                        (mDisplayHeight - (int) mContext.getResources()
                                .getDimension(R.dimen.center_bar_focus_width)) / 2,
                        0, 0);
                mCenterBarFocusRight
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp3));
                mCenterBarFocusLeft
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp3));
                
                MarginLayoutParams mlp4 = new MarginLayoutParams(
                        mCenterBarFocusLineLeft.getLayoutParams());
                mlp4.setMargins((int) mContext.getResources().getDimension(R.dimen.center_bar_button_height)
                        + (int) mContext.getResources().getDimension(R.dimen.center_bar_button_margin)
                        + (int) mContext.getResources().getDimension(R.dimen.center_bar_focus_line_height) * 2, 0, 0, 0);
                mCenterBarFocusLineLeft.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp4));

                mCenterBarForLandscapeMode.setVisibility(View.VISIBLE);
                mCenterBarSwitchButton.setVisibility(View.VISIBLE);
                mCenterBarFullButton.setVisibility(View.VISIBLE);
            } else {
                // Landscape, other zone: the window starts at x and the button column lies right
                // of the bar, one margin away from it.
                WindowManager.LayoutParams params = mWindowCenterBar
                        .getAttributes();
                params.x = x;
                params.y = getIndicatorSize();
                params.width = (int) mContext.getResources().getDimension(
                        R.dimen.center_bar_height)
                        + (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_height)
                        + (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_button_margin);
                params.height = mDisplayHeight - getIndicatorSize();
                mWindowCenterBar.setAttributes(params);
                mWindowManager.updateViewLayout(mWindowCenterBar.getDecorView(),
                        params);

                // Left margin is the bar width plus one margin; the bottom offsets match zone A,
                // with the switch button above the full button.
                MarginLayoutParams mlp = new MarginLayoutParams(
                        mCenterBarSwitchButton.getLayoutParams());
                mlp.setMargins(
                        (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_height)
                                + (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin),
                        mDisplayHeight
                                - getIndicatorSize()
                                - (int) mContext
                                        .getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin) * 2
                                - (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_width) * 2,
                        0, 0);
                mCenterBarSwitchButton
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp));

                MarginLayoutParams mlp1 = new MarginLayoutParams(
                        mCenterBarFullButton.getLayoutParams());
                mlp1.setMargins(
                        (int) mContext.getResources().getDimension(
                                R.dimen.center_bar_height)
                                + (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin),
                        mDisplayHeight
                                - getIndicatorSize()
                                - (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_margin)
                                - (int) mContext.getResources()
                                        .getDimension(
                                                R.dimen.center_bar_button_width),
                        0, 0);
                mCenterBarFullButton
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp1));

                MarginLayoutParams mlp2 = new MarginLayoutParams(
                        mCenterBarForLandscapeMode.getLayoutParams());
                mlp2.setMargins(0, 0, 0, 0);
                mCenterBarForLandscapeMode
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp2));

                MarginLayoutParams mlp3 = new MarginLayoutParams(
                        mCenterBarFocusRight.getLayoutParams());
                mlp3.setMargins(
                        (int) ((mContext.getResources()
                                .getDimension(R.dimen.center_bar_height) / 2) - (mContext
                                .getResources().getDimension(
                                        R.dimen.center_bar_focus_height) / 2)),
                        (mDisplayHeight - (int) mContext.getResources()
                                .getDimension(R.dimen.center_bar_focus_width)) / 2,
                        0, 0);
                mCenterBarFocusRight
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp3));
                mCenterBarFocusLeft
                        .setLayoutParams(new FrameLayout.LayoutParams(mlp3));
                
                // Only the right line is repositioned here, on the side of the buttons.
                MarginLayoutParams mlp4 = new MarginLayoutParams(
                        mCenterBarFocusLineRight.getLayoutParams());
                mlp4.setMargins((int) mContext.getResources().getDimension(R.dimen.center_bar_height) 
                        - (int) mContext.getResources().getDimension(R.dimen.center_bar_focus_line_height) * 3, 
                        0, 0, 0);
                mCenterBarFocusLineRight.setLayoutParams(new FrameLayout.LayoutParams(
                        mlp4));

                mCenterBarForLandscapeMode.setVisibility(View.VISIBLE);
                mCenterBarSwitchButton.setVisibility(View.VISIBLE);
                mCenterBarFullButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The zone is stored even when the bar is hidden. If the bar image for either orientation is
     * visible, the buttons are redrawn when shown, the arrows are updated and the hide timer
     * restarts for 3 s.
     */
    public void disaplayCenterBarFocus(int direction) {
        Log.i("FlashBarService", "displayCenterBarFocus");
        mFocusZoneInfo = direction;

        // Before makeCenterBarImageViews has run the views are null; the exception is caught, so
        // only the zone is stored.
        try {
            if (mCenterBarForPortraitMode.getVisibility() == View.VISIBLE
                    || mCenterBarForLandscapeMode.getVisibility() == View.VISIBLE) {
                if (mIsShowButton) {
                    drawCenterBarButton(mCenterBarRectForSplit.left,
                            mCenterBarRectForSplit.top);
                }
                drawControlBarFcous();
                cancelHideButtonTimer();
                startHideButtonTimer();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Same meaning as disaplayCenterBarFocus, under the tray service's name.
     */
    public void setFocusedZoneInfo(int zone) {
        disaplayCenterBarFocus(zone);
    }

    /**
     * The last zone set through the switch button, disaplayCenterBarFocus or setFocusedZoneInfo; 0
     * before any of them.
     */
    public int getFocusedZoneInfo() {
        return mFocusZoneInfo;
    }

    /**
     * Only one hide message is pending at a time: any earlier one is removed, so each call
     * restarts the full 3000 ms.
     */
    private void startHideButtonTimer() {
        Message msg = Message.obtain();
        msg.what = 201;

        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
        mTimerHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Package-visible so other classes in this package can keep the buttons from being hidden.
     */
    void cancelHideButtonTimer() {
        if (mTimerHandler
                .hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
    }

    /**
     * Hides the switch and full buttons now, as the hide timer would (only in split mode).
     */
    public void hideButtonsPopupWindow() {
        // The message is posted, not handled inline, so the buttons go on the handler's next turn
        // and only in split mode.
        cancelHideButtonTimer();
        mTimerHandler.sendEmptyMessage(201);
    }

    /**
     * Stops listening for smart-clip drags; the service calls it when it ends.
     */
    public void unregisterReceiver() {
        // Safe to call more than once: the flag makes later calls do nothing, and the one-argument
        // constructor never registers.
        if (mIsReceiverRegistered) {
            mContext.unregisterReceiver(mStartDragModeReceiver);
            mIsReceiverRegistered = false;
        }
    }

    /**
     * A drag started: in split mode the bar drops its buttons, is drawn highlighted, and the help
     * popup tells how to drop the content onto the other window.
     */
    private void startDragAndDrop() {
        // Ignored outside split mode and before setWindow.
        if (mMode != 4 || mWindowCenterBar == null) {
            return;
        }
        // Read only by removeDragAndDrop, which restores the normal images.
        mIsDragAndDrop = true;
        // The timer is cancelled so it cannot hide the bar's look during the drag; drawCenterBar
        // then removes the buttons and shows the pressed images.
        cancelHideButtonTimer();
        setImageToImageView(true);
        drawCenterBar(false, mCenterBarRectForSplit.left,
                mCenterBarRectForSplit.top);
        drawControlBarFcous();
        // The popup is shown last, after the bar is redrawn under it.
        showDnDHelpPopup();
    }

    /**
     * Shown over the middle of the bar; it takes no touches, so the drop reaches the windows. The
     * tray's own center-bar help is closed so the two do not overlap.
     */
    private void showDnDHelpPopup() {
        // Built on first use: a centred white text on the platform's toast background, wrapping
        // its content.
        if (mDnDHelpPopup == null) {
            TextView text = new TextView(mContext);
            text.setText(R.string.center_bar_dnd_help);
            text.setTextColor(0xffffffff);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundResource(android.R.drawable.toast_frame);
            mDnDHelpPopup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not touchable, so touches pass through the popup to the windows beneath.
            mDnDHelpPopup.setTouchable(false);
        }
        // The app list's own help is closed first so the two do not overlap.
        if (mAppListWindow != null) {
            mAppListWindow.hideCenterBarHelpUi();
        }
        // Showing an already-shown PopupWindow throws, so it is shown only when it is not already
        // up.
        if (!mDnDHelpPopup.isShowing()) {
            mDnDHelpPopup.showAtLocation(mViewForLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Does nothing before the popup exists or while it is hidden.
     */
    public void hideDnDHelpPopup() {
        if (mDnDHelpPopup != null && mDnDHelpPopup.isShowing()) {
            mDnDHelpPopup.dismiss();
        }
    }

    /**
     * Ends drag-and-drop: the bar gets its normal images back.
     */
    public void removeDragAndDrop() {
        // Only the images change; the popup stays until hideDnDHelpPopup, and the buttons return
        // on the next draw that shows them.
        if (mIsDragAndDrop) {
            mIsDragAndDrop = false;
            setImageToImageView(false);
        }
    }

    /**
     * Applies to all twelve views; every one must already be looked up.
     */
    public void setCenterBarViewsVisibility(int visibility) {
        Log.i("FlashBarService", "setCenterBarViewsVisibility");
        mCenterBarForPortraitMode.setVisibility(visibility);
        mCenterBarForLandscapeMode.setVisibility(visibility);
        mCenterBarFocusUp.setVisibility(visibility);
        mCenterBarFocusDown.setVisibility(visibility);
        mCenterBarFocusRight.setVisibility(visibility);
        mCenterBarFocusLeft.setVisibility(visibility);
        mCenterBarSwitchButton.setVisibility(visibility);
        mCenterBarFullButton.setVisibility(visibility);
        mCenterBarFocusLineUp.setVisibility(visibility);
        mCenterBarFocusLineDown.setVisibility(visibility);
        mCenterBarFocusLineRight.setVisibility(visibility);
        mCenterBarFocusLineLeft.setVisibility(visibility);
    }

    /**
     * Shows the arrow and line for the focused zone and hides the other pair of the current
     * orientation: up for zone A and down for zone B in portrait, left and right in landscape. Any
     * other zone hides both. The pair for the other orientation is not touched; the draw methods
     * have already hidden it.
     */
    private void drawControlBarFcous() {
        Log.i("FlashBarService", "drawControlBarFcous");

        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mFocusZoneInfo == Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                mCenterBarFocusUp.setVisibility(View.VISIBLE);
                mCenterBarFocusDown.setVisibility(View.INVISIBLE);
                mCenterBarFocusLineUp.setVisibility(View.VISIBLE);
                mCenterBarFocusLineDown.setVisibility(View.INVISIBLE);
            } else if (mFocusZoneInfo == Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_B) {
                mCenterBarFocusUp.setVisibility(View.INVISIBLE);
                mCenterBarFocusDown.setVisibility(View.VISIBLE);
                mCenterBarFocusLineUp.setVisibility(View.INVISIBLE);
                mCenterBarFocusLineDown.setVisibility(View.VISIBLE);
            } else {
                mCenterBarFocusUp.setVisibility(View.INVISIBLE);
                mCenterBarFocusDown.setVisibility(View.INVISIBLE);
                mCenterBarFocusLineUp.setVisibility(View.INVISIBLE);
                mCenterBarFocusLineDown.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mFocusZoneInfo == Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                mCenterBarFocusLeft.setVisibility(View.VISIBLE);
                mCenterBarFocusRight.setVisibility(View.INVISIBLE);
                mCenterBarFocusLineLeft.setVisibility(View.VISIBLE);
                mCenterBarFocusLineRight.setVisibility(View.INVISIBLE);
            } else if (mFocusZoneInfo == Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_B) {
                mCenterBarFocusLeft.setVisibility(View.INVISIBLE);
                mCenterBarFocusRight.setVisibility(View.VISIBLE);
                mCenterBarFocusLineLeft.setVisibility(View.INVISIBLE);
                mCenterBarFocusLineRight.setVisibility(View.VISIBLE);
            } else {
                mCenterBarFocusLeft.setVisibility(View.INVISIBLE);
                mCenterBarFocusRight.setVisibility(View.INVISIBLE);
                mCenterBarFocusLineLeft.setVisibility(View.INVISIBLE);
                mCenterBarFocusLineRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Height kept free for the indicator at the top of landscape layouts, or 0 when
     * mSystemUiVisibility does not equal View.STATUS_BAR_VISIBLE.
     */
    public int getIndicatorSize() {
        if (mSystemUiVisibility == View.STATUS_BAR_VISIBLE) {
            return (int) mContext.getResources().getDimension(
                    R.dimen.applist_indicator_space);
        } else {
            return 0;
        }
    }

    /**
     * Snaps the bar centre to a fixed place when it ends near one and returns true; otherwise it
     * returns false and leaves the centre alone. The checks run in order (first edge, second edge,
     * then middle), so overlapping bands resolve to the earlier one. Edge snaps also set
     * mCenterBarDirection; the middle snap leaves it as it was.
     */
    public boolean centerControlBarDocking() {
        Log.i("FlashBarService", "centerControlBarDocking");

        // Portrait top: with fling_first_top 100, docking_margin 50 and a 40 px bar, a centre up
        // to 100 + 50 + 20 = 170 snaps to 120 and the bar is marked at the top edge.
        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Call docking(Up)
            if (mTouchEventY <= (int) (mContext.getResources().getDimension(
                    R.dimen.center_bar_fling_first_top)
                    + mContext.getResources().getDimension(
                            R.dimen.center_bar_docking_margin) + (mContext
                    .getResources().getDimension(R.dimen.center_bar_height) / 2))) {
                mTouchEventY = (int) (mContext.getResources().getDimension(
                        R.dimen.center_bar_fling_first_top) + (mContext
                        .getResources()
                        .getDimension(R.dimen.center_bar_height) / 2));
                mCenterBarDirection = CENTER_BAR_DIRECTION_TOP;
                return true;
            }
            // Call docking(Down)
            else if (mTouchEventY >= (int) (mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_second_top) - mContext
                    .getResources().getDimension(
                            R.dimen.center_bar_docking_margin))) {

                // Portrait bottom: with fling_second_top 1500 and the same margin, a centre from
                // 1450 up snaps to 1500 + 20 = 1520.
                mTouchEventY = (int) (mContext.getResources().getDimension(
                        R.dimen.center_bar_fling_second_top) + (mContext
                        .getResources()
                        .getDimension(R.dimen.center_bar_height) / 2));
                mCenterBarDirection = CENTER_BAR_DIRECTION_BOTTOM;
                return true;
            }
            // Call docking(Center)
            else if (mTouchEventY >= (int) (mContext.getResources()
                    .getDimension(R.dimen.applist_flashbar_full_height) / 2
                    - mContext.getResources().getDimension(
                            R.dimen.center_bar_docking_margin) + mContext
                    .getResources()
                    .getDimension(R.dimen.applist_indicator_space))
                    && mTouchEventY <= (int) (mContext.getResources()
                            .getDimension(
                                    R.dimen.applist_flashbar_full_height)
                            / 2
                            + mContext.getResources().getDimension(
                                    R.dimen.center_bar_docking_margin) + mContext
                            .getResources().getDimension(
                                    R.dimen.applist_indicator_space))) {

                // Portrait middle: with applist_flashbar_full_height 1600 and
                // applist_indicator_space 50, a centre from 750 to 850 snaps to 800 + 50 = 850...
                // centre band runs from 800 - 50 + 50 = 800 to 800 + 50 + 50 = 900 and snaps to
                // 850.
                mTouchEventY = (int) (mContext.getResources().getDimension(
                        R.dimen.applist_flashbar_full_height) / 2 + mContext
                        .getResources().getDimension(
                                R.dimen.applist_indicator_space));

                return true;
            }
        } else {
            // Call docking(Left)
            if (mTouchEventX <= (int) (mContext.getResources().getDimension(
                    R.dimen.center_bar_fling_first_top)
                    - mContext.getResources().getDimension(
                            R.dimen.applist_indicator_space)
                    + mContext.getResources().getDimension(
                            R.dimen.center_bar_height) + mContext
                    .getResources().getDimension(
                            R.dimen.center_bar_docking_margin))) {
                // Landscape left: the snap point is fling_first_top minus the indicator space plus
                // half the bar width, and the band reaches a whole bar width plus the docking
                // margin past fling_first_top minus the indicator space.
                mTouchEventX = (int) (mContext.getResources().getDimension(
                        R.dimen.center_bar_fling_first_top)
                        - mContext.getResources().getDimension(
                                R.dimen.applist_indicator_space) + (mContext
                        .getResources()
                        .getDimension(R.dimen.center_bar_height) / 2));
                mCenterBarDirection = CENTER_BAR_DIRECTION_LEFT;
                return true;
            }
            // Call docking(Right)
            else if (mTouchEventX >= (int) (mContext.getResources()
                    .getDimension(R.dimen.center_bar_fling_second_top)
                    - mContext.getResources().getDimension(
                            R.dimen.center_bar_height) - mContext
                    .getResources().getDimension(
                            R.dimen.center_bar_docking_margin))) {

                // Landscape right: from fling_second_top minus the bar width and margin upward,
                // the centre snaps to fling_second_top itself, with no half-bar offset.
                mTouchEventX = (int) mContext.getResources().getDimension(
                        R.dimen.center_bar_fling_second_top);
                mCenterBarDirection = CENTER_BAR_DIRECTION_RIGHT;
                return true;
            }
            // Call docking(Center)
            else if (mTouchEventX >= (int) (mContext.getResources()
                    .getDimension(R.dimen.full_height) / 2 - mContext
                    .getResources().getDimension(
                            R.dimen.center_bar_docking_margin))
                    && mTouchEventX <= (int) (mContext.getResources()
                            .getDimension(R.dimen.full_height) / 2 + mContext
                            .getResources().getDimension(
                                    R.dimen.center_bar_docking_margin))) {

                // Landscape middle: within docking_margin of half of full_height the centre snaps
                // to that half, with no indicator offset, unlike portrait.
                mTouchEventX = (int) (mContext.getResources().getDimension(
                        R.dimen.full_height) / 2);

                return true;
            }
        }

        // No band matched, so the caller skips the dock vibration and the bar stays where the
        // finger left it.
        return false;
    }

}
