package com.sec.android.app.FlashBarService;

import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_FREESTYLE;
import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_MASK;
import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_NORMAL;
import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_COMMON_NO_CONTROLBAR;
import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_COMMON_RESIZE;
import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_A;
import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_B;
import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_MASK;
import static android.sec.multiwindow.Constants.WindowManagerPolicy.WINDOW_MODE_OPTION_SPLIT_ZONE_UNKNOWN;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ActivityOptions;
import android.app.StatusBarManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemVibrator;
import android.sec.multiwindow.Constants;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AppListWindow {

    private final short ESTIMATE_INVALID_VALUE  = -1;
    /**
     * Pixels by which the collapsed handle window is pushed toward its screen edge in
     * updateAppListPosition: subtracted for the top and left edges, added for the bottom and right
     * edges.
     */
    private final int APPLIST_COLLAPSE_MARGIN = 2;

    /**
     * Edge codes kept in mAppListPosition and saved under the "FlashBarPosition" preference;
     * getFlashBarCurPosition only accepts values from 101 through 104.
     */
    private final int APPLIST_POSITION_TOP = 101;
    private final int APPLIST_POSITION_BOTTOM = 102;
    private final int APPLIST_POSITION_LEFT = 103;
    private final int APPLIST_POSITION_RIGHT = 104;

    private final short WINDOW_PORTRAIT_MODE  = 1;
    private final short WINDOW_LANDSCAPE_MODE = 2;

    /**
     * Milliseconds of inactivity before the collapse message posted by startCollapseTimer
     * collapses the tray.
     */
    private final int APPLIST_TIMER_COLLAPSE = 5000;
    /**
     * Despite its name, this is used as a delay in milliseconds: mAppIconTouchListener posts the
     * long-press message this long after touch-down.
     */
    private final int APPLIST_TIMER_LONG_PRESS = 200;
    /**
     * Message codes handled by mTimerHandler: 201 collapses the tray and 202 runs the icon
     * long-press listener.
     */
    private final int APPLIST_TIMER_MESSAGE = 201;
    private final int APPLIST_LONG_PRESS = 202;

    /**
     * Compared against the squared finger movement in pixels, so 1000 lets the finger drift about
     * 31 pixels from the touch-down point before the pending long-press is cancelled.
     */
    private final int APPLIST_DRAG_ZONE = 1000;
    /**
     * Gap in pixels that updateFocus leaves between the focus highlight and the split line, on
     * each side of it.
     */
    private final int APPLIST_FOCUS_MARGIN = 14;
    /**
     * Number of running tasks requested when checking whether the dragged app is already on
     * screen.
     */
    private final int MAX_RUNNING_TASK = 20;

    private Context mContext;
    private WindowManager mWindowManager;
    private Intent mIntent;
    private Window mWindowAppList;
    private View mHelpPopupView;
    private ActivityManager mActivityManager;
    private SystemVibrator mVibrator;
    private PopupWindow mHelpPopupWindow;
    private RelativeLayout mMainFrame;
    private LinearLayout mTopLayoutHorizontal;
    private LinearLayout mTopLayoutVertical;
    private HorizontalScrollView mFlashBarHorizontal;
    private ScrollView mFlashBarVertical;
    private RelativeLayout mEditLayout;
    private RelativeLayout mEditLayout_h;
    private LinearLayout mHelpPopupLayout;
    private TextView mHelpTextView;
    private Button mHelpButton;
    private Button mEditBtn, mEditBtn_h;
    private FlashBarService mFBService;
    private AppListEditWindow mAppListEditWindow = null;
    private ImageView mMoveBtn;
    private ImageView mAppTrayBG;
    private Drawable mCancelDrawable;
    private FrameLayout mGuidelineLayout;
    /**
     * Vibration data passed to vibrateImmVibe for every haptic cue in this class: drag start,
     * reorder, drop, handle long-press and handle release.
     */
    private byte mIvt[] = {1,0,1,0,10,0,20,0,0,0,0x20,1,0,0,0x7f,0,0,0x42,0,0,0x4d,0,0x61,0,0x67,0,0x53,0,0x77,0,0x65,0,0x65,0,0x70,0,0,0};
    /**
     * Last system UI visibility reported to the decor view listener; getApplistIndicatorSize and
     * getAddonFlashBarSize compare it against SYSTEM_UI_FLAG_VISIBLE.
     */
    private int mSystemUiVisibility;
    private int mDisplayWidth, mDisplayHeight, mDisplayOrientation;
    private Resources res;
    /**
     * Row cells used for the top and bottom edges; the position of a cell in this list is the
     * entry index passed to FlashBarInfo when it is clicked or dragged.
     */
    private List<LinearLayout> mAppListHorizontal = new ArrayList<LinearLayout>(); /// has a list of Linear Layout
    /**
     * Column cells used for the left and right edges, created in the same loop as the row cells so
     * both lists grow together.
     */
    private List<LinearLayout> mAppListVertical = new ArrayList<LinearLayout>(); /// has a list of Linear Layout
    private FlashBarInfo mFlashBarInfo;
    /**
     * Handle position along each edge as a percentage from 0 to 100, one Rect side per tray edge,
     * all starting centered at 50; getAppListHandlePosition turns it into pixels and
     * setAppListHandlePosition turns a touch coordinate back into it.
     */
    private Rect mHandlePosition = new Rect(50, 50, 50, 50);
    /**
     * mPositionX and mPositionY hold the last raw screen coordinates seen while the handle is
     * being dragged; updateAppListPosition reads them when called with layout false.
     */
    private int mAppIconIndex, mAvailableAppCnt, mPositionX, mPositionY;
    private int mAppListPosition;
    /**
     * Set by the handle's long-press listener and cleared on its touch-up, so ACTION_MOVE only
     * relocates the tray after a long-press within the same gesture.
     */
    private boolean mIsAvailableMove = false; // To control scrolling & moving.
    /**
     * mExpandAppList tells whether the tray shows the full bar or only the handle; mStartFlashBar
     * tells whether the tray is open at all and gates re-layout on system UI and configuration
     * changes.
     */
    private boolean mExpandAppList = true, mStartFlashBar = true; // To control Animation
    /**
     * Zone last highlighted by updateFocus; a repeated call with the same zone does nothing.
     */
    private int mCurrentFocusZone = 0;
    private Rect mControlBarRect = null;
    /**
     * Tray indices of the entry being dragged and of the cell under the finger; -1 means no drag
     * from the tray is in progress.
     */
    private int mcurSrcIndex = -1;
    private int mcurDstIndex = -1;
    /**
     * Icon of the dragged cell, saved while that cell shows the empty placeholder and put back on
     * drop or drag end.
     */
    private Drawable orgIcon;
    /**
     * Auto-scroll direction read by mDragHandler: 1 scrolls the row forward, 2 scrolls it back, 3
     * scrolls the column up and 4 scrolls it down.
     */
    private int mScrollDirection = -1;
    /**
     * Copy of the touch-down event, used by mAppIconTouchListener to measure how far the finger
     * has moved.
     */
    private MotionEvent mCurrentDownEvent;
    private View mCurrentDownView;
    private ImageView mTopGuideline;
    private ImageView mBottomGuideline;
    private ImageView mFocusGuideline;
    /**
     * True while the edit window is shown; it stops the collapse timer from being posted and makes
     * icon taps do nothing.
     */
    private boolean mbEditmode = false;
    /**
     * True while the edit list close animation runs; icon taps and the edit button's open branch
     * are ignored until it ends.
     */
    public boolean mbAnimating = false;
    private int mShadowWidth, mShadowHeight;
    /**
     * Edit list index of an item inserted into the tray while hovering but not yet dropped;
     * ACTION_DRAG_ENDED reverts the insertion while this is not -1.
     */
    private int mAddToListItem = -1;
    private Window mWindowGuideline;
    /**
     * Read from the "isEnableHelpUi" preference, which defaults to true, and cleared for good when
     * the help popup's button is pressed.
     */
    private boolean mEnableHelpUi = true;

    /**
     * Gets the system services and creates FlashBarInfo and the edit window, but builds no views;
     * setWindow must run before anything that touches the tray layout.
     */
    public AppListWindow(Context context) {
        mContext = context;
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mVibrator = (SystemVibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mFlashBarInfo = new FlashBarInfo(mContext);
        mAppListEditWindow = new AppListEditWindow(mContext, this, mFlashBarInfo);
        // Must run before the next line, because getFlashBarCurPosition ignores the saved edge and
        // returns LEFT while the help UI is still enabled.
        mEnableHelpUi = getFlashBarHelpUi();
        mAppListPosition = getFlashBarCurPosition();
        res = mContext.getResources();
        mCancelDrawable = mContext.getResources().getDrawable(R.drawable.multiwindow_cancel_icon);

        // Bounds are set once here so the drag shadow can draw this drawable at its intrinsic size
        // from the shadow's top-left corner.
        mCancelDrawable.setBounds(0,0,mCancelDrawable.getIntrinsicWidth(),mCancelDrawable.getIntrinsicHeight());
    }

    /**
     * Binds the tray to its window and builds everything shown in it; it also captures the display
     * size and orientation used by every layout computation that follows.
     */
    public void setWindow(Window w, FlashBarService fbService) {
        mWindowAppList = w;
        // The entry list is loaded first because makeFlashBarLayout creates one cell per entry
        // using getAppCnt.
        mFlashBarInfo.makeFlashBarList();
        mFBService = fbService;
        mDisplayWidth = mWindowManager.getDefaultDisplay().getWidth();
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
        mDisplayOrientation = res.getConfiguration().orientation;
        // Passing true also starts the open animation, whose start callback lays the tray out at
        // mAppListPosition.
        makeFlashBarLayout(true);
        makeHelpUiLayout();
        // Both the row and the column are filled with icons and labels, so moving the tray to
        // another edge only changes which one is visible.
        mFlashBarInfo.makeAppListForScrollView(mAppListHorizontal);
        mFlashBarInfo.makeAppListForScrollView(mAppListVertical);
        mSystemUiVisibility = mWindowAppList.getDecorView().getWindowSystemUiVisibility();
        // Showing or hiding the status bar changes the indicator offset, so an open tray and its
        // edit window are laid out again with the new value.
        mWindowAppList.getDecorView().setOnSystemUiVisibilityChangeListener(
        new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                mSystemUiVisibility = visibility;
                if (mStartFlashBar) {
                    updateAppListPosition(mAppListPosition, true, mExpandAppList);
                    mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
                }
            }
        });
    }

    /**
     * Handles both the collapse timeout and the delayed icon long-press, so both are dropped by
     * removeMessages on this handler.
     */
    Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == APPLIST_TIMER_MESSAGE) {
                // Collapses the tray; updateFlashBarState returns without animating if it is
                // already collapsed.
                updateFlashBarState(false);
            }
            else if (msg.what == APPLIST_LONG_PRESS) {
                // Runs the icon long-press listener on the cell touched last, which starts the
                // drag 200 ms after touch-down unless the touch listener removed this message
                // first.
                mAppIconLongClickListener.onLongClick(mCurrentDownView);
            }
        }
    };
    /**
     * Attached to every icon cell in both lists; it moves the placeholder, reorders entries,
     * auto-scrolls near the ends and handles items dragged in from the edit list. It returns true
     * for every event so each cell keeps receiving the drag.
     */
    View.OnDragListener mAppListItemDragListener = new View.OnDragListener(){
        public boolean onDrag(View v, DragEvent event){
            final int action = event.getAction();

            switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Only the cell the drag came from reacts: it saves its icon, shows the
                // placeholder, vibrates and stops the collapse countdown for the rest of the drag.
                if (mcurSrcIndex != -1 && mcurSrcIndex == findeCurIndex(v)){
                    ImageView viewIcon = (ImageView)((LinearLayout)v).getChildAt(0);
                    orgIcon = viewIcon.getDrawable();
                    viewIcon.setImageResource(R.drawable.multiwindow_empty_icon_grid);
                    mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                    // Tells the edit window which tray index is being dragged.
                    mAppListEditWindow.setItemIndexFromAppList(mcurDstIndex);
                    // The guideline window is enlarged to the whole screen below the indicator
                    // strip so drops outside the tray land on it; with a 720 x 1280 display and a
                    // 50 pixel indicator space this gives y 50 and height 1230.
                    WindowManager.LayoutParams attributes = mWindowGuideline.getAttributes();
                    attributes.x = 0;
                    attributes.y = getApplistIndicatorSize();
                    attributes.width = mDisplayWidth;
                    attributes.height = mDisplayHeight - getApplistIndicatorSize();
                    mWindowGuideline.setAttributes(attributes);
                    mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), attributes);
                    cancelCollapseTimer();
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                mTopGuideline.setVisibility(View.INVISIBLE);
                mBottomGuideline.setVisibility(View.INVISIBLE);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // When an item dragged from the edit list leaves a cell, its provisional insertion
                // is undone and both indices are cleared.
                if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                    changlistItemFromEditList(mcurDstIndex, mAppListEditWindow.getItemIndexFromEditList(), action);
                    mcurDstIndex = -1;
                    mcurSrcIndex = -1;
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Location updates are ignored unless a tray drag is in progress or edit mode is
                // on.
                if (mcurSrcIndex == -1 && mbEditmode != true) {
                    break;
                }
                /// The AppList column or row can be scrolled, so the coordinate is adjusted by the scroll offset
                int initPosition;
                int endPosition;
                // For the side edges the vertical coordinate inside the scrolled column is used,
                // and the scroll threshold sits 40 pixels before the edit button area; with a
                // height of 1280, a 50 pixel indicator and a 100 pixel edit button the threshold
                // is 1090.
                if (mAppListPosition == APPLIST_POSITION_LEFT || mAppListPosition == APPLIST_POSITION_RIGHT) {
                    initPosition = (int)(v.getY() + event.getY() - mFlashBarVertical.getScrollY());
                    endPosition = mDisplayHeight - 40 - getApplistIndicatorSize() - (int)res.getDimension(R.dimen.edit_list_button_height);
                }
                else {
                    // For the top and bottom edges the horizontal coordinate inside the scrolled
                    // row is used, and the threshold sits 40 pixels before the edit button width.
                    initPosition = (int)(v.getX() + event.getX() - mFlashBarHorizontal.getScrollX());
                    endPosition = mDisplayWidth - 40 - (int)res.getDimension(R.dimen.edit_list_button_width);
                }

                // Code 3 drives the repeating scroll in mDragHandler; it is only sent when none is
                // queued so a single scroll chain runs at a time.
                Message msg = Message.obtain();
                msg.what = 3;

                // Past the far threshold the list scrolls toward its later items; for example a
                // column position of 1100 against a threshold of 1090 sets direction 4 and scrolls
                // down.
                if (initPosition > endPosition) {
                    if (mAppListPosition == APPLIST_POSITION_LEFT || mAppListPosition == APPLIST_POSITION_RIGHT) {
                        mScrollDirection = 4;
                    }
                    else {
                        mScrollDirection = 1;
                    }
                    if (!mDragHandler.hasMessages(3)) {
                        mDragHandler.sendMessage(msg);
                    }
                } else if (initPosition < 60) {
                    if (mAppListPosition == APPLIST_POSITION_LEFT || mAppListPosition == APPLIST_POSITION_RIGHT) {
                        mScrollDirection = 3;
                    }
                    else {
                        mScrollDirection = 2;
                    }
                    if (!mDragHandler.hasMessages(3)) {
                        mDragHandler.sendMessage(msg);
                    }
                } else {
                    // In the middle zone scrolling stops and the cell under the finger becomes the
                    // drop target.
                    if (mDragHandler.hasMessages(3))
                        mDragHandler.removeMessages(3);

                    mcurDstIndex = findeCurIndex(v);

                    // The target cell shows the empty placeholder to mark where the item would
                    // land.
                    if (mcurDstIndex != -1){
                        ImageView viewIcon = (ImageView)((LinearLayout)v).getChildAt(0);
                        viewIcon.setImageResource(R.drawable.multiwindow_empty_icon_grid);
                    }
                    if (mcurDstIndex != -1){
                        // For an item coming from the edit list, its edit index is remembered so
                        // ACTION_DRAG_ENDED can revert the insertion if it is never dropped.
                        if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            mAddToListItem = mAppListEditWindow.getItemIndexFromEditList();

                            // The item is inserted when the target is an existing entry other than
                            // the current source slot, or when the target index equals the entry
                            // count, which is one past the last entry.
                            if (mcurDstIndex < mFlashBarInfo.getAppCnt() &&
                                mcurSrcIndex != mcurDstIndex) {
                                if (changlistItemFromEditList(mcurDstIndex, mAppListEditWindow.getItemIndexFromEditList(),
                                                              action) != false) {
                                    mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                                }
                            }
                            else if (mcurDstIndex == mFlashBarInfo.getAppCnt()) {
                                if (changlistItemFromEditList(mcurDstIndex, mAppListEditWindow.getItemIndexFromEditList(),
                                                              action) != false) {
                                    mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                                }
                            }
                        }
                        else {
                            // A plain tray drag moves the source entry to the target;
                            // changelistItem then makes the target the new source so the next move
                            // continues from where the item now sits.
                            changelistItem(mcurSrcIndex, mcurDstIndex);
                            mAppListEditWindow.setItemIndexFromAppList(mcurSrcIndex);
                        }
                    }

                }
                break;
            case DragEvent.ACTION_DROP:
                // An item from the edit list that is dropped on a cell is committed; clearing
                // mAddToListItem stops ACTION_DRAG_ENDED from reverting it, and the edit list is
                // refreshed.
                if (mbEditmode && mcurSrcIndex != -1 && mAppListEditWindow.getStartDragFromEdit()){
                    if (addAndChangelistItem(mcurDstIndex, mAppListEditWindow.getItemIndexFromEditList()) != false) {
                        mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                        mAppListEditWindow.setItemIndexFromAppList(-1);
                        mAddToListItem = -1;
                        mAppListEditWindow.updateEditListChanged();
                    }
                }

                if (mcurSrcIndex != -1){
                    Drawable emptyDrawable = res.getDrawable(R.drawable.multiwindow_empty_icon_grid);
                    ImageView viewIcon = (ImageView)((LinearLayout)v).getChildAt(0);

                    /// restore the original icon over the empty placeholder
                    if (viewIcon.getDrawable() == emptyDrawable) {
                        viewIcon.setImageDrawable(orgIcon);
                        orgIcon = null;
                    }
                }
                // Dropping stops any running auto-scroll and restarts the collapse countdown.
                if (mDragHandler.hasMessages(3))
                    mDragHandler.removeMessages(3);
                startCollapseTimer();
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // In edit mode, when the visible cell count no longer matches the entry count, all
                // cells are rebuilt and the drag state is reset.
                if (mbEditmode && mcurSrcIndex != -1 && checkAppListLayout()){
                    updateAppListRelayout(true);
                    mcurSrcIndex = -1;
                    mAppListEditWindow.setStartDragFromEdit(false);
                    orgIcon = null;
                    mcurDstIndex = -1;
                }

                // An insertion that was shown while hovering but never dropped is reverted with
                // changeApplistItem using the remembered index and false, then the cells are
                // rebuilt.
                if (mAddToListItem != -1){
                    mFlashBarInfo.changeApplistItem(mAddToListItem, mAddToListItem, false);
                    mAddToListItem = -1;
                    updateAppListRelayout(true);
                }
                // Only the target cell puts back the saved icon and clears both indices; every
                // other cell receiving ACTION_DRAG_ENDED skips this.
                if (findeCurIndex(v) == mcurDstIndex) {
                    ImageView toBeDropImageView = (ImageView)((LinearLayout)v).getChildAt(0);
                    if (orgIcon != null) {
                        toBeDropImageView.setImageDrawable(orgIcon);
                        orgIcon = null;
                    }
                    mcurSrcIndex = -1;
                    mcurDstIndex = -1;
                }
                // Any auto-scroll chain still queued is stopped when the drag ends.
                if (mDragHandler.hasMessages(3))
                    mDragHandler.removeMessages(3);
                break;

            default:
                Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                break;
            }
            return true;
        }
    };
    /// changed the position of AppList Item from EditList.
    private boolean changlistItemFromEditList(int edit, int app, int action) {
        // The result is never set to false, so callers that test it always take the success
        // branch.
        boolean result = true;

        Log.i("AppListWindow", "changlistItemFromEditList action=" + action);
        Log.i("AppListWindow", "changlistItemFromEditList app=" + app + " edit =" + edit);

        // On exit, changeApplistItem is called with false, and when the visible cell count
        // disagrees with the entry count the last row cell and the last column cell are removed so
        // the views match the list again.
        if (action == DragEvent.ACTION_DRAG_EXITED) {
            mFlashBarInfo.changeApplistItem(edit, app, false);

            if (checkAppListLayout()) {
                mTopLayoutHorizontal.removeViewAt(mAppListHorizontal.size() - 1);
                mAppListHorizontal.remove(mAppListHorizontal.size() - 1);
                mTopLayoutVertical.removeViewAt(mAppListVertical.size() - 1);
                mAppListVertical.remove(mAppListVertical.size() - 1);
            }
        }
        else if (action == DragEvent.ACTION_DRAG_LOCATION){
            // While hovering, changeApplistItem is called with true and one new cell is appended
            // to each list, built like the cells in makeFlashBarLayout so it takes the same click,
            // touch and drag listeners.
            mFlashBarInfo.changeApplistItem(edit, app, true);

            final int imageWidth = (int)res.getDimension(R.dimen.applist_appicon_image_width);
            final int imageHeight = (int)res.getDimension(R.dimen.applist_appicon_image_height);
            final int itemWidth = (int)res.getDimension(R.dimen.applist_appicon_item_width);
            final int itemHeight = (int)res.getDimension(R.dimen.applist_appicon_item_height);

            LinearLayout ll_h = new LinearLayout(mContext);
            LinearLayout ll_v = new LinearLayout(mContext);
            ll_h.setOrientation(LinearLayout.VERTICAL);
            ll_v.setOrientation(LinearLayout.VERTICAL);
            ll_h.setOnDragListener(mAppListItemDragListener);
            ll_v.setOnDragListener(mAppListItemDragListener);
            ll_h.setGravity(Gravity.CENTER);
            ll_v.setGravity(Gravity.CENTER);

            ll_h.setOnClickListener(mAppIconClickListener);
            ll_v.setOnClickListener(mAppIconClickListener);
            ll_h.setOnTouchListener(mAppIconTouchListener);
            ll_v.setOnTouchListener(mAppIconTouchListener);
            ImageView iv_h = new ImageView(mContext);
            ImageView iv_v = new ImageView(mContext);
            ll_h.addView(iv_h, new LayoutParams(imageWidth, imageHeight));
            ll_v.addView(iv_v, new LayoutParams(imageWidth, imageHeight));

            TextView tv_h = new TextView(mContext);
            TextView tv_v = new TextView(mContext);

            tv_h.setTextSize(TypedValue.COMPLEX_UNIT_DIP,res.getDimensionPixelSize(R.dimen.applist_bar_text_size));
            tv_h.setGravity(Gravity.CENTER);
            tv_h.setWidth((int)res.getDimension(R.dimen.applist_appicon_text_width));
            tv_h.setEllipsize(TruncateAt.MARQUEE);
            tv_h.setSingleLine(true);
            tv_h.setHorizontalFadingEdgeEnabled(true);
            tv_h.setTextColor(Color.rgb(0xEB,0xEB,0xEB));

            tv_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP,res.getDimensionPixelSize(R.dimen.applist_bar_text_size));
            tv_v.setGravity(Gravity.CENTER);
            tv_v.setWidth((int)res.getDimension(R.dimen.applist_appicon_text_width));
            tv_v.setEllipsize(TruncateAt.MARQUEE);
            tv_v.setSingleLine(true);
            tv_v.setHorizontalFadingEdgeEnabled(true);
            tv_v.setTextColor(Color.rgb(0xEB,0xEB,0xEB));

            ll_h.addView(tv_h, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ll_v.addView(tv_v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            mAppListHorizontal.add(ll_h);
            mAppListVertical.add(ll_v);

            mTopLayoutHorizontal.addView(ll_h, itemWidth, itemHeight);
            mTopLayoutVertical.addView(ll_v, itemWidth, itemHeight);

            MarginLayoutParams mlp_h = new MarginLayoutParams(mAppListHorizontal.get(1).getLayoutParams());
            MarginLayoutParams mlp_v = new MarginLayoutParams(mAppListHorizontal.get(1).getLayoutParams());

            // The row cell gets the item margin on its right side and the column cell at its
            // bottom.
            mlp_h.setMargins(0, 0, (int)res.getDimension(R.dimen.applist_appicon_item_margin), 0);
            mlp_v.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.applist_appicon_item_margin));

            ll_h.setLayoutParams(new LinearLayout.LayoutParams(mlp_h));
            ll_v.setLayoutParams(new LinearLayout.LayoutParams(mlp_v));
        }

        // Icons and labels are rebound in both lists after the change.
        mFlashBarInfo.makeAppListForScrollView(mAppListHorizontal);
        mFlashBarInfo.makeAppListForScrollView(mAppListVertical);
        // The slot given as the first argument becomes the drag source, so later location events
        // treat the inserted item as the one being moved.
        mcurSrcIndex = edit;
        return result;
    }

    /**
     * Decides, while the expanded tray is dragged by its handle, whether it snaps to the top or
     * bottom edge (true) or to a side edge (false); a is the distance to the nearer top or bottom
     * edge and b the distance to the nearer side. In portrait a side edge wins only when a is at
     * least 300 larger than b, so a=500, b=100 gives false; in landscape a side edge wins whenever
     * a + 150 >= b, so a=200, b=300 gives false as well.
     */
    private boolean checkAppListDirection(int a, int b) {
        boolean result = true;

        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (a >= b + 300) {
                result = false;
            }
        }
        else {
            if (a + 150 >= b) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Highlights the split zone that just gained focus by moving the guideline window over that
     * zone and fading out the focus image. If the top task is not in a resizable window mode the
     * window keeps its current attributes and only the fade runs.
     */
    public void updateFocus(int zone) {
        if (mCurrentFocusZone != zone) {
            mCurrentFocusZone = zone;
            List<RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
            WindowManager.LayoutParams attributes = mWindowGuideline.getAttributes();

            if (taskInfo != null && !taskInfo.isEmpty() && (taskInfo.get(0).windowMode & WINDOW_MODE_OPTION_COMMON_RESIZE) != 0) {
                mControlBarRect = MultiWindowManager.getSplitRect();

                // Without a split rect the screen is split in half; in portrait with height 1280
                // and a 50 pixel indicator, zone A gets y 50 and height 615 - 14 = 601, and the
                // other zone gets y 629 and height 1280 - 615 - 14 = 651.
                if (mControlBarRect == null) {
                    if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (mCurrentFocusZone == WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                            attributes.x = 0;
                            attributes.y = getApplistIndicatorSize();
                            attributes.width = mDisplayWidth;
                            attributes.height = (mDisplayHeight - getApplistIndicatorSize()) / 2 - APPLIST_FOCUS_MARGIN;
                        } else {
                            attributes.x = 0;
                            attributes.y = (mDisplayHeight - getApplistIndicatorSize()) / 2 + APPLIST_FOCUS_MARGIN;
                            attributes.width = mDisplayWidth;
                            attributes.height = mDisplayHeight - (mDisplayHeight - getApplistIndicatorSize()) / 2 - APPLIST_FOCUS_MARGIN;
                        }
                    } else {
                        // In landscape the halves are side by side: zone A runs from x 0 and the
                        // other zone from half the width plus the margin, each half the width
                        // minus the margin.
                        if (mCurrentFocusZone == WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                            attributes.x = 0;
                            attributes.y = getApplistIndicatorSize();
                            attributes.width = mDisplayWidth / 2 - APPLIST_FOCUS_MARGIN;
                            attributes.height = mDisplayHeight - getApplistIndicatorSize();
                        } else {
                            attributes.x = mDisplayWidth / 2 + APPLIST_FOCUS_MARGIN;
                            attributes.y = getApplistIndicatorSize();
                            attributes.width = mDisplayWidth / 2 - APPLIST_FOCUS_MARGIN;
                            attributes.height = mDisplayHeight - getApplistIndicatorSize();
                        }
                    }
                } else {
                    // With a split rect the boundary is its center, with the margin left on both
                    // sides of it.
                    if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (mCurrentFocusZone == WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                            attributes.x = 0;
                            attributes.y = getApplistIndicatorSize();
                            attributes.width = mDisplayWidth;
                            attributes.height = mControlBarRect.centerY() - getApplistIndicatorSize() - APPLIST_FOCUS_MARGIN;
                        } else {
                            attributes.x = 0;
                            attributes.y = mControlBarRect.centerY() + APPLIST_FOCUS_MARGIN;
                            attributes.width = mDisplayWidth;
                            attributes.height = mDisplayHeight - mControlBarRect.centerY() - APPLIST_FOCUS_MARGIN;
                        }
                    } else {
                        if (mCurrentFocusZone == WINDOW_MODE_OPTION_SPLIT_ZONE_A) {
                            attributes.x = 0;
                            attributes.y = getApplistIndicatorSize();
                            attributes.width = mControlBarRect.centerX() - APPLIST_FOCUS_MARGIN;
                            attributes.height = mDisplayHeight - getApplistIndicatorSize();
                        } else {
                            attributes.x = mControlBarRect.centerX() + APPLIST_FOCUS_MARGIN;
                            attributes.y = getApplistIndicatorSize();
                            attributes.width = mDisplayWidth - mControlBarRect.centerX() - APPLIST_FOCUS_MARGIN;
                            attributes.height = mDisplayHeight - getApplistIndicatorSize();
                        }
                    }
                }
            }

            mWindowGuideline.setAttributes(attributes);
            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), attributes);
            mFocusGuideline.setVisibility(View.VISIBLE);
            // When the fade ends the focus image is hidden and the guideline window shrinks to
            // zero so it no longer covers the screen.
            Animation focusAnimation = AnimationUtils.loadAnimation(mContext, R.anim.focus_fade_out);
            focusAnimation.setAnimationListener(new AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    mFocusGuideline.setVisibility(View.INVISIBLE);
                    hideAppGuideLine();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            mFocusGuideline.startAnimation(focusAnimation);
        }
    }

    /**
     * Opens or closes the tray, using a window width of zero as the closed state because the close
     * animation ends by zeroing the window. Nothing happens when
     * ActivityManager.getSpiderConnected() returns true, or when the tray is already in the
     * requested state.
     */
    public void showFlashBar(boolean show, boolean expand) {
        if (ActivityManager.getSpiderConnected()) {
            return;
        }

        WindowManager.LayoutParams attributes = mWindowAppList.getAttributes();

        if (show) {
            if (attributes.width == 0) {
                startFlashBarAnimation(true, expand);
            }
        } else {
            if (attributes.width != 0) {
                startFlashBarAnimation(false, false);
            }
        }
    }

    /**
     * Reports the tray as enabled whenever its window width is not zero, which includes the 10 x
     * 10 size set while the open animation starts.
     */
    public boolean getFlashBarEnabled() {
        return mWindowAppList.getAttributes().width == 0 ? false : true;
    }

    /**
     * Returns false and does nothing when the tray is already expanded or collapsed as requested;
     * otherwise it starts the matching drawer animation and returns true.
     */
    public boolean updateFlashBarState(boolean expand) {
        boolean result = true;

        if (mExpandAppList == expand) {
            result = false;
        } else {
            updateFlashBarDrawer(mAppListPosition, expand);
        }

        return result;
    }

    /**
     * Refreshes the display size and orientation, then lays out the open tray and the edit window
     * again with them.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        mDisplayWidth = mWindowAppList.getWindowManager().getDefaultDisplay().getWidth();
        mDisplayHeight = mWindowAppList.getWindowManager().getDefaultDisplay().getHeight();
        mDisplayOrientation = res.getConfiguration().orientation;

        if (mStartFlashBar) {
            updateAppListPosition(mAppListPosition, true, mExpandAppList);
        }
        if (mAppListEditWindow != null) {
            mAppListEditWindow.onConfigurationChanged(newConfig);
        }
        // A visible help popup is dismissed and shown again so it picks up the margins and bubble
        // image of the new orientation.
        if (mHelpPopupWindow.isShowing()) {
            mHelpPopupWindow.dismiss();
            showHelpUi();
        }
    }

    /**
     * Looks up the tray views, wires their listeners and creates one row cell and one column cell
     * per entry. updateAppListRelayout also calls it after emptying the containers; only setWindow
     * passes true, which starts the open animation.
     */
    private void makeFlashBarLayout(boolean initialize) {
        mMainFrame = (RelativeLayout) mWindowAppList.findViewById(R.id.main_flash_bar_service_layout);
        mAppTrayBG = (ImageView) mWindowAppList.findViewById(R.id.apptraybg);
        mFlashBarHorizontal = (HorizontalScrollView) mWindowAppList.findViewById(R.id.applistscrollview);
        mFlashBarVertical = (ScrollView) mWindowAppList.findViewById(R.id.applistscrollview_v);
        mTopLayoutHorizontal = (LinearLayout) mWindowAppList.findViewById(R.id.btn_layout);
        mTopLayoutVertical = (LinearLayout) mWindowAppList.findViewById(R.id.btn_layout_v);
        mEditLayout = (RelativeLayout) mWindowAppList.findViewById(R.id.edit_layout_v);
        mEditLayout_h = (RelativeLayout) mWindowAppList.findViewById(R.id.edit_layout_h);
        mEditBtn = (Button) mWindowAppList.findViewById(R.id.tray_edit_btn_v);
        mEditBtn_h = (Button) mWindowAppList.findViewById(R.id.tray_edit_btn_h);
        mEditBtn.setTextColor(Color.rgb(0xEB,0xEB,0xEB));
        mEditBtn_h.setTextColor(Color.rgb(0xEB,0xEB,0xEB));

        // The edit button text follows the current mode because this can run again while edit mode
        // is on.
        if (mbEditmode) {
            mEditBtn.setText(mContext.getString(R.string.done));
            mEditBtn_h.setText(mContext.getString(R.string.done));
        }
        else {
            mEditBtn.setText(mContext.getString(R.string.edit));
            mEditBtn_h.setText(mContext.getString(R.string.edit));
        }

        // The same touch and hover listeners go on the scroll views, the frame and every cell, so
        // interaction anywhere in the tray pauses the collapse countdown.
        mFlashBarHorizontal.setOnTouchListener(mFlashBarTouchListener);
        mFlashBarHorizontal.setOnHoverListener(mFlashBarHoverListener);
        mFlashBarVertical.setOnTouchListener(mFlashBarTouchListener);
        mFlashBarVertical.setOnHoverListener(mFlashBarHoverListener);
        mEditBtn.setOnClickListener(mFlashBarEditListener);
        mEditBtn_h.setOnClickListener(mFlashBarEditListener);
        mMainFrame.setOnDragListener(mAppListDragListener);
        mMainFrame.setOnTouchListener(mFlashBarTouchListener);
        mMainFrame.setOnHoverListener(mFlashBarHoverListener);

        mMoveBtn = (ImageView) mWindowAppList.findViewById(R.id.moveBtn);
        mMoveBtn.setOnTouchListener(mMoveBtnTouchListener);
        mMoveBtn.setOnHoverListener(mFlashBarHoverListener);
        mMoveBtn.setOnLongClickListener(mMoveBtnLongClickListener);
        mMoveBtn.setOnDragListener(mMoveBtnDragListener);

        final int p_imageWidth = (int)res.getDimension(R.dimen.applist_appicon_image_width);
        final int p_imageHeight = (int)res.getDimension(R.dimen.applist_appicon_image_height);
        final int p_itemWidth = (int)res.getDimension(R.dimen.applist_appicon_item_width);
        final int p_itemHeight = (int)res.getDimension(R.dimen.applist_appicon_item_height);

        // Only the cell lists are cleared here, not the container views, so callers other than
        // setWindow must empty the containers first or the old cells stay on screen.
        mAvailableAppCnt = mFlashBarInfo.getAppCnt();
        mAppListHorizontal.clear();
        mAppListVertical.clear();

        for(int i=0;i<mAvailableAppCnt;i++) {

            // Each cell is a vertical layout whose child 0 is the icon and child 1 the label; the
            // drag code reaches the icon through getChildAt(0).
            LinearLayout ll_h = new LinearLayout(mContext);
            LinearLayout ll_v = new LinearLayout(mContext);
            ll_h.setOrientation(LinearLayout.VERTICAL);
            ll_v.setOrientation(LinearLayout.VERTICAL);
            ll_h.setOnDragListener(mAppListItemDragListener);
            ll_v.setOnDragListener(mAppListItemDragListener);
            ll_h.setGravity(Gravity.CENTER);
            ll_v.setGravity(Gravity.CENTER);

            ll_h.setOnClickListener(mAppIconClickListener);
            ll_v.setOnClickListener(mAppIconClickListener);
            ll_h.setOnTouchListener(mAppIconTouchListener);
            ll_v.setOnTouchListener(mAppIconTouchListener);
            ll_h.setOnHoverListener(mFlashBarHoverListener);
            ll_v.setOnHoverListener(mFlashBarHoverListener);

            ImageView iv_h = new ImageView(mContext);
            ImageView iv_v = new ImageView(mContext);
            iv_h.setOnHoverListener(mFlashBarHoverListener);
            iv_v.setOnHoverListener(mFlashBarHoverListener);
            ll_h.addView(iv_h, new LayoutParams(p_imageWidth, p_imageHeight));
            ll_v.addView(iv_v, new LayoutParams(p_imageWidth, p_imageHeight));

            TextView tv_h = new TextView(mContext);
            TextView tv_v = new TextView(mContext);

            tv_h.setTextSize(TypedValue.COMPLEX_UNIT_DIP,res.getDimensionPixelSize(R.dimen.applist_bar_text_size));
            tv_h.setGravity(Gravity.CENTER);
            tv_h.setWidth((int)res.getDimension(R.dimen.applist_appicon_text_width));
            tv_h.setEllipsize(TruncateAt.MARQUEE);
            tv_h.setSingleLine(true);
            tv_h.setHorizontalFadingEdgeEnabled(true);
            tv_h.setTextColor(Color.rgb(0xEB,0xEB,0xEB));

            tv_v.setTextColor(Color.rgb(0xEB,0xEB,0xEB));
            tv_v.setTextSize(TypedValue.COMPLEX_UNIT_DIP,res.getDimensionPixelSize(R.dimen.applist_bar_text_size));
            tv_v.setGravity(Gravity.CENTER);
            tv_v.setWidth((int)res.getDimension(R.dimen.applist_appicon_text_width));
            tv_v.setEllipsize(TruncateAt.MARQUEE);
            tv_v.setSingleLine(true);
            tv_v.setHorizontalFadingEdgeEnabled(true);

            ll_h.addView(tv_h, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ll_v.addView(tv_v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            mAppListHorizontal.add(ll_h);
            mAppListVertical.add(ll_v);

            mTopLayoutHorizontal.addView(ll_h, p_itemWidth, p_itemHeight);
            mTopLayoutVertical.addView(ll_v, p_itemWidth, p_itemHeight);

            MarginLayoutParams mlp_v = new MarginLayoutParams(mAppListHorizontal.get(i).getLayoutParams());
            MarginLayoutParams mlp_h = new MarginLayoutParams(mAppListHorizontal.get(i).getLayoutParams());

            // The first item gets the scroll padding on its leading side and the last item on its
            // trailing side. Every other item gets the item margin after it: on the right in the
            // row, at the bottom in the column.
            if (i == 0) {
                mlp_h.setMargins((int)res.getDimension(R.dimen.applist_scroll_view_padding), 0, (int)res.getDimension(R.dimen.applist_appicon_item_margin), 0);
                mlp_v.setMargins(0, (int)res.getDimension(R.dimen.applist_scroll_view_padding), 0, (int)res.getDimension(R.dimen.applist_appicon_item_margin));
            }
            else if (i == mAvailableAppCnt - 1) {
                mlp_h.setMargins(0, 0, (int)res.getDimension(R.dimen.applist_scroll_view_padding), 0);
                mlp_v.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.applist_scroll_view_padding));
            }
            else {
                mlp_h.setMargins(0, 0, (int)res.getDimension(R.dimen.applist_appicon_item_margin), 0);
                mlp_v.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.applist_appicon_item_margin));
            }
            ll_h.setLayoutParams(new LinearLayout.LayoutParams(mlp_h));
            ll_v.setLayoutParams(new LinearLayout.LayoutParams(mlp_v));
        }

        // Reached only from setWindow; rebuilds after reordering or package changes pass false and
        // keep the tray as it is.
        if (initialize) {
            startFlashBarAnimation(true, true);
        }
    }

    /**
     * Prepares the guideline overlay: all three guide images start hidden, its layout receives
     * drag events, and the window starts at zero size in the top-left corner until a drag or focus
     * change enlarges it.
     */
    private void makeGuideLineLayout() {
        mGuidelineLayout = (FrameLayout) mWindowGuideline.findViewById(R.id.guide_layout);
        mTopGuideline = (ImageView) mWindowGuideline.findViewById(R.id.guidetop);
        mBottomGuideline = (ImageView) mWindowGuideline.findViewById(R.id.guidebottom);
        mFocusGuideline = (ImageView) mWindowGuideline.findViewById(R.id.guidefocus);

        mTopGuideline.setVisibility(View.INVISIBLE);
        mBottomGuideline.setVisibility(View.INVISIBLE);
        mFocusGuideline.setVisibility(View.INVISIBLE);
        mGuidelineLayout.setOnDragListener(mGuidelineDragListener);

        WindowManager.LayoutParams attributes = mWindowGuideline.getAttributes();

        // The overlay never takes input focus, so key input keeps going to the app underneath.
        attributes.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = 0;
        attributes.height = 0;
        attributes.gravity = Gravity.LEFT | Gravity.TOP;
        attributes.setTitle("FlashBarService/GuideLine");
        mWindowGuideline.setAttributes(attributes);
        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), attributes);
    }

    /**
     * Inflates the help popup once at a fixed 1280 x 1280 size; pressing its button dismisses it
     * and stores false, so it is not shown again.
     */
    private void makeHelpUiLayout() {
        mHelpPopupView = ((LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.helpui, null);

        mHelpPopupLayout = (LinearLayout)mHelpPopupView.findViewById(R.id.help_popup);
        mHelpPopupWindow = new PopupWindow(mHelpPopupView);
        mHelpPopupWindow.setWidth(1280);
        mHelpPopupWindow.setHeight(1280);
        mHelpPopupWindow.setFocusable(true);
        mHelpPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mHelpTextView = (TextView) mHelpPopupView.findViewById(R.id.help_popup_text);
        mHelpButton = (Button) mHelpPopupView.findViewById(R.id.help_popup_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mHelpPopupWindow.isShowing()) {
                    mHelpPopupWindow.dismiss();
                }
                mEnableHelpUi = false;
                // Once false is stored, the next construction's getFlashBarCurPosition honours the
                // saved edge instead of forcing LEFT.
                saveFlashBarHelpUi(mEnableHelpUi);
            }
        });
    }

    /**
     * Shrinks the guideline window to zero at the origin so it stops covering the screen and
     * receiving drag events.
     */
    public void hideAppGuideLine() {
        WindowManager.LayoutParams attributes = mWindowGuideline.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = 0;
        attributes.height = 0;
        mWindowGuideline.setAttributes(attributes);
        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), attributes);
    }

    /**
     * Plays the open or close animation for the whole tray; mStartFlashBar is updated at once,
     * before the animation runs, and expand is copied into a final local so the listener can read
     * it.
     */
    private void startFlashBarAnimation(boolean open, boolean expand) {
        mStartFlashBar = open;

        final boolean tempExpand = expand;

        if (mStartFlashBar) {
            Animation flashbarOpen;

            switch(mAppListPosition) {
            case APPLIST_POSITION_TOP:
                flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.open_top_layer);
                break;

            case APPLIST_POSITION_BOTTOM:
                flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.open_bottom_layer);
                break;

            case APPLIST_POSITION_LEFT:
                flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.open_left_layer);
                break;

            case APPLIST_POSITION_RIGHT:
                flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.open_right_layer);
                break;

            default:
                flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.open_top_layer);
                break;
            }

            WindowManager.LayoutParams attributes = mWindowAppList.getAttributes();

            attributes.x = 0;
            attributes.y = 0;
            // A non-zero placeholder size marks the tray as shown right away; the real size is
            // applied when the animation starts.
            attributes.width = 10;
            attributes.height = 10;
            mWindowAppList.setAttributes(attributes);
            mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), attributes);

            flashbarOpen.setAnimationListener(new AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    // Lays the tray out at its edge, expanded or collapsed as requested, and shows
                    // the help popup if it is still enabled.
                    updateAppListPosition(mAppListPosition, true, tempExpand);
                    showHelpUi();
                }
            });
            mMainFrame.startAnimation(flashbarOpen);
            startCollapseTimer();
        } else {
            // The collapse countdown is stopped so it cannot fire while the tray closes.
            cancelCollapseTimer();
            Animation flashbarClose;

            switch(mAppListPosition) {
            case APPLIST_POSITION_TOP:
                flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.close_top_layer);
                break;

            case APPLIST_POSITION_BOTTOM:
                flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.close_bottom_layer);
                break;

            case APPLIST_POSITION_LEFT:
                flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.close_left_layer);
                break;

            case APPLIST_POSITION_RIGHT:
                flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.close_right_layer);
                break;

            default:
                flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.close_top_layer);
                break;
            }

            flashbarClose.setAnimationListener(new AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // When the close animation ends the help popup is removed and the window
                    // shrinks to zero, the size showFlashBar and getFlashBarEnabled treat as
                    // closed.
                    if (mHelpPopupWindow.isShowing()) {
                       mHelpPopupWindow.dismiss();
                    }
                    WindowManager.LayoutParams attributes = mWindowAppList.getAttributes();

                    attributes.x = 0;
                    attributes.y = 0;
                    attributes.width = 0;
                    attributes.height = 0;
                    mWindowAppList.setAttributes(attributes);
                    mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), attributes);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            mMainFrame.startAnimation(flashbarClose);
        }
    }

    /**
     * Central layout routine: with layout true it places the tray at rest on the given edge, as
     * the full bar when expanded or only the handle when collapsed; with layout false it makes the
     * expanded tray follow the finger using mPositionX and mPositionY. The edge is saved and
     * mAppListPosition updated only at the end, so getAppListHandlePosition inside uses the edge
     * in effect when the call began.
     */
    private void updateAppListPosition(int position, boolean layout, boolean expand) {
        WindowManager.LayoutParams attributes = mWindowAppList.getAttributes();
        MarginLayoutParams mlp_h = new MarginLayoutParams(mFlashBarHorizontal.getLayoutParams());
        MarginLayoutParams mlp_v = new MarginLayoutParams(mFlashBarVertical.getLayoutParams());
        MarginLayoutParams handleMargin = new MarginLayoutParams(mMoveBtn.getLayoutParams());
        MarginLayoutParams applistMargin = new MarginLayoutParams(mAppTrayBG.getLayoutParams());
        // The edit layouts' parameters are changed in place and reapplied with setLayoutParams.
        RelativeLayout.LayoutParams editMargin = (RelativeLayout.LayoutParams)mEditLayout.getLayoutParams();
        RelativeLayout.LayoutParams editMargin_h = (RelativeLayout.LayoutParams)mEditLayout_h.getLayoutParams();

        switch(position) {
        case APPLIST_POSITION_TOP:
            if (layout) {
                if (expand) {
                    // Expanded on top: a full-width bar just below the indicator strip, with the
                    // handle placed at its saved percentage along the bar.
                    attributes.x = 0;
                    attributes.y = getApplistIndicatorSize();
                    attributes.width = mDisplayWidth;
                    attributes.height = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                    handleMargin.topMargin = (int)res.getDimension(R.dimen.applist_move_button_margin);
                    handleMargin.leftMargin = getAppListHandlePosition();
                    mMoveBtn.setImageResource(R.drawable.multiwindow_tray_top_handle);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.close_tray));
                    mFlashBarHorizontal.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                } else {
                    // Collapsed on top the window shrinks to the handle; with width 720, a 100
                    // pixel button and the handle at 50 percent, getAppListHandlePosition gives
                    // 360 - 50 = 310, so x is 310.
                    attributes.x = getAppListHandlePosition();
                    attributes.y = getApplistIndicatorSize() - APPLIST_COLLAPSE_MARGIN;
                    attributes.width = (int)res.getDimension(R.dimen.applist_move_button_width);
                    attributes.height = (int)res.getDimension(R.dimen.applist_move_button_height);
                    handleMargin.topMargin = 0;
                    handleMargin.leftMargin = 0;
                    mMoveBtn.setImageResource(R.drawable.multiwindow_tray_top_handle_col);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.open_tray));
                    mFlashBarHorizontal.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                }
            } else {
                // While dragging, the window is shifted so the handle's center stays under the
                // finger: x is the finger x minus the handle offset minus half the button width.
                attributes.x = mPositionX - getAppListHandlePosition() - (int)res.getDimension(R.dimen.applist_move_button_width) / 2;
                attributes.y = mPositionY - (int)res.getDimension(R.dimen.applist_drawer_move);
                attributes.width = mDisplayWidth;
                attributes.height = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                handleMargin.topMargin = (int)res.getDimension(R.dimen.applist_move_button_margin);
                handleMargin.leftMargin = getAppListHandlePosition();
                mMoveBtn.setImageResource(R.drawable.multiwindow_tray_top_handle);
                mFlashBarHorizontal.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
            }
            mlp_h.setMargins(0, 0, 0, 0);
            applistMargin.setMargins(0, 0, 0, 0);
            // The row is narrowed by the edit button width so the button fits beside it.
            mlp_h.width = mDisplayWidth - (int)res.getDimension(R.dimen.edit_list_button_width);

            editMargin_h.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.applist_scroll_view_margin));
            mEditLayout_h.setLayoutParams(editMargin_h);
            mEditLayout.setVisibility(View.INVISIBLE);
            mEditLayout_h.setVisibility(View.VISIBLE);
            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.LayoutParams(mlp_h));
            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mAppTrayBG.setBackgroundResource(R.drawable.multiwindow_tray_top_bg);
            } else {
                mAppTrayBG.setBackgroundResource(R.drawable.multiwindow_tray_top_bg_h);
            }
            applistMargin.width = mDisplayWidth;
            applistMargin.height = (int)res.getDimension(R.dimen.applist_drawer_move);
            handleMargin.width = (int)res.getDimension(R.dimen.applist_move_button_width);
            handleMargin.height = (int)res.getDimension(R.dimen.applist_move_button_height);
            // The column belongs to the side edges and is hidden while the tray sits on top.
            mFlashBarVertical.setVisibility(View.INVISIBLE);
            break;
        case APPLIST_POSITION_BOTTOM:
            if (layout) {
                if (expand) {
                    attributes.x = 0;
                    attributes.y = mDisplayHeight - (int)res.getDimension(R.dimen.applist_flash_bar_height);
                    attributes.width = mDisplayWidth;
                    attributes.height = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                    handleMargin.topMargin = 0;
                    handleMargin.leftMargin = getAppListHandlePosition();
                    mMoveBtn.setImageResource(R.drawable.multiwindow_tray_bottom_handle);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.close_tray));
                    mFlashBarHorizontal.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                } else {
                    attributes.x = getAppListHandlePosition();
                    // Collapsed at the bottom, the window is lifted by the button height and then
                    // pushed 2 pixels down toward the edge.
                    attributes.y = mDisplayHeight - (int)res.getDimension(R.dimen.applist_move_button_height) + APPLIST_COLLAPSE_MARGIN;
                    attributes.width = (int)res.getDimension(R.dimen.applist_move_button_width);
                    attributes.height = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                    handleMargin.topMargin = 0;
                    handleMargin.leftMargin = 0;
                    mMoveBtn.setImageResource(R.drawable.multiwindow_tray_bottom_handle_col);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.open_tray));
                    mFlashBarHorizontal.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                }
            } else {
                attributes.x = mPositionX - getAppListHandlePosition() - (int)res.getDimension(R.dimen.applist_move_button_width) / 2;
                attributes.y = mPositionY - (int)res.getDimension(R.dimen.applist_move_button_height) / 2;
                attributes.width = mDisplayWidth;
                attributes.height = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                handleMargin.topMargin = 0;
                handleMargin.leftMargin = getAppListHandlePosition();
                mMoveBtn.setImageResource(R.drawable.multiwindow_tray_bottom_handle);
                mFlashBarHorizontal.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
            }
            // At the bottom the row, its background and the edit button are pushed down by their
            // margins, leaving space for the handle above them.
            mlp_h.setMargins(0, (int)res.getDimension(R.dimen.applist_scroll_view_margin), 0, 0);
            applistMargin.setMargins(0, (int)res.getDimension(R.dimen.applist_scroll_view_bg_margin), 0, 0);
            mlp_h.width = mDisplayWidth - (int)res.getDimension(R.dimen.edit_list_button_width);
            editMargin_h.setMargins(0, (int)res.getDimension(R.dimen.applist_scroll_view_margin), 0, 0);
            mEditLayout_h.setLayoutParams(editMargin_h);
            mEditLayout.setVisibility(View.INVISIBLE);
            mEditLayout_h.setVisibility(View.VISIBLE);
            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.LayoutParams(mlp_h));
            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mAppTrayBG.setBackgroundResource(R.drawable.multiwindow_tray_bottom_bg);
            } else {
                mAppTrayBG.setBackgroundResource(R.drawable.multiwindow_tray_bottom_bg_h);
            }
            applistMargin.width = mDisplayWidth;
            applistMargin.height = (int)res.getDimension(R.dimen.applist_drawer_move);
            handleMargin.width = (int)res.getDimension(R.dimen.applist_move_button_width);
            handleMargin.height = (int)res.getDimension(R.dimen.applist_move_button_height);
            mFlashBarVertical.setVisibility(View.INVISIBLE);
            break;
        case APPLIST_POSITION_LEFT:
            if (layout) {
                if (expand) {
                    attributes.x = 0;
                    attributes.y = getApplistIndicatorSize();
                    attributes.width = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                    // The side bar adds getAddonFlashBarSize, so when the status bar is hidden the
                    // column grows by the indicator space it no longer needs to skip.
                    attributes.height = (int)res.getDimension(R.dimen.applist_flashbar_full_height) + getAddonFlashBarSize();
                    handleMargin.topMargin = getAppListHandlePosition();
                    handleMargin.leftMargin = (int)res.getDimension(R.dimen.applist_move_button_margin);
                    mMoveBtn.setImageResource(R.drawable.multiwindow_tray_left_handle);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.close_tray));
                    mFlashBarVertical.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                } else {
                    // Collapsed on the left, the handle window sits 2 pixels past the left edge,
                    // at the indicator offset plus the handle offset.
                    attributes.x = -APPLIST_COLLAPSE_MARGIN;
                    attributes.y = getApplistIndicatorSize() + getAppListHandlePosition();
                    attributes.width = (int)res.getDimension(R.dimen.applist_move_button_height);
                    attributes.height = (int)res.getDimension(R.dimen.applist_move_button_width);
                    handleMargin.topMargin = 0;
                    handleMargin.leftMargin = 0;
                    mMoveBtn.setImageResource(R.drawable.multiwindow_tray_left_handle_col);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.open_tray));
                    mFlashBarVertical.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                }
            } else {
                // While dragging toward the left edge, the window follows the finger horizontally
                // and keeps the handle's center at the finger's height.
                attributes.x = mPositionX - (int)res.getDimension(R.dimen.applist_drawer_move);
                attributes.y = mPositionY + getApplistIndicatorSize() - getAppListHandlePosition() - (int)res.getDimension(R.dimen.applist_move_button_width) / 2;
                attributes.width = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                attributes.height = (int)res.getDimension(R.dimen.applist_flashbar_full_height) + getAddonFlashBarSize();
                handleMargin.topMargin = getAppListHandlePosition();
                handleMargin.leftMargin = (int)res.getDimension(R.dimen.applist_move_button_margin);
                mMoveBtn.setImageResource(R.drawable.multiwindow_tray_left_handle);
                mFlashBarVertical.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
            }
            mlp_v.setMargins(0, 0, 0, 0);
            applistMargin.setMargins(0, 0, 0, 0);

            // The column height leaves room for the edit button and for the indicator strip when
            // it is shown.
            mlp_v.height = mDisplayHeight - (int)res.getDimension(R.dimen.edit_list_button_height) - getApplistIndicatorSize();
            editMargin.setMargins(0, 0, 0, 0);
            mEditLayout.setLayoutParams(editMargin);
            mEditLayout.setVisibility(View.VISIBLE);
            mEditLayout_h.setVisibility(View.INVISIBLE);
            mFlashBarVertical.setLayoutParams(new RelativeLayout.LayoutParams(mlp_v));
            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mAppTrayBG.setBackgroundResource(R.drawable.multiwindow_tray_left_bg);
            } else {
                mAppTrayBG.setBackgroundResource(R.drawable.multiwindow_tray_left_bg_h);
            }
            applistMargin.width = (int)res.getDimension(R.dimen.applist_drawer_move);
            applistMargin.height = getAddonFlashBarSize() + (int)res.getDimension(R.dimen.applist_flashbar_full_height);
            handleMargin.width = (int)res.getDimension(R.dimen.applist_move_button_height);
            handleMargin.height = (int)res.getDimension(R.dimen.applist_move_button_width);
            mFlashBarHorizontal.setVisibility(View.INVISIBLE);
            break;
        case APPLIST_POSITION_RIGHT:
            if (layout) {
                if (expand) {
                    // Expanded on the right, the bar starts one bar width from the right edge of
                    // the display.
                    attributes.x = mDisplayWidth - (int)res.getDimension(R.dimen.applist_flash_bar_height);
                    attributes.y = getApplistIndicatorSize();
                    attributes.width = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                    attributes.height = (int)res.getDimension(R.dimen.applist_flashbar_full_height) + getAddonFlashBarSize();
                    handleMargin.topMargin = getAppListHandlePosition();
                    handleMargin.leftMargin = 0;
                    mMoveBtn.setImageResource(R.drawable.multiwindow_tray_right_handle);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.close_tray));
                    mFlashBarVertical.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                } else {
                    // Collapsed on the right, the handle window starts one button height from the
                    // right edge plus the 2 pixel push outward.
                    attributes.x = mDisplayWidth - (int)res.getDimension(R.dimen.applist_move_button_height) + APPLIST_COLLAPSE_MARGIN;
                    attributes.y = getApplistIndicatorSize() + getAppListHandlePosition();
                    attributes.width = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                    attributes.height = (int)res.getDimension(R.dimen.applist_move_button_width);
                    handleMargin.topMargin = 0;
                    handleMargin.leftMargin = 0;
                    mMoveBtn.setImageResource(R.drawable.multiwindow_tray_right_handle_col);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.open_tray));
                    mFlashBarVertical.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                }
            } else {
                attributes.x = mPositionX - (int)res.getDimension(R.dimen.applist_move_button_height) / 2;
                attributes.y = mPositionY + getApplistIndicatorSize() - getAppListHandlePosition() - (int)res.getDimension(R.dimen.applist_move_button_width) / 2;
                attributes.width = (int)res.getDimension(R.dimen.applist_flash_bar_height);
                attributes.height = (int)res.getDimension(R.dimen.applist_flashbar_full_height) + getAddonFlashBarSize();
                handleMargin.topMargin = getAppListHandlePosition();
                handleMargin.leftMargin = 0;
                mMoveBtn.setImageResource(R.drawable.multiwindow_tray_right_handle);
                mFlashBarVertical.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
            }

            mlp_v.height = mDisplayHeight - (int)res.getDimension(R.dimen.edit_list_button_height) - getApplistIndicatorSize();
            editMargin.setMargins((int)res.getDimension(R.dimen.applist_scroll_view_margin), 0, 0, 0);
            mEditLayout.setLayoutParams(editMargin);
            mEditLayout.setVisibility(View.VISIBLE);
            mEditLayout_h.setVisibility(View.INVISIBLE);
            // On the right the column and background are inset from the left by their margins,
            // leaving room for the handle on that side.
            mlp_v.setMargins((int)res.getDimension(R.dimen.applist_scroll_view_margin), 0, 0, 0);
            applistMargin.setMargins((int)res.getDimension(R.dimen.applist_scroll_view_bg_margin), 0, 0, 0);
            mFlashBarVertical.setLayoutParams(new RelativeLayout.LayoutParams(mlp_v));
            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mAppTrayBG.setBackgroundResource(R.drawable.multiwindow_tray_right_bg);
            } else {
                mAppTrayBG.setBackgroundResource(R.drawable.multiwindow_tray_right_bg_h);
            }
            applistMargin.width = (int)res.getDimension(R.dimen.applist_drawer_move);
            applistMargin.height = getAddonFlashBarSize() + (int)res.getDimension(R.dimen.applist_flashbar_full_height);
            handleMargin.width = (int)res.getDimension(R.dimen.applist_move_button_height);
            handleMargin.height = (int)res.getDimension(R.dimen.applist_move_button_width);
            mFlashBarHorizontal.setVisibility(View.INVISIBLE);
            break;
        }

        // New parameter objects are applied to the handle and background before the window itself
        // is resized.
        mMoveBtn.setLayoutParams(new RelativeLayout.LayoutParams(handleMargin));
        mAppTrayBG.setLayoutParams(new RelativeLayout.LayoutParams(applistMargin));
        mWindowAppList.setAttributes(attributes);
        mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), attributes);
        // The edge is saved on every call, including each move while the handle is dragged.
        saveFlashBarCurPosition(position);
        mAppListPosition = position;
        mExpandAppList = expand;
    }

    /**
     * With reWork true all cells are removed and created again from the current entry count; with
     * false only the icons and labels of the existing cells are rebound.
     */
    private void updateAppListRelayout(boolean reWork) {
        if (reWork) {
            mAppListHorizontal.clear();
            mAppListVertical.clear();
            mTopLayoutHorizontal.removeAllViews();
            mTopLayoutVertical.removeAllViews();

            makeFlashBarLayout(false);
        }

        mFlashBarInfo.makeAppListForScrollView(mAppListHorizontal);
        mFlashBarInfo.makeAppListForScrollView(mAppListVertical);
    }

    /**
     * True when the visible cell list has a different length from the entry list, meaning the
     * cells must be rebuilt or trimmed.
     */
    public boolean checkAppListLayout() {
        return (mFlashBarInfo.getAppCnt() != getCurrentAppList().size());
    }

    /**
     * Saves the edge with commit, which writes synchronously.
     */
    private void saveFlashBarCurPosition(int value) {
        SharedPreferences mpref = mContext.getSharedPreferences("FlashBarPosition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mpref.edit();
        editor.putInt("FlashBarPosition", value);
        editor.commit();
    }

    /**
     * The saved edge is used only when it lies in 101..104 and the help UI has been dismissed; the
     * default 0 fails the range check and yields LEFT.
     */
    private int getFlashBarCurPosition() {
        SharedPreferences mpref = mContext.getSharedPreferences("FlashBarPosition", Context.MODE_PRIVATE);
        int value = mpref.getInt("FlashBarPosition", 0);

        if (value >= APPLIST_POSITION_TOP && value <= APPLIST_POSITION_RIGHT && mEnableHelpUi == false) {
            return value;
        } else {
            /// LEFT is the default position
            return APPLIST_POSITION_LEFT;
        }
    }

    private void saveFlashBarHelpUi(boolean value) {
        SharedPreferences mpref = mContext.getSharedPreferences("isEnableHelpUi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mpref.edit();
        editor.putBoolean("isEnableHelpUi", value);
        editor.commit();
    }

    private boolean getFlashBarHelpUi() {
        SharedPreferences mpref = mContext.getSharedPreferences("isEnableHelpUi", Context.MODE_PRIVATE);
        boolean value = mpref.getBoolean("isEnableHelpUi", true);
        return value;
    }

    /**
     * Keeps the tray in step with package broadcasts: additions and removals, and enable or
     * disable changes read from PackageManager. The package name is the scheme-specific part of
     * the intent's data URI, and the cells are rebuilt only when FlashBarInfo reports that its
     * list changed.
     */
    public void pkgManagerList(Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String pkgName = (intent.getData()).getSchemeSpecificPart();
            if (mFlashBarInfo != null && mFlashBarInfo.addInstalledPackage(pkgName)) {
                updateAppListRelayout(true);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            String pkgName = (intent.getData()).getSchemeSpecificPart();
            if (mFlashBarInfo != null && mFlashBarInfo.removeInstalledPackage(pkgName)) {
                updateAppListRelayout(true);
            }
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
            String pkgName = (intent.getData()).getSchemeSpecificPart();
            PackageManager pm = mContext.getPackageManager();
            // Stays -1 when no PackageManager is available, which matches neither branch below, so
            // nothing changes.
            int enabledState = -1;
            if (pm != null) {
                enabledState = pm.getApplicationEnabledSetting(pkgName);
            }
            if (mFlashBarInfo != null) {
                if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                        enabledState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    if (mFlashBarInfo.removeInstalledPackage(pkgName)) {
                        updateAppListRelayout(true);
                    }
                } else if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                        enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    if (mFlashBarInfo.addInstalledPackage(pkgName)) {
                        updateAppListRelayout(true);
                    }
                }
            }
        } else {
            Log.d("AppListWindow", "RECEIVER");
        }
    }

    /**
     * Hands the edit list window to the edit window together with the shared FlashBarInfo.
     */
    public void setAppEditListWindow(Window w) {
        mAppListEditWindow.setWindow(w, mFlashBarInfo);
    }

    /**
     * Stores the overlay window and prepares it; item drags, updateFocus and the guideline
     * listener all use this window, so this must run before them.
     */
    public void setGuidelineWindow(Window w) {
        mWindowGuideline = w;
        makeGuideLineLayout();
    }

    /**
     * Rebinds labels in both lists and reloads the edit button and help popup strings for the new
     * locale; the help texts are only refreshed while the help UI is still enabled.
     */
    public void localeChanged() {
        Log.w("AppListWindow", "localeChanged");

        mFlashBarInfo.makeAppListForScrollView(mAppListHorizontal);
        mFlashBarInfo.makeAppListForScrollView(mAppListVertical);

        if (mbEditmode) {
            if (mEditBtn != null) {
                mEditBtn.setText(mContext.getString(R.string.done));
            }
            if (mEditBtn_h != null) {
                mEditBtn_h.setText(mContext.getString(R.string.done));
            }
        }
        else {
            if (mEditBtn != null) {
                mEditBtn.setText(mContext.getString(R.string.edit));
            }
            if (mEditBtn_h != null) {
                mEditBtn_h.setText(mContext.getString(R.string.edit));
            }
        }
        if (mEnableHelpUi) {
            mHelpTextView.setText(mContext.getString(R.string.drag_an_application_into_the_screen));
            mHelpButton.setText(mContext.getString(R.string.ok));
        }
    }

    /**
     * SYSTEM_UI_FLAG_VISIBLE is 0, so the indicator space is reserved only when no visibility flag
     * is set; any flag makes this return 0.
     */
    public int getApplistIndicatorSize() {
        return mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE? (int)res.getDimension(R.dimen.applist_indicator_space):0;
    }

    /**
     * Mirrors getApplistIndicatorSize, so the two results always add up to the
     * applist_indicator_space dimension.
     */
    public int getAddonFlashBarSize() {
        return mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE? 0:(int)res.getDimension(R.dimen.applist_indicator_space);
    }

    /**
     * Turns the saved percentage for the current edge into the pixel offset of the handle's
     * leading side, clamped so the button stays on the edge. With width 720 and a 100 pixel
     * button, 50 percent gives 360 - 50 = 310, 5 percent gives 36, which is within half a button
     * and yields 0, and 95 percent gives 684, which is past 670 and yields 620.
     */
    private int getAppListHandlePosition() {
        int handleposition = 0;

        switch (mAppListPosition) {
        case APPLIST_POSITION_TOP:
            int top_position = (int)((float)mDisplayWidth*((float)mHandlePosition.top/100));

            if (top_position > (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                if (top_position >= mDisplayWidth - (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                    handleposition = mDisplayWidth - (int)res.getDimension(R.dimen.applist_move_button_width);
                } else {
                    handleposition = top_position - (int)res.getDimension(R.dimen.applist_move_button_width) / 2;
                }
            }
            else {
                handleposition = 0;
            }
            break;
        case APPLIST_POSITION_BOTTOM:
            int bottom_position = (int)((float)mDisplayWidth*((float)mHandlePosition.bottom/100));

            if (bottom_position > (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                if (bottom_position >= mDisplayWidth - (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                    handleposition = mDisplayWidth - (int)res.getDimension(R.dimen.applist_move_button_width);
                } else {
                    handleposition = bottom_position - (int)res.getDimension(R.dimen.applist_move_button_width) / 2;
                }
            }
            else {
                handleposition = 0;
            }
            break;
        case APPLIST_POSITION_LEFT:
            // The side edges measure along the display height minus the indicator space, since the
            // column starts below the indicator strip.
            int left_position = (int)(((float)mDisplayHeight - getApplistIndicatorSize()) * ((float)mHandlePosition.left/100));

            if (left_position > (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                if (left_position >= mDisplayHeight - getApplistIndicatorSize() -
                    (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                    handleposition = mDisplayHeight - getApplistIndicatorSize() -
                                     (int)res.getDimension(R.dimen.applist_move_button_width);
                } else {
                    handleposition = left_position - (int)res.getDimension(R.dimen.applist_move_button_width) / 2;
                }
            }
            else {
                handleposition = 0;
            }
            break;
        case APPLIST_POSITION_RIGHT:
            int right_position = (int)(((float)mDisplayHeight - getApplistIndicatorSize())*((float)mHandlePosition.right/100));

            if (right_position > (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                if (right_position >= mDisplayHeight - getApplistIndicatorSize() -
                    (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                    handleposition = mDisplayHeight - getApplistIndicatorSize() -
                                     (int)res.getDimension(R.dimen.applist_move_button_width);
                } else {
                    handleposition = right_position - (int)res.getDimension(R.dimen.applist_move_button_width) / 2;
                }
            }
            else {
                handleposition = 0;
            }
            break;
        }

        return handleposition;
    }

    /**
     * Inverse of getAppListHandlePosition: converts a raw touch coordinate into a percentage for
     * the current edge, clamping to 0 near the start and 100 past the end and snapping anything
     * strictly between 45 and 55 to 50. With width 720, position 340 gives 47.2 and snaps to 50,
     * while position 200 gives 27.7 and is stored as 27.
     */
    private void setAppListHandlePosition(int position) {
        switch(mAppListPosition) {
        case APPLIST_POSITION_TOP:
            if (position <= (int)res.getDimension(R.dimen.applist_move_button_width) / 2) {
                mHandlePosition.top = 0;
            } else if (position + (int)res.getDimension(R.dimen.applist_move_button_width) / 2 > mDisplayWidth) {
                mHandlePosition.top = 100;
            } else {
                float top_position = ((float)position/(float)mDisplayWidth)*100;
                if (top_position > 45 && top_position < 55) {
                    mHandlePosition.top = 50;
                }
                else {
                    mHandlePosition.top = (int)top_position;
                }
            }
            break;
        case APPLIST_POSITION_BOTTOM:
            if (position - (int)res.getDimension(R.dimen.applist_move_button_width) / 2 <= 0) {
                mHandlePosition.bottom = 0;
            } else if (position + (int)res.getDimension(R.dimen.applist_move_button_width) / 2 > mDisplayWidth) {
                mHandlePosition.bottom = 100;
            } else {
                float bottomposition = ((float)position/(float)mDisplayWidth)*100;
                if (bottomposition > 45 && bottomposition < 55) {
                    mHandlePosition.bottom = 50;
                }
                else {
                    mHandlePosition.bottom = (int)bottomposition;
                }
            }
            break;
        case APPLIST_POSITION_LEFT:
            if (position - (int)res.getDimension(R.dimen.applist_move_button_width) / 2 <= 0) {
                mHandlePosition.left = 0;
            } else if (position + (int)res.getDimension(R.dimen.applist_move_button_width) / 2 > mDisplayHeight) {
                mHandlePosition.left = 100;
            } else {
                // The side edges divide by the full display height.
                float position_left = ((float)position/(float)mDisplayHeight)*100;
                if (position_left > 45 && position_left < 55) {
                    mHandlePosition.left = 50;
                }
                else {
                    mHandlePosition.left = (int)position_left;
                }
            }
            break;
        case APPLIST_POSITION_RIGHT:
            if (position - (int)res.getDimension(R.dimen.applist_move_button_width) / 2 <= 0) {
                mHandlePosition.right = 0;
            } else if (position + (int)res.getDimension(R.dimen.applist_move_button_width) / 2 > mDisplayHeight) {
                mHandlePosition.right = 100;
            } else {
                float position_right = ((float)position/(float)mDisplayHeight)*100;
                if (position_right > 45 && position_right < 55) {
                    mHandlePosition.right = 50;
                }
                else {
                    mHandlePosition.right = (int)position_right;
                }
            }
            break;
        }
    }

    /**
     * Expands or collapses the tray with the drawer animation for its edge, and does nothing when
     * it is already in the requested state. Opening applies the expanded layout when the animation
     * starts and restarts the countdown; closing applies the collapsed layout only when the
     * animation ends, so mExpandAppList changes at those callbacks, not on this call.
     */
    private void updateFlashBarDrawer(int position, boolean open) {
        if (mExpandAppList != open) {
            if (open) {
                Animation flashbarOpen;

                switch(position) {
                case APPLIST_POSITION_TOP:
                    flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_top);
                    break;

                case APPLIST_POSITION_BOTTOM:
                    flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_bottom);
                    break;

                case APPLIST_POSITION_LEFT:
                    flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_left);
                    break;

                case APPLIST_POSITION_RIGHT:
                    flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_right);
                    break;

                default:
                    flashbarOpen = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_top);
                    break;
                }

                flashbarOpen.setAnimationListener(new AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                        updateAppListPosition(mAppListPosition, true, true);
                        showHelpUi();
                    }
                });
                mMainFrame.startAnimation(flashbarOpen);
                startCollapseTimer();
            } else {
                Animation flashbarClose;

                switch(position) {
                case APPLIST_POSITION_TOP:
                    flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_top);
                    break;

                case APPLIST_POSITION_BOTTOM:
                    flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_bottom);
                    break;

                case APPLIST_POSITION_LEFT:
                    flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_left);
                    break;

                case APPLIST_POSITION_RIGHT:
                    flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_right);
                    break;

                default:
                    flashbarClose = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_top);
                    break;
                }

                flashbarClose.setAnimationListener(new AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        if (mHelpPopupWindow.isShowing()) {
                            mHelpPopupWindow.dismiss();
                        }
                        // The collapsed layout is applied once the closing animation has finished.
                        updateAppListPosition(mAppListPosition, true, false);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });

                if (mMainFrame != null) {
                    mMainFrame.startAnimation(flashbarClose);
                }
            }
        }
    }

    /**
     * Returns the column for the left and right edges and the row for top, bottom or any other
     * value, so index lookups always use the list that is on screen.
     */
    private List<LinearLayout> getCurrentAppList() {
        List<LinearLayout> list = mAppListHorizontal;

        switch(mAppListPosition) {
        case APPLIST_POSITION_TOP:
        case APPLIST_POSITION_BOTTOM:
            list = mAppListHorizontal;
            break;

        case APPLIST_POSITION_LEFT:
        case APPLIST_POSITION_RIGHT:
            list = mAppListVertical;
            break;
        }

        return list;
    }

    /**
     * Walks the running tasks, most recent first, to tell whether the package is already on
     * screen. A null entry ends the walk with false, and the first full-screen task ends it too,
     * returning true only when it belongs to that package. For split tasks, a task whose zone bits
     * are all already collected is skipped, so only the first task seen in each zone is compared.
     */
    private boolean isLaunchingBlockedItem(List<RunningTaskInfo> taskInfo, String packageName) {
        int noFullScreenZones = WINDOW_MODE_OPTION_SPLIT_ZONE_UNKNOWN;

        for (RunningTaskInfo tI : taskInfo) {
            if (tI == null) {
                return false;
            }

            if ((tI.windowMode & WINDOW_MODE_MASK) == WINDOW_MODE_NORMAL) {
                if (tI.baseActivity.getPackageName().equals(packageName)) {
                    return true;
                }
                return false;
            }

            int currentZone = (tI.windowMode & WINDOW_MODE_OPTION_SPLIT_ZONE_MASK);

            if ((currentZone & noFullScreenZones) == currentZone) {
                continue;
            }

            noFullScreenZones |= currentZone;

            if (tI.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts the collapse countdown by removing any pending message first; in edit mode nothing
     * new is posted, so calling this there only cancels.
     */
    private void startCollapseTimer() {
        Message m = Message.obtain();
        m.what = APPLIST_TIMER_MESSAGE;

        if (mTimerHandler.hasMessages(APPLIST_TIMER_MESSAGE)) {
            mTimerHandler.removeMessages(APPLIST_TIMER_MESSAGE);
        }

        if (mbEditmode == false) {
            mTimerHandler.sendMessageDelayed(m, APPLIST_TIMER_COLLAPSE);
        }
    }

    /**
     * Stops the collapse countdown if one is pending; a later startCollapseTimer call is needed to
     * restart it.
     */
    private void cancelCollapseTimer() {
        if (mTimerHandler.hasMessages(APPLIST_TIMER_MESSAGE)) {
            mTimerHandler.removeMessages(APPLIST_TIMER_MESSAGE);
        }
    }

    /**
     * While the help UI is enabled, stops the collapse countdown and shows the bubble over the
     * tray background, with fixed margins and a bubble image chosen by orientation.
     */
    private void showHelpUi() {
        if (mEnableHelpUi) {
            cancelCollapseTimer();
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)mHelpPopupLayout.getLayoutParams();
            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mHelpPopupLayout.setBackgroundResource(R.drawable.multiwindow_help_bubble_l);
                p.setMargins(0, 312, 0, 0);
            } else {
                mHelpPopupLayout.setBackgroundResource(R.drawable.multiwindow_help_bubble_bottom_h_02);
                p.setMargins(312, 100, 0, 0);
            }
            mHelpPopupLayout.setLayoutParams(p);
            mHelpPopupWindow.showAtLocation(mAppTrayBG, Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    /**
     * Leaves edit mode, and does nothing when it is not on or its close animation is already
     * running. The list is saved before the animation; when it ends, the edit window is removed
     * and reset, the button texts and drag index are reset, the countdown restarts and status bar
     * expansion, disabled when editing began, is allowed again.
     */
    public void hideAppEditList() {
        if (mbEditmode == false || mbAnimating == true) {
            return;
        }
        mFlashBarInfo.saveFlashBarList();

        Animation animEditList = AnimationUtils.loadAnimation(mContext, R.anim.close_edit_list);
        animEditList.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                mFBService.removeAppListEditWindow();
                mAppListEditWindow.initAppListEditWindow();
                mEditBtn.setText(mContext.getString(R.string.edit));
                mEditBtn_h.setText(mContext.getString(R.string.edit));
                mcurSrcIndex = -1;
                mbEditmode = false;
                mbAnimating = false;
                StatusBarManager statusbar = (StatusBarManager)mContext.getSystemService(Context.STATUS_BAR_SERVICE);
                startCollapseTimer();
                statusbar.disable(StatusBarManager.DISABLE_NONE);
            }

            public void onAnimationRepeat(Animation animation){
            }

            public void onAnimationStart(Animation animation){
                mbAnimating = true;
            }
        });

        mAppListEditWindow.getMainFrame().startAnimation(animEditList);
        // The handle is shown at once, while the mode flags are only reset when the animation
        // ends.
        mMoveBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the entry at the first index to the second through reorderApplist (which takes the
     * destination first), rebinds both lists and makes the destination the new source; it returns
     * false and changes nothing when the two are equal. Dragging index 2 over 4 and then over 3
     * moves 2 to 4, then 4 to 3.
     */
    private boolean changelistItem(int value1, int value2) {
        boolean result = false;

        int srcIndex = value1;
        int dstIndex = value2;

        if (srcIndex != dstIndex) {
            Log.i("AppListWindow", "ChangeItem src=(" + srcIndex + ") dst=( " + dstIndex);
            mFlashBarInfo.reorderApplist(dstIndex, srcIndex);
            mFlashBarInfo.makeAppListForScrollView(mAppListHorizontal);
            mFlashBarInfo.makeAppListForScrollView(mAppListVertical);
            result = true;

            mcurSrcIndex = dstIndex;
        }

        return result;
    }

    /**
     * Commits an item from the edit list with moveToAppListItem, passing the first argument
     * decremented by one, then rebinds the existing cells without rebuilding them; it always
     * returns true.
     */
    private boolean addAndChangelistItem(int value1, int value2) {
        boolean result = false;

        String srcIndex = String.format("dst=%d",value1);

        Log.i("AppListWindow", "addAndChangelistItem src=" + srcIndex);
        mFlashBarInfo.moveToAppListItem(value1 - 1, value2);
        updateAppListRelayout(false);

        // The drop slot becomes the source, so a following ACTION_DRAG_ENDED still sees a drag in
        // progress.
        mcurSrcIndex = value1;
        result = true;

        return result;
    }

    /**
     * Listens on the whole tray frame, so drops landing between cells or on the background are
     * still handled; it returns true for every event.
     */
    View.OnDragListener mAppListDragListener = new View.OnDragListener(){
        public boolean onDrag(View v, DragEvent event){
            final int action = event.getAction();

            switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_LOCATION:
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                mTopGuideline.setVisibility(View.INVISIBLE);
                mBottomGuideline.setVisibility(View.INVISIBLE);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Leaving the frame while dragging from the edit list forgets the source and
                // target indices.
                if (mAppListEditWindow.getStartDragFromEdit()){
                    mcurDstIndex = -1;
                    mcurSrcIndex = -1;
                }
                break;
            case DragEvent.ACTION_DROP:
                if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                    mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                    // A drop on the frame passes -1 as the target, then rebuilds all cells because
                    // the entry count may have changed.
                    addAndChangelistItem(-1, mAppListEditWindow.getItemIndexFromEditList());
                    mAppListEditWindow.setItemIndexFromAppList(-1);
                    updateAppListRelayout(true);
                    mAppListEditWindow.updateEditListChanged();
                }
                if (mDragHandler.hasMessages(3))
                    mDragHandler.removeMessages(3);
                startCollapseTimer();
                break;

            default:
                Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                break;
            }
            return true;
        }
    };

    /**
     * Scrolls the row or column by 3 pixels every 70 ms, about 43 pixels a second, in
     * mScrollDirection.
     */
    Handler mDragHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                switch (mScrollDirection) {
                    case 1:
                        mFlashBarHorizontal.scrollBy(3, 0);
                        break;
                    case 2:
                        mFlashBarHorizontal.scrollBy(-3, 0);
                        break;
                    case 3:
                        mFlashBarVertical.scrollBy(0, -3);
                        break;
                    case 4:
                        mFlashBarVertical.scrollBy(0, 3);
                        break;

                }
                // Each message posts the next one, so the scroll continues until a drag listener
                // removes message 3.
                mDragHandler.sendEmptyMessageDelayed(3, 70);
            }
        }
    };

    /**
     * Drives the handle: touch-down stops the collapse countdown, moves after a long-press
     * relocate the tray, and a touch-up either snaps the moved tray into place or toggles expand
     * and collapse.
     */
    View.OnTouchListener mMoveBtnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelCollapseTimer();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsAvailableMove) {
                    mPositionX = (int)event.getRawX();
                    mPositionY = (int)event.getRawY();
                    int position_top = mPositionY;
                    int position_bottom = mDisplayHeight - mPositionY;
                    int position_left = mPositionX;
                    int position_right = mDisplayWidth - mPositionX;

                    // A collapsed tray keeps its edge and only slides the handle along it, using y
                    // on the side edges and x on the top and bottom edges.
                    if (!mExpandAppList) {
                        if (mAppListPosition == APPLIST_POSITION_LEFT || mAppListPosition == APPLIST_POSITION_RIGHT) {
                            setAppListHandlePosition(mPositionY);
                        } else {
                            setAppListHandlePosition(mPositionX);
                        }

                        updateAppListPosition(mAppListPosition, true, mExpandAppList);
                    } else if (position_top < position_bottom) {
                        if (position_left < position_right) {
                            if (checkAppListDirection(position_top, position_left)) {
                                updateAppListPosition(APPLIST_POSITION_TOP, false, mExpandAppList);
                            }
                            else {
                                updateAppListPosition(APPLIST_POSITION_LEFT, false, mExpandAppList);
                            }
                        } else {
                            if (checkAppListDirection(position_top, position_right)) {
                                updateAppListPosition(APPLIST_POSITION_TOP, false, mExpandAppList);
                            }
                            else {
                                updateAppListPosition(APPLIST_POSITION_RIGHT, false, mExpandAppList);
                            }
                        }
                    } else {
                        if (position_left < position_right) {
                            if (checkAppListDirection(position_bottom, position_left)) {
                                updateAppListPosition(APPLIST_POSITION_BOTTOM, false, mExpandAppList);
                            }
                            else {
                                updateAppListPosition(APPLIST_POSITION_LEFT, false, mExpandAppList);
                            }
                        } else {
                            if (checkAppListDirection(position_bottom, position_right)) {
                                updateAppListPosition(APPLIST_POSITION_BOTTOM, false, mExpandAppList);
                            }
                            else {
                                updateAppListPosition(APPLIST_POSITION_RIGHT, false, mExpandAppList);
                            }
                        }
                    }
                    // Moves are consumed only while relocating; otherwise they pass on to the
                    // view.
                    return true;
                }

                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The click sound plays on every release or cancel, whether the handle was moved
                // or tapped.
                mMoveBtn.playSoundEffect(SoundEffectConstants.CLICK);
                if (mIsAvailableMove) {
                    mIsAvailableMove = false;

                    // After a relocation the tray is laid out at rest on the edge it reached,
                    // which updateAppListPosition saved during the drag.
                    updateAppListPosition(mAppListPosition, true, mExpandAppList);
                    mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                    startCollapseTimer();
                    return false;
                }

                // Without a relocation, releasing toggles the tray: an expanded tray collapses and
                // a collapsed one expands.
                if (mExpandAppList) {
                    updateFlashBarDrawer(mAppListPosition, false);
                    return false;
                }

                updateFlashBarDrawer(mAppListPosition, true);
                return false;
            default:
                return false;
            }
        }
    };

    /**
     * A long-press on the handle vibrates and allows the rest of the gesture to move the tray.
     */
    View.OnLongClickListener mMoveBtnLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
            mIsAvailableMove = true;
            return false;
        }
    };

    /**
     * Any drag passing over the handle expands the tray so items can be dropped into it; it
     * returns true for every event so the handle keeps receiving the drag.
     */
    View.OnDragListener mMoveBtnDragListener = new View.OnDragListener() {
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();

            switch (action) {
            case DragEvent.ACTION_DRAG_ENTERED:
                updateFlashBarDrawer(mAppListPosition, true);
                return true;
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_LOCATION:
            case DragEvent.ACTION_DRAG_ENDED:
            default:
                return true;
            }
        }
    };

    /**
     * Launches the tapped entry as a normal window with the open animation and restarts the
     * countdown; taps do nothing in edit mode, during the edit close animation, when the cell is
     * not in the visible list, or when the entry has no intent.
     */
    View.OnClickListener mAppIconClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mAppIconIndex = getCurrentAppList().indexOf(v);

            if (!mbEditmode && !mbAnimating && mAppIconIndex > -1) {
                Intent intent = mFlashBarInfo.getFlashBarIntent(mAppIconIndex);

                if (intent != null) {
                    intent.putExtra(Constants.Intent.EXTRA_WINDOW_MODE, WINDOW_MODE_NORMAL);
                    ActivityOptions opts = ActivityOptions.makeCustomAnimation(mContext, R.anim.open_activity, 0);
                    mContext.startActivity(intent, opts.toBundle());
                    startCollapseTimer();
                }
            }
        }
    };

    /**
     * Starts dragging the long-pressed entry; the clip data only carries a placeholder, and the
     * entry's intent is kept in mIntent for the guideline drop to launch. It returns false without
     * dragging when the entry has no intent, and true otherwise.
     */
    View.OnLongClickListener mAppIconLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            mAppIconIndex = getCurrentAppList().indexOf(v);
            String[] mime = { ClipDescription.MIMETYPE_TEXT_URILIST };
            // The guideline listener only checks that the drag has a clip description, so the
            // item's content is never read.
            ClipData.Item textItem = new ClipData.Item("");
            ClipData dragData = new ClipData("cropUri", mime, textItem);

            if (mAppIconIndex>-1) {
                mIntent = mFlashBarInfo.getFlashBarIntent(mAppIconIndex);
                if (mIntent == null) {
                    return false;
                }
                if (dragData != null) {
                    v.startDrag(dragData, new View.DragShadowBuilder(v) {
                        @Override
                        public void onDrawShadow(Canvas canvas) {
                            // The shadow is the cell's icon only, without its label.
                            LinearLayout layout = getCurrentAppList().get(mAppIconIndex);
                            layout.getChildAt(0).draw(canvas);

                            // The source and target are set while the shadow is drawn; the item
                            // drag listener's ACTION_DRAG_STARTED branch relies on them to find
                            // the source cell.
                            mcurSrcIndex = mAppIconIndex;
                            mcurDstIndex = mAppIconIndex;

                            if (mbEditmode != true) {
                                List<RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(MAX_RUNNING_TASK);

                                // Outside edit mode, an app already visible on screen gets the
                                // cancel icon drawn over its shadow, since dropping it will not
                                // launch it.
                                if (isLaunchingBlockedItem(taskInfo, mIntent.getComponent().getPackageName())) {
                                    mCancelDrawable.draw(canvas);
                                }
                            }
                        }
                        @Override
                        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
                            // The shadow has the cell's size and is centered under the finger.
                            mShadowWidth = getView().getWidth();
                            mShadowHeight = getView().getHeight();
                            shadowSize.set(mShadowWidth, mShadowHeight);

                            touchPoint.set(mShadowWidth / 2, mShadowHeight / 2);
                        }
                    }, null, 0);
                }
            }
            return true;
        }
    };

    /**
     * Implements the icon long-press: touch-down posts message 202 after 200 ms, moving too far or
     * lifting the finger removes it, and the message starts the drag. It returns false so clicks
     * and scrolling still reach the views.
     */
    View.OnTouchListener mAppIconTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTimerHandler.removeMessages(APPLIST_LONG_PRESS);

                mCurrentDownView = v;
                // The down event is copied because the framework may reuse the event object it
                // passed in.
                mCurrentDownEvent = MotionEvent.obtain(event);
                mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS, APPLIST_TIMER_LONG_PRESS);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();

                int deltaX = (int)(currentX - mCurrentDownEvent.getX());
                int deltaY = (int)(currentY - mCurrentDownEvent.getY());
                // Squared distance avoids a square root; a move of (20, 25) gives 1025 and cancels
                // the long-press, while (20, 20) gives 800 and keeps it.
                int distance = (deltaX * deltaX) + (deltaY * deltaY);

                if (distance > APPLIST_DRAG_ZONE) {
                    mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                break;
            }

            return false;
        }
    };

    /**
     * Looks the view up by identity in the visible list and returns -1 for any view not in it.
     */
    private int findeCurIndex(View v) {
        int i = 0;
        LinearLayout toBeDropLayout = (LinearLayout) v;

        for(i=0;i<getCurrentAppList().size();i++) {
            if (toBeDropLayout == getCurrentAppList().get(i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Any touch-down or move in the tray pauses the collapse countdown and lifting the finger
     * restarts it; it returns false so scrolling and clicks still happen.
     */
    View.OnTouchListener mFlashBarTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                startCollapseTimer();
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                cancelCollapseTimer();
                break;
            }

            return false;
        }
    };

    /**
     * Hovering inside the tray pauses the collapse countdown and leaving it restarts it.
     */
    View.OnHoverListener mFlashBarHoverListener = new View.OnHoverListener() {
        public boolean onHover(View v, MotionEvent event) {
            switch(event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                cancelCollapseTimer();
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                startCollapseTimer();
                break;
            }

            return false;
        }
    };

    /**
     * Enters edit mode: disables status bar expansion, stops the countdown, shows the edit window
     * beside the current edge and hides the handle so the tray cannot be moved. Otherwise it
     * leaves edit mode through hideAppEditList.
     */
    View.OnClickListener mFlashBarEditListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!mbEditmode && !mbAnimating) {
                StatusBarManager statusbar = (StatusBarManager)mContext.getSystemService(Context.STATUS_BAR_SERVICE);

                statusbar.disable(StatusBarManager.DISABLE_EXPAND);

                cancelCollapseTimer();
                mbEditmode = true;
                mEditBtn.setText(mContext.getString(R.string.done));
                mEditBtn_h.setText(mContext.getString(R.string.done));
                mFBService.makeAppListEditWindow();
                mAppListEditWindow.displayAppListEditWindow(mAppListPosition, true);
                mMoveBtn.setVisibility(View.INVISIBLE);
            }
            else {
                hideAppEditList();
                // mbEditmode stays true until the close animation ends, so this only clears a
                // pending message; the animation's end handler starts the real countdown.
                startCollapseTimer();
            }
        }
    };

    /**
     * Handles drags over the full-screen overlay: it shows which zone will receive the app and, on
     * drop, starts mIntent there. Drags without a clip description are refused, and the top task
     * is queried on every event to learn whether split zones apply.
     */
    View.OnDragListener mGuidelineDragListener = new View.OnDragListener(){
        public boolean onDrag(View v, DragEvent event) {
            List<RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
            final int action = event.getAction();

            if (event.getClipDescription() == null)
                return false;

            switch (action) {
            case DragEvent.ACTION_DRAG_ENTERED:
                // On entering, both guides are laid out for the two zones, or a single guide
                // covers the whole area when the top task is not resizable, and the tray collapses
                // so it does not cover the drop zones.
                if (taskInfo != null && !taskInfo.isEmpty()) {
                    if ((taskInfo.get(0).windowMode & WINDOW_MODE_OPTION_COMMON_RESIZE) != 0) {
                        mControlBarRect = MultiWindowManager.getSplitRect();

                        if (mControlBarRect == null) {
                            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                // Guide coordinates are relative to the overlay, which starts
                                // below the indicator strip, so the indicator space is subtracted
                                // from the bottom edge.
                                mTopGuideline.layout(0, 0, mDisplayWidth, (mDisplayHeight - getApplistIndicatorSize()) / 2);
                                mBottomGuideline.layout(0, (mDisplayHeight - getApplistIndicatorSize()) / 2,
                                        mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());
                            } else {
                                mTopGuideline.layout(0, 0, mDisplayWidth / 2, mDisplayHeight - getApplistIndicatorSize());
                                mBottomGuideline.layout(mDisplayWidth / 2, 0,
                                        mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());
                            }
                        } else {
                            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                mTopGuideline.layout(0, 0, mDisplayWidth, mControlBarRect.centerY() - getApplistIndicatorSize());
                                mBottomGuideline.layout(0, mControlBarRect.centerY() - getApplistIndicatorSize(),
                                        mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());
                            } else {
                                mTopGuideline.layout(0, 0, mControlBarRect.centerX(), mDisplayHeight - getApplistIndicatorSize());
                                mBottomGuideline.layout(mControlBarRect.centerX(), 0,
                                        mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());
                            }
                        }
                    } else {
                        mTopGuideline.layout(0, 0, mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());
                    }
                    updateFlashBarDrawer(mAppListPosition, false);
                }
                // Vibrates on every enter, even when no task information was returned.
                mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Only leaving the overlay layout itself hides both guides.
                if (v.equals(mGuidelineLayout)) {
                    mTopGuideline.setVisibility(View.INVISIBLE);
                    mBottomGuideline.setVisibility(View.INVISIBLE);
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (taskInfo == null || taskInfo.isEmpty()) {
                    break;
                }

                if ((taskInfo.get(0).windowMode & WINDOW_MODE_OPTION_COMMON_RESIZE) != 0) {
                    mControlBarRect = MultiWindowManager.getSplitRect();

                    if (mControlBarRect == null) {
                        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Without a split rect, portrait compares the drag's y against half
                            // the applist_flashbar_full_height dimension, while landscape compares
                            // x against half the display width.
                            if ((int)(res.getDimension(R.dimen.applist_flashbar_full_height) / 2) > event.getY()) {
                                mTopGuideline.setVisibility(View.VISIBLE);
                                mBottomGuideline.setVisibility(View.INVISIBLE);
                            } else {
                                mTopGuideline.setVisibility(View.INVISIBLE);
                                mBottomGuideline.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mDisplayWidth / 2 > event.getX()) {
                                mTopGuideline.setVisibility(View.VISIBLE);
                                mBottomGuideline.setVisibility(View.INVISIBLE);
                            } else {
                                mTopGuideline.setVisibility(View.INVISIBLE);
                                mBottomGuideline.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            // With a split rect its center decides the zone: above or left of it
                            // shows the first guide, otherwise the second.
                            if (mControlBarRect.centerY() > event.getY()) {
                                mTopGuideline.setVisibility(View.VISIBLE);
                                mBottomGuideline.setVisibility(View.INVISIBLE);
                            } else {
                                mTopGuideline.setVisibility(View.INVISIBLE);
                                mBottomGuideline.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mControlBarRect.centerX() > event.getX()) {
                                mTopGuideline.setVisibility(View.VISIBLE);
                                mBottomGuideline.setVisibility(View.INVISIBLE);
                            } else {
                                mTopGuideline.setVisibility(View.INVISIBLE);
                                mBottomGuideline.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // When the top task is not resizable the single full guide is shown.
                    mTopGuideline.setVisibility(View.VISIBLE);
                }
                break;

            case DragEvent.ACTION_DROP:
                // The drop starts from the normal window mode and animation -1, and the overlay is
                // cleared before anything else so it stops covering the screen.
                int windowMode = WINDOW_MODE_NORMAL;
                int animation = -1;
                boolean launch = true;

                mTopGuideline.setVisibility(View.INVISIBLE);
                mBottomGuideline.setVisibility(View.INVISIBLE);
                hideAppGuideLine();

                taskInfo = mActivityManager.getRunningTasks(MAX_RUNNING_TASK);
                if (taskInfo != null && !taskInfo.isEmpty()) {
                    // An app already visible on screen is not launched again, though the mode and
                    // zone are still worked out below.
                    if (isLaunchingBlockedItem(taskInfo, mIntent.getComponent().getPackageName())) {
                        launch = false;
                    }

                    if ((taskInfo.get(0).windowMode & WINDOW_MODE_OPTION_COMMON_RESIZE) != 0) {
                        // A resizable top task makes the app open as a resizable freestyle window
                        // without a control bar, in zone A or B by the same test used for the
                        // guides.
                        windowMode = WINDOW_MODE_FREESTYLE |
                                     WINDOW_MODE_OPTION_COMMON_RESIZE |
                                     WINDOW_MODE_OPTION_COMMON_NO_CONTROLBAR;

                        mControlBarRect = MultiWindowManager.getSplitRect();

                        if (mControlBarRect == null) {
                            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                if ((int)res.getDimension(R.dimen.applist_flashbar_full_height) / 2 > event.getY()) {
                                    windowMode |= WINDOW_MODE_OPTION_SPLIT_ZONE_A;
                                    animation = R.anim.open_top_activity;
                                } else {
                                    windowMode |= WINDOW_MODE_OPTION_SPLIT_ZONE_B;
                                    animation = R.anim.open_bottom_activity;
                                }
                            } else {
                                if (mDisplayWidth / 2 > event.getX()) {
                                    windowMode |= WINDOW_MODE_OPTION_SPLIT_ZONE_A;
                                    animation = R.anim.open_top_activity;
                                } else {
                                    windowMode |= WINDOW_MODE_OPTION_SPLIT_ZONE_B;
                                    animation = R.anim.open_bottom_activity;
                                }
                            }
                            mIntent.putExtra(Constants.Intent.EXTRA_WINDOW_MODE, windowMode);
                        } else {
                            if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                if (mControlBarRect.centerY() > event.getY()) {
                                    windowMode |= WINDOW_MODE_OPTION_SPLIT_ZONE_A;
                                    animation = R.anim.open_top_activity;
                                } else {
                                    windowMode |= WINDOW_MODE_OPTION_SPLIT_ZONE_B;
                                    animation = R.anim.open_bottom_activity;
                                }
                            } else {
                                if (mControlBarRect.centerX() > event.getX()) {
                                    windowMode |= WINDOW_MODE_OPTION_SPLIT_ZONE_A;
                                    animation = R.anim.open_top_activity;
                                } else {
                                    windowMode |= WINDOW_MODE_OPTION_SPLIT_ZONE_B;
                                    animation = R.anim.open_bottom_activity;
                                }
                            }
                            mIntent.putExtra(Constants.Intent.EXTRA_WINDOW_MODE, windowMode);
                        }
                    } else {
                        // Otherwise the app opens normally and the tray expands again.
                        mIntent.putExtra(Constants.Intent.EXTRA_WINDOW_MODE, WINDOW_MODE_NORMAL);
                        updateFlashBarDrawer(mAppListPosition, true);
                    }
                }

                // When no tasks are returned no mode extra is added here, and the intent launches
                // with whatever extras it already has.
                if (launch) {
                    ActivityOptions opts = ActivityOptions.makeCustomAnimation(mContext, animation, 0);
                    mContext.startActivity(mIntent, opts.toBundle());
                }
                // The collapse countdown restarts after every drop on the overlay, whether or not
                // an app was launched.
                startCollapseTimer();
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // The overlay shrinks back to zero when the drag ends, whether or not it received
                // the drop.
                hideAppGuideLine();
                break;

            default:
                break;
            }
            return true;
        }
    };

}
