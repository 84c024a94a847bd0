/*
 * Sets up the behaviour of the app-list tray window. The constructor resets inherited state, then
 * builds every handler and listener that ties touches, hovers and drags on the tray to the
 * controller, the tray info and the edit window, and finally loads dimensions, preferences and
 * adapters. Timed work goes through mTimerHandler messages (long press, list refresh, dialogs, bar
 * position), while mDragHandler keeps reposting message 3 to auto-scroll the bar during a drag
 * until a drop or drag end removes it. A long press on an icon starts a system drag: item and
 * background listeners reorder or insert items while editing, and the guideline window listener
 * previews a target rectangle and launches the app on drop. Drag state passes between these
 * callbacks through fields such as mcurSrcIndex, mcurDstIndex, orgIcon, mAddEmptyItemPosition and
 * mLunchBlock, with -1 meaning unset.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayoutMW;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Many fields used below, such as mTimerHandler, mDragHandler, mVibrator, mAppListController and
 * the listener fields, are not declared here and are assigned in the constructor, so they come
 * from AbstractAppListWindow.
 */
public class AppListGridWindow extends AbstractAppListWindow {

    /**
     * Milliseconds between auto-scroll steps of mDragHandler message 3; each step moves the bar 12
     * px, so a held scroll aims at about 12 px every 5 ms.
     */
    private static int SCROLL_MOVE_DELAY = 5;

    /**
     * Last raw screen coordinates of the finger while the bar is being moved; written on
     * ACTION_MOVE and read on ACTION_UP to decide whether the bar ends collapsed.
     */
    private int mPositionX = 0, mPositionY = 0;
    private final short ESTIMATE_INVALID_VALUE = -1;
    private final short WINDOW_PORTRAIT_MODE = 1;
    private ViewGroup mMainFrame;

    private final int APPLIST_TIMER_COLLAPSE = 5000;
    /**
     * Delay in milliseconds after ACTION_DOWN on an icon before APPLIST_LONG_PRESS fires the icon
     * long-click listener by hand.
     */
    private final int APPLIST_TIMER_LONG_PRESS = 200;
    private final int APPLIST_TIMER_RECENT_HOMEKEY = 800;
    /**
     * Message codes for mTimerHandler; each case in its handleMessage switch matches one of these.
     */
    private final int APPLIST_TIMER_MESSAGE = 201;
    private final int APPLIST_LONG_PRESS = 202;
    private final int APPLIST_RECENT_HOMEKEY = 203;
    private final int APPLIST_RECENT_REMOVE = 204;
    private final int PAIREDWINDOW_DIALOG_SHOW = 205;
    private final int UPDATE_APPLIST_POSITION = 206;
    private final int UPDATE_RUNNINGAPP_LIST = 207;
    /**
     * Delays in milliseconds: the bar position update waits for the keyboard state to settle, and
     * the running-app list refresh waits after a launch click.
     */
    private final int UPDATE_APPLIST_POSITION_DELAY = 200;
    private final int UPDATE_RUNNINGAPP_LIST_DELAY = 800;
    /**
     * HISTORYBAR_REMAKE, THUMBNAIL_TIMER_MESSAGE and HISTORY_TIMER_MESSAGE share the value 300;
     * they stay apart only because HISTORYBAR_REMAKE is handled by mTimerHandler and
     * HISTORY_TIMER_MESSAGE by mHistoryTimerHandler.
     */
    private final int HISTORYBAR_REMAKE = 300;
    private final int APPLIST_DRAG_ZONE = 1000;
    private final int THUMBNAIL_TIMER_MESSAGE = 300;
    private final int HISTORY_TIMER_MESSAGE = 300;
    /**
     * Matches the literal 100 passed to getRunningTasks in the template listener.
     */
    private final int MAX_TASKS = 100;
    private final int MAX_NAME_LENGTH = 100;

    private MultiWindowTrayService mFBService;

    private RelativeLayout mPocketLayout;

    /**
     * Created at the end of the constructor, after the listeners that dereference it; those
     * listeners run only on later events, so the object exists by then.
     */
    private AppListEditWindow mAppListEditWindow = null;
    /**
     * Set by the icon long-click listener: mIntent is the first launch intent of the pressed icon,
     * mIntents the whole list; the drag is not started when that list is empty.
     */
    private Intent mIntent;
    private List<Intent> mIntents;
    private ComponentInfo mCurrentComponentInfo;

    /**
     * Window behind the drop guides; at drag start it is stretched over the display below the
     * indicator, and on drop it is shrunk to 0x0 and its decor view hidden.
     */
    private Window mWindowGuideline;

    private GuideLineImageView mBottomGuideline;
    private GuideLineImageView mTopGuideline;
    private GuideLineImageView mSideSyncDropGuideline;
    private FrameLayout mGuidelineLayout;
    private Dialog mHistoryBarDialog;
    private Button mEditBtn;
    private Button mEditBtn_h;
    private Button mTemplateBtn;
    private Button mTemplateBtn_h;
    private ImageButton mPocketEditBtn;
    private TextView mPocketEditText;
    /**
     * Rectangle that previews where the dragged app would open; laid out from the pen-window
     * rectangle or from the controller's guide rectangle.
     */
    private ImageView mPositionGuideline;
    private EditText mEditTextView;
    private ImageView mMoveBtn;

    /**
     * Lock mode is set to 2 while edit mode is on and back to 0 when it is left, in the edit
     * button listener.
     */
    private DrawerLayoutMW mBezelDrawerLayout;
    private HorizontalScrollView mFlashBarHorizontal;
    private ScrollView mFlashBarVertical;
    private View mGoalAnimationView;

    /**
     * Captured on ACTION_DOWN of an icon: the view is handed to the long-click listener when the
     * timer fires, and the copied event is the origin for the move-distance check.
     */
    private View mCurrentDownView;
    private MotionEvent mCurrentDownEvent;

    private int mDisplayHeight;
    private int mDisplayWidth;
    private int mShadowHeight;
    private int mShadowWidth;
    private int mThumbnailType;
    /**
     * Index of the icon last clicked or long-pressed; onDrawShadow reads it to pick the icon to
     * draw and to seed mcurSrcIndex and mcurDstIndex.
     */
    private int mAppIconIndex;

    private int mMoveBtnOverlapMargin = 0;
    private int mMoveBtnShadowMargin = 0;
    private int mMoveBtnBoundary = 0;
    /**
     * Every haptic pulse in this class plays this same pattern at mVibrator.getMaxMagnitude().
     */
    private byte[] mIvt = {1, 0, 1, 0, 10, 0, 20, 0, 0, 0, 32, 1, 0, 0, 127, 0, 0, 66, 0, 0, 77, 0, 97, 0,
            103, 0, 83, 0, 119, 0, 101, 0, 101, 0, 112, 0, 0, 0};  // Vibe code for Haptic Feedback

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the move button;
     * setImageToMoveButton is called right after each change.
     */
    private boolean mIsPressMoveBtn = false;

    /**
     * Chooses in onDrawShadow whether the dragged icon is taken from mAppListGridView or from
     * getCurrentAppList().
     */
    private boolean mBezelUI = true;
    // list expand history
    private boolean mIsRunningAppsTabExpanded = true;
    private boolean mIsMultiWindowAppsTabExpanded = true;

    private int mBezelRecognitionArea = 0;
    /**
     * When true, an UPDATE_APPLIST_POSITION message closes the bezel UI.
     */
    private boolean mIsBezelOpened = false;
    /**
     * Set in onDrawShadow when the dragged item cannot be launched; the guideline listener then
     * consumes every drag event without showing guides or launching.
     */
    private boolean mLunchBlock = false;

    /**
     * Grid child count plus one, recorded when a drag enters the list background; minus one it
     * gives the slot after the last item where an edit-list item is inserted, e.g. 6 children give
     * 7 and slot 6.
     */
    private int dragEnteredChildCount=0;

    /* for FreeStyleOnly */
    private boolean mIsFreestyleOnly = false;
    /**
     * Taken from the controller on long press; when true, guide and launch rectangles use the
     * default window size centred on the finger instead of the controller's guide rectangle.
     */
    private boolean mIsPenWindowOnly = false;

    private Handler mHandler = new Handler();

    private List<LinearLayout> mAppListHorizontal = new ArrayList<LinearLayout>();
    private List<LinearLayout> mAppListVertical = new ArrayList<LinearLayout>();

    /**
     * All four sides are overwritten with the single stored handle position in the constructor.
     */
    private Rect mHandlePosition = new Rect(50, 50, 50, 50);

    // Application List position.
    // LEFT : 103
    // RIGHT : 104
    private int mAppListPosition = 104;

    /**
     * Armed by the move button long click; while true ACTION_MOVE drags the bar, and ACTION_UP
     * clears it after placing the bar.
     */
    private boolean mIsAvailableMove = false;

    // expand or collapse the AppListbar.
    private boolean mExpandAppList = true;
    /**
     * Toggled by the pocket open button and selects which of its two animations plays.
     */
    private boolean mOpenPocketTray = false;

    private boolean mStartFlashBar = true;

    private boolean mShowDragHelpUi = false;

    private boolean mbSynchronizeConfirmDialog = false;

    /**
     * True from the moment a drag enters the list or an item until a drop on it.
     */
    private boolean mAppListDragMode = false;

    private MultiWindowTrayGridView mAppListGridView;
    /**
     * mAnimationIcon receives, in order, the icons of the running tasks that qualify in the
     * template listener, one slot per task.
     */
    private List<ImageView> mAnimationCapture = new ArrayList<ImageView>();
    private List<ImageView> mAnimationIcon = new ArrayList<ImageView>();

    private int mCurrentFocusZone = 0;

    /**
     * mcurSrcIndex and mcurDstIndex are -1 when no list drag is in progress; onDrawShadow sets
     * both to the pressed icon, ACTION_DRAG_LOCATION moves the destination, and drop, end and exit
     * paths reset them.
     */
    private Point mCenterBarPoint = null;
    private int mcurSrcIndex = -1;
    private int mcurDstIndex = -1;
    /**
     * Drawable the source item showed before the drag; kept so the item's icon can be put back on
     * drop or drag end, then set to null.
     */
    private Drawable orgIcon;
    /**
     * Direction of auto-scroll for message 3: 1 and 2 scroll the horizontal view by +12 and -12, 3
     * and 4 the vertical view by -12 and +12; any other value, such as the initial -1, reposts
     * without scrolling.
     */
    private int mScrollDirection = -1;

    /**
     * Drawn over the drag shadow for items that cannot be launched; its bounds are set to its
     * intrinsic size in the constructor so draw() has a size.
     */
    private Drawable mCancelDrawable = null;

    private boolean mbEditmode=false;

    /**
     * mAddEmptyItemPosition is the slot where a gap for an edit-list item was inserted (-1 for
     * none); mAddToListItem is the edit-list index still pending when a drag ends without a drop.
     */
    private int mAddEmptyItemPosition = -1;
    private int mAddToListItem = -1;
    private int mDelIndex = -1;
    private boolean mbFromEdit = false;

    /**
     * Tasks collected by the template listener when at least two qualify; used to build the
     * default template text.
     */
    List<ActivityManager.RunningTaskInfo> mResumedInfos = null;

    private boolean mEnableHelpUi = true;
    private boolean mEnableCenterBarHelpUi = false;
    private boolean mEnableDragHelpUi = true;
    private PopupWindow mDragHelpPopupWindow = null;
    private PopupWindow mHelpPopupWindowTraybar = null;

    private int mCurrentAppPosition = 0;
    /**
     * mCurrentAppPosition and mMaxThumbNailPopupDialogWidth are computed from the pressed recent
     * icon's screen position before the history dialog is built.
     */
    private int mCurrentThumbNailIndex = -1;
    private int mMaxThumbNailPopupDialogWidth = 0;
    private int mMaxNumThumbnailInWindow = 0;

    private final int THUMBNAIL_TYPE_APP = 1;

    /**
     * mFadingAnimation and mFlashingAnimation restart each other from their end listeners, so once
     * started on mGoalAnimationView they keep alternating.
     */
    private Animation mFadingAnimation;

    private Animation mFlashingAnimation;

    /**
     * The superclass constructor runs first; then inherited state is reset, all handlers and
     * listeners are built, and only at the end are the edit window, preferences, resources and
     * adapters set up.
     */
    public AppListGridWindow(Context context, MultiWindowTrayService service,
            MultiWindowTrayInfo trayInfo) {
        super(context, service, trayInfo);
        mThumbnailTaskInfos = new ArrayList<>();
        // Type passed to makeHistoryBarDialog by the recent icon listener; THUMBNAIL_TYPE_APP is
        // 1.
        THUMBNAIL_TYPE_RECENT = 2;
        mCurrentHistoryIndex = -1;
        mSideSyncDropTopMargin = 0;
        mIsHoverType = false;
        mNeedUpdatePocketTrayButtonText = false;
        mAppDefWidth = 0;
        mAppDefHeight = 0;
        mWindowDefWidth = 0;
        mWindowDefHeight = 0;
        mToolkitZone = 0;
        mToolkitRect = new Rect(0, 0, 0, 0);
        mIsInputMethodShown = false;
        mInputMethodChanged = true;
        mConfigChanged = false;
        mChangedPosition = 0;
        mLastHandlePosition = new Rect(0, 0, 0, 0);
        mRecentTaskInfos = new ArrayList<>();
        // Side the two scroll-view lists were last built for; the move listener rebuilds them only
        // when the bar crosses to the other side.
        mBeforeAppListPosition = 103;
        mIsCheckBoxChecked = false;
        mSplitRect = null;
        mGuideDockingMargin = 0;
        mGuideDockingMarginFinger = 0;
        mDisplayId = 0;
        // Lets DRAG_EXITED set the drag image once even while an auto-scroll message is pending.
        doOneTimeAfterDragStarts = false;

        // Registered in the constructor for the single action "ResponseAxT9Info"; it reacts only
        // when the keypad is not movable and the flash bar is enabled.
        mInputMethodChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("ResponseAxT9Info".equals(action)) {
                    boolean isShown = intent.getBooleanExtra("AxT9IME.isVisibleWindow", false);
                    boolean isMovableKeypad = intent.getBooleanExtra("AxT9IME.isMovableKeypad", false);
                    if (!isMovableKeypad && getFlashBarEnabled()) {
                        // Records the keyboard visibility and marks it changed, then, for a bar on
                        // side 103 or 104, schedules UPDATE_APPLIST_POSITION 200 ms later.
                        mIsInputMethodShown = isShown;
                        mInputMethodChanged = true;
                        if ((mAppListPosition == 103) || (mAppListPosition == 104)) {
                            mTimerHandler.sendEmptyMessageDelayed(
                                    UPDATE_APPLIST_POSITION, UPDATE_APPLIST_POSITION_DELAY);
                        }
                    }
                }
            }
        };

        // Created with the no-argument Handler constructor, so messages run on the looper of the
        // thread that builds this window.
        mTimerHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case APPLIST_TIMER_MESSAGE:
                        updateFlashBarState(false, false);
                        break;
                    case APPLIST_LONG_PRESS:
                        // The long press is driven by this message rather than the view's own
                        // long-click timing, so it fires 200 ms after ACTION_DOWN unless the touch
                        // listener removed it.
                        mAppIconLongClickListener.onLongClick(mCurrentDownView);
                        break;
                    case APPLIST_RECENT_HOMEKEY:
                        animationRecentIconAppearByHomeKey();
                        break;
                    case APPLIST_RECENT_REMOVE:
                        // makeRecentApp runs before animationRecentIcon so the animation works on
                        // the rebuilt recent list.
                        makeRecentApp();
                        animationRecentIcon();
                        break;
                    case PAIREDWINDOW_DIALOG_SHOW:
                        // The current template text comes from the tray info and the second
                        // argument is whatever tag mEditTextView holds.
                        createTemplateDialog(mMultiWindowTrayInfo.getAvailableTemplateText(),
                        (CharSequence) mEditTextView.getTag());
                        break;
                    case UPDATE_APPLIST_POSITION:
                        // Closing the bezel UI is wrapped so a failure is only logged; the log
                        // text names the receiver because it is the sender of this message.
                        try {
                            if(mIsBezelOpened) {
                                closeBezelUI();
                            }
                        } catch (Exception e) {
                            Log.e("AppListGridWindow", "Exception in mInputMethodChangedReceiver.");
                        }
                        break;
                    case UPDATE_RUNNINGAPP_LIST:
                        // Sent 800 ms after a launch click so the relayout and running-app list
                        // see the newly started task.
                        updateAppListRelayout(false);
                        updateRunningAppList();
                        break;
                    case HISTORYBAR_REMAKE:
                        makeHistoryBarDialog(mThumbnailType);
                        break;
                    default:
                        break;
                }
            }
        };

        // Separate handler so its message code 300 does not collide with HISTORYBAR_REMAKE, which
        // has the same value, on mTimerHandler.
        mHistoryTimerHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HISTORY_TIMER_MESSAGE:
                        dismissHistoryWindow(false);
                        break;
                }
            }
        };

        // Attached to each grid item. The system delivers DRAG_STARTED and DRAG_ENDED to every
        // listening view, so these branches first check whether this item is the one involved;
        // returning true keeps the item receiving events.
        mAppListItemDragListener = new View.OnDragListener() {
            @Override
            /**
             * Get to the point of the browsing list item and change the order in
             * real time to the start point of the drag item.
             */
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        {
                            // Acts only on the source item of a drag started in the app list, not
                            // one started in the edit window; mcurSrcIndex is set when the shadow
                            // is drawn.
                            if((mcurSrcIndex != -1)&&(mcurSrcIndex==findeCurIndex(v) && !mAppListEditWindow.getStartDragFromEdit())) {
                                ImageView orgView = (ImageView)((LinearLayout)v).findViewById(R.id.item_icon);
                                Log.i("AppListGridWindow","Drag Start "+((TextView)((LinearLayout)v).findViewById(R.id.item_title)).getText());
                                // The original icon is saved before a fixed resource image
                                // replaces it, so drop or drag end can restore it.
                                orgIcon = orgView.getDrawable();
                                orgView.setImageResource(2130837574);

                                mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                                // Tells the edit window which app-list item is being dragged.
                                mAppListEditWindow.setItemIndexFromAppList(mcurDstIndex);

                                WindowManager.LayoutParams l = mWindowGuideline.getAttributes();

                                // Covers the display below the indicator: with a 1920 px display
                                // and a 50 px indicator, the window starts at y 50 and is 1870 px
                                // tall.
                                l.x = 0;
                                l.y = getApplistIndicatorSize();
                                l.width = mDisplayWidth;
                                l.height = mDisplayHeight - getApplistIndicatorSize();
                                mWindowGuideline.setAttributes(l);
                                mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), l);
                                mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);

                                // Keeps the bar from collapsing while the drag is in progress.
                                cancelCollapseTimer();
                            }
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        {
                            mAppListDragMode = true;
                            Log.i("AppListGridWindow", "Drag Entered"+((TextView)((LinearLayout)v).findViewById(R.id.item_title)).getText());
                            // Over the list the drop guides are hidden, because a drop here
                            // reorders rather than launches.
                            mTopGuideline.setVisibility(View.INVISIBLE);
                            mBottomGuideline.setVisibility(View.INVISIBLE);
                            mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                            mPositionGuideline.setVisibility(View.INVISIBLE);
                            // If a gap was added at the end for an edit-list item and the finger
                            // now reaches a real item, the gap at getAppCnt() is removed through
                            // the exit path.
                            if(mAddEmptyItemPosition != -1 && mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                                changlistItemFromEditList(mMultiWindowTrayInfo.getAppCnt(),mAppListEditWindow.getItemIndexFromEditList(),DragEvent.ACTION_DRAG_EXITED);
                                mAddEmptyItemPosition = -1;
                            }
                        }
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.i("AppListGridWindow", "Drag Exited : "+((TextView)((LinearLayout)v).findViewById(R.id.item_title)).getText());
                        // In edit mode the leaving item shows the drag image unless auto-scroll is
                        // pending; doOneTimeAfterDragStarts lets it happen once even then.
                        if(mbEditmode && (!mDragHandler.hasMessages(3) || doOneTimeAfterDragStarts)) {
                            doOneTimeAfterDragStarts = false;
                            ((ImageView)((LinearLayout)v).findViewById(R.id.item_icon)).setImageResource(2130837574);
                        }
                        // For a drag from the edit list, the temporary insertion at this item is
                        // undone and both indices are cleared.
                        if(mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            changlistItemFromEditList(mcurDstIndex,mAppListEditWindow.getItemIndexFromEditList(),DragEvent.ACTION_DRAG_EXITED);
                            mcurDstIndex =mcurSrcIndex= -1;
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        mAppListDragMode = false;
                        Log.i("AppListGridWindow", "Drag Drop");
                        // A drop of an edit-list item commits it at mcurDstIndex, then clears the
                        // pending indices and tells the edit window its list changed.
                        if(mbEditmode && (mcurSrcIndex!=-1) && mAppListEditWindow.getStartDragFromEdit()) {
                            addAndChangelistItem(mcurDstIndex, mAppListEditWindow.getItemIndexFromEditList());
                            mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                            mAppListEditWindow.setItemIndexFromAppList(-1);
                            mAddToListItem = -1;
                            mAppListEditWindow.updateEditListChanged();

                        }
                        // Restores the saved icon only if the item still shows the drag image,
                        // then drops the saved reference.
                        if(mcurSrcIndex!=-1) {
                            Drawable curIcon = mResouces.getDrawable(2130837574);
                            ImageView tmpiv = (ImageView)((LinearLayout)v).findViewById(R.id.item_icon);
                            if(tmpiv.getDrawable() == curIcon) {
                                tmpiv.setImageDrawable(orgIcon);
                                orgIcon= null;
                            }
                        }
                        // Stops auto-scroll so message 3 does not keep reposting after the drop.
                        if(mDragHandler.hasMessages(3)) {
                            mDragHandler.removeMessages(3);
                        }
                        if(mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            mcurDstIndex=mcurSrcIndex=-1;
                        }
                        // The collapse timer was cancelled at drag start; it is restarted here.
                        startCollapseTimer();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // A finished edit drag that checkAppListLayout accepts is laid out again
                        // and all drag state is cleared.
                        if(mbEditmode && (mcurSrcIndex!=-1) && checkAppListLayout()) {
                            updateAppListRelayout(true);
                            mcurSrcIndex = -1;
                            mAppListEditWindow.setStartDragFromEdit(false);
                            orgIcon = null;
                            mcurDstIndex = -1;
                        }
                        // An edit-list item still pending at drag end is passed to
                        // changeApplistItem with the same index as both source and destination and
                        // false, and the list is laid out again.
                        if(mAddToListItem != -1) {
                            mMultiWindowTrayInfo.changeApplistItem(mAddToListItem, mAddToListItem, false);
                            mAddToListItem = -1;
                            updateAppListRelayout(true);
                        }
                        // Only the item at the current destination restores the saved icon and
                        // clears the indices, since every item receives DRAG_ENDED.
                        if(findeCurIndex(v) == mcurDstIndex) {
                            ImageView org = (ImageView)((LinearLayout)v).findViewById(R.id.item_icon);
                            if(orgIcon != null) {
                                org.setImageDrawable(orgIcon);
                                orgIcon = null;
                            }
                            mcurSrcIndex = -1;
                            mcurDstIndex = -1;
                        }
                        // Stops auto-scroll when the drag ends anywhere.
                        if(mDragHandler.hasMessages(3)) {
                            mDragHandler.removeMessages(3);
                        }
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // Location events reorder only in edit mode, and not when decideScrollMove
                        // returns true.
                        if(!mbEditmode || decideScrollMove(v,event)) {
                            break;
                        }
                        // The destination becomes the index of the item under the finger; -1 means
                        // the item is not found and nothing changes.
                        mcurDstIndex = findeCurIndex(v);
                        Log.i("AppListGridWindow", "Item dstIndex ="+mcurDstIndex+"srcIndex="+mcurSrcIndex);
                        if(mcurDstIndex == -1) {
                            break;
                        }
                        if(mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            // For an edit-list drag, the item is inserted at an existing slot that
                            // differs from the source, or appended when the destination equals the
                            // app count, one past the last item.
                            mAddToListItem=mAppListEditWindow.getItemIndexFromEditList();
                            if(mcurDstIndex<mMultiWindowTrayInfo.getAppCnt() && (mcurSrcIndex!=mcurDstIndex)) {
                                changlistItemFromEditList(mcurDstIndex,mAppListEditWindow.getItemIndexFromEditList(),action);
                            } else if(mcurDstIndex == mMultiWindowTrayInfo.getAppCnt()) {
                                changlistItemFromEditList(mcurDstIndex,mAppListEditWindow.getItemIndexFromEditList(),action);
                            }
                        } else {
                            // For a drag inside the app list, the source item is moved to the
                            // destination live and the edit window is given the source index.
                            changelistItem(mcurSrcIndex, mcurDstIndex);
                            mAppListEditWindow.setItemIndexFromAppList(mcurSrcIndex);
                        }
                        // After reordering, the item under the finger shows the drag image.
                        Log.i("AppListGridWindow", "Drag Location set grid item"+((TextView)((LinearLayout)v).findViewById(R.id.item_title)).getText());
                        ((ImageView)((LinearLayout)v).findViewById(R.id.item_icon)).setImageResource(2130837574);
                        break;
                    default:
                        Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                        break;
                }
                // Returning true for every action keeps this item receiving the rest of the drag.
                return true;
            }
        };

        // Message 3 scrolls 12 px in mScrollDirection and posts itself again after
        // SCROLL_MOVE_DELAY, so scrolling continues until a drop, drag end or location handler
        // calls removeMessages(3).
        mDragHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        switch(mScrollDirection) {
                            case 1:
                                mFlashBarHorizontal.scrollBy(12, 0);
                                break;
                            case 2:
                                mFlashBarHorizontal.scrollBy(-12, 0);
                                break;
                            case 3:
                                mFlashBarVertical.scrollBy(0, -12);
                                break;
                            case 4:
                                mFlashBarVertical.scrollBy(0, 12);
                                break;
                        }
                        mDragHandler.sendEmptyMessageDelayed(3, SCROLL_MOVE_DELAY);
                        break;
                }
            }
        };

        mLastPostAnimationRunnable = null;

        mFadingAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fading and flashing restart each other, so the goal view keeps alternating
                // between them.
                mGoalAnimationView.startAnimation(mFlashingAnimation);
            }
        };

        mFlashingAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mGoalAnimationView.startAnimation(mFadingAnimation);
            }
        };

        mShowAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The show animation hands over to the fading and flashing loop once it ends.
                mGoalAnimationView.startAnimation(mFadingAnimation);
            }
        };

        // Move button touch handling: a plain tap opens or closes the bar, while after a long
        // press (mIsAvailableMove) moves drag the bar across the screen and release places it.
        mMoveBtnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Distance from the screen edge, in pixels, inside which the bar counts as
                // collapsed while moving or on release.
                int btnHSize = (int)mResouces.getDimension(2131296276);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelCollapseTimer();
                        mIsPressMoveBtn = true;
                        setImageToMoveButton(mAppListPosition, mExpandAppList);

                        // Pressing the move button closes the recents window if it is open.
                        if(mService.isRecentsWindowShowing()) {
                            mService.removeRecentsWindow();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsPressMoveBtn = false;
                        setImageToMoveButton(mAppListPosition, mExpandAppList);
                        mMoveBtn.playSoundEffect(SoundEffectConstants.CLICK);
                        if (mIsAvailableMove) {
                            mIsAvailableMove = false;

                            // On release after a move, a finger within btnHSize of the bar's edge
                            // leaves it collapsed: for side 104 on a 1080 px display with btnHSize
                            // 60, release at x 1050 is at least 1020, so the bar is placed
                            // collapsed.
                            boolean shortlengthflag = false;
                            switch (mAppListPosition) {
                                case 103:
                                    if (mPositionX <= btnHSize) {
                                        shortlengthflag = true;
                                    }
                                    break;
                                case 104:
                                    if (mPositionX >= (mDisplayWidth - btnHSize)) {
                                        shortlengthflag = true;
                                    }
                                    break;
                            }

                            if (shortlengthflag) {
                                updateAppListPosition(mAppListPosition, true, false);
                            } else {
                                updateAppListPosition(mAppListPosition, true, mExpandAppList);
                            }
                            mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                            startCollapseTimer();
                        } else {
                            // A tap without a prior long press just toggles the bar.
                            if (mExpandAppList) {
                                closeFlashBar();
                            } else {
                                openFlashBar();
                            }
                        }
                        // Turns off the glow that the long-click listener turned on.
                        mService.setGlowEffect(mAppListPosition, false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mIsAvailableMove) {
                            // Raw screen coordinates are used because the button itself moves with
                            // the bar.
                            mPositionX = (int) event.getRawX();
                            mPositionY = (int) event.getRawY();

                            // Distances to the left and right screen edges decide which side the
                            // bar goes to.
                            int posOffsetIn = mPositionX;
                            int posOffsetOut = mDisplayWidth - mPositionX;

                            // Once the finger is at least btnHSize away from the bar's edge, the
                            // bar switches to expanded and stays so for the rest of the move.
                            switch (mAppListPosition) {
                                case 103:
                                    if (mPositionX >= btnHSize) {
                                        mExpandAppList = true;
                                    }
                                    break;
                                case 104:
                                    if (mPositionX <= (mDisplayWidth - btnHSize)) {
                                        mExpandAppList = true;
                                    }
                                    break;
                            }

                            // While still collapsed only the handle slides along the edge, by Y
                            // for side bars 103 and 104 and by X otherwise.
                            if (!mExpandAppList) {
                                if ((mAppListPosition == 103) || (mAppListPosition == 104)) {
                                    setAppListHandlePosition(mPositionY);
                                } else {
                                    setAppListHandlePosition(mPositionX);
                                }
                                updateAppListPosition(mAppListPosition, true, mExpandAppList, false);
                            } else if (posOffsetIn < posOffsetOut) {
                                // The lists are rebuilt only when the side actually changes, so
                                // continuous move events do not rebuild them every time.
                                if (mBeforeAppListPosition == 104) {
                                    mBeforeAppListPosition = 103;
                                    mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, 103, true);
                                    mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, 103, true);
                                }
                                updateAppListPosition(103, false, mExpandAppList, false);
                            } else {
                                if (mBeforeAppListPosition == 103) {
                                    mBeforeAppListPosition = 104;
                                    mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, 104, true);
                                    mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, 104, true);
                                }
                                updateAppListPosition(104, false, mExpandAppList, false);
                            }
                            // Move events are consumed only while the bar is being moved.
                            result = true;
                        }
                        break;
                }
                return result;
            }
        };

        // Arms move mode for the touch listener, vibrates and turns on the glow that ACTION_UP
        // turns off.
        mMoveBtnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                mIsAvailableMove = true;
                mService.setGlowEffect(mAppListPosition, true);
                return false;
            }
        };

        // Opening the bar when a drag hovers over the move button lets a list drag or edit drag
        // reach the collapsed bar.
        mMoveBtnDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        if ((mcurSrcIndex!=-1) || mbEditmode) {
                            openFlashBar();
                        }
                        break;
                }
                return true;
            }
        };

        mRunningAppClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative index means the view is not a running-app item and nothing is
                // started, but the list refresh is still scheduled.
                int runningAppIndex = getRunningAppItemIndex(v);
                if (runningAppIndex > -1) {
                    mAppListController.startRunningApp(runningAppIndex);
                }
                mTimerHandler.sendEmptyMessageDelayed(UPDATE_RUNNINGAPP_LIST, UPDATE_RUNNINGAPP_LIST_DELAY);
            }
        };

        // Outside edit mode and animation a click launches the app; otherwise a click on a
        // template item asks for confirmation.
        mAppIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppIconIndex = getItemIndex(v);
                Log.d("AppListGridWindow", "App icon clicked :: appIconIndex = " + mAppIconIndex
                        + ", mbAnimating = " + mbAnimating
                        + ", mbEditmode = " + mbEditmode);

                // Clears the highlight of the item whose history dialog was open.
                if(mCurrentHistoryIndex > -1) {
                    mAppListGridView.getChildAt(mCurrentHistoryIndex).setBackground(null);
                }
                if (!mbEditmode && !mbAnimating) {
                    if (mAppIconIndex > -1) {
                        ComponentInfo info = mMultiWindowTrayInfo.getComponentInfo(mAppIconIndex);
                        Log.d("AppListGridWindow", "App icon clicked :: name = " + info.name);
                        mAppListController.startFreeStyleActivity(mAppIconIndex);
                    }
                    mTimerHandler.sendEmptyMessageDelayed(UPDATE_RUNNINGAPP_LIST, UPDATE_RUNNINGAPP_LIST_DELAY);
                } else {
                    if (mMultiWindowTrayInfo.isTemplate(mAppIconIndex, false)) {
                        createConfirmDialog(mAppIconIndex, false);
                    }
                }

            }
        };

        mAppIconHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Consumes every hover event on app icons.
                return true;
            }
        };

        // Starts a system drag for the pressed icon. The per-drag flags are reset first; the
        // package's meta-data decides whether the app is freestyle only, and false is returned
        // only when the icon has no launch intents.
        mAppIconLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mIsFreestyleOnly = false;
                mLunchBlock = false;
                mAppIconIndex = getItemIndex(v);
                mIsPenWindowOnly = mAppListController.isPenWindowOnly(mAppIconIndex);
                Log.d("AppListGridWindow", "App icon long clicked :: appIconIndex = " + mAppIconIndex
                        + ", mbAnimating = " + mbAnimating
                        + ", mbEditmode = " + mbEditmode);

                // The clip carries an empty URI-list item; the listeners read the app from fields
                // such as mIntent and mcurDstIndex, not from the clip.
                String[] strs = { ClipDescription.MIMETYPE_TEXT_URILIST };
                ClipData.Item item = new ClipData.Item("");
                ClipData dragData = new ClipData("appIcon", strs, item);
                if (mAppIconIndex > -1) {
                    final List<Intent> intents = mMultiWindowTrayInfo.getFlashBarIntent(
                            mAppIconIndex, true, false);

                    mCurrentComponentInfo = mMultiWindowTrayInfo.getComponentInfo(mAppIconIndex);
                    if (intents.isEmpty()) return false;

                    mIntent = intents.get(0);
                    mIntents = intents;
                    Log.d("AppListGridWindow", "App icon long clicked :: packageName: = " + mIntent.getComponent().getPackageName());

                    // Window rectangles are refreshed before the drag so later guide rectangles
                    // match the current windows.
                    mAppListController.updateWindowRects();
                    if (dragData != null) {
                        View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v) {
                            // The shadow has the size of the pressed view and is held at its
                            // centre: a 96x96 item gives a touch point of 48,48.
                            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                                mShadowWidth = getView().getWidth();
                                mShadowHeight = getView().getHeight();
                                shadowSize.set(mShadowWidth, mShadowHeight);
                                shadowTouchPoint.set(mShadowWidth / 2, mShadowHeight / 2);
                            }

                            // Only the icon subview is drawn into the shadow. Drawing also sets
                            // both drag indices to the pressed icon and, outside edit mode, draws
                            // the cancel image and sets mLunchBlock for items that cannot be
                            // launched.
                            public void onDrawShadow(Canvas canvas) {
                                View view;
                                if(mBezelUI) {
                                    view = mAppListGridView.getChildAt(mAppIconIndex).findViewById(R.id.item_icon);
                                } else {
                                    view = ((LinearLayout)getCurrentAppList().get(mAppIconIndex)).findViewById(R.id.item_icon);
                                }
                                if (view != null) {
                                    view.draw(canvas);
                                }
                                mcurSrcIndex=mcurDstIndex=mAppIconIndex;

                                if (!mbEditmode && mCancelDrawable != null) {
                                    if (isLaunchingBlockedItem(mcurDstIndex)) {
                                        mCancelDrawable.draw(canvas);
                                        mLunchBlock = true;
                                    }
                                }
                            }
                        };

                        //check if the package is freestyleonly
                        try {
                            // Reads the multi-window STYLE meta-data string of the target package;
                            // a value containing "freestyleOnly" sets the flag, and a package that
                            // cannot be found leaves it false.
                            PackageManager pm = mContext.getPackageManager();
                            Bundle appInfoMetaData = pm.getApplicationInfo(
                                    mIntent.getComponent().getPackageName(),
                                    PackageManager.GET_META_DATA).metaData;
                            if (appInfoMetaData != null) {
                                String style = appInfoMetaData.getString("com.sec.android.multiwindow.STYLE");
                                if (style != null && style.contains("freestyleOnly")) {
                                    mIsFreestyleOnly = true;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        // No local state is passed, so the drag listeners rely on fields of this
                        // window rather than on the drag event.
                        v.startDrag(dragData, dragShadow, null, 0);
                    }
                }

                return true;
            }
        };

        // Custom long-press detection: ACTION_DOWN stores the view and a copy of the event and
        // schedules APPLIST_LONG_PRESS after 200 ms; release, cancel or a large move removes it.
        // Returning false leaves normal click handling in place.
        mAppIconTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDisplayId = event.getDisplayId();
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        mCurrentDownView = v;
                        // A copy is taken with obtain because the framework may reuse the event
                        // object after this call.
                        mCurrentDownEvent = MotionEvent.obtain(event);
                        mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS,
                                APPLIST_TIMER_LONG_PRESS);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        int deltaX = (int)(x - mCurrentDownEvent.getX());
                        int deltaY = (int)(y - mCurrentDownEvent.getY());
                        // Squared distance against 1000: a move of 30,10 gives 1000 and keeps the
                        // timer, while 31,10 gives 1061 and cancels it.
                        int distance = (deltaX * deltaX) + (deltaY * deltaY);
                        int touchSlop = 1000;
                        if (distance > touchSlop) {
                            mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        }
                        break;
                }
                return false;
            }
        };

        // Touching the bar holds off collapse and closes an open history dialog; lifting restarts
        // the collapse timer.
        mFlashBarTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        cancelCollapseTimer();
                        if (mHistoryBarDialog != null && mHistoryBarDialog.isShowing()) {
                            dismissHistoryWindow(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startCollapseTimer();
                        break;
                }
                return false;
            }
        };

        // Hovering over the bar holds off collapse and leaving restarts it.
        mFlashBarHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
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

        // flashbar item button listeners

        mFlashBarOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim;

                // Each press flips mOpenPocketTray and plays the matching animation; the pocket
                // layout is updated with true when it starts and false when it ends.
                if (!mOpenPocketTray) {
                    anim = AnimationUtils.loadAnimation(mContext, 2130968625);
                    mOpenPocketTray = true;
                } else {
                    anim = AnimationUtils.loadAnimation(mContext, 2130968604);
                    mOpenPocketTray = false;
                }
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation arg0) {}
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        updatePocketTrayLayout(mAppListPosition, false, false);
                        mNeedUpdatePocketTrayButtonText = false;
                    }
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        updatePocketTrayLayout(mAppListPosition, true, false);
                    }
                });
                mPocketLayout.startAnimation(anim);

                startCollapseTimer();
            }
        };

        // Enters edit mode when neither editing nor animating, otherwise leaves it; the history
        // window is closed either way.
        mFlashBarEditListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mbEditmode && !mbAnimating) {
                    cancelCollapseTimer();
                    // The flag is set before the relayout and before updateAppListForScrollView,
                    // which receives it as an argument.
                    mbEditmode = true;
                    updateAppListRelayout(false);

                    Drawable buttonDrawable = mContext.getResources().getDrawable(2130837637);
                    int paddingTop = (int)mResouces.getDimension(2131296288);
                    int paddingBottom = (int)mResouces.getDimension(2131296289);
                    mTemplateBtn.setCompoundDrawablesWithIntrinsicBounds(null, buttonDrawable, null, null);
                    mTemplateBtn_h.setCompoundDrawablesWithIntrinsicBounds(null, buttonDrawable, null, null);
                    mTemplateBtn.setPadding(0, paddingTop, 0, paddingBottom);
                    mTemplateBtn_h.setPadding(0, paddingTop, 0, paddingBottom);
                    // Template buttons are disabled while editing and get a different top icon and
                    // padding.
                    mTemplateBtn.setEnabled(false);
                    mTemplateBtn_h.setEnabled(false);
                    mEditBtn.setText(mContext.getString(2131427336));
                    mEditBtn_h.setText(mContext.getString(2131427336));
                    if (mPocketEditText != null) {
                        mPocketEditText.setText(mContext.getString(2131427336));
                        mPocketEditBtn.setBackgroundResource(2130837512);
                    }
                    // The edit window is made by the service and shown on the bar's side, and the
                    // move button is hidden so the bar cannot be moved while editing.
                    mFBService.makeAppListEditWindow();
                    mAppListEditWindow.displayAppListEditWindow(mAppListPosition, true);
                    mMoveBtn.setVisibility(View.INVISIBLE);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListHorizontal, mbEditmode);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListVertical, mbEditmode);
                    mBezelDrawerLayout.setDrawerLockMode(2);
                } else {
                    // Leaving edit mode restarts the collapse timer and puts the drawer lock mode
                    // back to 0.
                    hideAppEditList(false);
                    startCollapseTimer();
                    mBezelDrawerLayout.setDrawerLockMode(0);
                }
                dismissHistoryWindow(false);
            }
        };

        mFlashBarTemplateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Templates can be made only outside edit mode, from running tasks whose
                // multi-window style has type 1 and a non-zero zone.
                if (!mbEditmode) {
                    cancelCollapseTimer();

                    List<ActivityManager.RunningTaskInfo> tasks
                        = mActivityManager.getRunningTasks(100, 1, null);
                    List<ActivityManager.RunningTaskInfo> infos = new ArrayList<ActivityManager.RunningTaskInfo>();
                    int count = 0;
                    for (ActivityManager.RunningTaskInfo ti : tasks) {
                        if ((ti.multiWindowStyle != null) &&
                                (ti.multiWindowStyle.getType() == 1)&&
                                ti.multiWindowStyle.getZone() != 0){
                            infos.add(ti);
                            // Icons go into mAnimationIcon in the order the tasks were found.
                            mAnimationIcon.get(count).setImageDrawable(mMultiWindowTrayInfo.getIconByRunningTaskInfo(ti));
                            count++;
                        }
                    }
                    // At least two such tasks are needed; with fewer an unable dialog is shown.
                    // When canAddTemplate is false nothing is shown, and a null default text shows
                    // the other unable message.
                    if (infos.size() > 1) {
                        mResumedInfos = infos;
                        if (mMultiWindowTrayInfo.canAddTemplate()) {
                            CharSequence temp = mMultiWindowTrayInfo.getDefaultTemplateText(mResumedInfos);
                            if (temp != null) {
                                createTemplateDialog(temp, temp);
                            } else {
                                createUnableDialog(mContext.getString(2131427364));
                            }
                        }
                    } else {
                        createUnableDialog(mContext.getString(2131427365));
                    }
                }
            }
        };

        mFlashBarHelpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAppEditList();
                updateFlashBarState(false, true);
                Intent intent = new Intent("com.samsung.helphub.HELP");
                // A new-task flag is needed because the activity is started from a context that is
                // not an activity.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("helphub:section", "multi_window");
                mContext.startActivity(intent);
            }
        };

        // Handles drags over the guideline window. Events without a clip description are refused
        // except DRAG_EXITED, and while mLunchBlock is set every event is consumed with no guide
        // and no launch.
        mGuidelineDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                WindowManager.LayoutParams l = mWindowGuideline.getAttributes();
                int action = event.getAction();
                boolean bResult;
                int _x = (int) event.getX();
                int _y = (int) event.getY();
                if (action != DragEvent.ACTION_DRAG_EXITED && event.getClipDescription() == null) {
                    bResult = false;
                } else if (mLunchBlock) {
                    bResult = true;
                } else {
                    Rect rect = null;
                    switch (action) {
                        case DragEvent.ACTION_DRAG_LOCATION:
                            // Pen-window-only apps get a default-size rectangle centred on the
                            // finger with its top clamped at 0: finger 500,100 with a 600x800 size
                            // gives 200,0 to 800,800.
                            if (mIsPenWindowOnly) {
                                int left = _x - (mWindowDefWidth / 2);
                                int top = _y - (mWindowDefHeight / 2);
                                if (top < 0) {
                                    top = 0;
                                }
                                int right = left + mWindowDefWidth;
                                int bottom = top + mWindowDefHeight;
                                rect = new Rect(left, top, right, bottom);
                            } else {
                                rect = mAppListController.getCurrentGuideRect(_x, _y);
                            }
                            if (rect != null) {
                                mPositionGuideline.setVisibility(View.VISIBLE);
                                mPositionGuideline.layout(rect.left, rect.top, rect.right, rect.bottom);
                            }
                            break;
                        case DragEvent.ACTION_DROP:
                            mTopGuideline.setVisibility(View.INVISIBLE);
                            mBottomGuideline.setVisibility(View.INVISIBLE);
                            mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                            mPositionGuideline.setVisibility(View.INVISIBLE);
                            // The guideline window is shrunk to 0x0 before launching so it no
                            // longer covers the screen.
                            l.x = 0;
                            l.y = 0;
                            l.width = 0;
                            l.height = 0;
                            mWindowGuideline.setAttributes(l);
                            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), l);
                            mEnableCenterBarHelpUi = false;
                            Log.d("AppListGridWindow", "App icon long clicked :: appIconIndex = "
                                    + mAppIconIndex + ", " + " mcurDstIndex = " + mcurDstIndex);
                            // mcurDstIndex is the item that seleted by mAppIconIndex..
                            if (mIsPenWindowOnly) {
                                // The top is shifted down by the indicator size because the
                                // guideline window starts below the indicator, turning window
                                // coordinates into screen coordinates for the launch rectangle.
                                int left = _x - (mWindowDefWidth / 2);
                                int top = _y - (mWindowDefHeight / 2);
                                if (top < 0) {
                                    top = 0;
                                }
                                top += getApplistIndicatorSize();
                                int right = left + mWindowDefWidth;
                                int bottom = top + mWindowDefHeight;
                                Rect freeStyleRect = new Rect(left, top, right, bottom);
                                mAppListController.startFreeStyleActivity(mcurDstIndex, freeStyleRect);
                            } else {
                                // Other apps are launched by the controller at the drop point.
                                mAppListController.startActivity(mcurDstIndex, _x, _y);
                            }
                            mWindowGuideline.getDecorView().setVisibility(View.GONE);
                            break;
                        // Entering the guideline area shows the target rectangle and closes the
                        // bar so it does not cover the drop target.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            if (mIsPenWindowOnly) {
                                int left = _x - (mWindowDefWidth / 2);
                                int top = _y - (mWindowDefHeight / 2);
                                if (top < 0) {
                                    top = 0;
                                }
                                int right = left + mWindowDefWidth;
                                int bottom = top + mWindowDefHeight;
                                rect = new Rect(left, top, right, bottom);
                            } else {
                                rect = mAppListController.getCurrentGuideRect(_x, _y);
                            }
                            if (rect != null) {
                                mPositionGuideline.setVisibility(View.VISIBLE);
                                mPositionGuideline.layout(rect.left, rect.top, rect.right, rect.bottom);
                            }
                            closeFlashBar();
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                        case DragEvent.ACTION_DRAG_EXITED:
                            // Guides are hidden only when the event is for the guideline layout
                            // itself.
                            if (v.equals(mGuidelineLayout)) {
                                mTopGuideline.setVisibility(View.INVISIBLE);
                                mBottomGuideline.setVisibility(View.INVISIBLE);
                                mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                                mPositionGuideline.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                    bResult = true;
                }
                return bResult;
            }
        };

        // Handles drags over the list background: it auto-scrolls near the bottom and, in edit
        // mode, inserts a gap after the last item for an item dragged from the edit list,
        // committing it on drop.
        mAppListDragListener = new View.OnDragListener() {
            /**
             * Get to the point of the browsing list item and change the order in
             * real time to the start point of the drag item.
             */
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                int x,y;
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                    case DragEvent.ACTION_DRAG_ENDED:
                        // Do nothing
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // Remembers child count plus one so the first location event can put the
                        // gap after the last item.
                        dragEnteredChildCount = mAppListGridView.getChildCount()+1;
                        mAppListDragMode = true;
                        mTopGuideline.setVisibility(View.INVISIBLE);
                        mBottomGuideline.setVisibility(View.INVISIBLE);
                        mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                        mPositionGuideline.setVisibility(View.INVISIBLE);
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.i("AppListGridWindow", "BG List Drag Exited");
                        // Leaving the background during an edit-list drag clears the indices and
                        // removes any gap already inserted.
                        if(mAppListEditWindow.getStartDragFromEdit()) {
                            mcurDstIndex=mcurSrcIndex=-1;
                            if(mAddEmptyItemPosition != -1) {
                                changlistItemFromEditList(mAddEmptyItemPosition,mAppListEditWindow.getItemIndexFromEditList(),action);
                                mAddEmptyItemPosition = -1;
                            }
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        mAppListDragMode = false;
                        Log.i("AppListGridWindow", "Drag Drop");
                        // Dropping an edit-list item on the background commits it at the gap slot,
                        // clears the gap and lays the list out again.
                        if(mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                            addAndChangelistItem(mAddEmptyItemPosition, mAppListEditWindow.getItemIndexFromEditList());
                            mAddEmptyItemPosition = -1;
                            mAppListEditWindow.setItemIndexFromAppList(-1);
                            updateAppListRelayout(true);
                            mAppListEditWindow.updateEditListChanged();
                        }
                        if(mDragHandler.hasMessages(3)) {
                            mDragHandler.removeMessages(3);
                        }
                        startCollapseTimer();
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        x=(int)event.getX();
                        y=(int)event.getY();
                        // Within ScrollArea pixels of the bottom each location event scrolls 12
                        // px: with a 1000 px view and an 80 px area, y above 920 scrolls.
                        int ScrollArea = mContext
                                .getResources()
                                .getDimensionPixelSize(2131296328);

                        if (y > mFlashBarVertical.getMeasuredHeight() - ScrollArea){
                            mFlashBarVertical.scrollBy(0, 12);
                        }
                        // Runs once per entry, while no gap exists, in edit mode.
                        if(mAddEmptyItemPosition == -1 && mbEditmode) {// start editlist drag
                            View t = null;
                            int position = 0;
                            if (mAppListGridView.getChildCount() > 0) {
                                // With no children the slot stays 0; if ENTERED was not seen,
                                // dragEnteredChildCount is 0 and the slot is -1, so nothing is
                                // inserted.
                                position = dragEnteredChildCount-1;
                            }
                            if (position == -1)
                                break;
                            // The gap is inserted only for drags from the edit list; its slot is
                            // stored so later location events skip this block.
                            if(mAppListEditWindow.getStartDragFromEdit()) {// if the drag start from editlist
                                changlistItemFromEditList(position, mAppListEditWindow.getItemIndexFromEditList(),DragEvent.ACTION_DRAG_LOCATION);
                                if (position == 0)
                                    t = mAppListGridView.getChildAt(0);
                                else {
                                    t = mAppListGridView.getChildAt(mAppListGridView.getChildCount()-1);
                                    decideScrollMove(null,event);
                                }
                                mAddEmptyItemPosition = position;
                            }
                            if (t != null) {
                                ImageView view = (ImageView)((LinearLayout)t).findViewById(R.id.item_icon);
                                // Any pending auto-scroll is stopped once the gap is placed.
                                if(mDragHandler.hasMessages(3)) {
                                    mDragHandler.removeMessages(3);
                                }
                            }
                        }
                        break;
                    default:
                        Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                        break;
                }
                return true;
            }
        };

        mRecentIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second click while the history dialog is open closes it; when the open one
                // belongs to mAppIconIndex the click ends there and resets the position and index.
                if (mHistoryBarDialog != null && mHistoryBarDialog.isShowing()) {
                    mHistoryBarDialog.dismiss();
                    if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE) {
                    }
                    if(mCurrentHistoryIndex == mAppIconIndex) {
                        mCurrentAppPosition = 0;
                        mCurrentHistoryIndex = -1;
                        return;
                    }
                }
                DisplayMetrics matrix = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(matrix);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                switch (mAppListPosition) {
                    case 101:
                    case 102:
                        // Horizontal bars centre the popup on the icon's x and allow a width
                        // symmetric about it: on a 1080 px screen, position 340 gives a maximum
                        // width of 400.
                        mCurrentAppPosition = location[0] + (v.getMeasuredWidth()/2) - (mThumbNailLayoutWidth/2);
                        mMaxThumbNailPopupDialogWidth = matrix.widthPixels - (mCurrentAppPosition * 2);
                        break;
                    case 103:
                    case 104:
                        // Side bars centre on the icon's y, e.g. top 400, height 100 and layout
                        // width 200 give 350, and the width is the screen minus the main frame.
                        mCurrentAppPosition = location[1] + (v.getMeasuredHeight()/2) - (mThumbNailLayoutWidth/2);
                        mMaxThumbNailPopupDialogWidth = matrix.widthPixels - mMainFrame.getWidth();
                        break;
                }

                mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                // The recent history dialog is built after the position fields above are set.
                makeHistoryBarDialog(THUMBNAIL_TYPE_RECENT);
                startCollapseTimer();
            }
        };

        // The edit window gets this window and the shared tray info.
        mAppListEditWindow = new AppListEditWindow(mContext, this, mMultiWindowTrayInfo);
        mEnableHelpUi = getFlashBarHelpUi();
        mEnableCenterBarHelpUi = false;
        mEnableDragHelpUi = getDragHelpUi();
        // Bar side and handle position are restored from stored preferences.
        mAppListPosition = getFlashBarCurPosition();
        int handlePosition = getFlashBarHandlePosition();
        mHandlePosition.set(handlePosition, handlePosition, handlePosition, handlePosition);
        // mResouces is first assigned here; the listeners above use it only when they run after
        // construction.
        mResouces = mContext.getResources();
        mCancelDrawable = mContext.getResources().getDrawable(2130837567);
        mCancelDrawable.setBounds(
                0, 0, mCancelDrawable.getIntrinsicWidth(), mCancelDrawable.getIntrinsicHeight());
        helpTapAnimationInit(mContext);
        mMoveBtnOverlapMargin = (int)mResouces.getDimension(2131296277);
        mMoveBtnShadowMargin = (int)mResouces.getDimension(2131296278);
        mMoveBtnBoundary = (int)mResouces.getDimension(2131296279);
        mSideSyncDropTopMargin = (int)mResouces.getDimension(2131296400);
        mThumbNailLayoutWidth = (int)mResouces.getDimension(2131296334);
        mThumbNailLayoutHeight = (int)mResouces.getDimension(2131296335);
        mThumbNailLayoutMargin = (int)mResouces.getDimension(2131296336);
        mThumbNailLayoutPadding = (int)mResouces.getDimension(2131296337);
        mThumbNailImageWidth = (int)mResouces.getDimension(2131296338);
        mThumbNailImageHeight = (int)mResouces.getDimension(2131296339);
        mThbumNailCancelImageSize = (int)mResouces.getDimension(2131296342);

        // Snapshot of the configuration as it is at construction.
        mLastConfig = new Configuration(mResouces.getConfiguration());
        // Action bar height is read from the theme and the TypedArray is recycled after use.
        TypedArray styleAttrs = mContext.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        mActionBarHeight = styleAttrs.getDimensionPixelSize(0, 0);
        styleAttrs.recycle();
        // Derived as 100 minus an integer resource: a resource value of 30 gives 70.
        mChangedPosition = 100 - mContext.getResources().getInteger(2131230720);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ResponseAxT9Info");
        mContext.registerReceiver(mInputMethodChangedReceiver, filter);
        FolderIconHelper.initFolderResources(mResouces);
        // Starts equal to the restored handle position.
        mLastHandlePosition.set(mHandlePosition.left,mHandlePosition.top,mHandlePosition.right,mHandlePosition.bottom);
        mAppListAdapter = new AppListAdapter(mContext);
        mRunningAppAdapter = new RunningAppAdapter(mContext);
        // Called last, after the resources and dimensions above are loaded.
        getWindowDefSize();
    }
}
