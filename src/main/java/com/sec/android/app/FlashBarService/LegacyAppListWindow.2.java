/*
 * Builds and drives the side app-list window of the multi-window tray; the constructor fills the
 * inherited listener and handler fields, then reads preferences and resource sizes and registers
 * an input-method broadcast receiver. Touch, hover and drag listeners share index state
 * (mAppIconIndex, mcurSrcIndex, mcurDstIndex, mAddEmptyItemPosition, mAddToListItem) to reorder
 * icons in edit mode, insert items dragged out of AppListEditWindow, or launch an app when an icon
 * is dropped on the guideline layer. mTimerHandler carries deferred work such as collapsing, the
 * custom long press and position updates, while mDragHandler runs a self-reposting auto-scroll
 * loop. The move button can be long-pressed and dragged between side positions 103 and 104, or
 * pushed past an edge to collapse the list.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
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
import android.os.UserHandle;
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

import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.List;

public class LegacyAppListWindow extends AbstractAppListWindow {

    /**
     * Auto-scroll delay in milliseconds between two steps of mDragHandler; each step lowers it by
     * 5 while it is above 5, so scrolling speeds up from 50 down to a floor of 5. It is static and
     * is only ever lowered in this class, so the shorter delay stays in effect for later scrolls
     * and for every instance.
     */
    private static int SCROLL_MOVE_DELAY = 50;

    private final short ESTIMATE_INVALID_VALUE = -1;
    private final short WINDOW_PORTRAIT_MODE = 1;

    // App List
    private Intent mIntent;
    /**
     * All intents that getFlashBarIntent returns for the long-pressed icon; mIntent holds the
     * first of them, and its package name is used to read the app's meta-data before the drag
     * starts.
     */
    private List<Intent> mIntents;
    /**
     * Created at the end of the constructor; the drag listeners call into it on every event, so
     * they depend on the constructor having finished.
     */
    protected AppListEditWindow mAppListEditWindow = null;
    /**
     * Component info of the icon most recently long-pressed, captured just before its drag starts.
     */
    private ComponentInfo mCurrentComponentInfo;

    // Time message setting
    private final int APPLIST_TIMER_COLLAPSE = 5000;// 5sec
    /**
     * Delay after ACTION_DOWN before APPLIST_LONG_PRESS fires the long-click listener on
     * mCurrentDownView; moving too far, lifting or cancelling removes the pending message first.
     */
    private final int APPLIST_TIMER_LONG_PRESS = 200;// 0.2sec
    private final int APPLIST_TIMER_RECENT_HOMEKEY = 800;

    // Time Message
    private final int APPLIST_TIMER_MESSAGE = 201;
    /**
     * Message codes handled by mTimerHandler; each is posted with a delay and removed again by the
     * code that no longer needs it.
     */
    private final int APPLIST_LONG_PRESS = 202;
    private final int APPLIST_RECENT_HOMEKEY = 203;
    private final int APPLIST_RECENT_REMOVE = 204;
    private final int PAIREDWINDOW_DIALOG_SHOW = 205;
    private final int UPDATE_APPLIST_POSITION = 206;
    /**
     * Delay in milliseconds before the input-method receiver's UPDATE_APPLIST_POSITION message
     * re-runs updateAppListPosition.
     */
    private final int UPDATE_APPLIST_POSITION_DELAY = 200;
    /**
     * Shares the value 300 with HISTORY_TIMER_MESSAGE, but that code goes to mHistoryTimerHandler,
     * a separate Handler, so the two never reach the same handleMessage.
     */
    private final int HISTORYBAR_REMAKE = 300;
    private final int APPLIST_DRAG_ZONE = 1000;
    private final int THUMBNAIL_TIMER_MESSAGE = 300;
    /**
     * Posted to mHistoryTimerHandler to dismiss the history window; hovering over an icon removes
     * it so the window stays open.
     */
    private final int HISTORY_TIMER_MESSAGE = 300;

    /**
     * Upper bound on the number of running tasks asked for when the template button looks for
     * split tasks.
     */
    private final int MAX_TASKS = 100;
    private final int MAX_NAME_LENGTH = 100;

    /**
     * Move-button margins and boundary, read from dimension resources in the constructor.
     */
    private int mMoveBtnOverlapMargin = 0;
    private int mMoveBtnShadowMargin = 0;
    private int mMoveBtnBoundary = 0;

    /**
     * Vibration data passed with the maximum magnitude to mVibrator.vibrateImmVibe on drag start,
     * drop, move-button long press and release, and recent-icon clicks.
     */
    private byte[] mIvt = {
            (byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x0a,
            (byte) 0x00, (byte) 0x14, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x20, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x7f,
            (byte) 0x00, (byte) 0x00, (byte) 0x42, (byte) 0x00, (byte) 0x00,
            (byte) 0x4d, (byte) 0x00, (byte) 0x61, (byte) 0x00, (byte) 0x67,
            (byte) 0x00, (byte) 0x53, (byte) 0x00, (byte) 0x77, (byte) 0x00,
            (byte) 0x65, (byte) 0x00, (byte) 0x65, (byte) 0x00, (byte) 0x70,
            (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the move button; it is updated
     * just before each setImageToMoveButton call.
     */
    private boolean mIsPressMoveBtn = false;
    private ImageView mMoveBtn;

    // AppList
    private List<LinearLayout> mAppListHorizontal = new ArrayList<LinearLayout>();
    private List<LinearLayout> mAppListVertical = new ArrayList<LinearLayout>();
    /**
     * Starts at 50 on every side but is replaced in the constructor by the stored handle margin on
     * all four sides.
     */
    private Rect mHandlePosition = new Rect(50, 50, 50, 50);
    /**
     * Current side of the list. While the move button is dragged, 103 is picked when the touch is
     * nearer the left edge and 104 when it is nearer the right; 101 and 102 place recent
     * thumbnails along the x axis. The initial 103 is replaced by getFlashBarCurPosition in the
     * constructor.
     */
    private int mAppListPosition = 103;
    /**
     * Set by the move button's long click; while true, ACTION_MOVE drags the list and ACTION_UP
     * repositions it, and ACTION_UP clears it again.
     */
    private boolean mIsAvailableMove = false;
    /**
     * Whether the list is expanded; a plain tap on the move button flips between openFlashBar and
     * closeFlashBar based on it, and the edit button is ignored while it is false.
     */
    private boolean mExpandAppList = true;
    /**
     * Flipped by each click on the pocket-tray button and chooses which of the two tray animations
     * runs.
     */
    private boolean mOpenPocketTray = false;
    private boolean mStartFlashBar = true;
    private boolean mShowDragHelpUi = false;
    private boolean mbSynchronizeConfirmDialog = false;
    /**
     * True from ACTION_DRAG_ENTERED until ACTION_DROP on an app-list item or on the list
     * container.
     */
    private boolean mAppListDragMode = false;
    private int mCurrentFocusZone = 0;
    /**
     * Set during a long click when the app's multi-window style meta-data contains
     * "freestyleOnly"; reset to false at the start of every long click.
     */
    private boolean mIsFreestyleOnly = false;
    /**
     * Drag-shadow size, taken from the dragged icon view's width and height.
     */
    private int mShadowWidth;
    private int mShadowHeight;
    private Point mCenterBarPoint = null;
    /**
     * Index of the icon being dragged, or -1 when no drag from the app list is active; it is set
     * together with mcurDstIndex when the drag shadow is drawn.
     */
    private int mcurSrcIndex = -1;
    /**
     * Index the drag currently points at; it starts equal to mcurSrcIndex and follows the finger
     * in edit mode. The guideline drop launches this index, and -1 means none.
     */
    private int mcurDstIndex = -1;
    /**
     * Direction read by mDragHandler: 1 scrolls the horizontal list by +6 px, 2 by -6 px, 3
     * scrolls the vertical list by -6 px and 4 by +6 px; any other value only reposts the message.
     */
    private int mScrollDirection = -1;
    /**
     * Overlay drawn on the drag shadow when an item that may not be launched is dragged outside
     * edit mode.
     */
    private Drawable mCancelDrawable = null;
    private ScrollView mFlashBarVertical;
    private HorizontalScrollView mFlashBarHorizontal;
    private LinearLayout mTopLayoutVertical;
    private LinearLayout mTopLayoutHorizontal;
    private boolean mbEditmode = false;
    /**
     * Slot, either 0 or the app count, at which an item dragged from the edit window is being
     * previewed past either end of the list; -1 when no such preview exists.
     */
    private int mAddEmptyItemPosition = -1;
    /**
     * Icon that the dragged item showed before it was swapped for the placeholder resource; it is
     * put back and cleared on drop or drag end.
     */
    private Drawable orgIcon;

    /**
     * Edit-list index being previewed inside the app list during a drag from the edit window; on
     * drag end, if it is still set, changeApplistItem(index, index, false) runs and the list is
     * laid out again.
     */
    private int mAddToListItem = -1;
    private int mDelIndex = -1;
    private boolean mbFromEdit = false;
    /**
     * Split-window tasks found by the last template-button click, kept only when there were at
     * least two.
     */
    List<ActivityManager.RunningTaskInfo> mResumedInfos = null;

    /**
     * Help-UI switches loaded from preferences at the end of the constructor; the center-bar
     * switch starts off and is turned off again after every guideline drop.
     */
    private boolean mEnableHelpUi = true;
    private boolean mEnableCenterBarHelpUi = false;
    private boolean mEnableDragHelpUi = true;
    private PopupWindow mDragHelpPopupWindow = null;
    private PopupWindow mHelpPopupWindowTraybar = null;

    // App Icon
    private int mCurrentAppPosition = 0;
    /**
     * Initial -1 means no thumbnail is selected.
     */
    private int mCurrentThumbNailIndex = -1;
    private Button mEditBtn;
    private Button mEditBtn_h;
    private Button mTemplateBtn;
    private Button mTemplateBtn_h;
    /**
     * Widest the thumbnail popup may be; recomputed on every recent-icon click from the display
     * width.
     */
    private int mMaxThumbNailPopupDialogWidth = 0;
    private int mMaxNumThumbnailInWindow = 0;
    private ImageButton mPocketEditBtn;
    private TextView mPocketEditText;
    private List<ActivityManager.RunningTaskInfo> mThumbnailTaskInfos =
            new ArrayList<ActivityManager.RunningTaskInfo>();
    /**
     * Thumbnail kinds; mThumbnailType keeps the last one so HISTORYBAR_REMAKE can rebuild the same
     * dialog.
     */
    private final int THUMBNAIL_TYPE_APP = 1;
    private final int THUMBNAIL_TYPE_RECENT = 2;
    private int mThumbnailType;

    /**
     * Icons of the split tasks in zones 3 and 12, filled by the template-button click.
     */
    private ImageView mAnimationIcon1;
    private ImageView mAnimationIcon2;
    /**
     * Index of the icon whose history popup is shown, or -1. Its background is cleared in both the
     * vertical and the horizontal layout, so both must hold a child at that index.
     */
    private int mCurrentHistoryIndex = -1;
    private ViewGroup mMainFrame;
    private RelativeLayout mPocketLayout;

    // Center Bar
    private EditText mEditTextView;
    /**
     * Guide images hidden whenever a drag enters the list or ends over the guideline layout.
     */
    private GuideLineImageView mTopGuideline;
    private GuideLineImageView mBottomGuideline;
    /**
     * Top margin for the side-sync drop guide, read from resources in the constructor.
     */
    private GuideLineImageView mSideSyncDropGuideline;
    private int mSideSyncDropTopMargin = 0;
    private FrameLayout mGuidelineLayout;
    private boolean mIsHoverType = false;
    /**
     * Drop preview laid out to mPreviewFocusedRect while a drag moves over the guideline layout.
     */
    private ImageView mPositionGuideline;
    private boolean mNeedUpdatePocketTrayButtonText = false;

    /**
     * Guideline window; without GUI_SCALE_PREVIEW it is stretched over the display below the list
     * indicator when an item drag starts and shrunk to zero size and hidden on drop.
     */
    private Window mWindowGuideline;

    private MultiWindowTrayService mFBService;
    /**
     * Position of the last clicked, hovered or long-pressed icon in getCurrentAppList(); indexOf
     * gives -1 when the view is not in that list.
     */
    private int mAppIconIndex;
    private Dialog mHistoryBarDialog;

    /**
     * View that the fade and flash animations alternate on.
     */
    private View mGoalAnimationView;
    private Animation mFadingAnimation;
    private Animation mFlashingAnimation;

    /**
     * Display size used for the move-button hide and side decisions and for sizing the guideline
     * window.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Raw screen position of the last move-button drag; the input-method receiver reuses
     * mPositionY to re-anchor the handle.
     */
    private int mPositionX;
    private int mPositionY;

    int mAppDefWidth = 0;
    int mAppDefHeight = 0;
    int mWindowDefWidth = 0;
    int mWindowDefHeight = 0;
    int mToolkitZone = 0;
    Rect mToolkitRect = new Rect(0, 0, 0, 0);
    /**
     * Computed once in the constructor as 100 minus an integer resource.
     */
    private int mChangedPosition = 0;

    /**
     * View and copied event from the last ACTION_DOWN on an icon; the delayed long-press message
     * uses the view, and ACTION_MOVE measures distance from the event.
     */
    private View mCurrentDownView;
    private MotionEvent mCurrentDownEvent;

    public LegacyAppListWindow(Context context, MultiWindowTrayService service,
                               MultiWindowTrayInfo multiWindowTrayInfo){
        super(context, service, multiWindowTrayInfo);

        // Resets inherited state before any listener can run.
        mIsInputMethodShown = false;
        mInputMethodChanged = true;
        mConfigChanged = false;
        mLastHandlePosition = new Rect(0, 0, 0, 0);
        mRecentTaskInfos = new ArrayList<>();
        mBeforeAppListPosition = 103;
        mIsCheckBoxChecked = false;
        mSplitRect = null;
        mGuideDockingMargin = 0;
        mGuideDockingMarginFinger = 0;
        doOneTimeAfterDragStarts = false;
        mLunchBlock = false;
        mPreviewFocusedRect = new Rect();

        // Handles "ResponseAxT9Info" broadcasts about the keyboard window and ignores them for a
        // movable keypad or when the flash bar is disabled.
        mInputMethodChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("ResponseAxT9Info".equals(action)) {
                    boolean isInputMethodShown = intent.getBooleanExtra("AxT9IME.isVisibleWindow", false);
                    boolean isMovableKeypad = intent.getBooleanExtra("AxT9IME.isMovableKeypad", false);
                    if (isMovableKeypad || !getFlashBarEnabled())
                        return;
                    mIsInputMethodShown = isInputMethodShown;
                    mInputMethodChanged = true;

                    // Only the side positions 103 and 104 re-anchor the handle on mPositionY; the
                    // full relayout then runs from mTimerHandler after
                    // UPDATE_APPLIST_POSITION_DELAY.
                    if (mAppListPosition == 103 || mAppListPosition == 104) {
                        setAppListHandlePosition(mPositionY);
                        mTimerHandler.sendEmptyMessageDelayed(UPDATE_APPLIST_POSITION, UPDATE_APPLIST_POSITION_DELAY);
                    }
                }
            }
        };

        // Dispatches the delayed messages posted by the listeners below; codes it does not know
        // are ignored.
        mTimerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case APPLIST_TIMER_MESSAGE:
                    // The collapse timer fired, so the flash bar state is updated with both flags
                    // false.
                    updateFlashBarState(false, false);
                    break;
                case APPLIST_LONG_PRESS:
                    // Runs the long-click path from this class's own timer, since the icon touch
                    // listener returns false and leaves the framework's handling untouched.
                    mAppIconLongClickListener.onLongClick(mCurrentDownView);
                    break;
                case APPLIST_RECENT_HOMEKEY:
                    animationRecentIconAppearByHomeKey();
                    break;
                case APPLIST_RECENT_REMOVE:
                    makeRecentApp();
                    animationRecentIcon();
                    break;
                case PAIREDWINDOW_DIALOG_SHOW:
                    // The dialog's second argument is the tag stored on mEditTextView.
                    createTemplateDialog(mMultiWindowTrayInfo.getAvailableTemplateText(),
                            (CharSequence) mEditTextView.getTag());
                    break;
                case UPDATE_APPLIST_POSITION:
                    // Any exception from updateAppListPosition is only logged, so the list stays
                    // where it was.
                    try {
                        updateAppListPosition(mAppListPosition, true, mExpandAppList);
                    } catch (Exception e) {
                        Log.e("LegacyAppListWindow", "Exception in " + "mInputMethodChangedReceiver.");
                    }
                    break;
                case HISTORYBAR_REMAKE:
                    makeHistoryBarDialog(mThumbnailType);
                    break;
                default:
                    break;
                }
            }
        };

        // Separate handler so the history window's dismiss timer can be removed without touching
        // mTimerHandler's messages.
        mHistoryTimerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HISTORY_TIMER_MESSAGE) {
                    dismissHistoryWindow(false);
                }
            }
        };

        // Per-item drag listener: it swaps in the placeholder icon, reorders items in edit mode
        // and previews or inserts items dragged from the edit window.
        mAppListItemDragListener = new View.OnDragListener() {

            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only the item whose index matches the drag source reacts, and only for drags
                    // that did not start in the edit window.
                    if (mcurSrcIndex != -1 && mcurSrcIndex == findeCurIndex(v)
                            && !mAppListEditWindow.getStartDragFromEdit()) {
                        ImageView org = (ImageView) ((LinearLayout) v).findViewById(R.id.multiwindow_app_icon);
                        orgIcon = org.getDrawable();
                        // The source item shows the placeholder resource while its original
                        // drawable is kept in orgIcon for restoring.
                        org.setImageResource(2130837574);
                        mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                        mAppListEditWindow.setItemIndexFromAppList(mcurDstIndex);
                        // Without scale preview, the guideline window is stretched over the
                        // display below the list indicator and made visible for the rest of the
                        // drag.
                        if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                            WindowManager.LayoutParams l = mWindowGuideline.getAttributes();
                            l.x = 0;
                            l.y = getApplistIndicatorSize();
                            l.width = mDisplayWidth;
                            l.height = mDisplayHeight - getApplistIndicatorSize();
                            mWindowGuideline.setAttributes(l);
                            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), l);
                            mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);
                        }
                        // The list must not collapse while an item is being dragged.
                        cancelCollapseTimer();
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Reordering happens only in edit mode and only when decideScrollMove returns
                    // false for this location.
                    if (mbEditmode && !decideScrollMove(v, event)) {
                        mcurDstIndex = findeCurIndex(v);
                        if (mcurDstIndex != -1) {
                            if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                                mAddToListItem = mAppListEditWindow.getItemIndexFromEditList();
                                // Items from the edit window may target any existing slot other
                                // than the source, or the slot just past the end; with 5 apps,
                                // targets 0 to 4 replace (unless equal to mcurSrcIndex) and target
                                // 5 appends.
                                if (mcurDstIndex < mMultiWindowTrayInfo.getAppCnt() && mcurSrcIndex != mcurDstIndex) {
                                    changlistItemFromEditList(mcurDstIndex,
                                            mAppListEditWindow.getItemIndexFromEditList(), action);
                                } else if (mcurDstIndex == mMultiWindowTrayInfo.getAppCnt()) {
                                    changlistItemFromEditList(mcurDstIndex,
                                            mAppListEditWindow.getItemIndexFromEditList(), action);
                                }
                            } else {
                                // A plain in-list drag moves the source to the target and reports
                                // the source index back to the edit window.
                                changelistItem(mcurSrcIndex, mcurDstIndex);
                                mAppListEditWindow.setItemIndexFromAppList(mcurSrcIndex);
                            }
                            ((ImageView) ((LinearLayout) v).findViewById(R.id.multiwindow_app_icon))
                                    .setImageResource(2130837574);
                        }
                    }
                    break;
                // The drop ends drag mode; a drop in edit mode of an item from the edit window
                // inserts it at mcurDstIndex and updates the edit list.
                case DragEvent.ACTION_DROP:
                    mAppListDragMode = false;
                    if (mbEditmode && mcurSrcIndex != -1 && mAppListEditWindow.getStartDragFromEdit()) {
                        addAndChangelistItem(mcurDstIndex, mAppListEditWindow.getItemIndexFromEditList());
                        mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                        mAppListEditWindow.setItemIndexFromAppList(-1);
                        mAddToListItem = -1;
                        mAppListEditWindow.updateEditListChanged();
                    }
                    if (mcurSrcIndex != -1) {
                        // The original icon is restored only if the view still holds the very
                        // drawable object returned for the placeholder resource, compared by
                        // reference.
                        Drawable curIcon = mResouces.getDrawable(2130837574);
                        ImageView tmpiv = (ImageView) ((LinearLayout) v).findViewById(R.id.multiwindow_app_icon);
                        if (tmpiv.getDrawable() == curIcon) {
                            tmpiv.setImageDrawable(orgIcon);
                            orgIcon = null;
                        }
                    }
                    // Message 3 is the auto-scroll loop; removing it stops scrolling, because each
                    // run reposts itself.
                    if (mDragHandler.hasMessages(3)) {
                        mDragHandler.removeMessages(3);
                    }
                    startCollapseTimer();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // In edit mode the list is laid out again and the drag indices are cleared
                    // once checkAppListLayout agrees.
                    if (mbEditmode && mcurSrcIndex != -1 && checkAppListLayout()) {
                        updateAppListRelayout(true);
                        mcurSrcIndex = -1;
                        mAppListEditWindow.setStartDragFromEdit(false);
                        orgIcon = null;
                        mcurDstIndex = -1;
                    }
                    // An edit-list item still previewed in the list is applied with
                    // changeApplistItem and the list is laid out again.
                    if (mAddToListItem != -1) {
                        mMultiWindowTrayInfo.changeApplistItem(mAddToListItem, mAddToListItem, false);
                        mAddToListItem = -1;
                        updateAppListRelayout(true);
                    }
                    // Only the item at the current target restores its icon and clears both
                    // indices; the other items just stop the scroll loop.
                    if (findeCurIndex(v) == mcurDstIndex) {
                        ImageView org = (ImageView) ((LinearLayout) v).findViewById(R.id.multiwindow_app_icon);
                        if (orgIcon != null) {
                            org.setImageDrawable(orgIcon);
                            orgIcon = null;
                        }
                        mcurSrcIndex = -1;
                        mcurDstIndex = -1;
                    }
                    if (mDragHandler.hasMessages(3)) {
                        mDragHandler.removeMessages(3);
                    }
                    break;
                // Entering an item hides every guide so the drop is seen as a list drop rather
                // than a launch.
                case DragEvent.ACTION_DRAG_ENTERED:
                    mAppListDragMode = true;
                    mTopGuideline.setVisibility(View.INVISIBLE);
                    mBottomGuideline.setVisibility(View.INVISIBLE);
                    mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                    if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        mPositionGuideline.setVisibility(View.INVISIBLE);
                    }

                    // A preview slot left past the list's end is withdrawn when the drag moves
                    // onto a real item.
                    if (mAddEmptyItemPosition != -1 && mbEditmode
                            && mAppListEditWindow.getStartDragFromEdit()) {
                        changlistItemFromEditList(mMultiWindowTrayInfo.getAppCnt(),
                                mAppListEditWindow.getItemIndexFromEditList(),
                                DragEvent.ACTION_DRAG_EXITED);
                        mAddEmptyItemPosition = -1;
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Shows the placeholder on leaving an item unless auto-scroll is running;
                    // doOneTimeAfterDragStarts forces this once even while scrolling.
                    if (mbEditmode && (!mDragHandler.hasMessages(3) || doOneTimeAfterDragStarts)) {
                        doOneTimeAfterDragStarts = false;
                        ((ImageView) ((LinearLayout) v).findViewById(R.id.multiwindow_app_icon))
                                .setImageResource(2130837574);
                    }
                    // A drag from the edit window leaving an item withdraws its preview and clears
                    // both indices.
                    if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                        changlistItemFromEditList(mcurDstIndex,
                                mAppListEditWindow.getItemIndexFromEditList(), action);
                        mcurDstIndex = -1;
                        mcurSrcIndex = -1;
                    }
                    break;
                default:
                    Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                    break;
                }
                return true;
            }
        };

        // Auto-scroll loop: each message 3 scrolls 6 px in mScrollDirection and posts the next
        // step after SCROLL_MOVE_DELAY, so it runs until some listener removes message 3.
        mDragHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    switch (mScrollDirection) {
                    case 1:
                        mFlashBarHorizontal.scrollBy(6, 0);
                        break;
                    case 2:
                        mFlashBarHorizontal.scrollBy(-6, 0);
                        break;
                    case 3:
                        mFlashBarVertical.scrollBy(0, -6);
                        break;
                    case 4:
                        mFlashBarVertical.scrollBy(0, 6);
                        break;
                    default:
                        break;
                    }
                    // Starting at 50 the delays go 45, 40 and so on; after nine steps it reaches 5
                    // and stays there.
                    if (SCROLL_MOVE_DELAY > 5) {
                        SCROLL_MOVE_DELAY -= 5;
                    }
                    mDragHandler.sendEmptyMessageDelayed(3, SCROLL_MOVE_DELAY);
                }
            }
        };

        mLastPostAnimationRunnable = null;
        // The fade and flash listeners start each other when they end, so mGoalAnimationView keeps
        // alternating between the two animations.
        mFadingAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGoalAnimationView.startAnimation(mFlashingAnimation);
            }
        };

        mFlashingAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGoalAnimationView.startAnimation(mFadingAnimation);
            }
        };

        mShowAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The show animation hands over to the fade animation, which joins the fade and flash
            // cycle.
            @Override
            public void onAnimationEnd(Animation animation) {
                mGoalAnimationView.startAnimation(mFadingAnimation);
            }
        };

        // Touch handling for the move button: a tap toggles the list, and after a long press the
        // button drags the list along an edge or to the other side.
        mMoveBtnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                // Distance from the edge used both to collapse the list on release and to
                // re-expand it during a drag.
                int moveBtnHeight = (int) mResouces.getDimension(2131296276);

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing cancels the collapse timer and closes the recents window if it is
                    // showing.
                    cancelCollapseTimer();
                    mIsPressMoveBtn = true;
                    setImageToMoveButton(mAppListPosition, mExpandAppList);
                    if (mService.isRecentsWindowShowing()) {
                        mService.removeRecentsWindow();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsPressMoveBtn = false;
                    setImageToMoveButton(mAppListPosition, mExpandAppList);
                    mMoveBtn.playSoundEffect(SoundEffectConstants.CLICK);
                    // After a long press the release places the list; otherwise the release is a
                    // tap that opens or closes the list.
                    if (mIsAvailableMove) {
                        mIsAvailableMove = false;
                        boolean hide = false;

                        // With a display 1080 px wide and moveBtnHeight 60, position 103 collapses
                        // when released at X 60 or less and position 104 when released at X 1020
                        // or more.
                        switch (mAppListPosition) {
                        case 103:
                            if (mPositionX <= moveBtnHeight) {
                                hide = true;
                            }
                            break;
                        case 104:
                            if (mPositionX >= mDisplayWidth - moveBtnHeight) {
                                hide = true;
                            }
                            break;
                        }

                        if (hide) {
                            updateAppListPosition(mAppListPosition, true, false);
                        } else {
                            updateAppListPosition(mAppListPosition, true, mExpandAppList);
                        }

                        // Repositioning ends with a vibration and a fresh collapse timer.
                        mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                        startCollapseTimer();
                    } else {
                        if (mExpandAppList) {
                            closeFlashBar();
                        } else {
                            openFlashBar();
                        }
                    }
                    // The glow turned on by the long press is always turned off on release.
                    mService.setGlowEffect(mAppListPosition, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsAvailableMove) {
                        mPositionX = (int) event.getRawX();
                        mPositionY = (int) event.getRawY();

                        int leftSpace = mPositionX;
                        int rightSpace = mDisplayWidth - mPositionX;
                        // Dragging back past the edge threshold sets the list to expanded again;
                        // this branch never sets it to false.
                        switch (mAppListPosition) {
                        case 103:
                            if (mPositionX >= moveBtnHeight) {
                                mExpandAppList = true;
                            }
                            break;
                        case 104:
                            if (mPositionX <= (mDisplayWidth - moveBtnHeight)) {
                                mExpandAppList = true;
                            }
                            break;
                        }
                        // While collapsed, the handle slides along the edge: Y for the side
                        // positions 103 and 104, X for the others.
                        if (mExpandAppList == false) {
                            if (mAppListPosition == 103 || mAppListPosition == 104) {
                                setAppListHandlePosition(mPositionY);
                            } else {
                                setAppListHandlePosition(mPositionX);
                            }
                            updateAppListPosition(mAppListPosition, true, mExpandAppList, false);
                        } else {
                            // The nearer edge picks the side; at X 400 on a 1080 px display, 400 <
                            // 680 selects 103. Both app lists are rebuilt only when the side
                            // really changes.
                            if (leftSpace < rightSpace) {
                                if (mBeforeAppListPosition == 104) {
                                    mBeforeAppListPosition = 103;
                                    mMultiWindowTrayInfo.makeAppListForScrollView(
                                            mAppListHorizontal, mbEditmode, 103, true);
                                    mMultiWindowTrayInfo.makeAppListForScrollView(
                                            mAppListVertical, mbEditmode, 103, true);
                                }
                                updateAppListPosition(103, false, mExpandAppList, false);
                            } else {
                                if (mBeforeAppListPosition == 103) {
                                    mBeforeAppListPosition = 104;
                                    mMultiWindowTrayInfo.makeAppListForScrollView(
                                            mAppListHorizontal, mbEditmode, 104, true);
                                    mMultiWindowTrayInfo.makeAppListForScrollView(
                                            mAppListVertical, mbEditmode, 104, true);
                                }
                                updateAppListPosition(104, false, mExpandAppList, false);
                            }
                        }
                        // The event is consumed only in move mode, so ordinary touches stay
                        // available for the long click.
                        handled = true;
                    }
                    break;
                default:
                    break;
                }

                return handled;
            }
        };

        // The long click arms move mode and turns the glow on; returning false leaves the event
        // unconsumed.
        mMoveBtnLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                mIsAvailableMove = true;
                mService.setGlowEffect(mAppListPosition, true);
                return false;
            }
        };

        // A drag reaching the move button opens the list when an item drag is active or edit mode
        // is on.
        mMoveBtnDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (mcurSrcIndex != -1 || mbEditmode) {
                        openFlashBar();
                    }
                    break;
                default:
                    break;
                }
                return true;
            }
        };

        mAppIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View appIcon) {
                // indexOf gives -1 for a view not in the current list, which leaves nothing to
                // launch.
                mAppIconIndex = getCurrentAppList().indexOf(appIcon);

                Log.d("LegacyAppListWindow", "App icon clicked :: appIconIndex = "
                        + mAppIconIndex + ", mbAnimating = " + mbAnimating + ", mbEditmode = "
                        + mbEditmode);
                // Any history highlight is cleared before the click is handled.
                if (mCurrentHistoryIndex > -1) {
                    mTopLayoutVertical.getChildAt(mCurrentHistoryIndex).setBackground(null);
                    mTopLayoutHorizontal.getChildAt(mCurrentHistoryIndex).setBackground(null);
                }

                // Apps launch only outside edit mode and when no animation is running.
                if (mbEditmode == false && mbAnimating == false) {
                    if (mAppIconIndex > -1) {
                        ComponentInfo info = mMultiWindowTrayInfo.getComponentInfo(mAppIconIndex);
                        Log.d("LegacyAppListWindow", "App icon clicked :: name = " + info.name);
                        // In scale-preview mode the list closes first when the front activity's
                        // style has flag 2 enabled, passing whether its zone is 0.
                        if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                            MultiWindowStyle mwStyle =
                                    mMultiWindowFacade.getFrontActivityMultiWindowStyle(1);
                            if (mwStyle != null && mwStyle.isEnabled(2)) {
                                closeFlashBar(mwStyle.getZone() == 0);
                            }
                        }
                        mAppListController.startActivity(mAppIconIndex);
                    }
                } else {
                    // In edit mode (or while animating) a click on a template item opens the
                    // confirm dialog instead of launching it.
                    if (mMultiWindowTrayInfo.isTemplate(mAppIconIndex, false) == true) {
                        createConfirmDialog(mAppIconIndex, false);
                    }
                }
            }
        };

        mAppIconHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View appIcon, MotionEvent event) {

                mAppIconIndex = getCurrentAppList().indexOf(appIcon);

                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (mAppIconIndex > -1) {
                        // Hovering over the icon whose history is open highlights it again.
                        if (mAppIconIndex == mCurrentHistoryIndex) {
                            appIcon.setBackgroundResource(2130837596);
                        }
                    }
                    // Hover movement keeps the history window open and the list expanded.
                    mHistoryTimerHandler.removeMessages(HISTORY_TIMER_MESSAGE);
                    cancelCollapseTimer();
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    if (mCurrentHistoryIndex > -1) {
                        mTopLayoutVertical.getChildAt(mCurrentHistoryIndex).setBackground(null);
                        mTopLayoutHorizontal.getChildAt(mCurrentHistoryIndex).setBackground(null);
                    }

                    // Entering a different icon dismisses its history window; if that icon has no
                    // intents, the break skips cancelling the collapse timer.
                    if (mAppIconIndex > -1 && mAppIconIndex != mCurrentHistoryIndex) {
                        List<Intent> lIntent = mMultiWindowTrayInfo.getFlashBarIntent(
                                mAppIconIndex, true, false);
                        dismissHistoryWindow(false);
                        if (lIntent.isEmpty()) {
                            break;
                        }
                    }
                    cancelCollapseTimer();
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    startCollapseTimer();
                    break;
                default:
                    break;
                }
                return false;
            }
        };

        // Starts a system drag of the pressed icon; the guideline and list listeners then react to
        // it.
        mAppIconLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View appIcon) {
                mIsFreestyleOnly = false;
                mLunchBlock = false;

                mAppIconIndex = getCurrentAppList().indexOf(appIcon);
                Log.d("LegacyAppListWindow", "App icon long clicked :: appIconIndex = "
                        + mAppIconIndex + ", mbAnimating = " + mbAnimating + ", mbEditmode = "
                        + mbEditmode);
                // The drag carries a clip labelled "appIcon" with the "text/uri-list" MIME type
                // and an empty text item; the guideline listener rejects events that have no clip
                // description.
                String[] strs = {
                    "text/uri-list"
                };
                ClipData.Item item;
                item = new ClipData.Item("");
                ClipData dragData = new ClipData("appIcon", strs, item);
                if (mAppIconIndex > -1) {
                    List<Intent> intents = mMultiWindowTrayInfo.getFlashBarIntent(mAppIconIndex, true,
                            false);
                    mCurrentComponentInfo = mMultiWindowTrayInfo.getComponentInfo(mAppIconIndex);
                    // An icon with no launch intents starts no drag and reports the long press as
                    // unhandled.
                    if (intents.isEmpty())
                        return false;
                    mIntent = intents.get(0);
                    mIntents = intents;
                    Log.d("LegacyAppListWindow", "App icon long clicked :: packageName: = "
                            + mIntent.getComponent().getPackageName());

                    // The controller's window rects are refreshed before the drag, since
                    // getCurrentGuideRect is consulted during it.
                    mAppListController.updateWindowRects();
                    if (dragData != null) {
                        View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(appIcon) {
                            @Override
                            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                                mShadowWidth = getView().getWidth();
                                mShadowHeight = getView().getHeight();
                                shadowSize.set(mShadowWidth, mShadowHeight);
                                shadowTouchPoint.set(mShadowWidth / 2, mShadowHeight / 2);
                            }

                            @Override
                            public void onDrawShadow(Canvas canvas) {
                                View lay = (LinearLayout) getCurrentAppList().get(mAppIconIndex);
                                View icon = lay.findViewById(R.id.multiwindow_app_icon);
                                icon.draw(canvas);
                                mcurSrcIndex = mAppIconIndex;
                                mcurDstIndex = mAppIconIndex;
                                // Outside edit mode, an item that may not be launched gets the
                                // cancel overlay and sets mLunchBlock, which makes the guideline
                                // listener consume events without launching.
                                if (mbEditmode == false && mCancelDrawable != null
                                        && isLaunchingBlockedItem(mcurDstIndex)) {
                                    mCancelDrawable.draw(canvas);
                                    mLunchBlock = true;
                                }
                            }
                        };

                        try {
                            // Meta-data "com.sec.android.multiwindow.STYLE" containing
                            // "freestyleOnly" marks the app; a missing package leaves the flag
                            // false.
                            PackageManager pm = mContext.getPackageManager();
                            ApplicationInfo app = pm.getApplicationInfo(mIntent.getComponent()
                                    .getPackageName(), PackageManager.GET_META_DATA);
                            Bundle bundle = app.metaData;
                            if (bundle != null) {
                                String str = bundle.getString("com.sec.android.multiwindow.STYLE");
                                if (str != null) {
                                    if (str.contains("freestyleOnly")) {
                                        mIsFreestyleOnly = true;
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // Do Nothing.
                        }

                        // The drag starts with no local state and no flags.
                        appIcon.startDrag(dragData, dragShadow, null, 0);
                    }
                }
                return true;
            }
        };

        // Runs this class's own long-press timer: DOWN posts APPLIST_LONG_PRESS, and moving too
        // far, UP or CANCEL remove it.
        mAppIconTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        mCurrentDownView = v;
                        // The event is copied because the framework may reuse the original after
                        // dispatch.
                        mCurrentDownEvent = MotionEvent.obtain(event);
                        mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS, APPLIST_TIMER_LONG_PRESS);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();

                        // Cancel the pending long press once the finger has moved far enough
                        float x1 = mCurrentDownEvent.getX();
                        float y1 = mCurrentDownEvent.getY();
                        int dx = (int) (x - x1);
                        int dy = (int) (y - y1);
                        // The threshold compares squared distance: dx 30 and dy 10 give 1000 and
                        // keep the timer, while dx 32 and dy 0 give 1024 and cancel it.
                        if (dx * dx + dy * dy > 1000) {
                            mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        break;
                    }
                }
                // Returning false lets the icon's own click and hover handling still run.
                return false;
            }
        };

        // Touching the bar keeps it expanded and closes an open history window; lifting restarts
        // the collapse countdown.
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

        // Toggles the pocket tray with one of two animations; the tray layout is updated when the
        // animation starts and again when it ends.
        mFlashBarOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim;
                if (!mOpenPocketTray) {
                    anim = AnimationUtils.loadAnimation(mContext, 2130968625);
                    mOpenPocketTray = true;
                } else {
                    anim = AnimationUtils.loadAnimation(mContext, 2130968604);
                    mOpenPocketTray = false;
                }
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        updatePocketTrayLayout(mAppListPosition, true, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        updatePocketTrayLayout(mAppListPosition, false, false);
                        mNeedUpdatePocketTrayButtonText = false;
                    }
                });
                mPocketLayout.startAnimation(anim);
                startCollapseTimer();
            }
        };

        // Enters edit mode from a state with no edit mode and no animation running; any other
        // state leaves edit mode through hideAppEditList(false).
        mFlashBarEditListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mbEditmode == false && mbAnimating == false) {
                    // A collapsed list ignores the edit button.
                    if (mExpandAppList == false) {
                        Log.i("LegacyAppListWindow", "onClick : mExpandAppList = " + mExpandAppList);
                        return;
                    }
                    cancelCollapseTimer();
                    mbEditmode = true;
                    Drawable btnDrawable =
                            mContext.getResources().getDrawable(2130837637);
                    int pTop = (int) mResouces.getDimension(2131296288);
                    int pBottom = (int) mResouces.getDimension(2131296289);
                    // In edit mode the template buttons get a new drawable and padding and are
                    // disabled, and both edit buttons are relabelled.
                    mTemplateBtn.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable, null, null);
                    mTemplateBtn_h.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable, null, null);
                    mTemplateBtn.setPadding(0, pTop, 0, pBottom);
                    mTemplateBtn_h.setPadding(0, pTop, 0, pBottom);
                    mTemplateBtn.setEnabled(false);
                    mTemplateBtn_h.setEnabled(false);
                    mEditBtn.setText(mContext.getString(2131427336));
                    mEditBtn_h.setText(mContext.getString(2131427336));

                    if (mPocketEditText != null) {
                        mPocketEditText.setText(mContext.getString(2131427336));
                        mPocketEditBtn.setBackgroundResource(2130837512);
                    }

                    // The edit window is shown beside the list, the move button is hidden, and
                    // both app lists are rebuilt in edit form.
                    mFBService.makeAppListEditWindow();
                    mAppListEditWindow.displayAppListEditWindow(mAppListPosition, true);
                    mMoveBtn.setVisibility(View.INVISIBLE);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListHorizontal, mbEditmode);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListVertical, mbEditmode);
                } else {
                    hideAppEditList(false);
                    startCollapseTimer();
                }
                // Every edit-button click closes the history window.
                dismissHistoryWindow(false);
            }
        };

        mFlashBarTemplateListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mbEditmode == false) {
                    cancelCollapseTimer();

                    List<ActivityManager.RunningTaskInfo> taskInfos =
                            mActivityManager.getRunningTasks(MAX_TASKS, 1, null);
                    List<ActivityManager.RunningTaskInfo> resumedInfos =
                            new ArrayList<ActivityManager.RunningTaskInfo>();

                    for (ActivityManager.RunningTaskInfo ti : taskInfos) {
                        if (ti.multiWindowStyle != null
                                && ti.multiWindowStyle.getType() == 1
                                && ti.multiWindowStyle.getZone() != 0) {
                            resumedInfos.add(ti);

                            if (ti.multiWindowStyle.getZone() == 3) {
                                mAnimationIcon1.setImageDrawable(mMultiWindowTrayInfo
                                        .getIconByRunningTaskInfo(ti));
                            } else if (ti.multiWindowStyle.getZone() == 12) {
                                mAnimationIcon2.setImageDrawable(mMultiWindowTrayInfo
                                        .getIconByRunningTaskInfo(ti));
                            }
                        }
                    }

                    // A template needs at least two such tasks: with one, the unable dialog is
                    // shown; with two and canAddTemplate false, nothing is shown.
                    if (resumedInfos.size() > 1) {
                        mResumedInfos = resumedInfos;
                        if (mMultiWindowTrayInfo.canAddTemplate()) {
                            CharSequence templateText =
                                    mMultiWindowTrayInfo.getDefaultTemplateText(mResumedInfos);
                            if (templateText != null) {
                                createTemplateDialog(templateText, templateText);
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
                // The edit list is closed and the bar state updated before the help activity
                // starts.
                hideAppEditList();
                updateFlashBarState(false, true);

                // Launch help application - package: com.samsung.helphub
                Intent intent = new Intent("com.samsung.helphub.HELP");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("helphub:section", "multi_window");
                // The help activity starts for the current user, since this runs in a service.
                mContext.startActivityAsUser(intent, UserHandle.CURRENT);
            }
        };

        // Shows where a dragged icon would open and launches it on drop.
        mGuidelineDragListener = new View.OnDragListener() {
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                /* only a drag-exited event may come without a clip description */
                if (action != DragEvent.ACTION_DRAG_EXITED
                        && event.getClipDescription() == null) {
                    return false;
                }

                // A blocked item consumes every event, so no guide appears and the drop launches
                // nothing.
                if (mLunchBlock) {
                    return true;
                }

                int dragPositionX = (int) event.getX();
                int dragPositionY = (int) event.getY();

                // The focused rect and the facade's preview zone change only when the controller
                // reports a different rect.
                Rect rect =
                        mAppListController.getCurrentGuideRect(dragPositionX, dragPositionY);
                if (rect != null && !mPreviewFocusedRect.equals(rect)) {
                    mPreviewFocusedRect.set(rect);
                    mMultiWindowFacade.setPreviewFullAppZone(mAppListController.mPreviewFullAppZone);
                }

                // LOCATION and ENTERED break out to draw the guide below; DROP, ENDED, EXITED and
                // other actions return before that.
                switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        // Closing FlashBar.
                        closeFlashBar();
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    mTopGuideline.setVisibility(View.INVISIBLE);
                    mBottomGuideline.setVisibility(View.INVISIBLE);
                    mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                    if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        // In scale-preview mode the preview stays laid out at the focused rect,
                        // and the list closes when the front style has flag 2 enabled.
                        mPositionGuideline.layout(mPreviewFocusedRect.left, mPreviewFocusedRect.top,
                                mPreviewFocusedRect.right, mPreviewFocusedRect.bottom);
                        MultiWindowStyle mwStyle =
                                mMultiWindowFacade.getFrontActivityMultiWindowStyle(1);
                        if (mwStyle != null && mwStyle.isEnabled(2)) {
                            closeFlashBar(mwStyle.getZone() == 0);
                        }
                    } else {
                        mPositionGuideline.setVisibility(View.INVISIBLE);
                        // Without scale preview the guideline window shrinks to zero size and is
                        // hidden so it no longer covers the display.
                        WindowManager.LayoutParams l = mWindowGuideline.getAttributes();
                        l.x = 0;
                        l.y = 0;
                        l.width = 0;
                        l.height = 0;
                        mWindowGuideline.setAttributes(l);
                        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), l);
                        mWindowGuideline.getDecorView().setVisibility(View.GONE);
                    }

                    mEnableCenterBarHelpUi = false;

                    Log.d("LegacyAppListWindow", "App icon long clicked :: appIconIndex = "
                            + mAppIconIndex
                            + "  asdasdasdasd " + mcurDstIndex);
                    // Launches the icon at mcurDstIndex, set when the shadow was drawn, at the
                    // drop point.
                    mAppListController.startActivity(mcurDstIndex, dragPositionX,
                            dragPositionY);
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                case DragEvent.ACTION_DRAG_EXITED:
                    // Only the guideline layout itself clears the guides on exit or end.
                    if (v.equals(mGuidelineLayout)) {
                        mTopGuideline.setVisibility(View.INVISIBLE);
                        mBottomGuideline.setVisibility(View.INVISIBLE);
                        mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                        if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                            mPositionGuideline.layout(mPreviewFocusedRect.left,
                                    mPreviewFocusedRect.top, mPreviewFocusedRect.right,
                                    mPreviewFocusedRect.bottom);
                        } else {
                            mPositionGuideline.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
                default:
                    return true;
                }

                // Showing Guide-line.
                mPositionGuideline.setVisibility(View.VISIBLE);
                // Reached only from DRAG_LOCATION and DRAG_ENTERED: the guide is shown at the
                // focused rect.
                mPositionGuideline.layout(mPreviewFocusedRect.left, mPreviewFocusedRect.top,
                        mPreviewFocusedRect.right, mPreviewFocusedRect.bottom);
                return true;
            }
        };

        // Container-level drag listener that handles drags above the first item or below the last
        // one.
        mAppListDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Acts only in edit mode and only while no preview slot exists, so one preview
                    // is made per entry.
                    if (mAddEmptyItemPosition == -1 && mbEditmode) {
                        int position = -1;
                        int touchX = (int) event.getX();
                        int touchY = (int) event.getY();

                        View item_tail = null;
                        if (mTopLayoutVertical.getChildCount() > 0
                                && mTopLayoutHorizontal.getChildCount() > 0) {
                            // For side positions, the head's top and the tail's bottom set the
                            // bounds; with head top 200 and tail bottom 900, Y 150 gives 0, Y 950
                            // gives the app count, and Y 500 gives -1, which leaves the move to
                            // the item listeners.
                            if ((mAppListPosition == 103) || (mAppListPosition == 104)) {
                                View item_head = mTopLayoutVertical.getChildAt(0);
                                item_tail = mTopLayoutVertical.getChildAt(mTopLayoutVertical.getChildCount() - 1);
                                Rect r = new Rect();
                                item_head.getGlobalVisibleRect(r);
                                int headPosition = r.top;
                                item_tail.getGlobalVisibleRect(r);
                                int tailPosition = r.bottom;
                                if (touchY < headPosition) {
                                    position = 0;
                                } else if (touchY > tailPosition) {
                                    position = mMultiWindowTrayInfo.getAppCnt();
                                }
                            }
                        } else {
                            position = 0;
                        }

                        if (position != -1) {
                            View item_v = null;
                            // An item from the edit window is previewed at slot 0 or past the end;
                            // the tail case also asks decideScrollMove whether to scroll.
                            if (mAppListEditWindow.getStartDragFromEdit()) {
                                changlistItemFromEditList(position,
                                        mAppListEditWindow.getItemIndexFromEditList(),
                                        DragEvent.ACTION_DRAG_LOCATION);
                                if (position == 0) {
                                    item_v = mTopLayoutVertical.getChildAt(0);
                                } else {
                                    item_v = mTopLayoutVertical.getChildAt(mTopLayoutVertical.getChildCount() - 1);
                                    decideScrollMove(item_tail, event);
                                }
                                mAddEmptyItemPosition = position;
                            } else {
                                // An in-list item past the end goes to the last index: with 5
                                // apps, slot 5 becomes 4, and slot 0 stays 0.
                                if (position > 0) {
                                    --position;
                                } else {
                                    position = 0;
                                }

                                mcurDstIndex = position;
                                // Only a real change of index moves the item and marks the target.
                                if (mcurSrcIndex != mcurDstIndex) {
                                    changelistItem(mcurSrcIndex, mcurDstIndex);
                                    mAppListEditWindow.setItemIndexFromAppList(mcurSrcIndex);
                                    item_v = mTopLayoutVertical.getChildAt(position);
                                }
                            }

                            // The target gets the placeholder icon and auto-scroll stops.
                            if (item_v != null) {
                                ((ImageView) ((LinearLayout) item_v)
                                        .findViewById(R.id.multiwindow_app_icon))
                                        .setImageResource(2130837574);
                                if (mDragHandler.hasMessages(3)) {
                                    mDragHandler.removeMessages(3);
                                }
                            }
                        }
                    }
                    break;
                // A drop from the edit window inserts at the preview slot, lays the list out and
                // updates the edit list; every drop stops scrolling and restarts the collapse
                // timer.
                case DragEvent.ACTION_DROP:
                    mAppListDragMode = false;
                    if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                        mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                        addAndChangelistItem(mAddEmptyItemPosition,
                                mAppListEditWindow.getItemIndexFromEditList());
                        mAddEmptyItemPosition = -1;
                        mAppListEditWindow.setItemIndexFromAppList(-1);
                        updateAppListRelayout(true);
                        mAppListEditWindow.updateEditListChanged();
                    }
                    if (mDragHandler.hasMessages(3)) {
                        mDragHandler.removeMessages(3);
                    }
                    startCollapseTimer();
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    mAppListDragMode = true;
                    mTopGuideline.setVisibility(View.INVISIBLE);
                    mBottomGuideline.setVisibility(View.INVISIBLE);
                    mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                    if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        mPositionGuideline.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Leaving the list with an edit-window item clears the indices and withdraws any
                // preview slot.
                case DragEvent.ACTION_DRAG_EXITED:
                    if (mAppListEditWindow.getStartDragFromEdit()) {
                        mcurDstIndex = -1;
                        mcurSrcIndex = -1;
                        if (mAddEmptyItemPosition != -1) {
                            changlistItemFromEditList(mAddEmptyItemPosition,
                                    mAppListEditWindow.getItemIndexFromEditList(), action);
                            mAddEmptyItemPosition = -1;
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

        // Opens the history dialog for a recent icon, or closes it when the same icon is clicked
        // again.
        mRecentIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View recentIcon) {
                int[] loc = new int[2];

                if (mHistoryBarDialog != null && mHistoryBarDialog.isShowing()) {
                    mHistoryBarDialog.dismiss();
                    if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE && !MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        mMoveBtn.setVisibility(View.VISIBLE);
                    }

                    // Clicking the icon whose history was showing only closes it and clears the
                    // selection.
                    if (mCurrentHistoryIndex == mAppIconIndex) {
                        mCurrentAppPosition = 0;
                        mCurrentHistoryIndex = -1;
                        return;
                    }
                }

                DisplayMetrics displayMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);

                recentIcon.getLocationOnScreen(loc);

                // With 101 or 102, an icon at X 300 that is 100 px wide and a 200 px thumbnail
                // give 300 + 50 - 100 = 250 as the start, and the width is the display width minus
                // 500.
                switch (mAppListPosition) {
                    case 101:
                    case 102:
                        mCurrentAppPosition =
                                loc[0] + recentIcon.getMeasuredWidth() / 2 - mThumbNailLayoutWidth / 2;
                        mMaxThumbNailPopupDialogWidth =
                                displayMetrics.widthPixels - mCurrentAppPosition * 2;
                        break;

                    case 103:
                    case 104:
                        mCurrentAppPosition =
                                loc[1] + recentIcon.getMeasuredHeight() / 2 - mThumbNailLayoutWidth / 2;
                        // For side positions the start is centered on the icon's vertical middle
                        // and the width is what the main frame leaves free.
                        mMaxThumbNailPopupDialogWidth =
                                displayMetrics.widthPixels - mMainFrame.getWidth();
                        break;
                }

                mVibrator.vibrateImmVibe(mIvt, mVibrator.getMaxMagnitude());
                // The dialog is built as the recent type, which mThumbnailType then keeps for
                // later rebuilds.
                makeHistoryBarDialog(THUMBNAIL_TYPE_RECENT);
                startCollapseTimer();

            }
        };

        // Created only after every listener is assigned; the drag listeners call into it.
        mAppListEditWindow = new AppListEditWindow(mContext, this, mMultiWindowTrayInfo);


        // Help flags and the saved side and handle margin come from stored preferences.
        mEnableHelpUi = getFlashBarHelpUi();
        mEnableCenterBarHelpUi = false;
        mEnableDragHelpUi = getDragHelpUi();

        mAppListPosition = getFlashBarCurPosition();
        int initialMargin = getFlashBarHandlePosition();
        mHandlePosition.set(initialMargin, initialMargin, initialMargin, initialMargin);

        // Resources must be assigned before the dimension reads below and before any listener uses
        // mResouces.
        mResouces = mContext.getResources();
        // Bounds at the intrinsic size place the cancel overlay at the top-left of the shadow
        // canvas.
        mCancelDrawable = mContext.getResources().getDrawable(2130837567);
        mCancelDrawable.setBounds(0, 0, mCancelDrawable.getIntrinsicWidth(),
                mCancelDrawable.getIntrinsicHeight());

        helpTapAnimationInit(mContext);
        mMoveBtnOverlapMargin = (int) mResouces.getDimension(2131296277);
        mMoveBtnShadowMargin = (int) mResouces.getDimension(2131296278);
        mMoveBtnBoundary = (int) mResouces.getDimension(2131296279);

        mSideSyncDropTopMargin = (int) mResouces.getDimension(2131296400);

        // Thumbnail sizes used by the recent-icon click to center and size the popup.
        mThumbNailLayoutWidth = (int) mResouces.getDimension(2131296334);
        mThumbNailLayoutHeight = (int) mResouces.getDimension(2131296335);
        mThumbNailLayoutMargin = (int) mResouces.getDimension(2131296336);
        mThumbNailLayoutPadding =
                (int) mResouces.getDimension(2131296337);
        mThumbNailImageWidth = (int) mResouces.getDimension(2131296338);
        mThumbNailImageHeight =
                (int) mResouces.getDimension(2131296339);
        mThbumNailCancelImageSize =
                (int) mResouces.getDimension(2131296342);

        // A copy of the configuration at construction, kept as the last known configuration.
        mLastConfig = new Configuration(mResouces.getConfiguration());

        // Action bar height from the theme; 0 if the attribute is missing, and the array is
        // recycled right after the read.
        TypedArray a =
                mContext.getTheme().obtainStyledAttributes(
                        new int[] {
                            android.R.attr.actionBarSize
                        });
        mActionBarHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();

        mChangedPosition = 100 - mContext.getResources().getInteger(2131230720);

        // Registers the receiver for the keyboard broadcast handled above.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ResponseAxT9Info");
        mContext.registerReceiver(mInputMethodChangedReceiver, filter);
        FolderIconHelper.initFolderResources(mResouces);

        // The last handle position starts equal to the one just loaded.
        mLastHandlePosition.set(mHandlePosition.left, mHandlePosition.top, mHandlePosition.right, mHandlePosition.bottom);
    }

}
